/*
 * Shows a message naming a folder that cannot be changed, with an OK button that only closes it.
 * The folder id travels in the arguments Bundle. onCreateDialog reads it back, looks up the
 * folder's title in DbHandler and formats it into the message. Which folders trigger the dialog is
 * up to the caller.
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
 * Tells that a built-in folder can be neither edited nor deleted.
 */
public class ErrorChangeFolderDialog extends DialogFragment {

    /**
     * Holds the same key string as DeleteRubricDialog.RUBRIC.
     */
    public static final String RUBRIC = "info.weldanix.notepad.storage.RUBRIC_BUNDLE_KEY";

    TextView mOkButton;
    TextView mAboutErrorTv;

    public static ErrorChangeFolderDialog getInstance(int idRubric) {
        ErrorChangeFolderDialog instance = new ErrorChangeFolderDialog();
        // The id goes in the arguments and not in a field, because the fragment framework restores
        // arguments when it re-creates the fragment.
        Bundle args = new Bundle();
        args.putInt(RUBRIC, idRubric);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes.
        setRetainInstance(true);
        int idRubric = getArguments().getInt(RUBRIC);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_error_change_folder, null);
        builder.setView(view);

        mOkButton = view.findViewById(R.id.ok_button);
        mAboutErrorTv = view.findViewById(R.id.text_about_error_change_folder);

        Rubric rubric = DbHandler.getInstance(getActivity().getApplicationContext()).readRubric(idRubric);
        // The folder's title fills the placeholder of the message string.
        mAboutErrorTv.setText(getString(R.string.folder_can_not_be_changed, rubric.getTitle()));

        mOkButton.setOnClickListener(v -> dismiss());

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background, so the default dialog frame does not show behind the
        // layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
