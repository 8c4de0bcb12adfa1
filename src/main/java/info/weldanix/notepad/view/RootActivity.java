/*
 * Shows a list of notes, either every note outside the recycle bin or the notes of one folder
 * picked by an intent extra, and handles the actions on them. onCreate reads the folder id and
 * wires the buttons. onResume reloads the list from DbHandler each time the screen comes back, and
 * the handlers that change a note reload it too. Notes in locked folders first show a password
 * dialog. The step to run after unlocking waits in afterUnlock until accessToRubricAllowed runs
 * it. Dialog results come back through confirmAction, which branches on the dialog's code.
 */
package info.weldanix.notepad.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.Utils;
import info.weldanix.notepad.adapters.NotesAdapter;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.storage.DbHandler;
import info.weldanix.notepad.view.dialogs.AboutAppDialog;
import info.weldanix.notepad.view.dialogs.ChooseActionsNoteDialog;
import info.weldanix.notepad.view.dialogs.ClearRecycleDialog;
import info.weldanix.notepad.view.dialogs.DeleteNoteDialog;
import info.weldanix.notepad.view.dialogs.PasswordEnterDialog;
import info.weldanix.notepad.view.dialogs.PreColorPickerDialog;
import info.weldanix.notepad.view.dialogs.SimpleDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The notes list: all notes outside the recycle bin, or one folder's notes when started with
 * BlocknotePreferencesManager.RUBRIC_BUNDLE_KEY.
 */
