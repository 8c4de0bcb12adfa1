/*
 * Confirms deleting one note. getInstance stores the note id and list position in the arguments,
 * and onCreateDialog copies them into fields. When ok is tapped, the whole arguments bundle goes
 * to the listener with DIALOG_CODE, so the listener reads the id and KEY_POSITION from it. Cancel
 * closes without notifying.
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

public class DeleteNoteDialog extends DialogFragment {

    TextView mDeleteDataButton;
    TextView mCancelButton;
    private SimpleDialog.ConfirmListener listener;
    /**
     * One more than DeleteChecklistDialog.DIALOG_CODE, so a single listener can tell the two
     * confirmations apart.
     */
    public static final int DIALOG_CODE = 435526;
    /**
     * Bundle key for the list position, which the listener reads from the bundle it receives.
     */
    public static final String KEY_POSITION = "KEY_POSITION";

    int idNote;
    int position;

    public static DeleteNoteDialog getInstance(int idNote, int position) {
        DeleteNoteDialog instance = new DeleteNoteDialog();
        Bundle args = new Bundle();
        // Same literal id key that ChooseActionsNoteDialog uses.
        args.putInt("com.example.bloknot.storage.NOTE_BUNDLE_KEY", idNote);
        args.putInt(KEY_POSITION, position);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Keeps the instance, and the listener field with it, across configuration changes.
        setRetainInstance(true);

        Bundle bundle = getArguments();
        // A missing key reads as 0. The click handlers use the bundle itself rather than these
        // fields.
        idNote = bundle.getInt("com.example.bloknot.storage.NOTE_BUNDLE_KEY");
        position = bundle.getInt(KEY_POSITION);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_delete_note, null);
        alert.setView(view);

        mDeleteDataButton = (TextView) view.findViewById(R.id.ok_button);
        mCancelButton = (TextView) view.findViewById(R.id.cancel_tv);

        mCancelButton.setOnClickListener(v -> dismiss());

        mDeleteDataButton.setOnClickListener(v -> {
            dismiss();
            // Sends the arguments bundle unchanged. Example: getInstance(12, 3) delivers a bundle
            // holding 12 under the id key and 3 under KEY_POSITION.
            listener.confirmAction(true, DIALOG_CODE, bundle);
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
