/*
 * Lets the user pick how much of each note a list shows: all info, main content, or the title
 * only. It previews the choice on a sample note inside the dialog. The value from getShowDetail is
 * read once to preselect a radio button and set the preview. Each radio change saves the new value
 * with setShowDetail and updates the same three preview views. OK only closes, so a choice is
 * stored as soon as it is tapped.
 */
package info.weldanix.notepad.view.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import info.weldanix.notepad.R;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;

public class ChooseActionShowDetailDialog extends DialogFragment {

    private RadioGroup mShowDetailRg;

    public static ChooseActionShowDetailDialog getInstance(){
        return new ChooseActionShowDetailDialog();
    }

    /**
     * These three views belong to the sample note: the separator line, the date block and the
     * content text. Their visibility mirrors the chosen mode.
     */
    private LinearLayout separatorLl;
    private LinearLayout describeLl;
    private TextView contentTv;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int state = BlocknotePreferencesManager.getShowDetail();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout
                .dialog_choose_action_show_detail, null);
        builder.setView(view);

        separatorLl = (LinearLayout) view.findViewById(R.id.separator);
        describeLl = (LinearLayout) view.findViewById(R.id.date_note_container);
        contentTv = (TextView) view.findViewById(R.id.content_item_note_tv);
        mShowDetailRg = (RadioGroup) view.findViewById(R.id.show_detail_rg);
        // 0 - all info, 1 - main content, 2 - only title
        switch (state) {
            // Preview rules: 0 shows content, separator and date block; 1 shows only the content;
            // 2 hides all three, leaving the title. A stored value outside 0..2 checks nothing and
            // keeps the layout's default visibility.
            case 0:
                mShowDetailRg.check(R.id.all_info_rb);
                contentTv.setVisibility(View.VISIBLE);
                separatorLl.setVisibility(View.VISIBLE);
                describeLl.setVisibility(View.VISIBLE);
                break;
            case 1:
                mShowDetailRg.check(R.id.main_content_rb);
                contentTv.setVisibility(View.VISIBLE);
                separatorLl.setVisibility(View.GONE);
                describeLl.setVisibility(View.GONE);
                break;
            case 2:
                mShowDetailRg.check(R.id.only_title_rb);
                contentTv.setVisibility(View.GONE);
                separatorLl.setVisibility(View.GONE);
                describeLl.setVisibility(View.GONE);
                break;
        }

        // Attached after the preselecting check(), so opening the dialog doesn't save the stored
        // value again. Each case repeats the visibility set by the matching case above, so preview
        // and preference stay in step.
        mShowDetailRg.setOnCheckedChangeListener((radioGroup, i) -> {
            switch (i){
                case R.id.all_info_rb:
                    BlocknotePreferencesManager.setShowDetail(0);
                    contentTv.setVisibility(View.VISIBLE);
                    separatorLl.setVisibility(View.VISIBLE);
                    describeLl.setVisibility(View.VISIBLE);
                    break;
                case R.id.main_content_rb:
                    BlocknotePreferencesManager.setShowDetail(1);
                    contentTv.setVisibility(View.VISIBLE);
                    separatorLl.setVisibility(View.GONE);
                    describeLl.setVisibility(View.GONE);
                    break;
                case R.id.only_title_rb:
                    BlocknotePreferencesManager.setShowDetail(2);
                    contentTv.setVisibility(View.GONE);
                    separatorLl.setVisibility(View.GONE);
                    describeLl.setVisibility(View.GONE);
                    break;
            }
        });



        (view.findViewById(R.id.ok_tv)).setOnClickListener(view1 -> {
            // Only dismisses; nothing is saved here.
            dismiss();
        });
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The transparent window background removes the default dialog frame around the inflated
        // layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
