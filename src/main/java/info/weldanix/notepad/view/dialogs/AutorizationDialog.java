/*
 * Takes an email and password and sends them through SyncController.registration, with this
 * fragment as the Retrofit callback. It then acts on the string code in the response. While the
 * request is pending, a loading panel with an LVNews animation is shown over the form. On code "1"
 * it stores the returned hash and the email, starts SyncController.loadData with the listener
 * given to setSynchronizationListener, and closes. On codes "0" and "2" it shows a snackbar and
 * stays open for another try. If setSynchronizationListener was never called, loadData receives
 * null.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import info.weldanix.notepad.utils.Bloknote;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AutorizationDialog extends DialogFragment implements Callback<LoginResponse> {

    TextView mOkButton;
    TextView mCancelButton;
    EditText mPwdEt;
    EditText mEmailEt;
    LinearLayout mLoadLl;
    RelativeLayout mWrapperRl;
    LVNews mlvNews;
    /**
     * Only read when login succeeds, where it is passed to SyncController.loadData.
     */
    private SyncController.ServerCommunicationListener listener;

    public static AutorizationDialog getInstance(){
        AutorizationDialog dialog = new AutorizationDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Because the fragment object is retained, a Retrofit call still pending after rotation
        // reports to this same instance. By then onCreateDialog has pointed the view fields at the
        // new layout.
        setRetainInstance(true);
        Bloknote.simpleLog("Autorization onCreateDialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_autorization_layout, null);
        builder.setView(view);

        mOkButton = (TextView) view.findViewById(R.id.ok_button);
        mCancelButton= (TextView) view.findViewById(R.id.cancel_tv);
        mPwdEt = (EditText) view.findViewById(R.id.pwd_et);
        mEmailEt = (EditText) view.findViewById(R.id.email_et);
        mLoadLl = (LinearLayout) view.findViewById(R.id.load_ll);
        mlvNews = (LVNews) view.findViewById(R.id.lv_news);
        mWrapperRl = (RelativeLayout) view.findViewById(R.id.wrap_rl);

        // Tints the loading animation with the yellow_plus color.
        mlvNews.setViewColor(ContextCompat.getColor(getContext(), R.color.yellow_plus));

        mCancelButton.setOnClickListener(v -> {
            dismiss();
        });

        mOkButton.setOnClickListener(v -> {
            String pwd = mPwdEt.getText().toString();
            String email = mEmailEt.getText().toString();
            // The only check is length: "a@b" (3 chars) is rejected with a snackbar, while "a@bc"
            // (4) is sent. The password is sent as typed, even when empty.
            if(email.length()>3) {
                SyncController.registration(email, pwd, 0, this);
                // The loading panel stays visible until onResponse handles code 0, 1 or 2, or the
                // request fails; any other code leaves it showing.
                mLoadLl.setVisibility(View.VISIBLE);
                mlvNews.startAnim();
            } else {
                String message = App.getContext().getString(R.string.enter_correct_email);
                Snackbar.make(mWrapperRl, message, Snackbar.LENGTH_SHORT).show();
            }
        });
        return builder.create();
    }

    /**
     * Fills in fixed credentials and starts the same request and loading state as the OK button.
     */
    private void registerTestAccount(View view) {
        mEmailEt.setText("kkk@kkk.kkk");
        SyncController.registration("kkk@kkk.kkk", "kkkk", 0, this);
        mLoadLl.setVisibility(View.VISIBLE);
        mlvNews.startAnim();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the window background transparent so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The code is compared as a string. The three checks are separate ifs, but one string can
     * equal only one of "1", "0" and "2", so at most one branch runs.
     */
    @Override
    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
        String code = response.body().getCode();
        if (code.equals("1")) {
            mLoadLl.setVisibility(View.GONE);
            mlvNews.stopAnim();
            // Saves the returned hash and the email field's current text, then starts the data
            // load with them. The toast after dismiss() uses the application context, which stays
            // valid once the dialog is gone.
            String userHash = response.body().getHash();
            BlocknotePreferencesManager.setUserHash(userHash);
            String email = mEmailEt.getText().toString();
            BlocknotePreferencesManager.setUserEmail(email);
            SyncController.loadData(listener, userHash, email);
            dismiss();
            String toastText = App.getContext().getString(R.string.auth_succ);
            Toast.makeText(App.getContext(), toastText, Toast.LENGTH_SHORT).show();
        }
        if(code.equals("0")) {
            mLoadLl.setVisibility(View.GONE);
            mlvNews.stopAnim();
            String toastText = App.getContext().getString(R.string.password_incorrect);
            Snackbar.make(mWrapperRl, toastText, Snackbar.LENGTH_SHORT).show();
        }
        if(code.equals("2")) {
            mLoadLl.setVisibility(View.GONE);
            mlvNews.stopAnim();
            // user_not_found is a format string that receives the entered email.
            String toastText = String.format(App.getContext().getString(R.string.user_not_found), mEmailEt.getText().toString());
            Snackbar.make(mWrapperRl, toastText, Snackbar.LENGTH_SHORT).show();
        }
    }



    /**
     * Covers network errors and responses that can't be converted. It hides the loading panel and
     * shows a toast, and the dialog stays open.
     */
    @Override
    public void onFailure(Call<LoginResponse> call, Throwable t) {
        Bloknote.simpleLog("onFailure " + t.toString());
        mLoadLl.setVisibility(View.GONE);
        mlvNews.stopAnim();
        Toast.makeText(App.getContext(), App.getContext().getString(R.string.internal_error_server), Toast.LENGTH_SHORT).show();
    }


    /**
     * Must be called before a successful login; the listener is read only at that moment.
     */
    public void setSynchronizationListener(SyncController.ServerCommunicationListener listener) {
        this.listener = listener;
    }
}
