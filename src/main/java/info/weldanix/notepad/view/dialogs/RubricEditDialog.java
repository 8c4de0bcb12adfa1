package info.weldanix.notepad.view.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.model.Rubric;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.storage.DbHandler;
import info.weldanix.notepad.view.BillingActivity;

/**
 * Add/edit form for one rubric: a title plus an optional password. The result goes only to
 * mUpdateInterfaceListener; nothing is written to the database here.
 */
public class RubricEditDialog extends DialogFragment {
    private UpdateInterfaceListener mUpdateInterfaceListener; //Interface to listen changes in current DialogFragment

    int idRubric; //Id of selected rubric, if there is no selected rubric, then its -1

    //UI controllers
    TextView mOkButton;
    TextView mCancelButton;

    EditText mNameOfFolderEt;
    ImageView mClearTextImageView;//clear text (mNameOfFolderEt)

    EditText mPwdEt; //password to lock folder
    EditText mPwdConfirmEt; //password to confirm lock

    LinearLayout mConfirmPasswordLL; //Linear layout with mPwdEt and mPwdConfirmEt fields
    LinearLayout mLockProLL; //Linear layout to move user to BillingActivity (for application with free version, mPwdEt and mPwdConfirmEt will be unavailable and user can move to Pro version

    private Rubric rubricToEdit; //Rubric for editing


    /**
     * idRubric -1 opens an empty form for a new rubric; any other id loads that rubric from
     * DbHandler. The listener is kept only in the field, not in the arguments, so it is only there
     * on instances built through this method.
     */
    public static RubricEditDialog getInstance(UpdateInterfaceListener listener, int idRubric) {
        RubricEditDialog fragment = new RubricEditDialog();

        fragment.mUpdateInterfaceListener = listener;

        Bundle args = new Bundle();
        args.putInt(BlocknotePreferencesManager.RUBRIC_BUNDLE_KEY, idRubric);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps this instance, and with it the listener field, across configuration changes.
        setRetainInstance(true);
        idRubric = getArguments().getInt(BlocknotePreferencesManager.RUBRIC_BUNDLE_KEY);

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_edit_rubric, null);
        builderSingle.setView(dialogView);

        mOkButton = dialogView.findViewById(R.id.ok_button);
        mCancelButton = dialogView.findViewById(R.id.cancel_tv);

        mNameOfFolderEt = dialogView.findViewById(R.id.title_of_folder_et);
        mPwdEt = dialogView.findViewById(R.id.pwd_et);
        mPwdConfirmEt = dialogView.findViewById(R.id.pwd_confirm_et);
        mClearTextImageView = dialogView.findViewById(R.id.clear_text_image_view);

        // Password and Confirmation password fields
        mConfirmPasswordLL = dialogView.findViewById(R.id.password_conf_container);

        //Linear layout with "You can get pro version to lock folder with password"
        mLockProLL = dialogView.findViewById(R.id.lock_pro_ll);

        //Open activity with shop features or Pro version of application
        if (BlocknotePreferencesManager.getPro() != null) {
            // A non-null getPro() means Pro: the password fields stay usable and the upsell row is
            // hidden.
            mLockProLL.setVisibility(View.GONE);
        } else {
            // Free version: the password fields are hidden but are still filled and read below, so
            // saving an existing rubric keeps its stored password unchanged.
            mConfirmPasswordLL.setVisibility(View.GONE);
            // Tapping the row only shows a snackbar. Its action opens BillingActivity and closes
            // this dialog.
            mLockProLL.setOnClickListener( v -> {
                Snackbar snackbar = Snackbar.make(mLockProLL, App.getContext().getString(R.string.pwd_only_pro), Snackbar.LENGTH_LONG);
                snackbar.setAction(R.string.get_pro, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), BillingActivity.class);
                        startActivity(intent);
                        dismiss();
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(App.getContext(), R.color.yellow_plus));
                snackbar.show();
            });
        }

        //Set information about folder, if this is editing of exist folder
        if (idRubric != -1) {
            // Runs before the click listeners are set, so rubricToEdit is loaded by the time OK
            // can be pressed in edit mode. Both password fields get the same value, so an
            // untouched form passes the match check.
            rubricToEdit = DbHandler.getInstance(getActivity().getApplicationContext()).readRubric(idRubric);
            mNameOfFolderEt.setText(rubricToEdit.getTitle());
            mPwdEt.setText(rubricToEdit.getPwd());
            mPwdConfirmEt.setText(rubricToEdit.getPwd());
        }

        //clear text (title of rubric) to set new Title
        mClearTextImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNameOfFolderEt.setText("");
            }
        });

        //Close dialog
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptiness is tested on the trimmed title but the untrimmed text is saved, so "
                // " is rejected while "  a " is stored with its spaces.
                if (TextUtils.isEmpty(mNameOfFolderEt.getText().toString().trim())) {
                    Snackbar.make(dialogView, RubricEditDialog.this.getString(R.string.enter_name_of_folder), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                // Two empty fields match, so a rubric can be saved with no password.
                if (!mPwdEt.getText().toString().equals(mPwdConfirmEt.getText().toString())) {
                    Snackbar.make(dialogView, RubricEditDialog.this.getString(R.string.passwords_not_confirm), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                // Without a listener the form closes without saving anything.
                if (mUpdateInterfaceListener != null) { //If listener is available
                    // A new rubric is built with id -1 and handed to addNewRubric; the int that
                    // addNewRubric returns is not used here.
                    if (idRubric == -1) {
                        Rubric rubric = new Rubric(idRubric,
                                0,
                                mNameOfFolderEt.getText().toString(),
                                mPwdEt.getText().toString().equals(mPwdConfirmEt.getText().toString()) ? mPwdEt.getText().toString() : "",
                                0);
                        mUpdateInterfaceListener.addNewRubric(rubric);
                    } else {
                        // Changes the instance read from DbHandler and passes that same object to
                        // updateRubric.
                        rubricToEdit.setTitle(mNameOfFolderEt.getText().toString());
                        rubricToEdit.setPwd(mPwdEt.getText().toString().equals(mPwdConfirmEt.getText().toString()) ? mPwdEt.getText().toString() : "");
                        mUpdateInterfaceListener.updateRubric(rubricToEdit);
                    }
                }

                dismiss();
            }
        });

        return builderSingle.create();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Transparent window background, so only the layout's own background shows. getDialog() is
        // already set here because onCreateDialog runs first.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface UpdateInterfaceListener {
        //After adding new rubric
        int addNewRubric(Rubric rubric);

        //After editing existing rubric
        void updateRubric(Rubric rubric);

        //If it necessary to navigate to main screen (list of rubrics)
        void navigateToRootScreen(int idRubricToNavigate);

        //If it necessary to edit rubric
        void showEditRubricDialog(int idRubricToEdit);
    }
}
