/*
 * Confirms deleting the user's data from the server. On ok it dismisses itself and calls
 * SyncController.deleteDataFromServer, passing on the listener set through
 * setServerCommunicationListener. Cancel closes without contacting the server.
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
import info.weldanix.notepad.retrofit.SyncController;

public class DeleteDataFromServerDialog extends DialogFragment {

    TextView mDeleteDataButton;
    TextView mCancelButton;
    private SyncController.ServerCommunicationListener listener;

    /**
     * Attaches an empty arguments bundle, which this class never reads.
     */
    public static DeleteDataFromServerDialog getInstance() {
        DeleteDataFromServerDialog instance = new DeleteDataFromServerDialog();
        Bundle args = new Bundle();
        instance.setArguments(args);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The listener is held only in a field, so keeping the instance keeps it across
        // configuration changes.
        setRetainInstance(true);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_delete_data_from_server, null);
        alert.setView(view);

        mDeleteDataButton = view.findViewById(R.id.ok_button);
        mCancelButton = view.findViewById(R.id.cancel_tv);

        mCancelButton.setOnClickListener(v -> dismiss());

        mDeleteDataButton.setOnClickListener(v -> {
            dismiss();
            // Started after dismiss; the dialog ignores any return value and keeps no reference to
            // the request.
            SyncController.deleteDataFromServer(listener);
        });

        return alert.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Must be set before ok is tapped, since the ok handler passes this field to SyncController.
     */
    public void setServerCommunicationListener(SyncController.ServerCommunicationListener desiredListener) {
        this.listener = desiredListener;
    }
}
