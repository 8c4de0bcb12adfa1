/*
 * Robolectric tests of SettingsActivity: each row opens a dialog or a snackbar, and the choice is
 * written to BlocknotePreferencesManager. Some effects are checked beyond the preferences: the
 * theme rebuilds the screen, text sizes reach the RootActivity list, export writes text files, and
 * backup writes a zip archive. Dialogs are looked up by fragment tag, and each click is followed
 * by idling the main looper. The snackbar manager's static instance is dropped before and after
 * every test.
 */
package info.weldanix.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import info.weldanix.notepad.model.ChecklistItem;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.model.Rubric;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.storage.DbHandler;
import info.weldanix.notepad.view.RootActivity;
import info.weldanix.notepad.view.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Created with each test instance and used only to seed notes, checklist items and folders.
     */
    private final DbHandler db = DbHandler.getInstance(App.getContext());

    /**
     * SnackbarManager is a static singleton that outlives a test's looper: a Snackbar left by one
     * test would hold the queue of the next, so it is dropped before and after each test.
     */
    @Before
    @After
    public void dropSnackbars() throws Exception {
        // The field is private, so it is looked up by name and made accessible before being set to
        // null.
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    private SettingsActivity start() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(SettingsActivity activity, int id) {
        // Clicks the view with that id in the activity, then idles so any dialog it opens is
        // committed.
        activity.findViewById(id).performClick();
        idle();
    }

    /** The view with id inside the dialog fragment shown under tag. */
    private static View inDialog(SettingsActivity activity, String tag, int id) {
        // There is no null check, so a tag with no fragment throws NullPointerException here.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog.getDialog().findViewById(id);
    }

    private int addNote(String title, String content) {
        Note note = new Note();
        note.setTitle(title);
        note.setContentText(content);
        // Returns the new note's id, which the export test uses in the expected file names.
        return db.addNote(note);
    }

    @Test
    public void themeChosenInDialogIsStoredAndScreenRebuiltInIt() {
        // The controller is kept because the theme change recreates the activity, and
        // controller.get then returns the new instance.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        idle();
        SettingsActivity activity = controller.get();
        click(activity, R.id.theme_change_ll);
        RadioGroup themes = (RadioGroup) inDialog(activity, "Theme dialog", R.id.theme_rg);
        // Choosing the green theme and pressing OK stores theme 2 and rebuilds the screen.
        themes.check(R.id.theme_green_rb);
        inDialog(activity, "Theme dialog", R.id.ok_tv).performClick();
        idle();

        assertEquals(2, BlocknotePreferencesManager.getTheme());
        assertNotSame(activity, controller.get());
        activity = controller.get();
        assertEquals(2, activity.theme);
        TypedValue value = new TypedValue();
        // The text colour resolved from the rebuilt activity's theme must equal the colour
        // Utils.Theme reports.
        activity.getTheme().resolveAttribute(R.attr.noteTextColor, value, true);
        assertEquals(0xFF1B2E1C, value.data);
        assertEquals(0xFF1B2E1C, Utils.Theme.getTextColor());
    }

    @Test
    public void textSizesAreStoredAndReachTheNotesList() {
        addNote("Title", "one\ntwo\nthree\nfour\nfive\nsix");
        SettingsActivity activity = start();
        click(activity, R.id.text_size_ll);
        ((SeekBar) inDialog(activity, "Text size", R.id.title_size_sb)).setProgress(14);
        ((SeekBar) inDialog(activity, "Text size", R.id.content_size_sb)).setProgress(10);
        ((SeekBar) inDialog(activity, "Text size", R.id.lines_sb)).setProgress(4);
        inDialog(activity, "Text size", R.id.ok_tv).performClick();
        idle();

        assertEquals(24, BlocknotePreferencesManager.getTitleSize());
        assertEquals(20, BlocknotePreferencesManager.getContentSize());
        assertEquals(5, BlocknotePreferencesManager.getSizeLineNote());

        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        idle();
        RecyclerView notes = root.findViewById(R.id.notes_rv);
        // Measuring with unspecified specs and laying out at 1000 by 2000 binds the rows; child 0
        // is the only note.
        notes.measure(0, 0);
        notes.layout(0, 0, 1000, 2000);
        View item = notes.getChildAt(0);
        // The sizes are in sp, so the expected pixel size is sp × scaledDensity; for example, 24
        // sp is 24 × density.
        float density = root.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(24 * density, ((TextView) item.findViewById(R.id.title_item_note_tv)).getTextSize(), 0.01);
        TextView content = item.findViewById(R.id.content_item_note_tv);
        assertEquals(20 * density, content.getTextSize(), 0.01);
        // The content has six lines but shows at most five.
        assertEquals(5, content.getMaxLines());
    }

    @Test
    public void exportWritesOneTextFilePerNote() throws Exception {
        // Export is refused without pro, so pro is set first.
        BlocknotePreferencesManager.setPro("test");
        int first = addNote("Shopping", "for the weekend");
        Note note = db.getNote(first);
        // The checklist item is tied to the note by its creation date string. In the export it
        // appears after the content as the "[x] milk" line.
        db.addChecklistItem(new ChecklistItem(0, note.getDateCreateAt(), "milk", 1));
        Note other = new Note();
        other.setTitle("Plan");
        other.setContentText("call Bob");
        other.setDateCreateAt("01.01.2020 10.00.00");
        int second = db.addNote(other);
        SettingsActivity activity = start();
        click(activity, R.id.export_notes_to_file_ll);
        inDialog(activity, "Export files", R.id.ok_button).performClick();
        idle();

        // Files go to the Notepad folder in external storage, one per note, named with the id, a
        // space and the title. Each file holds the title, the content and any checklist lines,
        // separated by newlines.
        File folder = new File(Environment.getExternalStorageDirectory(), "Notepad");
        File[] files = folder.listFiles();
        assertEquals(2, files.length);
        assertEquals("Shopping\nfor the weekend\n[x] milk", read(new File(folder, first + " Shopping.txt")));
        assertEquals("Plan\ncall Bob", read(new File(folder, second + " Plan.txt")));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void backupArchiveInChosenFolderHoldsNotesAndFolders() throws Exception {
        addNote("Backup me", "content");
        db.addRubric(new Rubric(-1, 3, "Work", "", 0));
        // Storage permissions are granted so the backup can write its archive.
        shadowOf(App.get()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SettingsActivity activity = start();
        click(activity, R.id.export_data_ll);
        // The folder chooser is a plain AlertDialog, not a fragment, so it is taken from
        // ShadowDialog; the positive button accepts it.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File folder = Environment.getExternalStorageDirectory();
        List<String> jsons = new ArrayList<>();
        // Polls for up to 200 × 50 ms, 10 s in all, because the archive is written off the main
        // thread. Each pass idles the main looper for any callbacks.
        for (int i = 0; i < 200 && jsons.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            File[] archives = folder.listFiles((dir, name) -> name.startsWith("notepad_") && name.endsWith(".z.np"));
            if (archives == null || archives.length == 0) continue;
            try (ZipFile zip = new ZipFile(archives[0])) {
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Entries ending in .note.vj.np hold JSON text. Two are expected, and together
                    // they must contain the note's title and content and the Work folder with role
                    // 0.
                    if (entry.getName().endsWith(".note.vj.np")) {
                        jsons.add(new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
            } catch (Exception notYetWritten) {
                // A half-written archive fails to open or read, so partial results are dropped and
                // the loop tries again.
                jsons.clear();
            }
        }
        assertEquals(2, jsons.size());
        String all = String.join("\n", jsons);
        assertTrue(all, all.contains("\"title\":\"Backup me\"") && all.contains("\"content\":\"content\""));
        assertTrue(all, all.contains("\"title\":\"Work\"") && all.contains("\"role\":0"));
    }

    @Test
    public void rowsOpenTheirDialogsWhichStoreTheChoice() {
        BlocknotePreferencesManager.setPro("test");
        SettingsActivity activity = start();
        click(activity, R.id.after_start_ll);
        ((RadioGroup) inDialog(activity, "after start", R.id.start_action_rg)).check(R.id.folders_rb);
        // Checking a radio button stores the choice at once, with no OK button; folders_rb stores
        // 1.
        assertEquals(1, BlocknotePreferencesManager.getActionAfterStart());
        click(activity, R.id.show_detail_ll);
        ((RadioGroup) inDialog(activity, "Show detail", R.id.show_detail_rg)).check(R.id.only_title_rb);
        // The Show detail dialog has a preview item, whose content view is hidden by the
        // only-title option.
        assertEquals(2, BlocknotePreferencesManager.getShowDetail());
        assertEquals(View.GONE, inDialog(activity, "Show detail", R.id.content_item_note_tv).getVisibility());
        click(activity, R.id.strategy_lock_ll);
        ((RadioGroup) inDialog(activity, "Strategy lock", R.id.lock_strategy_rg)).check(R.id.full_exit_rb_rb);
        // The full-exit option stores strategy 1.
        assertEquals(1, BlocknotePreferencesManager.getStrategyLock());
        // This row flips the save-to-file preference and shows an info dialog, which is then
        // closed with OK.
        click(activity, R.id.save_to_file_ll);
        assertTrue(BlocknotePreferencesManager.getSaveToFile());
        inDialog(activity, "Save to file info", R.id.ok_button).performClick();
        click(activity, R.id.show_lock_title);
        // show_lock_title is a toggle that stores true on the first click.
        assertTrue(BlocknotePreferencesManager.getShowLockTitle());
    }

    @Test
    public void pinSetInDialogTicksTheBoxAndCancelUnticksIt() {
        BlocknotePreferencesManager.setPro("test");
        SettingsActivity activity = start();
        CheckBox box = activity.findViewById(R.id.pwd_on_enter_cb);
        click(activity, R.id.password_on_enter);
        ((EditText) inDialog(activity, "set password", R.id.pwd_et)).setText("1234");
        ((EditText) inDialog(activity, "set password", R.id.pwd_confirm_et)).setText("1234");
        // With no password set, the row opens "set password". Matching entries store the pin and
        // tick the box.
        inDialog(activity, "set password", R.id.ok_button).performClick();
        idle();
        assertEquals("1234", BlocknotePreferencesManager.getLockPassword());
        assertTrue(box.isChecked());

        // Clicking while a password is set clears it without a dialog. The next click opens the
        // dialog again, and cancelling leaves the box unticked and the password empty.
        click(activity, R.id.password_on_enter);
        assertEquals("", BlocknotePreferencesManager.getLockPassword());
        click(activity, R.id.password_on_enter);
        inDialog(activity, "set password", R.id.cancel_tv).performClick();
        idle();
        assertFalse(box.isChecked());
        assertEquals("", BlocknotePreferencesManager.getLockPassword());
    }

    @Test
    public void withoutProTheProRowsAreRefusedWithSnackbar() {
        // Frames stay paused for the whole test; each refusal is read after the clock is moved 500
        // ms.
        ShadowChoreographer.setPaused(true);
        SettingsActivity activity = start();
        click(activity, R.id.show_pro_settings_ll);
        for (int row : new int[]{R.id.export_notes_to_file_ll, R.id.strategy_lock_ll, R.id.password_on_enter}) {
            // Export, lock strategy and pin rows each show the get_pro_settings snackbar text
            // instead of acting.
            click(activity, row);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
            assertEquals(activity.getString(R.string.get_pro_settings), text.getText().toString());
        }
        // None of the refused rows acted: no fragment was added, no export folder was created, no
        // password was stored, and the pro value is still null.
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Notepad").exists());
        assertEquals("", BlocknotePreferencesManager.getLockPassword());
        assertNull(BlocknotePreferencesManager.getPro());
    }
}