public class RootActivity extends CustomizationThemeActivity implements NotesAdapter.ActionItemsListener,
        ChooseActionsNoteDialog.ChooseActionListener, PreColorPickerDialog.ConfirmListener,
        SimpleDialog.ConfirmListener, PasswordEnterDialog.AccessDeniedListener {

    /**
     * Request code for SettingsActivity, so onActivityResult can tell its result apart.
     */
    private static final int SETTINGS_RQ = 1001;
    /**
     * Marks "no folder": it is the default when the intent has no folder extra, and it switches
     * updateNotes to the all-notes branch.
     */
    private static final int ALL_NOTES = -1;

    private DbHandler dbHandler;
    private NotesAdapter notesAdapter;
    private int idRubric;
    /**
     * When true, Back opens the folders screen and finishes this one instead of the usual back
     * step.
     */
    private boolean backToRubric;
    // what a tap or long press on a locked note does once its folder is unlocked, and the note
    // being coloured
    private Runnable afterUnlock;
    /**
     * Set in clickOnColorAction before the colour picker opens, and read in confirmAction when the
     * picker returns.
     */
    private int colorNoteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        dbHandler = DbHandler.getInstance(App.getContext());
        idRubric = getIntent().getIntExtra(BlocknotePreferencesManager.RUBRIC_BUNDLE_KEY, ALL_NOTES);
        backToRubric = getIntent().getBooleanExtra("BACK_TO_RUBRIC", false);

        RecyclerView notesRv = findViewById(R.id.notes_rv);
        notesRv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list; onResume fills it through updateNotes. The
        // folder-name map is read once here.
        notesAdapter = new NotesAdapter(new ArrayList<>(), dbHandler.getMapNamesOfRubrics(), getLayoutInflater(), this, this);
        notesRv.setAdapter(notesAdapter);

        TextView titleTv = findViewById(R.id.title_tv);
        // In folder mode the title is that folder's name; in all-notes mode the layout's title is
        // left as it is.
        if (idRubric != ALL_NOTES) titleTv.setText(dbHandler.getMapNamesOfRubrics().get(idRubric));
        View clearRecycleTv = findViewById(R.id.clear_recycle_tv);
        // The button that empties the bin shows only while the bin itself is on screen.
        clearRecycleTv.setVisibility(idRubric == DbHandler.RUBRIC_RECYCLE ? View.VISIBLE : View.GONE);
        clearRecycleTv.setOnClickListener(v -> {
            ClearRecycleDialog dialog = ClearRecycleDialog.getInstance();
            dialog.setConfirmListener(this);
            dialog.show(getSupportFragmentManager(), "Clear recycle dialog");
        });

        // A new note never starts in the bin or without a folder. For example, if idRubric is
        // RUBRIC_RECYCLE or ALL_NOTES, it goes to RUBRIC_DEFAULT; otherwise it goes to the folder
        // on screen.
        findViewById(R.id.new_note_tv).setOnClickListener(v -> navigateToNoteScreen(-1,
                idRubric == ALL_NOTES || idRubric == DbHandler.RUBRIC_RECYCLE ? DbHandler.RUBRIC_DEFAULT : idRubric));
        findViewById(R.id.rubrics_tv).setOnClickListener(v -> startActivity(new Intent(this, RubricsActivity.class)));
        findViewById(R.id.calendar_tv).setOnClickListener(v -> startActivity(new Intent(this, CalendarActivity.class)));
        // Started for a result so that onActivityResult can rebuild the screen after settings
        // change.
        findViewById(R.id.settings_tv).setOnClickListener(v ->
                startActivityForResult(new Intent(this, SettingsActivity.class), SETTINGS_RQ));
        findViewById(R.id.pro_tv).setOnClickListener(v -> startActivity(new Intent(this, BillingActivity.class)));
        findViewById(R.id.about_tv).setOnClickListener(v ->
                AboutAppDialog.getInstance().show(getSupportFragmentManager(), "About dialog"));

        // A plain start follows "action after start"; the PIN screen, started last, comes on top.
        if (savedInstanceState == null && idRubric == ALL_NOTES) {
            // This runs only on a fresh start of the all-notes list, not after recreation or in
            // folder mode. A value of 1 opens the folders screen, 2 opens the note screen in the
            // default folder, and any other value stays here.
            int action = BlocknotePreferencesManager.getActionAfterStart();
            if (action == 1) startActivity(new Intent(this, RubricsActivity.class));
            else if (action == 2) navigateToNoteScreen(-1, DbHandler.RUBRIC_DEFAULT);
        }
        // The PIN screen opens whenever a lock password is set and App reports the lock, in either
        // mode and after recreation as well.
        if (!BlocknotePreferencesManager.getLockPassword().isEmpty() && App.isLock()) {
            startActivity(new Intent(this, PasswordActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // notes may have been edited in NoteDetailActivity
        updateNotes();
    }

    /**
     * All-notes mode reads every note and drops those in the bin. Folder mode asks DbHandler for
     * that folder alone, so with RUBRIC_RECYCLE it lists the bin.
     */
    private void updateNotes() {
        List<Note> notes;
        if (idRubric == ALL_NOTES) {
            notes = new ArrayList<>();
            for (Note note : dbHandler.readAllNotes()) {
                if (note.getIdRubric() != DbHandler.RUBRIC_RECYCLE) notes.add(note);
            }
        } else {
            notes = dbHandler.readNotesFromRubric(idRubric);
        }
        notesAdapter.setActualNotes(notes);
    }

    @Override
    public void onBackPressed() {
        if (backToRubric) {
            startActivity(new Intent(this, RubricsActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen is rebuilt only when settings sent back UPDATE_VIEW set to true. A null data
        // means settings finished without extras, so nothing changes.
        if (requestCode == SETTINGS_RQ && data != null && data.getBooleanExtra("UPDATE_VIEW", false)) {
            recreate();
        }
    }

    @Override
    public void setFavoriteNote(int idNote) {
        // Reads the note, flips its favourite flag, writes it back and reloads the whole list.
        Note note = dbHandler.getNote(idNote);
        note.setFavorite(!note.isFavorite());
        dbHandler.updateNote(note);
        updateNotes();
    }

    @Override
    public void navigateToNoteScreen(int idNote, int idRubric) {
        Intent intent = new Intent(this, NoteDetailActivity.class);
        intent.putExtra("com.deen812.bloknot.storage.NOTE_BUNDLE_KEY", idNote);
        intent.putExtra(BlocknotePreferencesManager.RUBRIC_BUNDLE_KEY, idRubric);
        startActivity(intent);
    }

    @Override
    public void clickOnNote(int idNote, int position) {
        // A tap opens the action dialog and passes the list position along.
        ChooseActionsNoteDialog.getInstance(this, idNote, position).show(getSupportFragmentManager(), "Choose action dialog");
    }

    @Override
    public void verifyPassword(int idNote, int idRubric) {
        // The navigation is stored rather than run; it runs only after the password dialog reports
        // success.
        afterUnlock = () -> navigateToNoteScreen(idNote, idRubric);
        PasswordEnterDialog.getInstance(this, idRubric).show(getSupportFragmentManager(), "PWD DIALOG");
    }

    @Override
    public void verifyPasswordLongClick(int idNote, int idRubric, int adapterPosition) {
        // A long press on a locked note replays clickOnNote once the folder is unlocked.
        afterUnlock = () -> clickOnNote(idNote, adapterPosition);
        PasswordEnterDialog.getInstance(this, idRubric).show(getSupportFragmentManager(), "PWD DIALOG");
    }

    /**
     * A wrong password does nothing here. afterUnlock keeps its step until the next verify call
     * replaces it.
     */
    @Override
    public void accessDenied() {
    }

    @Override
    public void accessToRubricAllowed(int id) {
        // The folder is unlocked first and the list reloaded, then the stored step runs. It is
        // cleared afterwards so a later unlock does not repeat it.
        Utils.LockManager.unlockFolder(id);
        updateNotes();
        if (afterUnlock != null) afterUnlock.run();
        afterUnlock = null;
    }

    @Override
    public void clickOnFavoriteNote(int idNote, int position) {
        // The position is not used; setFavoriteNote reloads the whole list.
        setFavoriteNote(idNote);
    }

    @Override
    public void clickOnColorAction(int idNote, int position) {
        Note note = dbHandler.getNote(idNote);
        // The tags field holds the colour, as set in confirmAction. A coloured note loses its
        // colour on this press, while a note with empty tags opens the picker.
        if (!note.getTags().isEmpty()) {
            note.setTags("");
            dbHandler.updateNote(note);
            updateNotes();
        } else {
            colorNoteId = idNote;
            PreColorPickerDialog dialog = PreColorPickerDialog.getInstance();
            dialog.setListener(this);
            dialog.show(getSupportFragmentManager(), "Color dialog");
        }
    }

    @Override
    public void clickOnShareNote(int idNote) {
        Note note = dbHandler.getNote(idNote);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The checklist items are looked up by the note's creation date, and Utils.messageForSend
        // joins them with the note into one text.
        intent.putExtra(Intent.EXTRA_TEXT, Utils.messageForSend(note, dbHandler.readChecklistItemsFromNote(note.getDateCreateAt())));
        startActivity(Intent.createChooser(intent, getString(R.string.action_share_note)));
    }

    @Override
    public void clickOnDeleteNote(int idNote, int position) {
        // The answer comes back through confirmAction with DeleteNoteDialog.DIALOG_CODE.
        DeleteNoteDialog dialog = DeleteNoteDialog.getInstance(idNote, position);
        dialog.setConfirmListener(this);
        dialog.show(getSupportFragmentManager(), "Delete note dialog");
    }

    /**
     * Results of PreColorPickerDialog (the colour), DeleteNoteDialog and ClearRecycleDialog.
     */
    @Override
    public void confirmAction(boolean confirmed, int code, Bundle data) {
        // A cancelled dialog changes nothing and skips the reload.
        if (!confirmed) return;
        if (code == PreColorPickerDialog.CODE) {
            Note note = dbHandler.getNote(colorNoteId);
            // The picked colour int is stored as its decimal string in tags, which
            // clickOnColorAction then finds non-empty.
            note.setTags(String.valueOf(data.getInt("WIDGET_COLOR")));
            dbHandler.updateNote(note);
        } else if (code == DeleteNoteDialog.DIALOG_CODE) {
            // Deleting from the list moves the note to the recycle bin through recycleNote; it
            // does not remove it.
            dbHandler.recycleNote(dbHandler.getNote(data.getInt("com.example.bloknot.storage.NOTE_BUNDLE_KEY")));
        } else if (code == ClearRecycleDialog.DIALOG_CODE) {
            // Emptying the bin removes each note in it for good, one deleteNote call per note.
            for (Note note : dbHandler.readNotesFromRubric(DbHandler.RUBRIC_RECYCLE)) {
                dbHandler.deleteNote(note.getId());
            }
        }
        updateNotes();
    }
}
