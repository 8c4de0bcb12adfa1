/*
 * Robolectric tests that open NoteDetailActivity with an intent carrying a note id (-1 for a new
 * note) and a folder id. They act on its views or call its presenter, then check what DbHandler
 * stored and what the shadows scheduled or started. The helpers cover the shared steps: building
 * the intent, opening the screen and idling the main looper, reading the private presenter by
 * reflection, clicking inside the activity or inside a tagged dialog, and laying out a recycler
 * view so its first row exists. Media answers content queries with one file path for the image
 * test. Checklist items and images are looked up by the note's creation-date string, and alarms by
 * its id.
 */
package info.weldanix.notepad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import info.weldanix.notepad.model.ChecklistItem;
import info.weldanix.notepad.model.Image;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.presenter.NoteDetailPresenter;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.storage.DbHandler;
import info.weldanix.notepad.view.ImageViewActivity;
import info.weldanix.notepad.view.NoteDetailActivity;

/**
 * The note screen with its presenter, as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteDetailTest {

    /**
     * JUnit builds a new test object for each test, so this field is fetched again per test.
     * Several assertions rely on the database starting with no notes.
     */
    private final DbHandler db = DbHandler.getInstance(App.getContext());

    @Before
    public void setUp() {
        // Picasso (the thumbnails) finds its context through its provider, created when resolved
        App.getContext().getContentResolver().acquireContentProviderClient("info.weldanix.notepad.com.squareup.picasso").close();
    }

    /** A media store that knows one picture: the file at path. */
    public static class Media extends ContentProvider {
        /**
         * Set by a test before the provider is registered. Every query returns a one-row cursor
         * with this path in the DATA column, whatever the uri or selection.
         */
        static String path;
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        /**
         * Writes are not supported: they return null or 0 and change nothing.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private static Intent intent(int noteId, int rubric) {
        // Puts the ids under the keys the activity reads them from. A noteId of -1 opens a blank
        // note, as the tests below use it.
        return new Intent(App.getContext(), NoteDetailActivity.class)
                .putExtra("com.deen812.bloknot.storage.NOTE_BUNDLE_KEY", noteId)
                .putExtra("com.deen812.bloknot.storage.RUBRIC_BUNDLE_KEY", rubric);
    }

    private static NoteDetailActivity open(Intent intent) {
        NoteDetailActivity activity = Robolectric.buildActivity(NoteDetailActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NoteDetailPresenter presenter(Activity activity) {
        // Reads the private presenter field, so tests can call its picker callbacks directly.
        return ReflectionHelpers.getField(activity, "presenter");
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void clickInDialog(NoteDetailActivity activity, String tag, int id) {
        // Finds the dialog by the tag it was shown with and the view inside the dialog's own
        // window, then drains the looper so the click's effects land.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(id).performClick();
        idle();
    }

    /** The first row of a recycler view, laid out. */
    private static View row(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        // A recycler view creates rows only during layout. Measuring it at exactly 1000 by 200 px
        // and laying it out makes the first row exist.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 200);
        return rv.getChildAt(0);
    }

    private int storedNote(String title, String content, int rubric) {
        Note note = new Note();
        note.setTitle(title);
        note.setContentText(content);
        note.setIdRubric(rubric);
        // A fixed edit time of 1500000000000 ms, so tests can check that it is shown and kept.
        note.setDateEdit(new Date(1_500_000_000_000L));
        // addNote returns the new note's id, which the tests use to open and reload it.
        return db.addNote(note);
    }

    @Test
    public void newNoteIsStoredInItsFolderAndAnEmptyOneIsNot() throws Exception {
        // With save-to-file on and storage permissions granted, saving also writes the text file
        // checked below.
        BlocknotePreferencesManager.setSaveToFile(true);
        shadowOf(App.get()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        NoteDetailActivity activity = open(intent(-1, DbHandler.RUBRIC_IMPORTANT));
        // A new note opened in a folder shows that folder's name in the picker.
        assertEquals(App.getContext().getString(R.string.rubric_important),
                ((TextView) activity.findViewById(R.id.rubric_spinner)).getText().toString());
        ((EditText) activity.findViewById(R.id.title_note_detail_et)).setText("Shop");
        ((EditText) activity.findViewById(R.id.content_note_detail_et)).setText("milk");
        click(activity, R.id.save_note_ll);

        assertTrue(activity.isFinishing());
        List<Note> notes = db.readNotesFromRubric(DbHandler.RUBRIC_IMPORTANT);
        assertEquals(1, notes.size());
        assertEquals("Shop", notes.get(0).getTitle());
        assertEquals("milk", notes.get(0).getContentText());
        // "save to file": the note's text in Notepad/ on external storage
        File file = new File(Environment.getExternalStorageDirectory(), "Notepad/note_" + notes.get(0).getId() + ".txt");
        // The file holds the title, a line break and the content.
        assertEquals("Shop\nmilk", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // A second blank note left with back is not stored, so only one note exists.
        activity = open(intent(-1, DbHandler.RUBRIC_DEFAULT));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(1, db.readAllNotes().size());
    }

    @Test
    public void existingNoteOpensWithItsTextAndDateAndSharesIt() {
        int id = storedNote("Plan", "walk", DbHandler.RUBRIC_DEFAULT);
        NoteDetailActivity activity = open(intent(id, DbHandler.RUBRIC_DEFAULT));
        assertEquals("Plan", ((EditText) activity.findViewById(R.id.title_note_detail_et)).getText().toString());
        assertEquals("walk", ((EditText) activity.findViewById(R.id.content_note_detail_et)).getText().toString());
        // Only the end of the label is checked: it must finish with the formatted edit date.
        assertTrue(((TextView) activity.findViewById(R.id.date_edit_note_tv)).getText().toString()
                .endsWith(App.getBeautyDate(new Date(1_500_000_000_000L), false)));

        // Sharing wraps a SEND intent in a chooser. The text is the title and content joined by a
        // line break.
        click(activity, R.id.share_iv);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Plan\nwalk", send.getStringExtra(Intent.EXTRA_TEXT));

        // leaving without an edit keeps the date of the last edit
        activity.onBackPressed();
        assertEquals(1_500_000_000_000L, db.getNote(id).getDateEdit().getTime());
    }

    @Test
    public void pickedFolderStaysShownWhenTheScreenComesBack() {
        int id = storedNote("Plan", "walk", DbHandler.RUBRIC_DEFAULT);
        ActivityController<NoteDetailActivity> controller =
                Robolectric.buildActivity(NoteDetailActivity.class, intent(id, DbHandler.RUBRIC_DEFAULT)).setup();
        idle();
        TextView spinner = controller.get().findViewById(R.id.rubric_spinner);
        spinner.performClick();
        // The picker's drop-down list is a private popup field. Clicking the position the
        // presenter reports for the important folder picks it as a user would.
        ListPopupWindow dropDown = ReflectionHelpers.getField(spinner, "popup");
        dropDown.performItemClick(presenter(controller.get()).getNumberPositionRubric(DbHandler.RUBRIC_IMPORTANT));
        // away to the share chooser and back
        controller.pause().stop().restart().start().resume();
        idle();
        // After the stop-and-restart cycle, the note is stored in the new folder and the label
        // still names it.
        assertEquals(DbHandler.RUBRIC_IMPORTANT, db.getNote(id).getIdRubric());
        assertEquals(App.getContext().getString(R.string.rubric_important), spinner.getText().toString());
    }

    @Test
    public void checklistAddCheckRemoveAndClear() {
        NoteDetailActivity activity = open(intent(-1, DbHandler.RUBRIC_DEFAULT));
        EditText input = activity.findViewById(R.id.add_checklist_item_et);
        // Adding with empty input stores nothing and keeps the checklist actions hidden.
        click(activity, R.id.add_checklist_item_iv);
        assertEquals(0, db.readAllChecklistItems().size());
        assertEquals(View.GONE, activity.findViewById(R.id.action_checklist_wrapper).getVisibility());

        input.setText("milk");
        click(activity, R.id.add_checklist_item_iv);
        input.setText("bread");
        click(activity, R.id.add_checklist_item_iv);
        // the new note was stored to carry the items
        String key = db.readAllNotes().get(0).getDateCreateAt();
        // Items are found by the note's creation-date key.
        assertEquals(2, db.readChecklistItemsFromNote(key).size());
        ViewGroup rows = activity.findViewById(R.id.container_checklist_prev_ll);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.action_checklist_wrapper).getVisibility());

        // Rows list the newest item first, so row 0 is bread, the second stored item. Toggling it
        // gives checks of 0 then 1.
        rows.getChildAt(0).findViewById(R.id.text_checklistitem_tv).performClick();
        assertEquals(Arrays.asList(0, 1), checks(key));
        click(activity, R.id.checkall_checklist_iv);
        assertEquals(Arrays.asList(1, 1), checks(key));
        click(activity, R.id.uncheckall_checklist_iv);
        assertEquals(Arrays.asList(0, 0), checks(key));

        // Removing row 0 deletes bread and leaves milk as the only stored item and the only row.
        rows.getChildAt(0).findViewById(R.id.remove_checklist_item_iv).performClick();
        assertEquals("milk", db.readChecklistItemsFromNote(key).get(0).getText());
        assertEquals(1, rows.getChildCount());

        // Clearing asks first. Only the dialog's OK deletes every item and hides the actions.
        click(activity, R.id.clear_checklist_iv);
        clickInDialog(activity, "Delete checklist", R.id.ok_button);
        assertEquals(0, db.readChecklistItemsFromNote(key).size());
        assertEquals(View.GONE, activity.findViewById(R.id.action_checklist_wrapper).getVisibility());
    }

    /**
     * The check flags of the note's items in stored order: 0 for unchecked, 1 for checked.
     */
    private List<Integer> checks(String key) {
        List<Integer> checks = new ArrayList<>();
        for (ChecklistItem item : db.readChecklistItemsFromNote(key)) checks.add(item.getCheck());
        return checks;
    }

    @Test
    public void imagePickedIsAddedOpenedAndDeleted() {
        shadowOf(App.get()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int id = storedNote("Photos", "", DbHandler.RUBRIC_DEFAULT);
        String key = db.getNote(id).getDateCreateAt();
        NoteDetailActivity activity = open(intent(id, DbHandler.RUBRIC_DEFAULT));
        assertEquals(View.GONE, activity.findViewById(R.id.images_rv).getVisibility());

        // Adding an image starts a picker for a result. The test answers it with a file uri, as a
        // picker would.
        click(activity, R.id.add_image_ll);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        String path = "/sdcard/DCIM/cat.jpg";
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(path))));
        idle();
        // The stored file name is the plain path taken from the file uri.
        assertEquals(path, db.readImagesFromNote(key).get(0).getFilename());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.images_rv).getVisibility());

        // A tap on the thumbnail opens the full-image screen with the path as its extra.
        row(activity, R.id.images_rv).findViewById(R.id.content_image_iv).performClick();
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), zoom.getComponent().getClassName());
        assertEquals(path, zoom.getStringExtra("IMAGE_BUNDLE_KEY"));

        // Deleting the only image removes it and hides the list again.
        row(activity, R.id.images_rv).findViewById(R.id.delete_image_iv).performClick();
        assertEquals(0, db.readImagesFromNote(key).size());
        assertEquals(View.GONE, activity.findViewById(R.id.images_rv).getVisibility());
    }

    @Test
    public void imageStoredAsAContentUriShowsItsFileAndARecycledRowDropsIt() throws Exception {
        // An 8 by 8 PNG in the cache directory gives Media a real file to return.
        File file = new File(App.getContext().getCacheDir(), "cat.png");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Media.path = file.getAbsolutePath();
        // Registers Media for the authority media.test, so the content uri stored below resolves
        // to the file's path.
        Robolectric.setupContentProvider(Media.class, "media.test");
        int id = storedNote("Photos", "", DbHandler.RUBRIC_DEFAULT);
        String key = db.getNote(id).getDateCreateAt();
        db.addImage(new Image(0, key, "content://media.test/images/1"));
        // A second image whose path has no file behind it.
        db.addImage(new Image(0, key, "/sdcard/DCIM/gone.jpg"));
        NoteDetailActivity activity = open(intent(id, DbHandler.RUBRIC_DEFAULT));

        ImageView image = row(activity, R.id.images_rv).findViewById(R.id.content_image_iv);
        // The picture arrives asynchronously. Up to 200 rounds of a 25 ms sleep plus a 20 ms
        // looper run wait for it, which is at most 5 seconds of sleeping.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertNotNull(image.getDrawable());

        // the same row bound again to the image whose file is gone shows no picture
        RecyclerView rv = activity.findViewById(R.id.images_rv);
        // Rebinding row 0's holder to position 1 mimics recycling: the picture left from the first
        // bind must be cleared.
        rv.getAdapter().onBindViewHolder(rv.findViewHolderForAdapterPosition(0), 1);
        assertNull(image.getDrawable());
    }

    @Test
    public void reminderIsStoredPlannedAndCancelled() {
        int id = storedNote("Call", "", DbHandler.RUBRIC_DEFAULT);
        NoteDetailActivity activity = open(intent(id, DbHandler.RUBRIC_DEFAULT));
        // Tomorrow at 9:30:00.000, with seconds and milliseconds zeroed, so stored and scheduled
        // times can be compared to the millisecond.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 1);
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 30);
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        // as the date picker, then the time picker the presenter opens, answer
        presenter(activity).onDateSet(null, when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        idle();
        // Setting the date opens the time picker under the tag TimePicker.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("TimePicker") != null);
        presenter(activity).onTimeSet(null, 9, 30, 0);
        idle();

        // The alarm is stored for the note's id and scheduled for the same moment.
        assertEquals(when.getTimeInMillis(), db.readAlarmsFromNote(id).get(0).getDateOfAlarm().getTime());
        AlarmManager alarmManager = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);
        assertEquals(when.getTimeInMillis(), shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs());

        // a tap on the reminder picks a new date, then time, for it
        row(activity, R.id.alarms_rv).findViewById(R.id.text_checklistitem_tv).performClick();
        idle();
        // One day later. The date picker the tap opened is found by its tag and passed to
        // onDateSet as the source dialog.
        when.add(Calendar.DAY_OF_MONTH, 1);
        presenter(activity).onDateSet((DatePickerDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("Date picker"), when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        presenter(activity).onTimeSet(null, 9, 30, 0);
        assertEquals(when.getTimeInMillis(), db.readAlarmsFromNote(id).get(0).getDateOfAlarm().getTime());
        assertEquals(when.getTimeInMillis(), shadowOf(alarmManager).peekNextScheduledAlarm().getTriggerAtMs());

        // Deleting the reminder removes it from the database and cancels the scheduled alarm.
        row(activity, R.id.alarms_rv).findViewById(R.id.delete_alarm_iv).performClick();
        assertEquals(0, db.readAlarmsFromNote(id).size());
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
    }

    @Test
    public void voicePhrasesBecomeOneItemEach() {
        NoteDetailActivity activity = open(intent(-1, DbHandler.RUBRIC_DEFAULT));
        // Two spoken phrases. The Voice use dialog then asks how to add them, and its many-items
        // choice makes each phrase its own checklist item, shown as its own row.
        presenter(activity).sendVoiceStrings(new ArrayList<>(Arrays.asList("milk", "bread")));
        idle();
        clickInDialog(activity, "Voice use", R.id.to_list_many_items_tv);
        List<ChecklistItem> items = db.readAllChecklistItems();
        assertEquals(Arrays.asList("milk", "bread"), Arrays.asList(items.get(0).getText(), items.get(1).getText()));
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.container_checklist_prev_ll)).getChildCount());
    }

    @Test
    public void sharedTextBecomesANewNote() {
        // A plain-text SEND intent opens a blank note, and the shared text becomes the note's
        // content when saved.
        Intent send = intent(-1, DbHandler.RUBRIC_DEFAULT).setAction(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "from a browser");
        NoteDetailActivity activity = open(send);
        click(activity, R.id.save_note_ll);
        assertEquals("from a browser", db.readNotesFromRubric(DbHandler.RUBRIC_DEFAULT).get(0).getContentText());
    }

    @Test
    public void deletedNoteGoesToTheRecycleBinThenForGood() {
        int id = storedNote("Old", "", DbHandler.RUBRIC_DEFAULT);
        NoteDetailActivity activity = open(intent(id, DbHandler.RUBRIC_DEFAULT));
        // The first delete, confirmed in the dialog, moves the note to the recycle folder. Opened
        // from there, a second delete removes it from the database entirely.
        click(activity, R.id.delete_note_ll);
        clickInDialog(activity, "Delete note", R.id.ok_button);
        assertTrue(activity.isFinishing());
        assertEquals(DbHandler.RUBRIC_RECYCLE, db.getNote(id).getIdRubric());

        activity = open(intent(id, DbHandler.RUBRIC_RECYCLE));
        click(activity, R.id.delete_note_ll);
        clickInDialog(activity, "Delete note", R.id.ok_button);
        assertNull(db.getNote(id));
    }
}
