/*
 * Asks for a new application lock password twice and stores it through
 * BlocknotePreferencesManager.setLockPassword once both entries match and are exactly four
 * characters long. getInstance makes the fragment non-cancelable, so the two buttons are the only
 * way to close it. Whoever shows it must call setListener first, because onDetach reports back
 * through that listener whether or not a password was saved, letting the caller refresh its
 * password checkbox.
 */
package info.weldanix.notepad.view.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;

public class SetEnterPasswordDialog extends DialogFragment {
    //UI controllers
    private TextView mOkButton;
    private TextView mCancelButton;
    private EditText mPwdEt; //password to lock application
    private EditText mPwdConfirmEt; //confirmation password to lock application


    /**
     * @return new instance of SetEnterPasswordDialog
     */
    public static SetEnterPasswordDialog getInstance() {
        SetEnterPasswordDialog fragment = new SetEnterPasswordDialog();
        // Back presses and taps outside the dialog do not close it; only cancel, or ok with a
        // valid password, calls dismiss.
        fragment.setCancelable(false);

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private UpdateInterfaceListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true); //Prevent dialog dismiss when screen is rotated

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The root is null because the view is handed to the AlertDialog builder, which attaches
        // it to the dialog itself.
        @SuppressLint("InflateParams") View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_set_enter_password_layout, null);
        builder.setView(dialogView);

        mOkButton = dialogView.findViewById(R.id.ok_button);
        mCancelButton = dialogView.findViewById(R.id.cancel_tv);

        mPwdEt = dialogView.findViewById(R.id.pwd_et);
        mPwdConfirmEt = dialogView.findViewById(R.id.pwd_confirm_et);

        //Click cancel
        mCancelButton.setOnClickListener(view -> dismiss());

        //Click ok
        mOkButton.setOnClickListener(view -> {
            String pwd = mPwdEt.getText().toString();
            // Matching is checked before length, so "12" and "13" shows the mismatch message,
            // while "12" and "12" reaches the length check and shows the short-password message.
            if (pwd.equals(mPwdConfirmEt.getText().toString())) {
                // Exactly four characters: "1234" is saved, while "123" and "12345" are both
                // rejected, and the dialog stays open on every rejection so the user can retry.
                if (pwd.length() == 4) {
                    BlocknotePreferencesManager.setLockPassword(pwd);
                    dismiss();
                } else {
                    showSnackBar(dialogView, App.getContext().getString(R.string.short_password));
                }
            } else {
                showSnackBar(dialogView, App.getContext().getString(R.string.password_not_matcn));
            }
        });

        return builder.create();
    }

    /**
     * Show information to user
     * @param dialogView application dialog view
     * @param text to show
     */
    private void showSnackBar(View dialogView, String text) {
        Snackbar.make(dialogView, text, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Runs on every detach, after cancel as well as after a successful save, so the caller
        // always gets a chance to re-read the stored password state; listener must already be set.
        listener.updateCheckboxPassword();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the window background transparent, leaving the inflated layout to draw its own
        // background and shape.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    public void setListener(UpdateInterfaceListener listener) {
        this.listener = listener;
    }

    //Interface to listen of cancel or update actions
    public interface UpdateInterfaceListener {
        void updateCheckboxPassword();
    }
}
