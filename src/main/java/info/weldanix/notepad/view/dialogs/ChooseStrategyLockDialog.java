/*
 * Lets the user pick a lock strategy that BlocknotePreferencesManager stores as an int, with 0
 * mapped to minimal_app_rb and 1 to full_exit_rb_rb. onCreateDialog checks the button that matches
 * the stored value and then saves each new selection as soon as it changes. The ok row only closes
 * the dialog.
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

public class ChooseStrategyLockDialog extends DialogFragment {

    private RadioGroup mStrategyLockRg;

    /**
     * Takes no arguments, because the current state comes from preferences.
     */
    public static ChooseStrategyLockDialog getInstance() {
        return new ChooseStrategyLockDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int strategyLock = BlocknotePreferencesManager.getStrategyLock();

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_choose_strategy_lock, null);
        alert.setView(view);

        mStrategyLockRg = (RadioGroup) view.findViewById(R.id.lock_strategy_rg);

        // A stored value other than 0 or 1 leaves no button checked.
        switch (strategyLock){
            case 0:
                mStrategyLockRg.check(R.id.minimal_app_rb);
                break;
            case 1:
                mStrategyLockRg.check(R.id.full_exit_rb_rb);
                break;
        }

        // Attached after the initial check, so restoring the saved choice does not write it back.
        // Example: tapping full_exit_rb_rb saves 1, and reopening the dialog checks that button
        // again.
        mStrategyLockRg.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId){
                case R.id.full_exit_rb_rb:
                    BlocknotePreferencesManager.setStrategyLock(1);
                    break;
                case R.id.minimal_app_rb:
                    BlocknotePreferencesManager.setStrategyLock(0);
                    break;
            }
        });

        // Nothing is saved here; the choice was already written when the selection changed.
        view.findViewById(R.id.ok_tv).setOnClickListener(v -> dismiss());

        return alert.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears the default window background so only the layout's own drawing shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }


}
