/*
 * Keeps the calendar screen's state in one shared instance. On each takeView it attaches the view,
 * rereads every alarm from DbHandler into a map keyed by the start of the local day, and picks out
 * the selected day's alarms. A cell click replaces the selected day and its list and pushes both
 * to the view. A click on a listed alarm opens the note detail screen for that alarm's note.
 * Because the instance is static, searchAlarmsMap, alarms and selectedDay outlive any one view, so
 * a takeView that is not a first start keeps the day picked earlier.
 */
package info.weldanix.notepad.presenter;

import android.content.Intent;

import com.squareup.timessquare.CalendarPickerView;

import info.weldanix.notepad.App;
import info.weldanix.notepad.adapters.AlarmCalendarAdapter;
import info.weldanix.notepad.model.Alarm;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.storage.DbHandler;
import info.weldanix.notepad.view.NoteDetailActivity;
import info.weldanix.notepad.view.ViewCalendar;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * The calendar screen: reminders grouped by their day, the picked day and its reminders.
 */
public class PresenterCalendar extends Presenter<ViewCalendar>
        implements CalendarPickerView.CellClickInterceptor, AlarmCalendarAdapter.ActionItemsListener {

    /**
     * Created on the first getInstance call and kept for the whole process, which is why
     * selectedDay carries over from one screen to the next.
     */
    private static PresenterCalendar instance;

    /**
     * Rebuilt from scratch by loadAlarms on every takeView. Keys come from startOfDay in the
     * device's default time zone, and each list is in ascending alarm time because loadAlarms
     * sorts before it groups.
     */
    private HashMap<Long, LinkedList<Alarm>> searchAlarmsMap = new HashMap<>();
    /**
     * Always a copy made by alarmsOfDay, so changing it never alters the lists held in
     * searchAlarmsMap.
     */
    private LinkedList<Alarm> alarms = new LinkedList<>();
    private Date selectedDay = new Date();

    public static PresenterCalendar getInstance() {
        if (instance == null) instance = new PresenterCalendar();
        return instance;
    }

    /**
     * Attaches the screen and reads the reminders again; a first start picks today.
     */
    public void takeView(ViewCalendar view, boolean first) {
        onViewAttached(view);
        // Only a first start resets the day to today; otherwise the day picked earlier stays
        // selected.
        if (first) selectedDay = new Date();
        // The map must be rebuilt before alarmsOfDay runs, since alarmsOfDay reads the map and
        // would otherwise see the previous load.
        loadAlarms();
        alarms = alarmsOfDay(selectedDay);
        view.setTextSelectedDay(DateFormat.getDateInstance(DateFormat.FULL).format(selectedDay));
    }

    public LinkedList<Alarm> getAlarms() {
        return alarms;
    }

    /**
     * The start of a day in milliseconds -> that day's reminders.
     */
    public HashMap<Long, LinkedList<Alarm>> getSearchAlarmsMap() {
        return searchAlarmsMap;
    }

    @Override
    public boolean onCellClicked(Date date) {
        selectedDay = date;
        alarms = alarmsOfDay(date);
        if (view != null) {
            view.setTextSelectedDay(DateFormat.getDateInstance(DateFormat.FULL).format(date));
            view.showEvents(alarms);
        }
        // Returning false lets the picker go on with its own handling of the click, so the cell
        // still becomes selected.
        return false;
    }

    @Override
    public void click(int alarmId) {
        DbHandler db = DbHandler.getInstance(App.getContext());
        // Searches only the selected day's list. An id not found there, or one whose note no
        // longer exists, does nothing.
        for (Alarm alarm : alarms) {
            if (alarm.getId() != alarmId) continue;
            Note note = db.getNote(alarm.getNoteId());
            if (note == null) return;
            Intent intent = new Intent(App.getContext(), NoteDetailActivity.class);
            // The start goes through the application context rather than an activity, and Android
            // requires NEW_TASK for that.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.deen812.bloknot.storage.NOTE_BUNDLE_KEY", note.getId());
            intent.putExtra(BlocknotePreferencesManager.RUBRIC_BUNDLE_KEY, note.getIdRubric());
            App.getContext().startActivity(intent);
            return;
        }
    }

    private void loadAlarms() {
        DbHandler db = DbHandler.getInstance(App.getContext());
        List<Alarm> all = new ArrayList<>(db.readAllAlarms());
        // Sorting before grouping keeps each day's list in time order; for example, alarms at
        // 18:00 and 09:00 on the same day end up with 09:00 first.
        Collections.sort(all, (a, b) -> a.getDateOfAlarm().compareTo(b.getDateOfAlarm()));
        searchAlarmsMap = new HashMap<>();
        for (Alarm alarm : all) {
            // the calendar's list shows the reminder's note, so a reminder without one is left out
            if (db.getNote(alarm.getNoteId()) == null) continue;
            long day = startOfDay(alarm.getDateOfAlarm());
            if (!searchAlarmsMap.containsKey(day)) searchAlarmsMap.put(day, new LinkedList<>());
            searchAlarmsMap.get(day).add(alarm);
        }
    }

    private LinkedList<Alarm> alarmsOfDay(Date date) {
        // An alarm at 14:30 and a click on the same day at any hour both reduce to that day's
        // 00:00 in milliseconds, so they meet under one key. A day without alarms gets a new empty
        // list.
        LinkedList<Alarm> dayAlarms = searchAlarmsMap.get(startOfDay(date));
        return dayAlarms == null ? new LinkedList<>() : new LinkedList<>(dayAlarms);
    }

    /**
     * Truncates the date to 00:00:00.000 in the default time zone and returns that instant in
     * epoch milliseconds.
     */
    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
