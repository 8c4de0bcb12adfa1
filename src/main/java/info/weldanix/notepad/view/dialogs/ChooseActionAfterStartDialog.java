/*
 * Lets the user pick what the app shows at launch: the latest edited notes, folders, or a new
 * note. The stored int is read once in onCreateDialog to preselect a radio button. Each radio
 * change is saved at once with setActionAfterStart. The OK button only closes the dialog, so a
 * choice is kept even if the dialog is closed some other way.
 */
package info.weldanix.notepad.view.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import info.weldanix.notepad.R;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;

public class ChooseActionAfterStartDialog extends DialogFragment {



    public static ChooseActionAfterStartDialog getInstance(){
        return new ChooseActionAfterStartDialog();
    }

    private RadioGroup mStartAcionRg;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int startAction = BlocknotePreferencesManager.getActionAfterStart();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout
                .dialog_choose_action_after_start, null);
        builder.setView(view);

        mStartAcionRg = (RadioGroup) view.findViewById(R.id.start_action_rg);
        // 0 - latest edited notes, 1 - folders, 2 - new note
        switch (startAction) {
            // A stored value outside 0..2 matches no case, and every radio button stays unchecked.
            case 0:
                mStartAcionRg.check(R.id.last_edit_notes_rb);
                break;
            case 1:
                mStartAcionRg.check(R.id.folders_rb);
                break;
            case 2:
                mStartAcionRg.check(R.id.new_note_rb);
                break;
        }

        // The listener is attached after the preselecting check() call, so showing the dialog
        // doesn't write the stored value back. The radio ids map back to the same 0/1/2 codes as
        // the preselection.
        mStartAcionRg.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i) {
                case R.id.folders_rb:
                    BlocknotePreferencesManager.setActionAfterStart(1);
                    break;
                case R.id.last_edit_notes_rb:
                    BlocknotePreferencesManager.setActionAfterStart(0);
                    break;
                case R.id.new_note_rb:
                    BlocknotePreferencesManager.setActionAfterStart(2);
                    break;
            }
        });



        (view.findViewById(R.id.ok_tv)).setOnClickListener(view1 -> {
            // Only closes the dialog; the selection was already stored when it changed.
            dismiss();
        });
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent window background leaves only the layout's own background visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
