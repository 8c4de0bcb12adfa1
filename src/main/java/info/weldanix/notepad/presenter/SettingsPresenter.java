/*
 * Handles the settings screen's actions: starting a sync, answers from its dialogs, exporting
 * notes, and the sync outcomes it receives as SyncController's listener. init must run before an
 * export, because db is set only there. Each sync callback hides the progress screen before
 * showing its result. Callbacks check view for null, because an answer can arrive after the view
 * has detached.
 */
package info.weldanix.notepad.presenter;

import android.os.Bundle;

import java.util.List;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.Utils;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.retrofit.SyncController;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.storage.DbHandler;
import info.weldanix.notepad.utils.Bloknote;
import info.weldanix.notepad.view.dialogs.ExportNotesInfoDialog;
import info.weldanix.notepad.view.dialogs.SetEnterPasswordDialog;
import info.weldanix.notepad.view.dialogs.SimpleDialog;
import info.weldanix.notepad.view.dialogs.SynchronizationInfoDialog;
import info.weldanix.notepad.view.dialogs.ThemeDialog;

/**
 * The settings screen's logic: the answers of its dialogs (theme, export, app PIN), the export of
 * notes to text files and the sync calls with their results.
 */
public class SettingsPresenter extends Presenter<SettingsPresenter.View> implements
        SyncController.ServerCommunicationListener, SimpleDialog.ConfirmListener,
        ExportNotesInfoDialog.ConfirmListener, SynchronizationInfoDialog.ConfirmListener,
        SetEnterPasswordDialog.UpdateInterfaceListener {

    /**
     * Null until init runs; exportNotesToFiles reads notes and checklist items through it.
     */
    private DbHandler db;

    public void init() {
        db = DbHandler.getInstance(App.getContext());
    }

    /**
     * Without a stored account the sign-in choice opens; else the notes are synced.
     */
    public void clickOnSynchronization() {
        String hash = BlocknotePreferencesManager.getUserHash();
        // An empty hash, which is the stored default, means no account has signed in.
        if (hash.isEmpty()) {
            view.showAuthScreen();
        } else {
            view.showSyncProcessScreen();
            // This presenter is passed as the listener, so the outcome comes back to syncComplete,
            // syncNothing, serverMessage or networkError.
            SyncController.loadData(this, hash, BlocknotePreferencesManager.getUserEmail());
        }
    }

    public void clickOnDeleteDataFromServer() {
        view.showConfirmDeleteDataFromServer();
    }

    /**
     * One text file a note (its title, content and checklist) in Utils.getNotesFolder().
     */
    private void exportNotesToFiles() {
        List<Note> notes = db.readAllNotes();
        try {
            for (Note note : notes) {
                // Keeps only letters, digits, spaces, underscores and hyphens; for example, "Shop:
                // milk/eggs!" becomes "Shop milkeggs".
                String title = note.getTitle().replaceAll("[^\\p{L}\\p{N} _-]", "").trim();
                // Titles are capped at 40 characters after cleaning.
                if (title.length() > 40) title = title.substring(0, 40);
                // The id prefix keeps names distinct when titles match or come out empty: note 7
                // titled "Shop" is written as "7 Shop", and an untitled note 8 as "8".
                Utils.writeNoteFile(note.getId() + (title.isEmpty() ? "" : " " + title), note,
                        db.readChecklistItemsFromNote(note.getDateCreateAt()));
            }
        } catch (Exception e) {
            // Any exception stops the loop at that note, so no later notes are written and only
            // the failure message is shown.
            Bloknote.simpleLog("exportNotesToFiles " + e);
            if (view != null) view.showInformationLong(App.getContext().getString(R.string.export_notes_failed));
            return;
        }
        if (view != null) {
            view.showInformationLong(App.getContext().getString(R.string.export_notes_done,
                    notes.size(), Utils.getNotesFolder().getAbsolutePath()));
        }
    }

    /**
     * ThemeDialog (the theme is stored), ExportNotesInfoDialog and SynchronizationInfoDialog.
     */
    @Override
    public void confirmAction(boolean result, int action, Bundle data) {
        // The result flag is not read: each listed code triggers its action whatever it is, and
        // any other code does nothing.
        switch (action) {
            case ThemeDialog.DIALOG_CODE:
            case SynchronizationInfoDialog.CODE:
                if (view != null) view.update();
                break;
            case ExportNotesInfoDialog.DIALOG_CODE:
                exportNotesToFiles();
                break;
        }
    }

    @Override
    public void updateCheckboxPassword() {
        // The box is checked exactly when a non-empty app PIN is stored.
        if (view != null) view.updateCheckboxPasswordOnEnter(!BlocknotePreferencesManager.getLockPassword().isEmpty());
    }

    @Override
    public void syncProcess() {
        if (view != null) view.showSyncProcessScreen();
    }

    @Override
    public void syncComplete(int sent, int received) {
        if (view == null) return;
        // The sent and received counts are not passed on; the view only gets its info dialog.
        view.hideSynchronizationProcess();
        view.showSynchronizationInfo();
    }

    @Override
    public void syncNothing() {
        if (view == null) return;
        view.hideSynchronizationProcess();
        view.showSynchNothing();
    }

    @Override
    public void serverMessage(String message) {
        if (view == null) return;
        view.hideSynchronizationProcess();
        view.showInformationShort(message);
    }

    @Override
    public void networkError() {
        if (view == null) return;
        view.hideSynchronizationProcess();
        view.showNetworkError();
    }

    public interface View {
        void showSyncProcessScreen();

        void showConfirmDeleteDataFromServer();

        void showAuthScreen();

        void showInformationShort(String info);

        void showInformationLong(String info);

        void update();

        void showNetworkError();

        void showSynchronizationInfo();

        void hideSynchronizationProcess();

        void showSynchNothing();

        void updateCheckboxPasswordOnEnter(boolean checked);
    }
}
