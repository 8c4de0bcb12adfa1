/*
 * Robolectric tests that start the app the way the launcher does and check which screen opens
 * next, depending on the stored action-after-start setting. They also check that app startup
 * schedules the reminders already stored in the database. launch() resolves the launcher activity
 * from the package manager and builds a fresh instance on each call. It then drains the main
 * looper, so an activity started after setup shows up in getNextStartedActivity.
 */
package info.weldanix.notepad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import info.weldanix.notepad.model.Alarm;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.storage.DbHandler;
import info.weldanix.notepad.view.NoteDetailActivity;
import info.weldanix.notepad.view.RootActivity;
import info.weldanix.notepad.view.RubricsActivity;

/**
 * The app starts as the launcher starts it, and follows "action after start".
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Starts the manifest's launcher activity the way the launcher does.
     */
    static Activity launch() throws Exception {
        Context context = App.getContext();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Takes the first activity matching MAIN/LAUNCHER in this package; get(0) throws if the
        // manifest declares none.
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(context, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        // Runs work posted during setup, so a redirect started after onCreate is recorded before
        // the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launcherIsTheNotesListAndFollowsActionAfterStart() throws Exception {
        assertEquals(RootActivity.class, launch().getClass());
        // With the default setting, the list stays on top and nothing else is started.
        assertEquals(null, shadowOf(launch()).getNextStartedActivity());

        BlocknotePreferencesManager.setActionAfterStart(1);
        assertEquals(RubricsActivity.class.getName(),
                shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());

        BlocknotePreferencesManager.setActionAfterStart(2);
        Intent newNote = shadowOf(launch()).getNextStartedActivity();
        assertEquals(NoteDetailActivity.class.getName(), newNote.getComponent().getClassName());
        // The extra is read with default 0, so -1 proves the redirect set it explicitly rather
        // than leaving it out.
        assertEquals(-1, newNote.getIntExtra("com.deen812.bloknot.storage.NOTE_BUNDLE_KEY", 0));
    }

    @Test
    public void startPlansTheStoredReminders() throws Exception {
        DbHandler db = DbHandler.getInstance(App.getContext());
        Note note = new Note();
        note.setTitle("Dentist");
        int id = db.addNote(note);
        long at = System.currentTimeMillis() + 3_600_000;
        db.addAlarm(new Alarm(0, id, new Date(at), ""));
        // This second alarm lies an hour in the past, so it must not be scheduled.
        db.addAlarm(new Alarm(0, id, new Date(System.currentTimeMillis() - 3_600_000), ""));

        // Runs startup again so it sees the alarms seeded above.
        App.get().onCreate();
        AlarmManager alarmManager = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);
        // Polls for up to 50 × 100 ms = 5 s, because scheduling need not finish on the calling
        // thread.
        for (int i = 0; i < 50 && shadowOf(alarmManager).getScheduledAlarms().isEmpty(); i++) Thread.sleep(100);

        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        // Only the future alarm remains, and it keeps its exact trigger time.
        assertEquals(at, shadowOf(alarmManager).getNextScheduledAlarm().getTriggerAtMs());
    }
}
