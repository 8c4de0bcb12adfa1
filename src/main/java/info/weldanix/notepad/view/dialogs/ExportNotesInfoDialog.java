/*
 * Shows an explanation of exporting notes to text files, with OK and Cancel buttons. OK closes the
 * dialog and reports a confirmed result with DIALOG_CODE to a listener set through setListener.
 * Cancel only closes, so the listener hears nothing. The listener must be set before OK is
 * pressed.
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import info.weldanix.notepad.R;

/**
 * Says what "export notes to text files" does; the export itself is left to the listener.
 */
public class ExportNotesInfoDialog extends DialogFragment {

    /**
     * Lets a listener that serves several dialogs tell this dialog's result apart.
     */
    public static final int DIALOG_CODE = 5413;

    /**
     * Held in a plain field, not in the arguments, so it is set through setListener.
     */
    private ConfirmListener listener;

    public static ExportNotesInfoDialog getInstance() {
        return new ExportNotesInfoDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setRetainInstance(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        @SuppressLint("InflateParams") View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_export_notes_info, null);
        builder.setView(dialogView);

        // Cancel does not call the listener at all, so no false result is ever sent.
        dialogView.findViewById(R.id.cancel_tv).setOnClickListener(view -> dismiss());

        dialogView.findViewById(R.id.ok_button).setOnClickListener(view -> {
            dismiss();
            // The data Bundle is always null here; the code alone carries the meaning.
            listener.confirmAction(true, DIALOG_CODE, null);
        });

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void confirmAction(boolean result, int action, Bundle data);
    }
}
