/*
 * Asks for confirmation before clearing the recycle bin, using a custom layout with a clear row
 * and a cancel row. The host must call setConfirmListener before the clear row is tapped. The
 * dialog only reports DIALOG_CODE with a null bundle and leaves the clearing itself to the
 * listener.
 */
package info.weldanix.notepad.view.dialogs;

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

public class ClearRecycleDialog extends DialogFragment {

    TextView mClearButton;
    TextView mCancelButton;
    private SimpleDialog.ConfirmListener listener;

    /**
     * Sent as nextDialogCode so a listener that serves several dialogs can tell this confirmation
     * apart.
     */
    public static final int DIALOG_CODE = 43536;

    public static ClearRecycleDialog getInstance() {
        return new ClearRecycleDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The listener lives only in a field, not in the arguments, so keeping the instance keeps
        // it across configuration changes.
        setRetainInstance(true);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_clear_recycle, null);
        alert.setView(view);

        mClearButton = (TextView) view.findViewById(R.id.ok_button);
        mCancelButton = (TextView) view.findViewById(R.id.cancel_tv);

        // Cancel closes without calling the listener.
        mCancelButton.setOnClickListener(v -> dismiss());

        mClearButton.setOnClickListener(v -> {
            dismiss();
            // isOk is always true here, since cancelling never reaches the listener.
            listener.confirmAction(true, DIALOG_CODE, null);
        });

        return alert.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setConfirmListener(SimpleDialog.ConfirmListener listener) {
        this.listener = listener;
    }
}
