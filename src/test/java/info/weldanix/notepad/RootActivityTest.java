/*
 * Robolectric tests that drive the notes list screen, RootActivity, through its views and dialogs,
 * then check the results in the DbHandler database and in the intents the activity starts. Each
 * test seeds notes or folders through db, starts the activity with an intent, and uses the row,
 * action and dialog helpers, which lay out the RecyclerView and find dialog fragments by tag.
 * After every click the main looper is idled, so posted work, fragment transactions and dialog
 * shows finish before the assertions read the screen. Folder unlock state lives in
 * Utils.LockManager, outside any activity, so setUp locks every folder before each test.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.model.Rubric;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.storage.DbHandler;
import info.weldanix.notepad.test.TestActivity;
import info.weldanix.notepad.view.BillingActivity;
import info.weldanix.notepad.view.CalendarActivity;
import info.weldanix.notepad.view.NoteDetailActivity;
import info.weldanix.notepad.view.PasswordActivity;
import info.weldanix.notepad.view.RootActivity;
import info.weldanix.notepad.view.RubricsActivity;
import info.weldanix.notepad.view.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The notes list and what it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

    /**
     * Extra key under which the list passes a note id to NoteDetailActivity; the first test shows
     * -1 under it for a new note.
     */
    private static final String NOTE_KEY = "com.deen812.bloknot.storage.NOTE_BUNDLE_KEY";
    /**
     * Reassigned by start and by the recreate test, and the helpers read their views from
     * whichever instance it holds at the time.
     */
    private RootActivity activity;
    private DbHandler db;

    @Before
    public void setUp() {
        // Without this, a folder unlocked in one test would stay unlocked for the next, and its
        // notes would no longer show as locked.
        Utils.LockManager.lockAllFolders();
        // One shared handler both seeds the data and reads back what the screen wrote, so
        // assertions see the same store the activity uses.
        db = DbHandler.getInstance(App.getContext());
        // Picasso (the lock icons) finds its context through its provider, created when resolved
        App.getContext().getContentResolver().acquireContentProviderClient("info.weldanix.notepad.com.squareup.picasso").close();
    }

    private void start(Intent intent) {
        // setup() runs create, start and resume; the idle that follows drains messages those steps
        // posted, such as filling the list.
        activity = Robolectric.buildActivity(RootActivity.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now; delayed tasks stay queued until the clock
        // is moved on, as idleFor does in the colour test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        // The idle after the click lets the handler's posted work, such as a dialog fragment
        // commit, complete before the caller looks for it.
        view.performClick();
        idle();
    }

    private int note(String title, int idRubric, boolean favorite) {
        Note note = new Note();
        note.setTitle(title);
        note.setIdRubric(idRubric);
        note.setFavorite(favorite);
        // Returns the id addNote assigns, which the tests use to read the note back and to match
        // intent extras.
        return db.addNote(note);
    }

    private View row(int position) {
        // The list has no real size under the test runner, so it is measured and laid out at 1080
        // by 1920 before asking for a holder. Otherwise no holder is bound and
        // findViewHolderForAdapterPosition returns null. The result is the card view inside the
        // row, the view the tests click and long-press.
        RecyclerView rv = activity.findViewById(R.id.notes_rv);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.wrap_card_view);
    }

    private int count() {
        // Reads the adapter's item count rather than the visible children, so it does not depend
        // on layout.
        return ((RecyclerView) activity.findViewById(R.id.notes_rv)).getAdapter().getItemCount();
    }

    private String title(int position) {
        // Goes through row, so the list is laid out again before the title is read.
        return ((TextView) row(position).findViewById(R.id.title_item_note_tv)).getText().toString();
    }

    private Dialog dialog(String tag) {
        // Fails with the tag as its message when no fragment is registered under it; otherwise the
        // fragment's own Dialog is returned.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, fragment);
        return fragment.getDialog();
    }

    /** Long press on the row, then the action of ChooseActionsNoteDialog. */
    private void action(int position, int actionId) {
        // The long press opens the dialog tagged "Choose action dialog"; the idle lets that
        // fragment commit before it is looked up.
        row(position).performLongClick();
        idle();
        click(dialog("Choose action dialog").findViewById(actionId));
    }

    private static boolean shows(View view, String text) {
        // Depth-first search for a TextView whose text equals the given string exactly. It finds a
        // message inside a dialog window without knowing the id of the view that shows it.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void listsNotesOutsideTheRecycleBinFavouritesFirstAndOpensThem() {
        // Four notes, one already in the recycle bin, so the list shows three: Gamma first as the
        // favourite, then Alpha and Beta in the order asserted.
        int alpha = note("Alpha", DbHandler.RUBRIC_DEFAULT, false);
        note("Beta", DbHandler.RUBRIC_IMPORTANT, false);
        note("Gamma", DbHandler.RUBRIC_DEFAULT, true);
        note("Gone", DbHandler.RUBRIC_RECYCLE, false);
        start(new Intent());
        assertEquals(3, count());
        assertEquals("Gamma", title(0));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.favorite_iv).getVisibility());
        assertEquals("Alpha", title(1));
        assertEquals(View.GONE, row(1).findViewById(R.id.favorite_iv).getVisibility());
        assertEquals("Beta", title(2));

        // Favouriting Alpha at position 1 sets its flag in the database and moves it to the top.
        // Toggling it again at position 0 clears the flag and puts Gamma back on top.
        action(1, R.id.favorite_note_tv);
        assertTrue(db.getNote(alpha).isFavorite());
        assertEquals("Alpha", title(0));
        action(0, R.id.favorite_note_tv);
        assertFalse(db.getNote(alpha).isFavorite());
        assertEquals("Gamma", title(0));

        // After the two toggles the order is again Gamma, Alpha, Beta, so row 1 is Alpha. The
        // intent carries Alpha's id and its folder.
        click(row(1));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(alpha, open.getIntExtra(NOTE_KEY, 0));
        assertEquals(DbHandler.RUBRIC_DEFAULT, open.getIntExtra(BlocknotePreferencesManager.RUBRIC_BUNDLE_KEY, 0));

        // The new-note button starts the detail screen with -1 under the note key.
        click(activity.findViewById(R.id.new_note_tv));
        assertEquals(-1, shadowOf(activity).getNextStartedActivity().getIntExtra(NOTE_KEY, 0));
    }

    @Test
    public void waysLeadToTheOtherScreensAboutAndShare() {
        note("Alpha", DbHandler.RUBRIC_DEFAULT, false);
        start(new Intent());
        // The two arrays are parallel: the view at index i must start the activity at index i.
        int[] ways = {R.id.rubrics_tv, R.id.calendar_tv, R.id.pro_tv, R.id.settings_tv};
        Class<?>[] screens = {RubricsActivity.class, CalendarActivity.class, BillingActivity.class, SettingsActivity.class};
        for (int i = 0; i < ways.length; i++) {
            click(activity.findViewById(ways[i]));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // About shows a dialog fragment instead of starting an activity.
        click(activity.findViewById(R.id.about_tv));
        assertTrue(dialog("About dialog").isShowing());

        // In the action dialog, the view with id edit_rubric_et is the share item. The started
        // intent wraps, under EXTRA_INTENT, an ACTION_SEND intent whose text is the note's title.
        action(0, R.id.edit_rubric_et);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Alpha", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void colourIsRefusedWithoutProAndStoredInTagsWithPro() {
        int id = note("Alpha", DbHandler.RUBRIC_DEFAULT, false);
        start(new Intent());
        action(0, R.id.color_action_tv);
        Dialog color = dialog("Color dialog");
        // Picks the first preset colour before pressing OK.
        click(color.findViewById(R.id.pre_color_cv1));
        // Frames are paused, and the clock is then moved 500 ms, before checking the refusal. The
        // refusal must appear as text in the dialog's own window, with the dialog still open and
        // the note's tags unchanged.
        ShadowChoreographer.setPaused(true);
        color.findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(shows(color.getWindow().getDecorView(), activity.getString(R.string.color_only_pro)));
        assertTrue(color.isShowing());
        assertEquals("", db.getNote(id).getTags());
        // frames pending while paused hold the main looper's messages back until they are drawn
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // With a pro value set, the same steps now store the colour.
        BlocknotePreferencesManager.setPro("test");
        // Cancel closes the refused dialog before a new one is opened from the action menu.
        click(color.findViewById(R.id.cancel_button));
        action(0, R.id.color_action_tv);
        color = dialog("Color dialog");
        click(color.findViewById(R.id.pre_color_cv1));
        click(color.findViewById(R.id.ok_button));
        // The colour is stored in the note's tags as the decimal string of the colour int resolved
        // from preColor1.
        int preColor1 = ContextCompat.getColor(activity, R.color.preColor1);
        assertEquals(String.valueOf(preColor1), db.getNote(id).getTags());

        // Once a note has a colour, the same action item reads remove_color, and clicking it
        // empties the tags again.
        row(0).performLongClick();
        idle();
        TextView remove = dialog("Choose action dialog").findViewById(R.id.color_action_tv);
        assertEquals(activity.getString(R.string.remove_color), remove.getText().toString());
        click(remove);
        assertEquals("", db.getNote(id).getTags());
    }

    @Test
    public void deleteMovesToTheRecycleBinWhereNotesAreDeletedForGood() {
        int alpha = note("Alpha", DbHandler.RUBRIC_DEFAULT, false);
        int beta = note("Beta", DbHandler.RUBRIC_DEFAULT, false);
        int gone = note("Gone", DbHandler.RUBRIC_RECYCLE, false);
        start(new Intent());
        // The clear-recycle button stays hidden outside the recycle bin.
        assertEquals(View.GONE, activity.findViewById(R.id.clear_recycle_tv).getVisibility());
        // Deleting from the normal list only moves the note to the recycle bin: its folder id
        // changes and it leaves the list, going from 2 rows to 1.
        action(0, R.id.delete_rubric_et);
        click(dialog("Delete note dialog").findViewById(R.id.ok_button));
        assertEquals(DbHandler.RUBRIC_RECYCLE, db.getNote(alpha).getIdRubric());
        assertEquals(1, count());

        // The rubric extra picks the folder to show. BACK_TO_RUBRIC makes back lead to the folders
        // screen, as the end of the test checks.
        Intent recycle = new Intent().putExtra(BlocknotePreferencesManager.RUBRIC_BUNDLE_KEY, DbHandler.RUBRIC_RECYCLE)
                .putExtra("BACK_TO_RUBRIC", true);
        start(recycle);
        // The bin now holds Alpha and Gone, with Alpha first.
        assertEquals(2, count());
        assertEquals("Alpha", title(0));
        // Deleting inside the bin removes the note from the database, so getNote returns null.
        action(0, R.id.delete_rubric_et);
        click(dialog("Delete note dialog").findViewById(R.id.ok_button));
        assertNull(db.getNote(alpha));
        assertEquals(1, count());

        // Clearing the bin removes what is left there (Gone) and does not touch Beta in the
        // default folder.
        click(activity.findViewById(R.id.clear_recycle_tv));
        click(dialog("Clear recycle dialog").findViewById(R.id.ok_button));
        assertNull(db.getNote(gone));
        assertEquals(0, count());
        assertNotNull(db.getNote(beta));

        // With BACK_TO_RUBRIC set, back starts RubricsActivity and finishes this screen.
        activity.onBackPressed();
        assertEquals(RubricsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noteOfALockedFolderAsksForItsPasswordFirst() {
        // A folder whose password, going by the dialog steps below, is "12".
        int folder = db.addRubric(new Rubric(-1, 0, "Secret", "12", 0));
        int id = note("Hidden", folder, false);
        start(new Intent());
        // The row of a locked folder's note shows the lock_note text in place of its title.
        assertEquals(activity.getString(R.string.lock_note), title(0));
        // A tap starts nothing; it opens the password dialog tagged "PWD DIALOG" instead.
        click(row(0));
        assertNull(shadowOf(activity).getNextStartedActivity());
        Dialog pwd = dialog("PWD DIALOG");
        ((EditText) pwd.findViewById(R.id.pwd_et)).setText("00");
        // A wrong password gives an incorrect-password toast and starts nothing. The same dialog
        // stays available for a second try.
        click(pwd.findViewById(R.id.ok_button));
        assertEquals(activity.getString(R.string.password_incorrect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) pwd.findViewById(R.id.pwd_et)).setText("12");
        // The right password opens the note and unlocks its folder, so the row now shows the real
        // title.
        click(pwd.findViewById(R.id.ok_button));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, open.getIntExtra(NOTE_KEY, 0));
        assertEquals("Hidden", title(0));
    }

    @Test
    public void longPressOnALockedNoteUnlocksItsFolderThenShowsItsActions() {
        int folder = db.addRubric(new Rubric(-1, 0, "Secret", "12", 0));
        note("Hidden", folder, false);
        start(new Intent());
        // the lock icon stands in place of the folder and dates
        assertEquals(View.GONE, row(0).findViewById(R.id.date_note_container).getVisibility());
        // A long press also asks for the password first; the action dialog shows only after a
        // correct entry.
        row(0).performLongClick();
        idle();
        Dialog pwd = dialog("PWD DIALOG");
        ((EditText) pwd.findViewById(R.id.pwd_et)).setText("12");
        click(pwd.findViewById(R.id.ok_button));
        assertTrue(dialog("Choose action dialog").isShowing());
    }

    @Test
    public void anEmptyNoteOfAnUnlockedFolderKeepsNoTextOfTheRowBefore() {
        // Two notes in one folder, one with content and one with an empty title. The folder is
        // unlocked before start, so both rows show their real text.
        int folder = db.addRubric(new Rubric(-1, 0, "Secret", "12", 0));
        Note hidden = new Note();
        hidden.setTitle("Hidden");
        hidden.setContentText("pin 1234");
        hidden.setIdRubric(folder);
        db.addNote(hidden);
        note("", folder, false);
        Utils.LockManager.unlockFolder(folder);
        start(new Intent());
        // The test does not fix the order of the two notes, so it works out which position holds
        // Hidden.
        int shown = title(0).equals("Hidden") ? 0 : 1;
        TextView content = row(shown).findViewById(R.id.content_item_note_tv);
        assertEquals("pin 1234", content.getText().toString());

        // the row is recycled for the empty note
        RecyclerView rv = activity.findViewById(R.id.notes_rv);
        // Binding the other note's position into the same holder must set the empty-note title and
        // clear the content. The content view must not keep the previous note's text.
        rv.getAdapter().onBindViewHolder(rv.findViewHolderForAdapterPosition(shown), 1 - shown);
        assertEquals(activity.getString(R.string.empty_note_with_dada), title(shown));
        assertEquals("", content.getText().toString());
    }

    @Test
    public void noteActionsReachTheScreenAfterItIsRecreated() {
        int alpha = note("Alpha", DbHandler.RUBRIC_DEFAULT, false);
        // The controller is kept so that recreate can destroy and rebuild the activity while the
        // action dialog is open.
        ActivityController<RootActivity> controller = Robolectric.buildActivity(RootActivity.class, new Intent()).setup();
        activity = controller.get();
        idle();
        row(0).performLongClick();
        idle();
        // The action dialog comes back with the recreated activity. Its click must act on the new
        // activity's list, whose row then shows the favourite icon.
        activity = controller.recreate().get();
        idle();
        click(dialog("Choose action dialog").findViewById(R.id.favorite_note_tv));
        assertTrue(db.getNote(alpha).isFavorite());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.favorite_iv).getVisibility());
    }

    @Test
    public void appPinScreenComesFirstAndOnlyTheRightPinOpens() {
        // With an app lock password stored, RootActivity starts PasswordActivity on launch.
        BlocknotePreferencesManager.setLockPassword("1234");
        start(new Intent());
        Intent pin = shadowOf(activity).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), pin.getComponent().getClassName());
        // The pin screen is built separately from the intent RootActivity started.
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, pin).setup().get();
        int[] wrong = {R.id.number_1_tv, R.id.number_2_tv, R.id.number_3_tv, R.id.number_5_tv};
        // The check runs after the fourth digit: a wrong pin toasts, the screen stays open and the
        // app stays locked.
        for (int digit : wrong) click(password.findViewById(digit));
        assertEquals(activity.getString(R.string.password_incorrect), ShadowToast.getTextOfLatestToast());
        assertFalse(password.isFinishing());
        assertTrue(App.isLock());

        int[] right = {R.id.number_1_tv, R.id.number_2_tv, R.id.number_3_tv, R.id.number_4_tv};
        for (int digit : right) click(password.findViewById(digit));
        // The right pin finishes the pin screen and clears the app lock.
        assertTrue(password.isFinishing());
        assertFalse(App.isLock());
    }

    @Test
    public void debugScreenAddsTenNotesAndDeletesHalf() throws InterruptedException {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        click(test.findViewById(R.id.add_notes_btn));
        // the notes are added one a second, away from the main thread
        for (int i = 0; i < 150 && db.readAllNotes().size() < 10; i++) Thread.sleep(100);
        assertEquals(10, db.readAllNotes().size());
        // Deletion completes within the click and idle, so the count is checked right away.
        click(test.findViewById(R.id.delete_notes_btn));
        assertEquals(5, db.readAllNotes().size());
    }
}
