/*
 * Offers edit and delete actions for one rubric and forwards the tap to a ChooseActionListener
 * before closing. The rubric id goes through the arguments Bundle under RUBRIC and is read back in
 * onCreateDialog. The listener is set straight on a field by getInstance. Each time the dialog is
 * built, it also turns off the show-info-edit-rubrics preference.
 */
package info.weldanix.notepad.view.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import info.weldanix.notepad.R;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;

public class ChooseActionAtRubricDialog extends DialogFragment {

    int idRubric;
    public static final String RUBRIC = "info.weldanix.notepad.storage.RUBRIC_BUNDLE_KEY";



    TextView mEditRubricTV;
    TextView mDeleteRubricTV;
    /**
     * Kept only in this field, not in the arguments. It is set only when the instance comes from
     * getInstance, and setRetainInstance(true) keeps that instance across activity recreation.
     */
    private ChooseActionListener chooseActionListener;

    /**
     * The id goes into the arguments so it survives with the fragment. For example, getInstance(l,
     * 7) later passes 7 to both listener methods.
     */
    public static ChooseActionAtRubricDialog getInstance(ChooseActionListener listener, int rubricId){
        Bundle bundle = new Bundle();
        bundle.putInt(RUBRIC, rubricId);
        ChooseActionAtRubricDialog dialog = new ChooseActionAtRubricDialog();
        dialog.setArguments(bundle);
        dialog.chooseActionListener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);
        // getInt returns 0 when the key is missing.
        idRubric = getArguments().getInt(RUBRIC);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout
                .dialog_choose_action_at_rubric, null);
        builder.setView(view);

        mEditRubricTV = (TextView) view.findViewById(R.id.edit_rubric_et);
        mDeleteRubricTV = (TextView) view.findViewById(R.id.delete_rubric_et);
        // Runs every time onCreateDialog does, including after recreation, so the edit-rubrics
        // info flag is off once this dialog has been shown.
        BlocknotePreferencesManager.setShowInfoEditRubrics(false);


        mEditRubricTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called first, then the dialog closes. The delete row below
                // follows the same order.
                chooseActionListener.clickOnEditRubric(idRubric);
                dismiss();
            }
        });

        mDeleteRubricTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseActionListener.clickOnDeleteRubricAction(idRubric);
                dismiss();
            }
        });



        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Both callbacks receive the rubric id read from the arguments.
     */
    public interface ChooseActionListener {
        void clickOnDeleteRubricAction(int idRubric);
        void clickOnEditRubric(int idRubric);
    }
}
