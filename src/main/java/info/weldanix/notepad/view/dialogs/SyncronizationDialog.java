/*
 * Asks for the password of a locked rubric and tells an AccessDeniedListener whether the user got
 * in. onCreateDialog reads the rubric from DbHandler by the id stored in the arguments, puts its
 * title into the prompt, and compares the typed text with the rubric's stored password. A match
 * calls accessToRubricAllowed with the id and closes the dialog, a mismatch shows a toast and
 * keeps it open, and cancel calls accessDenied before closing. The class also implements
 * Retrofit's Callback for LoginResponse so that it can be passed to SyncController.registration.
 */
package info.weldanix.notepad.view.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.model.LoginResponse;
import info.weldanix.notepad.model.Rubric;
import info.weldanix.notepad.retrofit.SyncController;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.storage.DbHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Dialog to enter password to rubric (folder), when password are registered to rubric
 * and user clicked the rubric to navigate into it
 */
public class SyncronizationDialog extends DialogFragment implements Callback<LoginResponse> {
    private AccessDeniedListener accessDeniedListener; //Interface to catch cancel of enter password or catch 'Allow enter' response

    int idRubric; //Id of rubric which password you has to enter

    TextView mOkButton;
    TextView mCancelButton;
    EditText mPwdEt; //Edit text after password enter to compare with rubric password
    TextView mAboutPasswordTv; //Text view to display text for current rubric

    /**
     * Only the rubric id goes into the arguments Bundle; the listener is kept in a field of this
     * instance.
     */
    public static SyncronizationDialog getInstance(AccessDeniedListener listener, int idRubric) {
        SyncronizationDialog fragment = new SyncronizationDialog();

        fragment.accessDeniedListener = listener;

        Bundle args = new Bundle();
        args.putInt(BlocknotePreferencesManager.RUBRIC_BUNDLE_KEY, idRubric);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);
        // Read back from the arguments each time the dialog is built, so the id is the one
        // getInstance stored.
        idRubric = getArguments().getInt(BlocknotePreferencesManager.RUBRIC_BUNDLE_KEY);

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_enter_password, null);
        builderSingle.setView(dialogView);

        mOkButton = dialogView.findViewById(R.id.ok_button);
        mCancelButton = dialogView.findViewById(R.id.cancel_tv);

        mPwdEt = dialogView.findViewById(R.id.pwd_et);
        mAboutPasswordTv = dialogView.findViewById(R.id.text_about_enter_password);

        // The rubric is read once when the dialog is built: its title fills the format string of
        // the prompt, and its password is captured by the ok listener below, so later changes to
        // the stored rubric are not seen until the dialog is rebuilt.
        Rubric rubric = DbHandler.getInstance(getActivity().getApplicationContext()).readRubric(idRubric);
        mAboutPasswordTv.setText(String.format(getString(R.string.enter_password_to_unlock_folder), rubric.getTitle()));

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports denial before closing, so the caller learns that the folder stays
                // locked.
                accessDeniedListener.accessDenied();
                dismiss();
            }
        });

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exact, case-sensitive comparison with no trimming: a stored "abc" accepts only
                // "abc", not "ABC" or "abc ".
                if (mPwdEt.getText().toString().equals(rubric.getPwd())) { //Password written correct
                    accessDeniedListener.accessToRubricAllowed(idRubric);
                    dismiss();
                } else { //Password incorrect
                    // A wrong password leaves the dialog open and the field unchanged, so the user
                    // can correct it and press ok again.
                    Toast.makeText(App.getContext(), SyncronizationDialog.this.getString(R.string.password_incorrect), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return builderSingle.create();
    }

    private void onRegistrationClick(View v) {
        String email = "user@mailbox.example";
        String password = "PASSWORD_PLACEHOLDER";
        int type = 0;
        // Passes this dialog as the Retrofit callback, so the outcome of the request arrives in
        // onResponse or onFailure below.
        SyncController.registration(email, password, type, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
    }

    @Override
    public void onFailure(Call<LoginResponse> call, Throwable t) {
    }

    //Interface to catch cancel of enter password or catch 'Allow enter' response
    public interface AccessDeniedListener {
        /**
         * Receives the same rubric id that was passed to getInstance, once the typed password has
         * matched.
         */
        void accessToRubricAllowed(int idRubric);
        void accessDenied();
    }
}
