/*
 * Robolectric tests of RubricsActivity, the folder list: creating, renaming and deleting folders
 * through its dialogs, refusal for built-in folders, password locks, and the pro-only password
 * fields. Rows are located by folder id through the order of readRubrics, and each interaction is
 * followed by idling the main looper. Dialogs are found by fragment tag, either with a hard
 * assertion (dialog) or with a plain check (showing). Every folder is locked before each test,
 * because lock state is held in Utils.LockManager.
 */
package info.weldanix.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.model.Rubric;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.storage.DbHandler;
import info.weldanix.notepad.view.RootActivity;
import info.weldanix.notepad.view.RubricsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RubricsTest {

    private RubricsActivity activity;
    private DbHandler db;

    @Before
    public void setUp() {
        Utils.LockManager.lockAllFolders();
        db = DbHandler.getInstance(App.getContext());
    }

    private void start() {
        activity = Robolectric.buildActivity(RubricsActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    /** The row of the folder: rows follow the folders' order in the database. */
    private View row(int idRubric) {
        // The position is found by scanning the database list for the id; an absent id makes get
        // throw once the list runs out.
        List<Rubric> rubrics = db.readRubrics();
        int position = 0;
        while (rubrics.get(position).getId() != idRubric) position++;
        RecyclerView rv = activity.findViewById(R.id.recycler_view_rubrics);
        // The list is laid out at a fixed size so its holders are bound before one is looked up.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Checks that the list size matches the database before returning, which also proves the
        // list was refreshed after a change.
        assertEquals(rubrics.size(), rv.getAdapter().getItemCount());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private void longPress(int idRubric) {
        row(idRubric).performLongClick();
        idle();
    }

    private Dialog dialog(String tag) {
        // Fails with the tag as its message if no fragment is registered under it.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment.getDialog();
    }

    private boolean showing(String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Unlike dialog, it does not fail: it returns false when there is no fragment, no dialog
        // yet, or the dialog is hidden.
        return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing();
    }

    private void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private Rubric rubricNamed(String title) {
        // Returns the first folder whose title matches exactly, or null, which lets the tests
        // check that a folder is gone.
        for (Rubric rubric : db.readRubrics()) if (rubric.getTitle().equals(title)) return rubric;
        return null;
    }

    @Test
    public void folderIsCreatedRenamedAndDeletedWithItsNotesGoingToTheRecycleBin() {
        start();
        // The add button opens EditRubricDialog. Without pro, the saved folder gets an empty
        // password.
        click(activity.findViewById(R.id.fab));
        Dialog edit = dialog("EditRubricDialog");
        type(edit, R.id.title_of_folder_et, "Work");
        click(edit.findViewById(R.id.ok_button));
        Rubric work = rubricNamed("Work");
        assertNotNull(work);
        assertEquals("", work.getPwd());
        assertEquals("Work", ((TextView) row(work.getId()).findViewById(R.id.title_rubric_tv)).getText().toString());

        // The note goes straight into the database under Work, so the note count and the delete
        // behaviour can be checked.
        Note note = new Note();
        note.setIdRubric(work.getId());
        db.addNote(note);

        longPress(work.getId());
        // The edit action opens the same dialog, filled with the current title.
        click(dialog("ChooseActionDialog").findViewById(R.id.edit_rubric_et));
        edit = dialog("EditRubricDialog");
        assertEquals("Work", ((EditText) edit.findViewById(R.id.title_of_folder_et)).getText().toString());
        type(edit, R.id.title_of_folder_et, "Job");
        click(edit.findViewById(R.id.ok_button));
        assertEquals("Job", db.readRubric(work.getId()).getTitle());
        View row = row(work.getId());
        assertEquals("Job", ((TextView) row.findViewById(R.id.title_rubric_tv)).getText().toString());
        // The count line reflects the one note added above.
        assertEquals(activity.getString(R.string.rubrics_count_notes, 1),
                ((TextView) row.findViewById(R.id.count_notes_tv)).getText().toString());

        // Deleting the folder removes it and its row, and moves its note to the recycle bin
        // instead of deleting the note.
        longPress(work.getId());
        click(dialog("ChooseActionDialog").findViewById(R.id.delete_rubric_et));
        click(dialog("DeleteRubricDialog").findViewById(R.id.ok_button));
        assertNull(db.readRubric(work.getId()));
        assertEquals(DbHandler.RUBRIC_RECYCLE, db.getNote(note.getId()).getIdRubric());
        assertNull(rubricNamed("Job"));
        row(DbHandler.RUBRIC_DEFAULT); // the list is refreshed: its size matches the database
    }

    @Test
    public void builtInFoldersCanBeNeitherEditedNorDeleted() {
        start();
        // The loop assumes the built-in folders have contiguous ids from RUBRIC_IMPORTANT to
        // RUBRIC_DEFAULT. For each one, edit and delete both show the error dialog instead of
        // their own, and the title stays unchanged. The error dialog is closed each time before
        // the next long press.
        for (int id = DbHandler.RUBRIC_IMPORTANT; id <= DbHandler.RUBRIC_DEFAULT; id++) {
            String title = db.readRubric(id).getTitle();

            longPress(id);
            click(dialog("ChooseActionDialog").findViewById(R.id.edit_rubric_et));
            assertTrue(showing("error dialog"));
            assertFalse(showing("EditRubricDialog"));
            click(dialog("error dialog").findViewById(R.id.ok_button));

            longPress(id);
            click(dialog("ChooseActionDialog").findViewById(R.id.delete_rubric_et));
            assertTrue(showing("error dialog"));
            assertFalse(showing("DeleteRubricDialog"));
            click(dialog("error dialog").findViewById(R.id.ok_button));

            assertEquals(title, db.readRubric(id).getTitle());
        }
    }

    @Test
    public void lockedFolderOpensOnlyWithItsPassword() {
        int id = db.addRubric(new Rubric(-1, 0, "Secret", "1234", 0));
        start();
        // The lock indicator is visible only on the folder that has a password.
        assertEquals(View.VISIBLE, row(id).findViewById(R.id.lock_rubric_tv).getVisibility());
        assertEquals(View.GONE, row(DbHandler.RUBRIC_DEFAULT).findViewById(R.id.lock_rubric_tv).getVisibility());

        // A tap on a locked folder opens "Confirm dialog" and starts nothing.
        click(row(id));
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog pwd = dialog("Confirm dialog");
        // A wrong password toasts, keeps the dialog open and leaves the folder locked.
        type(pwd, R.id.pwd_et, "0000");
        click(pwd.findViewById(R.id.ok_button));
        assertEquals(activity.getString(R.string.password_incorrect), ShadowToast.getTextOfLatestToast());
        assertTrue(pwd.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(Utils.LockManager.folderIsUnlock(id));

        // The right password records the unlock in LockManager and starts RootActivity with the
        // folder id.
        type(pwd, R.id.pwd_et, "1234");
        click(pwd.findViewById(R.id.ok_button));
        assertTrue(Utils.LockManager.folderIsUnlock(id));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra(BlocknotePreferencesManager.RUBRIC_BUNDLE_KEY, -1));
    }

    @Test
    public void tappingAnOpenFolderStartsTheNotesListWithIt() {
        start();
        // A folder without a password opens with no confirm dialog. The intent carries the folder
        // id and BACK_TO_RUBRIC set to true.
        click(row(DbHandler.RUBRIC_IMPORTANT));
        assertFalse(showing("Confirm dialog"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(DbHandler.RUBRIC_IMPORTANT, intent.getIntExtra(BlocknotePreferencesManager.RUBRIC_BUNDLE_KEY, -1));
        assertTrue(intent.getBooleanExtra("BACK_TO_RUBRIC", false));
    }

    @Test
    public void folderPasswordFieldsOnlyWithPro() {
        start();
        click(activity.findViewById(R.id.fab));
        Dialog edit = dialog("EditRubricDialog");
        // Without pro, the password fields are hidden and the pro notice lock_pro_ll is shown.
        assertEquals(View.GONE, edit.findViewById(R.id.password_conf_container).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.lock_pro_ll).getVisibility());
        click(edit.findViewById(R.id.cancel_tv));

        // With pro, the two swap. A password and a matching confirmation are stored as the
        // folder's pwd.
        BlocknotePreferencesManager.setPro("pro");
        click(activity.findViewById(R.id.fab));
        edit = dialog("EditRubricDialog");
        assertEquals(View.VISIBLE, edit.findViewById(R.id.password_conf_container).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.lock_pro_ll).getVisibility());
        type(edit, R.id.title_of_folder_et, "Private");
        type(edit, R.id.pwd_et, "42");
        type(edit, R.id.pwd_confirm_et, "42");
        click(edit.findViewById(R.id.ok_button));
        assertEquals("42", rubricNamed("Private").getPwd());
    }
}
