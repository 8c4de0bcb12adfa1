/*
 * Drives the note screen between NoteDetailActivity, the database and SignalManager. init loads
 * the note with its checklist, images and reminders once; edits change these in memory and in the
 * database and set changed, so that saveNote, run on save click, pause and back, writes the note
 * row and, by preference, a text file. Adding a checklist item, images or a new reminder first
 * calls storeIfNew so the note has a row. Reminder dates go through the date picker, then the time
 * picker, with editAlarm choosing between update and new. Dialog answers and voice input return
 * through confirmAction.
 */
package info.weldanix.notepad.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import info.weldanix.notepad.R;
import info.weldanix.notepad.Utils;
import info.weldanix.notepad.adapters.AlarmsAdapter;
import info.weldanix.notepad.adapters.ChecklistAdapter;
import info.weldanix.notepad.adapters.ImageAdapter;
import info.weldanix.notepad.model.Alarm;
import info.weldanix.notepad.model.ChecklistItem;
import info.weldanix.notepad.model.Image;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.model.Rubric;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.storage.DbHandler;
import info.weldanix.notepad.utils.Bloknote;
import info.weldanix.notepad.utils.SignalManager;
import info.weldanix.notepad.view.dialogs.ChoiceUseVoiceEnterDialog;
import info.weldanix.notepad.view.dialogs.DeleteChecklistDialog;
import info.weldanix.notepad.view.dialogs.DeleteNoteDialog;
import info.weldanix.notepad.view.dialogs.SimpleDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The note screen: one note with its checklist, images and reminders. Checklist items and images
 * hang on the note's dateCreateAt, so a new note is stored before any of them is added.
 */
