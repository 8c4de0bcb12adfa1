/*
 * Each bar's progress is an offset from a minimum, so the bar is set to the stored value minus the
 * minimum and the value saved is the minimum plus the progress. onCreateDialog loads the three
 * preferences into the bars and shows them once through showValues. It then reruns showValues on
 * every bar change, which refreshes the labels and the sample note. Only the OK handler writes the
 * preferences back, so Cancel or dismissing the dialog leaves them unchanged.
 */
package info.weldanix.notepad.view.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import info.weldanix.notepad.R;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;

/**
 * Sets the title size, the content size (sp) and the lines of content a note shows in the list,
 * previewed on a sample note; OK stores them.
 */
public class TextSizeDialog extends DialogFragment {

    /**
     * The smallest value of each bar (title, content, lines); a bar's progress is added to it.
     */
    private static final int MIN_SIZE = 10;
    /**
     * The lowest line count. The lines bar's progress is added to it, so progress 0 shows and
     * stores 1 line.
     */
    private static final int MIN_LINES = 1;

    private SeekBar mTitleSb;
    private SeekBar mContentSb;
    private SeekBar mLinesSb;
    private TextView mTitleTv;
    private TextView mContentTv;
    private TextView mLinesTv;
    private TextView mPreviewTitleTv;
    private TextView mPreviewContentTv;

    public static TextSizeDialog getInstance() {
        return new TextSizeDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_text_size, null);
        alert.setView(view);

        mTitleSb = view.findViewById(R.id.title_size_sb);
        mContentSb = view.findViewById(R.id.content_size_sb);
        mLinesSb = view.findViewById(R.id.lines_sb);
        mTitleTv = view.findViewById(R.id.title_size_tv);
        mContentTv = view.findViewById(R.id.content_size_tv);
        mLinesTv = view.findViewById(R.id.lines_tv);
        mPreviewTitleTv = view.findViewById(R.id.preview_title_tv);
        mPreviewContentTv = view.findViewById(R.id.preview_content_tv);

        // For example, a stored title size of 18 sets the title bar to progress 8.
        mTitleSb.setProgress(BlocknotePreferencesManager.getTitleSize() - MIN_SIZE);
        mContentSb.setProgress(BlocknotePreferencesManager.getContentSize() - MIN_SIZE);
        mLinesSb.setProgress(BlocknotePreferencesManager.getSizeLineNote() - MIN_LINES);
        // Runs before any listener is attached, because setProgress above fires none, so the
        // labels and the preview match the stored values as soon as the dialog opens.
        showValues();

        // One listener serves all three bars because showValues rereads every bar. It runs for
        // drags and for programmatic changes alike, so fromUser is not checked.
        SeekBar.OnSeekBarChangeListener barListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showValues();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        mTitleSb.setOnSeekBarChangeListener(barListener);
        mContentSb.setOnSeekBarChangeListener(barListener);
        mLinesSb.setOnSeekBarChangeListener(barListener);

        view.findViewById(R.id.cancel_tv).setOnClickListener(v -> dismiss());

        // Reads the bars at click time. For example, content progress 4 stores a content size of
        // 14, and lines progress 2 stores 3 lines.
        view.findViewById(R.id.ok_tv).setOnClickListener(v -> {
            BlocknotePreferencesManager.setTitleSize(MIN_SIZE + mTitleSb.getProgress());
            BlocknotePreferencesManager.setContentSize(MIN_SIZE + mContentSb.getProgress());
            BlocknotePreferencesManager.setSizeLineNote(MIN_LINES + mLinesSb.getProgress());
            dismiss();
        });

        return alert.create();
    }

    /**
     * Derives each value from its bar and pushes it to the three labels and the sample note. Sizes
     * are applied in sp, and the content's max lines crops the sample to the chosen line count.
     */
    private void showValues() {
        int title = MIN_SIZE + mTitleSb.getProgress();
        int content = MIN_SIZE + mContentSb.getProgress();
        int lines = MIN_LINES + mLinesSb.getProgress();
        mTitleTv.setText(getString(R.string.text_size_title, title));
        mContentTv.setText(getString(R.string.text_size_content, content));
        mLinesTv.setText(getString(R.string.text_size_lines, lines));
        mPreviewTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, title);
        mPreviewContentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, content);
        mPreviewContentTv.setMaxLines(lines);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the window background transparent so only the inflated layout's own background
        // shows. getDialog() is already built here because DialogFragment calls onCreateDialog
        // before onCreateView.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
