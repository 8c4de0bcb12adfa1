/*
 * Asks for a folder's password and reports to a listener when it is typed correctly. A caller uses
 * getInstance with a listener and a rubric id. The id travels in the arguments bundle, while the
 * listener is a plain field that onAttach replaces when the host implements the interface.
 * onCreateDialog loads the rubric through DbHandler and puts its title in the prompt. OK compares
 * the typed text with the stored password: on a match it calls accessToRubricAllowed and closes,
 * and on a mismatch it shows a toast and stays open. Cancel closes without notifying anyone, and
 * accessDenied is not called in this class.
 */
package info.weldanix.notepad.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.model.Rubric;
import info.weldanix.notepad.storage.DbHandler;

public class PasswordEnterDialog extends DialogFragment {

    /**
     * Arguments key for the rubric id; only onCreateDialog reads it.
     */
    private static final String RUBRIC_BUNDLE_KEY = "com.example.bloknot.storage.RUBRIC_BUNDLE_KEY";

    TextView mOkButton;
    TextView mCancelButton;
    EditText mPwdEt;
    TextView mAboutPasswordTv;
    /**
     * Set from the arguments each time the dialog is built, and handed back to the listener on
     * success.
     */
    int idRubric;

    /**
     * Not stored in the bundle, so it survives a configuration change only through the retained
     * instance or through onAttach.
     */
    private AccessDeniedListener accessDeniedListener;

    /**
     * Contract the host implements to learn the outcome of the password check.
     */
    public interface AccessDeniedListener {
        void accessDenied();
        void accessToRubricAllowed(int id);
    }

    /**
     * The id goes into the arguments so it outlives recreation, while the listener is only
     * assigned to the field.
     */
    public static PasswordEnterDialog getInstance(AccessDeniedListener accessDeniedListener, int idRubric) {
        PasswordEnterDialog passwordEnterDialog = new PasswordEnterDialog();
        passwordEnterDialog.accessDeniedListener = accessDeniedListener;
        Bundle bundle = new Bundle();
        bundle.putInt(RUBRIC_BUNDLE_KEY, idRubric);
        passwordEnterDialog.setArguments(bundle);
        return passwordEnterDialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // a host screen that listens takes over again after it is recreated
        if (context instanceof AccessDeniedListener) accessDeniedListener = (AccessDeniedListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps this instance, and with it the listener field, across configuration changes.
        setRetainInstance(true);
        Bundle args = getArguments();
        // getInt yields 0 if the key is absent.
        idRubric = args.getInt(RUBRIC_BUNDLE_KEY);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_enter_password, null);
        builder.setView(v);

        mOkButton = v.findViewById(R.id.ok_button);
        mCancelButton = v.findViewById(R.id.cancel_tv);
        mPwdEt = v.findViewById(R.id.pwd_et);
        mAboutPasswordTv = v.findViewById(R.id.text_about_enter_password);

        DbHandler dbHandler = DbHandler.getInstance(getActivity().getApplicationContext());
        // Read once and captured for the OK handler, so a password changed later is not seen by
        // this dialog.
        final Rubric rubric = dbHandler.readRubric(idRubric);
        String aboutPassword = String.format(getString(R.string.enter_password_to_unlock_folder), rubric.getTitle());
        mAboutPasswordTv.setText(aboutPassword);

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exact, case-sensitive comparison; if getPwd returns null, equals is false and
                // the toast path runs.
                if (mPwdEt.getText().toString().equals(rubric.getPwd())) {
                    accessDeniedListener.accessToRubricAllowed(idRubric);
                    dismiss();
                } else {
                    Toast.makeText(App.getContext(), getString(R.string.password_incorrect), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
