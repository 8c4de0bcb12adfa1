/*
 * Registers an account: it collects an email and a password typed twice, checks them locally, then
 * sends them through SyncController with this dialog as the Retrofit callback. The checks run in
 * order: email longer than 3 characters, matching passwords, password longer than 3 characters.
 * The first check that fails shows a Snackbar. While the request runs, a loading row and animation
 * are shown; showSnackBar and onFailure hide them again. On response code "1" it stores the hash
 * and email in preferences, starts a data load through the listener from
 * setSynchronizationListener, and closes. Code "0" reports that the account exists and leaves the
 * dialog open.
 */
package info.weldanix.notepad.view.dialogs;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.ldoublem.loadingviewlib.view.LVNews;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.model.LoginResponse;
import info.weldanix.notepad.retrofit.SyncController;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationDialog extends DialogFragment implements Callback<LoginResponse> {

    private TextView mOkButton;
    private TextView mCancelButton;
    private EditText mPwdEt;
    private EditText mPwdConfirmEt;
    private EditText mEmailEt;
    private LinearLayout mLoadLl;
    private LVNews mlvNews;
    private SyncController.ServerCommunicationListener listener;
    /**
     * Root view kept as a field so the response callback can anchor its Snackbar.
     */
    private View v;

    /**
     * Attaches an empty arguments bundle; the dialog needs no input.
     */
    public static RegistrationDialog getInstance() {
        RegistrationDialog registrationDialog = new RegistrationDialog();
        Bundle bundle = new Bundle();
        registrationDialog.setArguments(bundle);
        return registrationDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Assigns the field v rather than a local, which onResponse relies on for its Snackbar.
        v = getActivity().getLayoutInflater().inflate(R.layout.dialog_registration_layout, null);
        builder.setView(v);

        mOkButton = v.findViewById(R.id.ok_button);
        mCancelButton = v.findViewById(R.id.cancel_tv);
        mPwdEt = v.findViewById(R.id.pwd_et);
        mPwdConfirmEt = v.findViewById(R.id.pwd_confirm_et);
        mEmailEt = v.findViewById(R.id.email_et);
        mLoadLl = v.findViewById(R.id.load_ll);
        mlvNews = v.findViewById(R.id.lv_news);
        mlvNews.setViewColor(ContextCompat.getColor(getContext(), R.color.yellow_plus));

        // The lambda parameter shadows the field v; only dismiss is used.
        mCancelButton.setOnClickListener(v -> dismiss());

        mOkButton.setOnClickListener(view -> {
            String pwd = mPwdEt.getText().toString();
            String pwdConfirm = mPwdConfirmEt.getText().toString();
            String email = mEmailEt.getText().toString();
            if (email.length() > 3) {
                if (pwd.equals(pwdConfirm)) {
                    if (pwd.length() > 3) {
                        mLoadLl.setVisibility(View.VISIBLE);
                        mlvNews.startAnim();
                        // The loader is started before the call so the user sees progress; this
                        // dialog receives the result in onResponse or onFailure.
                        SyncController.registration(email, pwd, 1, this);
                    } else {
                        String msg = App.getContext().getString(R.string.short_password);
                        // showSnackBar also hides the loader, which has no visible effect before a
                        // request has started.
                        showSnackBar(v, msg);
                    }

                } else {
                    String msg = App.getContext().getString(R.string.password_not_matcn);
                    showSnackBar(v, msg);
                }
            } else {
                String msg = App.getContext().getString(R.string.enter_correct_email);
                showSnackBar(v, msg);
            }
        });
        return builder.create();
    }

    /**
     * Fills the email field with a fixed account and registers it with flag 0, skipping local
     * checks and the loader.
     */
    private void registerTestAccount(View v) {
        mEmailEt.setText("test.user@mail.example");
        String pwd = "<TEST_PASSWORD>";
        SyncController.registration("test.user@mail.example", pwd, 0, this);
    }

    /**
     * Hides the loader and stops the animation before showing the message, so every validation or
     * server message ends the waiting state.
     */
    private void showSnackBar(View view, String msg) {
        mLoadLl.setVisibility(View.GONE);
        mlvNews.stopAnim();
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
        // The body is read directly; a code other than "1" or "0" leads to no action here.
        String code = response.body().getCode();
        if (code.equals("1")) {// пользователь создан
            String hash = response.body().getHash();
            BlocknotePreferencesManager.setUserHash(hash);
            // The email is re-read from the field when the response arrives, not taken from the
            // request.
            String email = mEmailEt.getText().toString();
            BlocknotePreferencesManager.setUserEmail(email);
            // Starts the data load with the new hash and email, tells the listener that syncing
            // has begun, then closes. The listener must already be set.
            SyncController.loadData(listener, hash, email);
            listener.syncProcess();
            dismiss();
        } else if (code.equals("0")) {// пользователь уже существует
            String userExist = App.getContext().getString(R.string.user_is_create_ago);
            String msg = String.format(userExist, mEmailEt.getText().toString());
            showSnackBar(v, msg);
        }
    }


    @Override
    public void onFailure(Call<LoginResponse> call, Throwable t) {
        mLoadLl.setVisibility(View.GONE);
        mlvNews.stopAnim();
        String errMsg = App.getContext().getString(R.string.internal_error_server);
        Toast.makeText(App.getContext(), errMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Must be called before a successful registration response arrives, because onResponse uses
     * the listener directly.
     */
    public void setSynchronizationListener(SyncController.ServerCommunicationListener listener) {
        this.listener = listener;
    }
}
