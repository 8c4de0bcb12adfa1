/*
 * Asks for an email and passes it to SyncController.resetPassword, together with the listener set
 * through setSynchronizationListener. The dialog closes as soon as OK is pressed and does not wait
 * for a result. Cancel just closes it.
 */
package info.weldanix.notepad.view.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import info.weldanix.notepad.R;
import info.weldanix.notepad.retrofit.SyncController;

public class ResetPasswordDialog extends DialogFragment {

    TextView mOkButton;
    TextView mCancelButton;
    EditText mEmailEt;
    /**
     * Passed straight to resetPassword, so it should be set before the user presses OK.
     */
    private SyncController.ServerCommunicationListener listener;


    /**
     * Attaches an empty arguments bundle; no input is needed.
     */
    public static ResetPasswordDialog getInstance() {
        ResetPasswordDialog dialog = new ResetPasswordDialog();
        Bundle bundle = new Bundle();

        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_reset_password, null);
        builder.setView(v);

        mOkButton = v.findViewById(R.id.ok_button);
        mCancelButton = v.findViewById(R.id.cancel_tv);
        // The email field is looked up by the pwd_et id of this layout.
        mEmailEt = v.findViewById(R.id.pwd_et);

        mCancelButton.setOnClickListener(view -> dismiss());

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the text as typed, with no local check, even when it is empty.
                SyncController.resetPassword(listener, mEmailEt.getText().toString());
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background leaves only the layout's own background visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setSynchronizationListener(SyncController.ServerCommunicationListener listener) {
        this.listener = listener;
    }
}
