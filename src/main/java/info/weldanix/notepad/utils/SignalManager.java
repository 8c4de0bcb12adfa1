/*
 * Schedules and cancels alarm wake-ups for notes through AlarmManager. startPlanningAlarms reads
 * all alarms and notes on a background thread. It passes each future alarm that has a matching
 * note to setAlarm. setAlarm builds a three-activity back stack (root, note detail, alarm screen)
 * and wraps it in one PendingIntent keyed by the alarm id. cancelAlarm rebuilds the same stack
 * with the same request code, so the system matches the earlier PendingIntent and removes it. The
 * static fields hold only the intents and PendingIntents built by the latest call.
 */
package info.weldanix.notepad.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import info.weldanix.notepad.App;
import info.weldanix.notepad.model.Alarm;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.storage.DbHandler;
import info.weldanix.notepad.view.AlarmActivity;
import info.weldanix.notepad.view.NoteDetailActivity;
import info.weldanix.notepad.view.RootActivity;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SignalManager {

    /**
     * Last PendingIntent handed to AlarmManager by setAlarm; each call overwrites it.
     */
    private static PendingIntent pendingIntent;
    private static PendingIntent pendingIntentCancel;
    private static Intent[] intents;
    private static Intent[] cancelIntents;


    /**
     * Rescheduling pass. Past alarms are skipped here and again inside setAlarm.
     */
    public static void startPlanningAlarms() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Alarm> alarms = new ArrayList<>(DbHandler.getInstance(App.getContext()).readAllAlarms());
                List<Note> notes = new ArrayList<>(DbHandler.getInstance(App.getContext()).getCacheNotes(true));

                // Every note is compared with every alarm, so the cost grows as notes times
                // alarms. An alarm whose note is not in the cache is never scheduled.
                for (Note note : notes) {
                    for (Alarm alarm : alarms) {
                        try {
                            if (alarm.getNoteId() == note.getId()) {
                                Calendar alarmCalendar = Calendar.getInstance();
                                Calendar currentCalendar = Calendar.getInstance();

                                alarmCalendar.setTimeInMillis(alarm.getDateOfAlarm().getTime());
                                currentCalendar.setTimeInMillis(System.currentTimeMillis());
                                // The seconds of "now" are forced to 10 and the milliseconds are
                                // left as they are. Example: at 12:00:45, now becomes 12:00:10. An
                                // alarm at 12:00:30 is still scheduled, while one at 12:00:05 is
                                // skipped.
                                currentCalendar.set(Calendar.SECOND, 10);


                                if (currentCalendar.after(alarmCalendar))
                                    continue;
                                // setAlarm repeats the same time check, so its return value is not
                                // needed here.
                                setAlarm(alarm, note);
                                Bloknote.simpleLog("setPendingIntent " + alarm.getDateOfAlarm().toString());
                            }
                        } catch (Exception e) {
                            // one broken alarm does not keep the others from being planned
                            Bloknote.simpleLog("startPlanningAlarms " + e);
                        }
                    }
                }
            }
        }).start();
    }


    /**
     * Returns false without scheduling anything when the alarm time is not after now with its
     * seconds set to 10. Otherwise it schedules an exact wake-up and returns true.
     */
    public static boolean setAlarm(Alarm alarm, Note note) {

        Calendar alarmCalendar = Calendar.getInstance();
        Calendar currentCalendar = Calendar.getInstance();

        alarmCalendar.setTimeInMillis(alarm.getDateOfAlarm().getTime());
        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        currentCalendar.set(Calendar.SECOND, 10);


        if (currentCalendar.after(alarmCalendar)) return false;

        Intent intentAlarm = new Intent(App.getContext(), AlarmActivity.class);
        // AlarmActivity reads this same key to load the note it shows.
        intentAlarm.putExtra("com.exampledev.bloknot.storage.NOTE_BUNDLE_KEY", alarm.getNoteId());

        Intent rootAct = new Intent(App.getContext(), RootActivity.class);
        // The first intent becomes the root of a task started from outside any activity, which
        // requires FLAG_ACTIVITY_NEW_TASK.
        rootAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intentNote = new Intent(App.getContext(), NoteDetailActivity.class);
        intentNote.putExtra("com.deen812.bloknot.storage.NOTE_BUNDLE_KEY", alarm.getNoteId());
        intentNote.putExtra(BlocknotePreferencesManager.RUBRIC_BUNDLE_KEY, note.getIdRubric());

        // The last intent is the one shown on top. Back navigation leads to the note detail and
        // then to the root screen.
        intents = new Intent[3];
        intents[0] = rootAct;
        intents[1] = intentNote;
        intents[2] = intentAlarm;

        // The alarm id is the request code, so each alarm has its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing one for that id instead of
        // adding a second one.
        pendingIntent = PendingIntent.getActivities(App.getContext(), alarm.getId(), intents, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);
        // From API 23 the idle-allowing call lets the wake-up fire during Doze; older versions use
        // setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis(), pendingIntent);
        }
        return true;
    }


    /**
     * The intents must match the ones built in setAlarm in component and request code, so that
     * getActivities returns the same PendingIntent. Extras do not take part in that match.
     */
    public static void cancelAlarm(Alarm alarm, Note note) {
        Intent intent = new Intent(App.getContext(), AlarmActivity.class);
        intent.putExtra("com.exampledev.bloknot.storage.NOTE_BUNDLE_KEY", alarm.getNoteId());

        Intent rootAct = new Intent(App.getContext(), RootActivity.class);
        rootAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intentNote = new Intent(App.getContext(), NoteDetailActivity.class);
        intentNote.putExtra("com.deen812.bloknot.storage.NOTE_BUNDLE_KEY", alarm.getNoteId());
        intentNote.putExtra(BlocknotePreferencesManager.RUBRIC_BUNDLE_KEY, note.getIdRubric());

        cancelIntents = new Intent[3];
        cancelIntents[0] = rootAct;
        cancelIntents[1] = intentNote;
        cancelIntents[2] = intent;

        pendingIntentCancel =
                PendingIntent.getActivities(App.getContext(),
                        alarm.getId(),
                        cancelIntents,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        // cancel() invalidates the PendingIntent itself, and alarmManager.cancel drops any
        // scheduled wake-up that matches it.
        if (pendingIntentCancel != null) {
            AlarmManager alarmManager = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);
            pendingIntentCancel.cancel();
            alarmManager.cancel(pendingIntentCancel);
        }
    }
}
