/*
 * Shows an about-app dialog with five tappable rows: a pro-version row that opens BillingActivity,
 * a link to the app's store page, a support email composer, a link to a store page of other apps,
 * and an OK button. onCreateDialog inflates the layout, finds each row, hides the pro row when a
 * pro value is stored, and wires one click listener per row. onCreateView then clears the window
 * background so the inflated layout's own background is what the user sees.
 */
package info.weldanix.notepad.view.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.view.BillingActivity;

public class AboutAppDialog extends DialogFragment{

    TextView mOkButton;
    LinearLayout mSendEmailLL;
    LinearLayout mOtherAppsLL;
    LinearLayout mReviewAppLl;
    LinearLayout mGetProVersionLl;

    public static AboutAppDialog getInstance(){
        return new AboutAppDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps the fragment object across activity recreation; onCreateDialog still runs again
        // then, so every view field below is looked up again from a fresh layout.
        setRetainInstance(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The parent is null because AlertDialog.Builder.setView supplies the container, so any
        // layout params on the layout's root are not applied.
        View view = inflater.inflate(R.layout
                .dialog_about_app, null);
        builder.setView(view);

        mOkButton = (TextView) view.findViewById(R.id.ok_button);
        mSendEmailLL = (LinearLayout) view.findViewById(R.id.send_email_ll);
        mOtherAppsLL = (LinearLayout) view.findViewById(R.id.other_apps_ll);
        mReviewAppLl = (LinearLayout) view.findViewById(R.id.review_app_ll);
        mGetProVersionLl = (LinearLayout) view.findViewById(R.id.pro_version_app_ll);

        // Any non-null pro value counts as owned, whatever it holds. GONE takes the row out of the
        // layout, so its click listener below can't be reached.
        if(BlocknotePreferencesManager.getPro() != null) mGetProVersionLl.setVisibility(View.GONE);
        // Dismisses first, then starts BillingActivity with an Intent built on the application
        // context.
        mGetProVersionLl.setOnClickListener(v -> {
            dismiss();
            Intent billingActivity = new Intent(App.getContext(), BillingActivity.class);
            startActivity(billingActivity);
        });

        // ACTION_VIEW on a web URL opens whatever app handles it. The dialog is not dismissed
        // here, so it is still open when the user comes back.
        mReviewAppLl.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=info.weldanix.notepad"));
            startActivity(intent);
        });

        mSendEmailLL.setOnClickListener(v -> {
            // ACTION_SENDTO with a mailto URI limits the targets to email apps. The subject is
            // fixed and the body is empty, and createChooser shows the picker even when a default
            // app is set.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto","support@notepad.example", null));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "My Notebook");
            sendIntent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(sendIntent, "Send email"));
        });

        mOtherAppsLL.setOnClickListener(v -> {
            // Unlike the review row, this row closes the dialog before opening the link.
            dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6023648979127962332"));
            startActivity(intent);
        });

        mOkButton.setOnClickListener(v -> {
            dismiss();
        });
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog already exists when onCreateView runs, because DialogFragment calls
        // onCreateDialog first. A transparent window background removes the default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    public interface ConfirmListener {
        void confirmAction(boolean isChoise, int dialogCode, Bundle data);
    }
}
