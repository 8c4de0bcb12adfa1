/*
 * Asks the user to confirm deleting one folder, naming it by the title read from DbHandler, and
 * hands the answer to a listener. getInstance puts the folder id in the arguments Bundle and the
 * listener in a static field. Delete passes the id to that listener and closes; Cancel only
 * closes. The dialog deletes nothing itself.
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
import info.weldanix.notepad.model.Rubric;
import info.weldanix.notepad.storage.DbHandler;

/**
 * Confirmation dialog for deleting one folder; its notes go to the recycle bin.
 */
public class DeleteRubricDialog extends DialogFragment {

    public static final String RUBRIC = "info.weldanix.notepad.storage.RUBRIC_BUNDLE_KEY";

    TextView mDeleteButton;
    TextView mCancelButton;
    TextView mAboutDeleteTv;
    int idRubric;

    /**
     * Static, so every instance shares one listener. A later getInstance with a non-null listener
     * replaces it.
     */
    private static DeleteRubricListener deleteRubricListener;

    public static DeleteRubricDialog getInstance(DeleteRubricListener listener, int idRubric) {
        DeleteRubricDialog instance = new DeleteRubricDialog();
        // A null listener keeps whichever listener was stored before.
        if (listener != null) deleteRubricListener = listener;
        Bundle args = new Bundle();
        args.putInt(RUBRIC, idRubric);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes instead of building a new one.
        setRetainInstance(true);
        idRubric = getArguments().getInt(RUBRIC);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_delete_rubric, null);
        alert.setView(view);

        mDeleteButton = view.findViewById(R.id.ok_button);
        mCancelButton = view.findViewById(R.id.cancel_tv);
        mAboutDeleteTv = view.findViewById(R.id.text_about_delete_rubric);

        // The title is read from the database each time the dialog is built.
        Rubric rubric = DbHandler.getInstance(getActivity().getApplicationContext()).readRubric(idRubric);
        mAboutDeleteTv.setText(getString(R.string.delete_folder_question, rubric.getTitle()));

        mCancelButton.setOnClickListener(v -> dismiss());

        mDeleteButton.setOnClickListener(v -> {
            // The listener is called before dismiss; what deletion means is decided by the
            // listener.
            deleteRubricListener.deleteRubric(idRubric);
            dismiss();
        });

        return alert.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background, so the default dialog frame does not paint behind the
        // inflated layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public interface DeleteRubricListener {
        void deleteRubric(int idRubric);
    }
}
