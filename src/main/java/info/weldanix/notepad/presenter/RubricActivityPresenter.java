/*
 * Turns the folder screen's clicks and dialog answers into database work and view calls. Every
 * attach, and every add, update or delete, reloads the whole folder list with per-folder note
 * counts into the view. Opening a folder whose password is non-empty, and which the lock manager
 * does not report as unlocked, goes through the password dialog first. The dialog's answer comes
 * back through accessToRubricAllowed or accessDenied. Editing or deleting folders 1 to 3 shows an
 * error dialog instead.
 */
package info.weldanix.notepad.presenter;

import java.util.HashMap;
import java.util.List;

import info.weldanix.notepad.App;
import info.weldanix.notepad.Utils;
import info.weldanix.notepad.adapters.RubricsAdapter;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.model.Rubric;
import info.weldanix.notepad.storage.DbHandler;
import info.weldanix.notepad.view.dialogs.ChooseActionAtRubricDialog;
import info.weldanix.notepad.view.dialogs.DeleteRubricDialog;
import info.weldanix.notepad.view.dialogs.PasswordEnterDialog;
import info.weldanix.notepad.view.dialogs.RubricEditDialog;

/**
 * The folders screen: lists the folders with their note counts, opens them (a locked one only
 * after its password), creates, edits and deletes them; the built-in folders stay as they are.
 */
public class RubricActivityPresenter extends Presenter<RubricActivityPresenter.View>
        implements RubricsAdapter.RubricActionListener, PasswordEnterDialog.AccessDeniedListener,
        ChooseActionAtRubricDialog.ChooseActionListener, RubricEditDialog.UpdateInterfaceListener,
        DeleteRubricDialog.DeleteRubricListener {

    /**
     * Starts at -1, which makes accessDenied report nothing. It is not cleared after a successful
     * unlock.
     */
    private int idLockedRubric = -1; //the locked folder whose password was asked last

    @Override
    public void onViewAttached(View view) {
        super.onViewAttached(view);
        // Refreshes on every attach, so changes made while no view was attached show up.
        updateRubrics();
    }

    private DbHandler db() {
        return DbHandler.getInstance(App.getContext());
    }

    private void updateRubrics() {
        if (view != null) view.setRubrics(db().readRubrics(), db().getCountNotesInRubrics());
    }

    private boolean isBuiltIn(int idRubric) {
        // Relies on the built-in ids running from IMPORTANT = 1 to DEFAULT = 3, so the recycle
        // bin, 2, counts as built-in too.
        return idRubric >= DbHandler.RUBRIC_IMPORTANT && idRubric <= DbHandler.RUBRIC_DEFAULT;
    }

    public void createRubricDialogShow() {
        // Passes -1 where an existing folder's id would otherwise go.
        view.showRubricEditDialog(-1);
    }

    @Override
    public void clickOnRubric(int idRubric) {
        Rubric rubric = db().readRubric(idRubric);
        // A null rubric, meaning an id not in the table, opens directly without any password
        // check.
        if (rubric != null && !rubric.getPwd().isEmpty() && !Utils.LockManager.folderIsUnlock(idRubric)) {
            idLockedRubric = idRubric;
            view.showPasswordDialog(idRubric);
        } else {
            view.openScreenWithRubric(idRubric);
        }
    }

    @Override
    public void longClickOnRubric(int idRubric) {
        view.showChooseActionDialog(idRubric);
    }

    @Override
    public void accessDenied() {
        if (view != null && idLockedRubric != -1) view.showAccessDeniedErrorScreen(idLockedRubric);
    }

    @Override
    public void accessToRubricAllowed(int id) {
        // Unlocks in the lock manager before opening, so later clicks on this folder skip the
        // password for as long as the manager reports it unlocked.
        Utils.LockManager.unlockFolder(id);
        view.openScreenWithRubric(id);
    }

    @Override
    public void clickOnEditRubric(int idRubric) {
        if (isBuiltIn(idRubric)) view.showErrorChangeRubricDialog(idRubric);
        else view.showRubricEditDialog(idRubric);
    }

    @Override
    public void clickOnDeleteRubricAction(int idRubric) {
        if (isBuiltIn(idRubric)) view.showErrorChangeRubricDialog(idRubric);
        else view.showDeleteRubricDialog(idRubric);
    }

    @Override
    public int addNewRubric(Rubric rubric) {
        int id = db().addRubric(rubric);
        updateRubrics();
        return id;
    }

    @Override
    public void updateRubric(Rubric rubric) {
        db().updateRubric(rubric);
        updateRubrics();
    }

    @Override
    public void navigateToRootScreen(int idRubricToNavigate) {
        // Goes through clickOnRubric so the password check still applies.
        clickOnRubric(idRubricToNavigate);
    }

    @Override
    public void showEditRubricDialog(int idRubricToEdit) {
        // Goes through clickOnEditRubric so built-in folders still get the error dialog.
        clickOnEditRubric(idRubricToEdit);
    }

    /**
     * The folder's notes go to the recycle bin, then the folder is deleted.
     */
    @Override
    public void deleteRubric(int idRubric) {
        // recycleNote moves each note into folder 2. deleteRubric itself does not check the id;
        // only the menu path through clickOnDeleteRubricAction keeps built-in folders out.
        for (Note note : db().readNotesFromRubric(idRubric)) db().recycleNote(note);
        // The folder row is removed only after its notes have moved, so none of them is left
        // pointing at a missing id.
        db().deleteRubric(idRubric);
        updateRubrics();
    }

    public interface View {
        void setRubrics(List<Rubric> rubrics, HashMap<Integer, Integer> countMap);

        void openScreenWithRubric(int rubricId);

        void showAccessDeniedErrorScreen(int rubricId);

        void showChooseActionDialog(int rubricId);

        void showPasswordDialog(int rubricId);

        void showErrorChangeRubricDialog(int rubricId);

        void showRubricEditDialog(int rubricId);

        void showDeleteRubricDialog(int rubricId);
    }
}
