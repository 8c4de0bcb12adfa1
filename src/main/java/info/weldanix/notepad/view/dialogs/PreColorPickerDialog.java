/*
 * Lets the user pick a color from eleven preset cards, a saved custom color, or a color wheel with
 * alpha and brightness sliders, and passes the choice to a ConfirmListener. The field color holds
 * the current choice and starts transparent. Each preset click, custom-card click or accepted
 * wheel change overwrites it and repaints the preview card and separator through setColorExample.
 * The wheel only writes color after a long press on the custom card arms it. isCustomColor records
 * whether the latest change came from the wheel, so OK knows whether to save it as the new custom
 * color. OK delivers the color only when a pro value is stored; otherwise it offers a Snackbar
 * that opens BillingActivity.
 */
package info.weldanix.notepad.view.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.skydoves.colorpickerview.sliders.AlphaSlideBar;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;
import info.weldanix.notepad.storage.BlocknotePreferencesManager;
import info.weldanix.notepad.view.BillingActivity;

public class PreColorPickerDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Request code sent with every confirmAction, so the receiver can tell this dialog's result
     * apart from others.
     */
    public static final int CODE = 431001;
    /**
     * Painted together with colorCardView as part of the preview.
     */
    private LinearLayout separatorLl;
    // Listener для работы с полученным результатом
    private ConfirmListener listener;
    // поля формы
    TextView mOkButton;
    TextView mCancelButton;
    private ColorPickerView colorPickerView;
    private AlphaSlideBar alphaSlideBar;
    private BrightnessSlideBar brightnessSlideBar;
    private CardView colorCardView;
    private CardView preColorCv1;
    private CardView preColorCv2;
    private CardView preColorCv3;
    private CardView preColorCv4;
    private CardView preColorCv5;
    private CardView preColorCv6;
    private CardView preColorCv7;
    private CardView preColorCv8;
    private CardView preColorCv9;
    private CardView preColorCv10;
    private CardView preColorCv11;
    private CardView preColorNoteCustom;

    /**
     * True when getPro returns a non-null value; read once, when the dialog is built.
     */
    private boolean isPro;
    /**
     * Current choice, sent under the "WIDGET_COLOR" key; if OK is pressed before any pick, the
     * transparent starting color is sent.
     */
    private int color;
    /**
     * False until the custom card is long-pressed; setLayoutColor ignores the wheel while it is
     * false.
     */
    private boolean customColorIsReady;
    /**
     * True only when the latest change came from the wheel; onClick clears it.
     */
    private boolean isCustomColor;

    /**
     * This dialog always passes confirmed as true.
     */
    public interface ConfirmListener {
        void confirmAction(boolean confirmed, int requestCode, Bundle actionBundle);
    }

    // Применение паттерна Factory
    public static PreColorPickerDialog getInstance() {
        return new PreColorPickerDialog();
    }

    // Создание диалога
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps the instance and its fields, including listener, across configuration changes.
        setRetainInstance(true);
        color = ContextCompat.getColor(App.getContext(), R.color.transparent);
        isPro = BlocknotePreferencesManager.getPro() != null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_pre_color_picker, null);
        builder.setView(v);

        mOkButton = v.findViewById(R.id.ok_button);
        mCancelButton = v.findViewById(R.id.cancel_button);
        colorPickerView = v.findViewById(R.id.colorPickerView);
        alphaSlideBar = v.findViewById(R.id.alphaSlideBar);
        brightnessSlideBar = v.findViewById(R.id.brightnessSlide);
        colorCardView = v.findViewById(R.id.color_card_view);
        separatorLl = v.findViewById(R.id.separator);
        preColorCv1 = v.findViewById(R.id.pre_color_cv1);
        preColorCv2 = v.findViewById(R.id.pre_color_cv2);
        preColorCv3 = v.findViewById(R.id.pre_color_cv3);
        preColorCv4 = v.findViewById(R.id.pre_color_cv4);
        preColorCv5 = v.findViewById(R.id.pre_color_cv5);
        preColorCv6 = v.findViewById(R.id.pre_color_cv6);
        preColorCv7 = v.findViewById(R.id.pre_color_cv7);
        preColorCv8 = v.findViewById(R.id.pre_color_cv8);
        preColorCv9 = v.findViewById(R.id.pre_color_cv9);
        preColorCv10 = v.findViewById(R.id.pre_color_cv10);
        preColorCv11 = v.findViewById(R.id.pre_color_cv11);
        preColorNoteCustom = v.findViewById(R.id.pre_color_note_custom);

        // All preset cards share onClick, which tells them apart by view id.
        preColorCv1.setOnClickListener(this);
        preColorCv2.setOnClickListener(this);
        preColorCv3.setOnClickListener(this);
        preColorCv4.setOnClickListener(this);
        preColorCv5.setOnClickListener(this);
        preColorCv6.setOnClickListener(this);
        preColorCv7.setOnClickListener(this);
        preColorCv8.setOnClickListener(this);
        preColorCv9.setOnClickListener(this);
        preColorCv10.setOnClickListener(this);
        preColorCv11.setOnClickListener(this);

        preColorNoteCustom.setOnClickListener(this);

        colorPickerView.attachAlphaSlider(alphaSlideBar);
        colorPickerView.attachBrightnessSlider(brightnessSlideBar);

        // Shows the last saved custom color on the custom card before anything is picked.
        int customColor = BlocknotePreferencesManager.getCustomColor();
        preColorNoteCustom.setCardBackgroundColor(customColor);

        // Records that the long press has been learned, so the hint in onClick stops appearing,
        // then arms and reveals the wheel and sliders. Returning false leaves the event
        // unconsumed.
        preColorNoteCustom.setOnLongClickListener(v1 -> {
            BlocknotePreferencesManager.setColorExperiens(true);
            customColorIsReady = true;
            colorPickerView.setVisibility(View.VISIBLE);
            alphaSlideBar.setVisibility(View.VISIBLE);
            brightnessSlideBar.setVisibility(View.VISIBLE);
            return false;
        });

        // Every wheel change goes through setLayoutColor; the fromUser flag is not used.
        colorPickerView.setColorListener((ColorEnvelopeListener) (envelope, fromUser) -> {
            setLayoutColor(envelope);
        });

        mCancelButton.setOnClickListener(v1 -> dismiss());

        // setListener must have been called before this runs, because listener is used without a
        // check.
        mOkButton.setOnClickListener(v2 -> {
            if (isPro) {
                Bundle bundle = new Bundle();
                bundle.putInt("WIDGET_COLOR", color);
                listener.confirmAction(true, CODE, bundle);
                // Saved only after the listener is notified, and only for wheel colors; a preset
                // choice leaves the stored custom color unchanged.
                if (isCustomColor) BlocknotePreferencesManager.setCustomColor(color);
                dismiss();
            } else {
                // Anchored to the dialog's root view; the dialog stays open so the user can pick
                // again or buy.
                Snackbar snackbar = Snackbar.make(v, App.getContext().getString(R.string.color_only_pro), Snackbar.LENGTH_LONG);
                snackbar.setAction(R.string.get_pro, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the billing screen and closes the picker; no color is delivered.
                        Intent intent = new Intent(getActivity(), BillingActivity.class);
                        startActivity(intent);
                        dismiss();
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(App.getContext(), R.color.yellow_plus));
                snackbar.show();
            }
        });

        return builder.create();
    }

    /**
     * Ignores wheel events until the long press sets customColorIsReady. After that, each event
     * marks the choice as custom, stores it, and repaints both the custom card and the preview.
     */
    private void setLayoutColor(ColorEnvelope envelope) {
        if (customColorIsReady) {
            isCustomColor = true;
            color = envelope.getColor();
            preColorNoteCustom.setCardBackgroundColor(color);
            setColorExample(color);
        }
    }

    /**
     * Not saved in any bundle; the retained instance is what keeps it after a configuration
     * change.
     */
    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Clears the custom flag first, so a preset chosen after using the wheel is not saved as the
     * custom color on OK.
     */
    public void onClick(View view) {
        isCustomColor = false;
        switch (view.getId()) {
            case R.id.pre_color_cv1:
                color = ContextCompat.getColor(App.getContext(), R.color.preColor1);
                break;
            case R.id.pre_color_cv2:
                color = ContextCompat.getColor(App.getContext(), R.color.preColor2);
                break;
            case R.id.pre_color_cv3:
                color = ContextCompat.getColor(App.getContext(), R.color.preColor3);
                break;
            case R.id.pre_color_cv4:
                color = ContextCompat.getColor(App.getContext(), R.color.preColor4);
                break;
            case R.id.pre_color_cv5:
                color = ContextCompat.getColor(App.getContext(), R.color.preColor5);
                break;
            case R.id.pre_color_cv6:
                color = ContextCompat.getColor(App.getContext(), R.color.preColor6);
                break;
            case R.id.pre_color_cv7:
                color = ContextCompat.getColor(App.getContext(), R.color.preColor7);
                break;
            case R.id.pre_color_cv8:
                color = ContextCompat.getColor(App.getContext(), R.color.preColor8);
                break;
            case R.id.pre_color_cv9:
                color = ContextCompat.getColor(App.getContext(), R.color.preColor9);
                break;
            case R.id.pre_color_cv10:
                color = ContextCompat.getColor(App.getContext(), R.color.preColor10);
                break;
            case R.id.pre_color_cv11:
                color = ContextCompat.getColor(App.getContext(), R.color.preColor11);
                break;
            // A tap on the custom card shows the long-press hint until the long press has been
            // used once. It then loads the saved custom color, not the wheel's current color.
            case R.id.pre_color_note_custom:
                boolean colorExperiens = BlocknotePreferencesManager.getColorExperiens();
                if (!colorExperiens) {
                    Snackbar.make(view, App.getContext().getString(R.string.long_press), Snackbar.LENGTH_LONG).show();
                }
                color = BlocknotePreferencesManager.getCustomColor();
                break;
        }
        // Runs after every branch; an id outside the cases keeps the previous color and simply
        // repaints it.
        setColorExample(color);
    }

    /**
     * Colors the preview card and the separator with the same value.
     */
    private void setColorExample(int color) {
        colorCardView.setCardBackgroundColor(color);
        separatorLl.setBackgroundColor(color);
    }
}