public class NoteDetailPresenter extends Presenter<NoteDetailPresenter.View> implements
        ChecklistAdapter.ActionItemsListener, ImageAdapter.ActionItemsListener,
        AlarmsAdapter.AlarmActionListener, SimpleDialog.ConfirmListener,
        ChoiceUseVoiceEnterDialog.ConfirmListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    private DbHandler db;
    private Note note;
    private List<Rubric> rubrics;
    private List<ChecklistItem> checklist;
    private List<Image> images;
    private List<Alarm> alarms;
    /**
     * The last speech result, kept until the choice dialog answers.
     */
    private List<String> voiceStrings = new ArrayList<>();
    // the reminder being edited with its date picker (else the pickers make a new one), and the
    // date picked
    private Alarm editAlarm;
    private DatePickerDialog editDatePicker;
    private final Calendar alarmDate = Calendar.getInstance();
    /**
     * isNew: the note had no row when init ran; changed: edits not yet written by saveNote;
     * deleted: set by the delete dialog so that later saves do nothing.
     */
    private boolean isNew, changed, deleted;

    /**
     * Loads the note, or starts a new one in folder idRubric for -1. The presenter outlives a
     * configuration change, so a second call keeps what is already loaded.
     */
    public void init(Context context, int noteId, int idRubric) {
        if (note != null) return;
        db = DbHandler.getInstance(context);
        rubrics = db.readRubrics();
        // An id of -1 and an id with no stored note both start a new note.
        note = noteId == -1 ? null : db.getNote(noteId);
        if (note == null) {
            isNew = true;
            note = new Note();
            note.setIdRubric(idRubric);
            checklist = new ArrayList<>();
            images = new ArrayList<>();
            alarms = new ArrayList<>();
        } else {
            checklist = db.readChecklistItemsFromNote(note.getDateCreateAt());
            images = db.readImagesFromNote(note.getDateCreateAt());
            alarms = db.readAlarmsFromNote(note.getId());
        }
    }

    @Override
    public void onViewAttached(View view) {
        super.onViewAttached(view);
        view.setNote(note);
        // Each section starts hidden when its list is empty, so a new note shows neither.
        if (checklist.isEmpty()) view.hideChecklist(); else view.showChecklist();
        if (images.isEmpty()) view.hideImages(); else view.showImages();
    }

    public Note getNote() {
        return note;
    }

    // the lists are handed to the adapters as they are, so changes here reach the screen
    public List<ChecklistItem> getChecklist() {
        return checklist;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<Alarm> getAlarms() {
        return alarms;
    }

    public void setNoteTitle(CharSequence title) {
        // Equal text is ignored, so only a real edit sets changed.
        if (title.toString().equals(note.getTitle())) return;
        note.setTitle(title.toString());
        changed = true;
    }

    public void setNoteContent(CharSequence content) {
        if (content.toString().equals(note.getContentText())) return;
        note.setContentText(content.toString());
        changed = true;
    }

    public List<String> getRubricsNameList() {
        List<String> names = new ArrayList<>();
        for (Rubric rubric : rubrics) names.add(rubric.getTitle());
        return names;
    }

    public int getNumberPositionRubric(int idRubric) {
        for (int i = 0; i < rubrics.size(); i++) {
            if (rubrics.get(i).getId() == idRubric) return i;
        }
        // An id not in the list falls back to position 0, the first folder.
        return 0;
    }

    public void setNoteRubric(int position) {
        // position indexes rubrics, the same order getRubricsNameList gives the screen.
        note.setIdRubric(rubrics.get(position).getId());
        changed = true;
    }

    public void saveNoteAfterClick() {
        saveNote();
    }

    public void saveNoteAfterPause() {
        saveNote();
    }

    public void backPressed() {
        saveNote();
        view.finishAndClose();
    }

    /**
     * Stores the note when it changed; an empty new note is not kept.
     */
    private void saveNote() {
        if (note == null || deleted) return;
        // Example: a new note that got a checklist item (and so was stored) and then lost it is
        // empty again; its row is deleted and its id goes back to -1, so a later edit adds it
        // afresh.
        boolean empty = note.getTitle().trim().isEmpty() && note.getContentText().trim().isEmpty()
                && checklist.isEmpty() && images.isEmpty() && alarms.isEmpty();
        if (empty && isNew) {
            if (note.getId() != -1) db.deleteNote(note.getId());
            note.setId(-1);
            return;
        }
        // A stored note without edits isn't rewritten; a non-empty note that was never stored is
        // always added.
        if (!changed && note.getId() != -1) return;
        note.setDateEdit(new Date());
        if (note.getId() == -1) db.addNote(note); else db.updateNote(note);
        changed = false;
        // The file is written only after the database was written.
        if (BlocknotePreferencesManager.getSaveToFile()) saveToFile();
    }

    private void storeIfNew() {
        // Doesn't clear changed, so the next saveNote still writes later edits to the row.
        if (note.getId() != -1) return;
        note.setDateEdit(new Date());
        db.addNote(note);
    }

    /**
     * Writes the note as a text file: one file per note, or with the history on a new file for
     * each save.
     */
    private void saveToFile() {
        // With no view attached, the permission check is skipped and the write is tried.
        if (view != null && !view.checkStoragePermissions()) return;
        String name = "note_" + note.getId();
        if (BlocknotePreferencesManager.getSaveToFileHistory()) {
            // Locale.US keeps the digits ASCII whatever the device language; with history off, the
            // single note_ plus id file is overwritten on each save.
            name += "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(note.getDateEdit());
        }
        try {
            Utils.writeNoteFile(name, note, checklist);
        } catch (Exception e) {
            // A failed file write is only logged; the database save has already happened.
            Bloknote.simpleLog("saveToFile " + e);
        }
    }

    public void clickOnDeleteNote() {
        view.showDeleteNoteDialog();
    }

    // checklist

    public void clickOnAddChecklistItem(String text) {
        // Blank text adds nothing; a new item starts unticked.
        if (text.trim().isEmpty()) return;
        storeIfNew();
        ChecklistItem item = new ChecklistItem(0, note.getDateCreateAt(), text, 0);
        db.addChecklistItem(item);
        checklist.add(item);
        changed = true;
        view.showChecklist();
        view.updateChecklistAfterInsertItem(item);
    }

    public void clickOnCheckAllChecklist(int check) {
        for (ChecklistItem item : checklist) {
            item.setCheck(check);
            // Each item is written back one by one; check is 1 to tick all and 0 to untick all.
            db.updateChecklistItem(item);
        }
        changed = true;
        view.rewriteTextOnChecklist(check == 1);
    }

    public void clickOnClearChecklist() {
        view.showClearChecklistConfirmDialog();
    }

    @Override
    public void updateChecklistItem(ChecklistItem item) {
        db.updateChecklistItem(item);
        changed = true;
    }

    @Override
    public void removeChecklistItem(int checklistItemId) {
        db.deleteChecklistItem(checklistItemId);
        for (int i = 0; i < checklist.size(); i++) {
            // i-- rechecks the slot the next item shifted into, so every item with that id goes:
            // ids [5, 7, 7] without 7 leave [5].
            if (checklist.get(i).getId() == checklistItemId) checklist.remove(i--);
        }
        changed = true;
        if (checklist.isEmpty()) view.hideChecklist();
    }

    @Override
    public void deleteChecklistItem(int checklistItemId) {
        removeChecklistItem(checklistItemId);
    }

    @Override
    public void restoreChecklistItem(ChecklistItem checklistItem) {
        // A restored item goes back into the database and to the end of the list, not to its old
        // place.
        db.addChecklistItem(checklistItem);
        checklist.add(checklistItem);
        changed = true;
    }

    // images

    public void addImages(ArrayList<String> paths) {
        // An empty list of paths still stores a new note and marks it changed.
        storeIfNew();
        for (String path : paths) {
            Image image = new Image(0, note.getDateCreateAt(), path);
            db.addImage(image);
            images.add(image);
        }
        changed = true;
        view.showImages();
        view.notifyImagesRecyclerView();
    }

    @Override
    public void deleteImage(int idImg) {
        db.deleteImage(idImg);
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).getId() == idImg) images.remove(i--);
        }
        changed = true;
        view.notifyImagesRecyclerView();
        if (images.isEmpty()) view.hideImages();
    }

    @Override
    public void zoomImage(int idImg) {
        for (Image image : images) {
            // Shows the image of each entry with that id.
            if (image.getId() == idImg) view.showImage(image.getFilename());
        }
    }

    // reminders: the date picker, then the time picker

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // a date from another picker than the edit's one starts a new reminder
        if (dialog != editDatePicker) editAlarm = null;
        editDatePicker = null;
        // monthOfYear is 0-based like Calendar's, matching what editAlarm passes to the picker;
        // the time fields are left for onTimeSet to set.
        alarmDate.set(year, monthOfYear, dayOfMonth);
        view.showChooseTimeAlarmDialog();
    }

    @Override
    public void onTimeSet(TimePickerDialog dialog, int hourOfDay, int minute, int second) {
        alarmDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        alarmDate.set(Calendar.MINUTE, minute);
        alarmDate.set(Calendar.SECOND, second);
        // Milliseconds are cleared, so the reminder falls on a whole second.
        alarmDate.set(Calendar.MILLISECOND, 0);
        if (editAlarm != null) {
            // the edited reminder is planned again and moves to the front of the list
            Alarm alarm = editAlarm;
            editAlarm = null;
            // The old planning is cancelled, the date changed and stored, and then the reminder is
            // planned again.
            SignalManager.cancelAlarm(alarm, note);
            alarm.setDateOfAlarm(alarmDate.getTime());
            db.updateAlarm(alarm);
            SignalManager.setAlarm(alarm, note);
            // indexOf matches by identity, as Alarm has no equals; the view hears of the removal
            // at the old place before the reminder is put first.
            int position = alarms.indexOf(alarm);
            if (position != -1) {
                alarms.remove(position);
                view.updateAlarmsAfterInsertItem(position);
            }
            alarms.add(0, alarm);
        } else {
            storeIfNew();
            // The new reminder takes the note's id and title, read after storeIfNew has run.
            Alarm alarm = new Alarm(0, note.getId(), alarmDate.getTime(), note.getTitle());
            db.addAlarm(alarm);
            // a past time is stored but not planned
            SignalManager.setAlarm(alarm, note);
            alarms.add(0, alarm);
        }
        // Both branches end with -1, after the changed or new reminder is first in the list.
        view.updateAlarmsAfterInsertItem(-1);
    }

    @Override
    public void deleteAlarm(Alarm alarm, int adapterPosition) {
        SignalManager.cancelAlarm(alarm, note);
        db.deleteAlarm(alarm.getId());
        // Removed by identity, since Alarm has no equals.
        alarms.remove(alarm);
        view.updateAlarmsAfterInsertItem(adapterPosition);
    }

    @Override
    public void editAlarm(Alarm alarm) {
        // Kept together with its picker, so onDateSet can tell this edit from a new reminder's
        // date.
        editAlarm = alarm;
        Calendar date = Calendar.getInstance();
        date.setTime(alarm.getDateOfAlarm());
        editDatePicker = DatePickerDialog.newInstance(this, date.get(Calendar.YEAR),
                date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // The view must be a FragmentActivity here, as the picker is shown through its fragment
        // manager.
        FragmentActivity activity = (FragmentActivity) view;
        editDatePicker.setOkColor(ContextCompat.getColor(activity, R.color.yellow_plus));
        editDatePicker.setCancelColor(ContextCompat.getColor(activity, R.color.yellow_plus));
        editDatePicker.show(activity.getSupportFragmentManager(), "Date picker");
    }

    // voice

    public void clickOnVoiceEnter() {
        view.showVoiceEnter();
    }

    public void sendVoiceStrings(ArrayList<String> strings) {
        // A null or empty result is ignored and keeps the earlier strings.
        if (strings == null || strings.isEmpty()) return;
        voiceStrings = strings;
        view.showChoiceUseVoiceEnterDialog();
    }

    /**
     * The answers of DeleteChecklistDialog, DeleteNoteDialog and ChoiceUseVoiceEnterDialog.
     */
    @Override
    public void confirmAction(boolean result, int dialogCode, Bundle data) {
        // A cancel answer does nothing for any of the dialogs.
        if (!result) return;
        switch (dialogCode) {
            case DeleteChecklistDialog.DIALOG_CODE:
                // Each row is deleted from the database before the list is cleared.
                for (ChecklistItem item : checklist) db.deleteChecklistItem(item.getId());
                checklist.clear();
                changed = true;
                view.hideChecklist();
                break;
            case DeleteNoteDialog.DIALOG_CODE:
                // into the recycle bin, or for good from it; an unsaved new note is dropped
                deleted = true;
                // deleted is set first, so the saves that follow on pause or back don't write the
                // note again.
                if (note.getId() != -1) db.recycleNote(note);
                view.finishAndClose();
                break;
            case ChoiceUseVoiceEnterDialog.DIALOG_CODE:
                // The choice dialog sends its answer under SELECT_VOICE_USING.
                useVoiceStrings(data.getInt("SELECT_VOICE_USING"));
                break;
        }
    }

    /**
     * 0 title, 1 appended to the content, 2 one checklist item, 3 one item per phrase.
     */
    private void useVoiceStrings(int choice) {
        // The phrases are joined with spaces: ["buy", "milk"] becomes "buy milk".
        String text = TextUtils.join(" ", voiceStrings);
        switch (choice) {
            case 0:
                note.setTitle(text);
                break;
            case 1:
                String content = note.getContentText();
                // A newline separates the appended text from existing content.
                note.setContentText(content.isEmpty() ? text : content + "\n" + text);
                break;
            case 2:
                clickOnAddChecklistItem(text);
                // The checklist choices return early, because clickOnAddChecklistItem marks
                // changed and updates the view itself; blank phrases are skipped there.
                return;
            case 3:
                for (String phrase : voiceStrings) clickOnAddChecklistItem(phrase);
                return;
        }
        changed = true;
        view.setNote(note);
    }

    /**
     * What NoteDetailActivity does for the presenter.
     */
    public interface View {

        void setNote(Note note);

        void showImages();

        void hideImages();

        void notifyImagesRecyclerView();

        void showChecklist();

        void hideChecklist();

        void showChooseTimeAlarmDialog();

        /**
         * Called with a removed reminder's old position, and with -1 after a reminder is put
         * first.
         */
        void updateAlarmsAfterInsertItem(int position);

        void showClearChecklistConfirmDialog();

        void rewriteTextOnChecklist(boolean checkAll);

        void showDeleteNoteDialog();

        void showVoiceEnter();

        void showChoiceUseVoiceEnterDialog();

        void showImage(String uri);

        void updateChecklistAfterInsertItem(ChecklistItem item);

        void finishAndClose();

        /**
         * False stops saveToFile before any file is written.
         */
        boolean checkStoragePermissions();
    }
}
