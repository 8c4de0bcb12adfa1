/*
 * Displays the informational layout dialog_info_synch_nothing with one ok button that only
 * dismisses it; no result is passed back to the caller. Like the other info dialogs, the fragment
 * is retained across rotation and its window background is made transparent so the layout draws
 * its own.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import info.weldanix.notepad.R;

public class SynchNothingDialog extends DialogFragment {
    TextView mOkButton;

    public static SynchNothingDialog getInstance() {
        return new SynchNothingDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true); //Prevent dialog dismiss when screen is rotated

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        @SuppressLint("InflateParams") View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_info_synch_nothing, null);
        builder.setView(dialogView);

        mOkButton = dialogView.findViewById(R.id.ok_button);

        mOkButton.setOnClickListener(view -> dismiss());

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the default dialog window background with a transparent one, so only the
        // inflated layout's own background is visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Callback shape: a result flag, an int action code and an optional Bundle of extra data.
     */
    public interface ConfirmListener{
        public void confirmAction(boolean result, int action, Bundle data);
    }
}
