/*
 * Shows the dialog_synchronization_info layout with one ok button that, before dismissing, reports
 * a confirmation to a ConfirmListener with result true, action CODE and no extra data. The
 * listener is supplied after construction through setListener rather than through fragment
 * arguments, so it has to be set before ok is pressed for the confirmation to reach anyone.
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

public class SynchronizationInfoDialog extends DialogFragment {
    /**
     * Action code sent with every confirmation from this dialog; a receiver compares the action
     * argument against this value to recognise it.
     */
    public static final int CODE = 3222;

    TextView mOkButton;

    private ConfirmListener listener;

    public static SynchronizationInfoDialog getInstance() {
        return new SynchronizationInfoDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        @SuppressLint("InflateParams") View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_synchronization_info, null);
        builder.setView(dialogView);

        mOkButton = dialogView.findViewById(R.id.ok_button);

        mOkButton.setOnClickListener(view -> {
            // none when the system restored the dialog on its own
            if (listener != null) listener.confirmAction(true, CODE, null);
            dismiss();
        });

        return builder.create();
    }



    public interface ConfirmListener {
        public void confirmAction(boolean result, int action, Bundle data);
    }

    /**
     * With no listener set, pressing ok simply dismisses without reporting anything.
     */
    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
