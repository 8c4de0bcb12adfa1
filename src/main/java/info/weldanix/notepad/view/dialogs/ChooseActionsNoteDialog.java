/*
 * Shows a menu of actions for one note, built from a custom layout, using the note id and list
 * position that getInstance stores in the fragment arguments. onCreateDialog loads the note
 * through the DbHandler singleton only to pick row labels. The favorite row offers removal when
 * the note is already a favorite. The color row shows a pro-only label when no pro value is
 * stored, and a remove-color label when the note has tags. Each row calls one ChooseActionListener
 * method with the values captured from the arguments.
 */
package info.weldanix.notepad.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.model.Note;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.storage.DbHandler;

/**
 * Dialog offering favorite, color, share and delete actions for one note; each action dismisses
 * the dialog and reports to its listener.
 */
public class ChooseActionsNoteDialog extends DialogFragment {

    TextView mSendShareTv;
    TextView mDeleteNoteTv;
    TextView mFavoriteNoteTv;
    TextView mColorActionNoteTv;
    /**
     * Note id, filled from the arguments in onCreateDialog and read later by the click handlers; a
     * missing key reads as 0.
     */
    int idNote;
    /**
     * Argument key for the list position; the note id uses a separate literal key, which
     * DeleteNoteDialog also uses.
     */
    public static final String NOTE_POSITION = "NOTE_POSITION";
    private int position;

    /**
     * The listener passed to getInstance; a host screen that is one takes its place when the
     * dialog is attached to it again, as after recreation.
     */
    private ChooseActionListener chooseActionListener;

    /**
     * Id and position go into the arguments so the framework keeps them, while the listener is
     * held only in the field. Example: getInstance(host, 12, 3) makes every row report note 12,
     * and all rows but share also report position 3.
     */
    public static ChooseActionsNoteDialog getInstance(ChooseActionListener listener, int noteId, int notePosition) {
        Bundle bundle = new Bundle();
        bundle.putInt("com.example.bloknot.storage.NOTE_BUNDLE_KEY", noteId);
        bundle.putInt(NOTE_POSITION, notePosition);
        ChooseActionsNoteDialog dialog = new ChooseActionsNoteDialog();
        dialog.setArguments(bundle);
        dialog.chooseActionListener = listener;
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof ChooseActionListener) chooseActionListener = (ChooseActionListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps this fragment object across configuration changes, so the listener field set by
        // getInstance is not lost along with it.
        setRetainInstance(true);
        Bundle bundle = getArguments();
        idNote = bundle.getInt("com.example.bloknot.storage.NOTE_BUNDLE_KEY");
        position = bundle.getInt(NOTE_POSITION);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_choose_action_note, null);
        alert.setView(view);


        // Reads the note on the calling thread; it decides labels only and is never passed to the
        // listener.
        DbHandler dbHandler = DbHandler.getInstance(App.getContext());
        Note note = dbHandler.getNote(idNote);

        // These ids must exist in dialog_choose_action_note, since the views come from that
        // inflated layout.
        mSendShareTv = view.findViewById(R.id.edit_rubric_et);
        mDeleteNoteTv = view.findViewById(R.id.delete_rubric_et);
        mFavoriteNoteTv = view.findViewById(R.id.favorite_note_tv);
        mColorActionNoteTv = view.findViewById(R.id.color_action_tv);

        try {
            // The tag check below runs afterwards, so for a note with tags the remove-color label
            // replaces the pro-only label.
            if (BlocknotePreferencesManager.getPro() == null){
                mColorActionNoteTv.setText(App.getContext().getString(R.string.color_action_only_pro));

            }

            if (note.isFavorite()){
                mFavoriteNoteTv.setText(App.getContext().getString(R.string.remove_from_favorites));
            }
            if (!note.getTags().isEmpty()){
                mColorActionNoteTv.setText(App.getContext().getString(R.string.remove_color));
            }

            // Favorite and color dismiss before notifying, while share and delete notify first and
            // then dismiss; in both orders the handler uses idNote and position as read from the
            // arguments.
            mFavoriteNoteTv.setOnClickListener(v -> {
                dismiss();
                chooseActionListener.clickOnFavoriteNote(idNote, position);
            });

            mColorActionNoteTv.setOnClickListener(v -> {
                dismiss();
                chooseActionListener.clickOnColorAction(idNote, position);
            });

            mSendShareTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Share is the only action that gets no position.
                    chooseActionListener.clickOnShareNote(idNote);
                    dismiss();
                }
            });
            mDeleteNoteTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseActionListener.clickOnDeleteNote(idNote, position);
                    dismiss();
                }
            });
        } catch (Exception e) {

        }


        // No builder buttons are set, so the layout rows carry every action.
        return alert.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Implemented by the host to act on the chosen note; every method except clickOnShareNote also
     * receives the list position.
     */
    public interface ChooseActionListener {
        void clickOnFavoriteNote(int idNote, int position);
        void clickOnColorAction(int idNote, int position);
        void clickOnShareNote(int idNote);
        void clickOnDeleteNote(int idNote, int position);
    }
}
