/*
 * Robolectric tests of reminders: SignalManager arming and cancelling an AlarmManager alarm, the
 * AlarmActivity the alarm's pending intent opens, and CalendarActivity marking a day and listing
 * its alarm. setUp waits for the app's startup alarm thread, then stores one note with one
 * checklist item. storeAlarm ties each alarm to that note by id. The tests read scheduled alarms,
 * started intents and media players from Robolectric shadows.
 */
package info.weldanix.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.timessquare.CalendarCellView;

import info.weldanix.notepad.model.Alarm;
import info.weldanix.notepad.model.ChecklistItem;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.storage.DbHandler;
import info.weldanix.notepad.utils.SignalManager;
import info.weldanix.notepad.view.AlarmActivity;
import info.weldanix.notepad.view.CalendarActivity;
import info.weldanix.notepad.view.NoteDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarAlarmTest {

    private Context context;
    private DbHandler db;
    private Note note;

    @Before
    public void setUp() throws InterruptedException {
        // App.onCreate plans the stored alarms on a thread of its own: let it end before any is stored
        for (int round = 0; round < 3; round++, Thread.sleep(20)) {
            // A thread is recognised by a SignalManager frame in its stack. Three rounds, 20 ms
            // apart, catch a thread that had not reached SignalManager on an earlier pass, and
            // each join waits up to 5 seconds.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (Arrays.toString(thread.getStackTrace()).contains(SignalManager.class.getName())) thread.join(5000);
            }
        }
        context = App.getContext();
        db = DbHandler.getInstance(context);
        note = new Note();
        note.setTitle("Dentist");
        note.setContentText("Call first");
        db.addNote(note);
        // The checklist item is keyed by the note's creation-date string, not its id, so the note
        // must be stored first.
        db.addChecklistItem(new ChecklistItem(0, note.getDateCreateAt(), "Bring card", 0));
    }

    private Alarm storeAlarm(long at) {
        // Each alarm points to the setUp note by id and carries the same title text.
        Alarm alarm = new Alarm(0, note.getId(), new Date(at), "Dentist");
        db.addAlarm(alarm);
        return alarm;
    }

    @Test
    public void alarmIsPlannedAtItsTimeAndCancelled_pastOneIsNot() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // One hour ahead, so setAlarm accepts the alarm and the shadow's next alarm has exactly
        // this trigger time.
        long at = System.currentTimeMillis() + 3_600_000L;
        Alarm alarm = storeAlarm(at);

        assertTrue(SignalManager.setAlarm(alarm, note));
        assertEquals(at, alarms.getNextScheduledAlarm().triggerAtTime);

        SignalManager.cancelAlarm(alarm, note);
        // Cancelling removes the only scheduled alarm, leaving none.
        assertNull(alarms.getNextScheduledAlarm());

        // An alarm one minute in the past is refused: setAlarm returns false and nothing is
        // scheduled.
        assertFalse(SignalManager.setAlarm(storeAlarm(System.currentTimeMillis() - 60_000L), note));
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void firedAlarmShowsTheNoteAndRings() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        SignalManager.setAlarm(storeAlarm(System.currentTimeMillis() + 3_600_000L), note);
        Intent[] fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntents();
        // The last saved intent of the pending intent is the one the alarm would start.
        Intent intent = fired[fired.length - 1];
        assertEquals(AlarmActivity.class.getName(), intent.getComponent().getClassName());

        Uri ring = Utils.resourceToUri(context, R.raw.ring);
        // Registers the ring resource as 500 ms long with no preparation delay, so the shadow
        // media player accepts it as a data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, ring), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects each new player's shadow, so the test can inspect the player AlarmActivity
        // creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
        TextView text = activity.findViewById(R.id.text_note_et);
        // The shown text joins title, content and each checklist item on separate lines, with an
        // unchecked item written after an empty box.
        assertEquals("Dentist\nCall first\n[ ] Bring card", text.getText().toString());
        assertEquals(DataSource.toDataSource(context, ring), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The raw ring resource must start with the four ASCII bytes RIFF.
        try (InputStream in = context.getResources().openRawResource(R.raw.ring)) {
            byte[] head = new byte[4];
            assertEquals(4, in.read(head));
            assertEquals("RIFF", new String(head, "US-ASCII"));
        }

        // A tap on the text ends the alarm screen.
        text.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void calendarMarksTheDayAndPickingItListsItsAlarm() {
        Calendar day = Calendar.getInstance();
        // Day 1 of the current month, or day 2 when today is the 1st. This keeps the alarm off
        // today, so the list starts empty, while staying in the shown month.
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        day.set(Calendar.HOUR_OF_DAY, 12);
        storeAlarm(day.getTimeInMillis());

        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.alarm_rv);
        assertEquals(0, list.getAdapter().getItemCount());

        // A marked cell's text is the day number, a line break and the day's alarm count. For
        // example, day 1 with one alarm reads 1, newline, 1.
        String mark = day.get(Calendar.DAY_OF_MONTH) + "\n1";
        List<CalendarCellView> marked = new ArrayList<>();
        collectCells(activity.findViewById(R.id.calendar_view), mark, marked);
        // Exactly one cell may match, since collectCells skips cells of adjacent months shown in
        // the grid.
        assertEquals(1, marked.size());

        marked.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView selected = activity.findViewById(R.id.select_date_tv);
        // The header shows the picked day in the locale's full date format.
        assertEquals(DateFormat.getDateInstance(DateFormat.FULL).format(day.getTime()), selected.getText().toString());
        assertEquals(1, list.getAdapter().getItemCount());

        list.getChildAt(0).performClick();
        Intent opened = shadowOf(App.get()).getNextStartedActivity();
        // The note screen is started with the note's id and its folder id as extras.
        assertEquals(NoteDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(note.getId(), opened.getIntExtra("com.deen812.bloknot.storage.NOTE_BUNDLE_KEY", -1));
        assertEquals(note.getIdRubric(), opened.getIntExtra("com.deen812.bloknot.storage.RUBRIC_BUNDLE_KEY", -1));

        // a tap on the reminder's text opens the note too
        list.getChildAt(0).findViewById(R.id.alarm_title_tv).performClick();
        opened = shadowOf(App.get()).getNextStartedActivity();
        assertEquals(note.getId(), opened.getIntExtra("com.deen812.bloknot.storage.NOTE_BUNDLE_KEY", -1));
    }

    /**
     * Walks the view tree depth first and adds every current-month cell whose day text equals text
     * exactly.
     */
    private static void collectCells(View view, String text, List<CalendarCellView> found) {
        if (view instanceof CalendarCellView) {
            CalendarCellView cell = (CalendarCellView) view;
            if (cell.isCurrentMonth() && text.equals(cell.getDayOfMonthTextView().getText().toString())) found.add(cell);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectCells(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }
}
