/*
 * Lets the user either close the dialog or write to support by email. The send button builds an
 * ACTION_SENDTO intent with a mailto URI, a subject and an empty body, opens it through a chooser
 * and then dismisses the dialog, while the cancel button just dismisses it.
 */
package info.weldanix.notepad.view.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import info.weldanix.notepad.R;

public class SorryDialog extends DialogFragment {
    ImageButton mCancelButton;
    ImageButton mSendMailButton;

    public static SorryDialog getInstance() {
        return new SorryDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        @SuppressLint("InflateParams") View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_sorry_please, null);
        builder.setView(dialogView);

        mCancelButton = dialogView.findViewById(R.id.cancel_button);
        mSendMailButton = dialogView.findViewById(R.id.send_mail_button);

        mSendMailButton.setOnClickListener(view -> {
            // ACTION_SENDTO with the mailto scheme restricts the chooser to apps that handle email
            // addresses rather than every share target.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", "support@mailbox.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Notepad");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(Intent.createChooser(intent, "Restore Deluxe"));

            // Runs right after the chooser is launched, so the dialog is already gone when the
            // user returns from the mail app.
            dismiss();
        });

        mCancelButton.setOnClickListener(view -> dismiss());

        return builder.create();
    }
}
