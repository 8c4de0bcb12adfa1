/*
 * Tests account and sync flows against a local SyncServer, run both through SettingsActivity's
 * dialogs and directly through SyncController. Each test starts its own server on a free port and
 * points the stored server URL at it. Dialog fragments are found by tag, filled in and confirmed;
 * helpers then step the main looper while polling, because Retrofit answers arrive on OkHttp
 * threads and are posted back. register() creates an account and returns its hash, and sync() runs
 * loadData and checks only the first report. Notes are matched across data sets by creation date,
 * and the copy with the later edit date wins.
 */
package info.weldanix.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import info.weldanix.notepad.model.ChecklistItem;
import info.weldanix.notepad.model.LoginResponse;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.model.Rubric;
import info.weldanix.notepad.retrofit.SyncController;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.storage.DbHandler;
import info.weldanix.notepad.syncserver.SyncServer;
import info.weldanix.notepad.view.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Account email shared by the UI tests and by sync(), which always syncs under it.
     */
    private static final String EMAIL = "ann@mail.example";

    private SyncServer server;
    private SettingsActivity activity;
    private DbHandler db;
    /**
     * Listener reports in arrival order; sync() clears the list before each run and checks only
     * the first entry.
     */
    private final List<String> results = new ArrayList<>();

    /** Records what SyncController reports. */
    private final SyncController.ServerCommunicationListener listener = new SyncController.ServerCommunicationListener() {
        public void syncProcess() { results.add("process"); }
        public void syncComplete(int sent, int received) { results.add("complete " + sent + " " + received); }
        public void syncNothing() { results.add("nothing"); }
        public void serverMessage(String message) { results.add(message); }
        public void networkError() { results.add("network error"); }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, which is read back to build the app's base URL.
        server = new SyncServer().start(0);
        BlocknotePreferencesManager.setServerUrl("http://127.0.0.1:" + server.port() + "/");
        // Pauses Robolectric's choreographer for UI work in these tests.
        ShadowChoreographer.setPaused(true);
        db = DbHandler.getInstance(App.getContext());
    }

    @After
    public void tearDown() {
        // One test stops the server itself and clears this field, so the null check avoids
        // stopping it twice.
        if (server != null) server.stop();
    }

    /** Runs the main looper until the condition holds (Retrofit answers on OkHttp threads, then posts). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 25 ms real sleep plus 50 ms of looper time, roughly 10 s of wall
        // time, before the final assert fails the test.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    private void start() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogFragment shown(String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null unless the fragment exists and its dialog is currently showing, so callers
        // can wait for a dialog to appear or go away.
        return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing() ? fragment : null;
    }

    private View dialogView(String tag, int id) {
        // Only valid while the dialog is showing; shown() returning null makes this throw.
        return shown(tag).getDialog().findViewById(id);
    }

    private void click(View view) {
        view.performClick();
        // Advances the looper 100 ms so click handlers and fragment transactions triggered by the
        // click finish before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static boolean hasText(View view, String text) {
        // Depth-first search of the view tree for any TextView whose text equals the given string
        // exactly.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private boolean dialogShows(String tag, String text) {
        return shown(tag) != null && hasText(shown(tag).getDialog().getWindow().getDecorView(), text);
    }

    /** Settings' sync row without an account -> choice -> the sign-in ("Auth") or registration ("Reg") dialog. */
    private void openAccountDialog(int choice, String tag, String email, String... pwds) {
        // With no stored account, the sync row opens the "Auth" chooser; the choice view then
        // switches to sign-in or registration.
        click(activity.findViewById(R.id.synchronization_ll));
        click(dialogView("Auth", choice));
        ((EditText) dialogView(tag, R.id.email_et)).setText(email);
        ((EditText) dialogView(tag, R.id.pwd_et)).setText(pwds[0]);
        // Only registration has a confirmation field, filled from the second password.
        if (pwds.length > 1) ((EditText) dialogView(tag, R.id.pwd_confirm_et)).setText(pwds[1]);
        click(dialogView(tag, R.id.ok_button));
    }

    private String register(String email, String pwd, int type) throws InterruptedException {
        LoginResponse[] answer = new LoginResponse[1];
        // Failures are ignored, so a network failure leaves answer[0] null and waitFor's assert
        // fails the test.
        SyncController.registration(email, pwd, type, new Callback<LoginResponse>() {
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) { answer[0] = response.body(); }
            public void onFailure(Call<LoginResponse> call, Throwable t) { }
        });
        waitFor(() -> answer[0] != null);
        // Code "1" is the success answer; the returned hash is what later syncs authenticate with.
        assertEquals("1", answer[0].getCode());
        return answer[0].getHash();
    }

    private void sync(String hash, String expected) throws InterruptedException {
        results.clear();
        // loadData reports through the listener on the main looper; waiting for the first entry is
        // enough, because each run ends in one report.
        SyncController.loadData(listener, hash, EMAIL);
        waitFor(() -> !results.isEmpty());
        assertEquals(expected, results.get(0));
    }

    private Note note(String title, int idRubric, long dateEdit) {
        Note note = new Note();
        note.setTitle(title);
        note.setContentText(title + " text");
        note.setIdRubric(idRubric);
        // The edit date decides which copy wins when the same note exists on both sides.
        note.setDateEdit(new Date(dateEdit));
        db.addNote(note);
        return note;
    }

    @Test
    public void registerThenAnExistingUserIsRefused() throws Exception {
        start();
        // Matching passwords go through; success stores the email and hash and runs a first sync,
        // which finds nothing on either side.
        openAccountDialog(R.id.create_acc_tv, "Reg", EMAIL, "secret", "secret");
        // created: the account is stored and the first sync finds nothing on either side
        waitFor(() -> shown("Synch nothing") != null);
        assertEquals(EMAIL, BlocknotePreferencesManager.getUserEmail());
        assertFalse(BlocknotePreferencesManager.getUserHash().isEmpty());
        click(dialogView("Synch nothing", R.id.ok_button));

        // Clearing the hash makes settings treat the user as signed out, so the sync row offers
        // the chooser again.
        BlocknotePreferencesManager.setUserHash("");
        openAccountDialog(R.id.create_acc_tv, "Reg", EMAIL, "other", "other");
        String exists = activity.getString(R.string.user_is_create_ago, EMAIL);
        // Registering the same email again is refused inside the still-open "Reg" dialog, and no
        // hash is stored.
        waitFor(() -> dialogShows("Reg", exists));
        assertEquals("", BlocknotePreferencesManager.getUserHash());
    }

    @Test
    public void signInAnswersUnknownUserWrongAndRightPassword() throws Exception {
        // The account is created directly, so the UI part only exercises sign-in.
        String hash = register(EMAIL, "secret", 1);
        start();
        // An unknown email is answered with a user-not-found message naming that email.
        openAccountDialog(R.id.enter_acc_tv, "Auth", "bob@mail.example", "secret");
        String unknown = activity.getString(R.string.user_not_found, "bob@mail.example");
        waitFor(() -> dialogShows("Auth", unknown));

        ((EditText) dialogView("Auth", R.id.email_et)).setText(EMAIL);
        ((EditText) dialogView("Auth", R.id.pwd_et)).setText("wrong");
        click(dialogView("Auth", R.id.ok_button));
        waitFor(() -> dialogShows("Auth", activity.getString(R.string.password_incorrect)));
        // A wrong password leaves the stored hash empty.
        assertEquals("", BlocknotePreferencesManager.getUserHash());

        ((EditText) dialogView("Auth", R.id.pwd_et)).setText("secret");
        click(dialogView("Auth", R.id.ok_button));
        // The right password closes the dialog and stores the hash returned at registration,
        // followed by a first sync.
        waitFor(() -> shown("Auth") == null);
        assertEquals(hash, BlocknotePreferencesManager.getUserHash());
        assertEquals(EMAIL, BlocknotePreferencesManager.getUserEmail());
        waitFor(() -> shown("Synch nothing") != null);
    }

    @Test
    public void anErrorAnswerEndsTheWaitingWithAMessage() throws Exception {
        // A path the server does not serve makes every request answer with an error status.
        BlocknotePreferencesManager.setServerUrl("http://127.0.0.1:" + server.port() + "/missing/");
        start();
        String error = activity.getString(R.string.internal_error_server);
        openAccountDialog(R.id.enter_acc_tv, "Auth", EMAIL, "secret");
        // An error answer shows the server-error toast and hides the dialog's progress area
        // instead of waiting forever.
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, dialogView("Auth", R.id.load_ll).getVisibility());

        // Closes the sign-in dialog so registration can be tried against the same error.
        click(dialogView("Auth", R.id.cancel_tv));
        ShadowToast.reset();
        openAccountDialog(R.id.create_acc_tv, "Reg", EMAIL, "secret", "secret");
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, dialogView("Reg", R.id.load_ll).getVisibility());
        assertEquals("", BlocknotePreferencesManager.getUserHash());
    }

    @Test
    public void syncInfoRestoredByTheSystemClosesOnOk() {
        // Shows the sync info dialog, saves state and destroys the activity, then rebuilds it from
        // the bundle; the fragment restored by the system must still close on OK.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        controller.get().showSynchronizationInfo();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();

        activity = Robolectric.buildActivity(SettingsActivity.class).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        click(dialogView("Sync info", R.id.ok_button));
        assertNull(shown("Sync info"));
    }

    @Test
    public void notesGoUpAndComeDownIntoAFreshDataSetNewestEditWins() throws Exception {
        String hash = register(EMAIL, "secret", 1);
        int work = db.addRubric(new Rubric(0, 0, "Work", "", 0));
        Note plan = note("Plan", work, 1000);
        db.addChecklistItem(new ChecklistItem(-1, plan.getDateCreateAt(), "call Bob", 1));
        Note diary = note("Diary", DbHandler.RUBRIC_DEFAULT, 1000);
        // A fixed creation date is the key that matches this note across data sets later in the
        // test.
        diary.setDateCreateAt("01.01.2020 10.00.00");
        db.updateNote(diary);
        // Both local notes go up, and nothing comes down from an empty account.
        sync(hash, "complete 2 0");

        // a fresh data set: no notes, no own folder; Diary there again, edited later than the server's
        for (Note note : db.readAllNotes()) db.deleteNote(note.getId());
        db.deleteRubric(work);
        // Same creation date as the uploaded Diary, but edited at 5000 against 1000 and placed in
        // another folder, so the local copy must win.
        Note newer = note("Diary edited", DbHandler.RUBRIC_IMPORTANT, 5000);
        newer.setDateCreateAt(diary.getDateCreateAt());
        db.updateNote(newer);

        BlocknotePreferencesManager.setUserHash(hash);
        BlocknotePreferencesManager.setUserEmail(EMAIL);
        start();
        activity.findViewById(R.id.synchronization_ll).performClick();
        // The progress container shows while the sync runs and is hidden once the info dialog
        // appears.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lv_news_container_ll).getVisibility());
        waitFor(() -> shown("Sync info") != null);
        assertEquals(View.GONE, activity.findViewById(R.id.lv_news_container_ll).getVisibility());

        List<Note> notes = db.readAllNotes();
        assertEquals(2, notes.size());
        assertEquals("Diary edited", db.getNote(newer.getId()).getTitle());
        // Picks whichever of the two notes is not the local newer one, which must be Plan brought
        // down.
        Note down = notes.get(0).getId() == newer.getId() ? notes.get(1) : notes.get(0);
        assertEquals("Plan", down.getTitle());
        assertEquals(plan.getDateCreateAt(), down.getDateCreateAt());
        // The note's folder was deleted locally, so the sync recreates a folder titled Work for
        // it.
        assertEquals("Work", db.readRubric(down.getIdRubric()).getTitle());
        List<ChecklistItem> items = db.readChecklistItemsFromNote(down.getDateCreateAt());
        assertEquals(1, items.size());
        // The checklist item comes down with the note, linked by the same creation date.
        assertEquals("call Bob", items.get(0).getText());
        assertEquals(1, items.get(0).getCheck());

        // a data set with the older Diary only gets the newer one and Plan; then both sides hold the same
        for (Note note : db.readAllNotes()) db.deleteNote(note.getId());
        Note old = note("Diary", DbHandler.RUBRIC_DEFAULT, 1000);
        old.setDateCreateAt(diary.getDateCreateAt());
        db.updateNote(old);
        // Here the local Diary is older (1000 < 5000), so nothing goes up and two notes come down:
        // the newer Diary and Plan.
        sync(hash, "complete 0 2");
        assertEquals("Diary edited", db.getNote(old.getId()).getTitle());
        // The losing local row is overwritten in place, including its folder.
        assertEquals(DbHandler.RUBRIC_IMPORTANT, db.getNote(old.getId()).getIdRubric());
        // Both sides now hold the same data, so a second sync reports nothing.
        sync(hash, "nothing");
    }

    @Test
    public void deleteDataFromServerThenNetworkErrorWhenStopped() throws Exception {
        String hash = register(EMAIL, "secret", 1);
        Note kept = note("Kept here", DbHandler.RUBRIC_DEFAULT, 1000);
        // One note goes up, so the server holds data to delete.
        sync(hash, "complete 1 0");
        BlocknotePreferencesManager.setUserHash(hash);
        BlocknotePreferencesManager.setUserEmail(EMAIL);

        start();
        click(activity.findViewById(R.id.delete_data_from_server_ll));
        // Confirming the delete dialog removes the account's data on the server, and a message
        // appears in the activity's window.
        click(dialogView("Delete data dialog", R.id.ok_button));
        String deleted = activity.getString(R.string.data_deleted_from_server);
        waitFor(() -> hasText(activity.getWindow().getDecorView(), deleted));
        // Deleting server data leaves local notes alone.
        assertNotNull(db.getNote(kept.getId()));
        // nothing comes down for a data set without the note: the server forgot it
        db.deleteNote(kept.getId());
        // With the note gone locally and the server emptied, nothing moves; a second sync with a
        // wrong hash must then be refused with the sync-refused message.
        sync(hash, "nothing");

        // a wrong hash is refused
        sync("not-the-hash", activity.getString(R.string.sync_refused));

        server.stop();
        // Cleared so tearDown does not stop the server a second time.
        server = null;
        assertNull(shown("Network error"));
        click(activity.findViewById(R.id.synchronization_ll));
        // With no server listening, the sync row ends in the "Network error" dialog and hides the
        // progress container.
        waitFor(() -> shown("Network error") != null);
        assertEquals(View.GONE, activity.findViewById(R.id.lv_news_container_ll).getVisibility());
    }
}
