/*
 * Shows a radio group with the button at the stored theme index checked. On OK, it turns the
 * checked button back into its child index, stores that index, and reports DIALOG_CODE through the
 * listener given to setConfirmListener. The theme number is the button's position in the group,
 * not its id, so the layout's button order defines the mapping.
 */
package info.weldanix.notepad.view.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import info.weldanix.notepad.R;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;

/**
 * Picks one of the five themes (0 default, 1 night, 2 green, 3 blue, 4 console, the order of the
 * radio buttons); OK stores it and tells the listener, which rebuilds the screen.
 */
public class ThemeDialog extends DialogFragment {

    /**
     * Passed as the code argument of confirmAction when OK stores a theme.
     */
    public static final int DIALOG_CODE = 5412;

    private RadioGroup mThemeRg;
    private SimpleDialog.ConfirmListener listener;

    public static ThemeDialog getInstance() {
        return new ThemeDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps this fragment across configuration changes, so the listener set by the host is
        // still in place after a rotation.
        setRetainInstance(true);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_theme, null);
        alert.setView(view);

        mThemeRg = view.findViewById(R.id.theme_rg);
        // getChildAt returns null for an index past the last child, so an out-of-range stored
        // theme leaves no button checked.
        View current = mThemeRg.getChildAt(BlocknotePreferencesManager.getTheme());
        if (current != null) mThemeRg.check(current.getId());

        view.findViewById(R.id.cancel_tv).setOnClickListener(v -> dismiss());

        view.findViewById(R.id.ok_tv).setOnClickListener(v -> {
            // With no button checked, the id is -1, findViewById returns null for it, and
            // indexOfChild(null) gives -1.
            int theme = mThemeRg.indexOfChild(mThemeRg.findViewById(mThemeRg.getCheckedRadioButtonId()));
            dismiss();
            // The dialog closes either way. A -1 index stores nothing and does not call the
            // listener.
            if (theme < 0) return;
            BlocknotePreferencesManager.setTheme(theme);
            // The listener must have been set before OK is tapped, since it is used here without a
            // null check.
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
