/*
 * Confirms deleting a checklist with ok and cancel rows from a custom layout. getInstance attaches
 * an empty arguments bundle, and ok hands that same bundle to the listener together with
 * DIALOG_CODE. Anything a caller adds to the arguments before showing therefore reaches
 * confirmAction.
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

public class DeleteChecklistDialog extends DialogFragment {

    TextView mDeleteDataButton;
    TextView mCancelButton;
    private SimpleDialog.ConfirmListener listener;

    /**
     * Identifies this dialog in confirmAction; it is one less than DeleteNoteDialog.DIALOG_CODE,
     * so one listener can handle both.
     */
    public static final int DIALOG_CODE = 435525;

    /**
     * The empty bundle makes getArguments non-null in onCreateDialog.
     */
    public static DeleteChecklistDialog getInstance() {
        DeleteChecklistDialog instance = new DeleteChecklistDialog();
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Keeps the instance, and with it the listener field, across configuration changes.
        setRetainInstance(true);

        // Read once here and captured by the ok handler, so the listener receives this same
        // bundle.
        Bundle bundle = getArguments();

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_delete_checklist, null);
        alert.setView(view);

        mDeleteDataButton = (TextView) view.findViewById(R.id.ok_button);
        mCancelButton = (TextView) view.findViewById(R.id.cancel_tv);

        // Cancel closes without notifying the listener.
        mCancelButton.setOnClickListener(v -> dismiss());

        mDeleteDataButton.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs.
            dismiss();
            listener.confirmAction(true, DIALOG_CODE, bundle);
        });

        return alert.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Must be called before ok is tapped, since the handler calls this listener directly.
     */
    public void setConfirmListener(SimpleDialog.ConfirmListener listener) {
        this.listener = listener;
    }
}
