/*
 * Works as the starting point for account actions: it offers signing in, creating an account or
 * resetting a password. Each choice dismisses this dialog and then shows the matching
 * AutorizationDialog, RegistrationDialog or ResetPasswordDialog through the activity's fragment
 * manager. The SyncController.ServerCommunicationListener set through setSynchronizationListener
 * is never called here; it is only passed on to whichever dialog opens next, so it must be set
 * before any choice is clicked.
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
import info.weldanix.notepad.retrofit.SyncController;

public class SyncronizationChoiceDialog extends DialogFragment {
    TextView mEnterAccTv;
    TextView mCreateAccTv;
    TextView mForgotPassTv;

    private SyncController.ServerCommunicationListener listener;

    public static SyncronizationChoiceDialog getInstance() {
        SyncronizationChoiceDialog dialog = new SyncronizationChoiceDialog();

        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_choose_action_sync, null);
        builderSingle.setView(dialogView);

        mEnterAccTv = dialogView.findViewById(R.id.enter_acc_tv);
        mCreateAccTv = dialogView.findViewById(R.id.create_acc_tv);
        mForgotPassTv = dialogView.findViewById(R.id.forgot_pass_tv);


        mEnterAccTv.setOnClickListener(view -> {
            // The next dialog is shown through the activity's fragment manager rather than this
            // fragment's, since this fragment is being dismissed.
            dismiss();

            AutorizationDialog autorizationDialog = AutorizationDialog.getInstance();
            // Hands the same server listener on, so the sign-in result reaches the code that
            // opened this choice dialog.
            autorizationDialog.setSynchronizationListener(listener);
            autorizationDialog.show(getActivity().getSupportFragmentManager(),"Auth");
        });

        mCreateAccTv.setOnClickListener(view -> {
            dismiss();

            RegistrationDialog registrationDialog = RegistrationDialog.getInstance();
            registrationDialog.setSynchronizationListener(listener);
            registrationDialog.show(getActivity().getSupportFragmentManager(),"Reg");
        });

        mForgotPassTv.setOnClickListener(view -> {
            dismiss();

            ResetPasswordDialog resetPasswordDialog = ResetPasswordDialog.getInstance();
            resetPasswordDialog.setSynchronizationListener(listener);
            // Shown under the same "Reg" tag as the registration dialog, so looking a fragment up
            // by that tag may return either one.
            resetPasswordDialog.show(getActivity().getSupportFragmentManager(),"Reg");
        });

        return builderSingle.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Only stores the listener for forwarding; a dialog already opened by an earlier click keeps
     * whatever listener it was given then.
     */
    public void setSynchronizationListener(SyncController.ServerCommunicationListener listener) {
        this.listener = listener;
    }
}
