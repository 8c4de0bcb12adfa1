/*
 * Asks where recognized voice input should go: the title, the content, one list item, or several
 * list items. It reports the choice through a ConfirmListener. Each of the four text views uses
 * this class's onClick, which maps the tapped view to an int and stores it under
 * "SELECT_VOICE_USING" in a Bundle. It then calls confirmAction with true and DIALOG_CODE, and
 * dismisses. setConfirmListener has to run before any tap, because onClick calls the listener with
 * no null check.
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

public class ChoiceUseVoiceEnterDialog extends DialogFragment implements View.OnClickListener{

    private ConfirmListener listener;

    /**
     * Passed as dialogCode so the receiver can tell this dialog's result from others that use the
     * same callback shape.
     */
    public static final int DIALOG_CODE = 532;
    TextView mToTitleTv;
    TextView mToContentTv;
    TextView mToOnePointOfListTv;
    TextView mToManyPointsOfListTv;

    public static ChoiceUseVoiceEnterDialog getInstance(){

        return new ChoiceUseVoiceEnterDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Retains the fragment object across activity recreation, so the listener set through
        // setConfirmListener stays on it.
        setRetainInstance(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout
                .dialog_choose_voice_result, null);
        builder.setView(view);

        mToTitleTv = (TextView) view.findViewById(R.id.to_title_tv);
        mToContentTv = (TextView) view.findViewById(R.id.to_content_tv);
        mToOnePointOfListTv = (TextView) view.findViewById(R.id.to_list_item_tv);
        mToManyPointsOfListTv = (TextView) view.findViewById(R.id.to_list_many_items_tv);

        mToTitleTv.setOnClickListener(this);
        mToContentTv.setOnClickListener(this);
        mToOnePointOfListTv.setOnClickListener(this);
        mToManyPointsOfListTv.setOnClickListener(this);


        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    public void setConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {

        Bundle data = new Bundle();
        // The mapping is title 0, content 1, one list item 2, many list items 3. Content has no
        // case and relies on this default; for example, tapping to_content_tv sends 1.
        int result = 1;
        switch (view.getId()) {
            case R.id.to_list_item_tv:
                result = 2;
                break;
            case R.id.to_list_many_items_tv:
                result = 3;
                break;
            case R.id.to_title_tv:
                result = 0;
                break;
        }

        data.putInt("SELECT_VOICE_USING", result);
        // The listener runs before dismiss(), while the fragment is still attached.
        listener.confirmAction(true, DIALOG_CODE, data);
        dismiss();
    }



    public interface ConfirmListener {
        void confirmAction(boolean isChoise, int dialogCode, Bundle data);
    }

}
