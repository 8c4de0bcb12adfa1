/*
 * Lets the user choose a color, either from a skydoves ColorPickerView with attached alpha and
 * brightness sliders or from eight preset cards, and returns it as an int. The field color holds
 * the current choice. It starts from a default chosen by the WIDGET_COLOR argument and is replaced
 * by every picker move and every preset tap; the AlphaTileView previews each change. Pressing ok
 * puts that int under WIDGET_COLOR in a new bundle and passes it with CODE to the listener.
 * Arguments and the listener must be set before the dialog is shown, because onCreateDialog reads
 * the arguments and the ok handler calls the listener.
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
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.skydoves.colorpickerview.AlphaTileView;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;
import com.skydoves.colorpickerview.sliders.AlphaSlideBar;
import com.skydoves.colorpickerview.sliders.BrightnessSlideBar;

import info.weldanix.notepad.App;
import info.weldanix.notepad.R;

public class ColorPickerDialog extends DialogFragment implements View.OnClickListener {

    TextView mOkButton;
    private ConfirmListener listener;
    private CardView preColorCv1, preColorCv2, preColorCv3, preColorCv4,
            preColorCv5, preColorCv6, preColorCv7, preColorCv8;
    private ColorPickerView colorPickerView;
    private AlphaSlideBar alphaSlideBar;
    private BrightnessSlideBar brightnessSlideBar;
    private AlphaTileView alphaTileView;
    /**
     * Current choice as a packed color int; the ok handler sends whatever value it holds at that
     * moment.
     */
    private int color;

    /**
     * Sent as nextDialogCode so the listener can tell this result from those of other dialogs.
     */
    public static final int CODE = 4311;

    public static ColorPickerDialog getInstance() {
        return new ColorPickerDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        setRetainInstance(true);

        Bundle bundle = getArguments();
        // A missing key gives the empty string, which maps to transparent.
        String widgetColor = bundle.getString("WIDGET_COLOR", "");

        // A value outside these three cases leaves color unchanged, which is 0 on a new instance.
        // Example: WIDGET_COLOR_MAIN starts at vl_yellow, so pressing ok without touching anything
        // returns that resource's color.
        switch (widgetColor){
            case "WIDGET_COLOR_TEXT":
                color = ContextCompat.getColor(App.getContext(), R.color.black);
                break;
            case "WIDGET_COLOR_MAIN":
                color = ContextCompat.getColor(App.getContext(), R.color.vl_yellow);
                break;
            case "":
                color = ContextCompat.getColor(App.getContext(), R.color.transparent);
                break;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_color_picker, null);
        alert.setView(view);

        mOkButton = view.findViewById(R.id.ok_button);
        colorPickerView = view.findViewById(R.id.colorPickerView);
        alphaSlideBar = view.findViewById(R.id.alphaSlideBar);
        brightnessSlideBar = view.findViewById(R.id.brightnessSlide);
        alphaTileView = view.findViewById(R.id.alphaTileView);
        preColorCv1 = view.findViewById(R.id.pre_color_cv1);
        preColorCv2 = view.findViewById(R.id.pre_color_cv2);
        preColorCv3 = view.findViewById(R.id.pre_color_cv3);
        preColorCv4 = view.findViewById(R.id.pre_color_cv4);
        preColorCv5 = view.findViewById(R.id.pre_color_cv5);
        preColorCv6 = view.findViewById(R.id.pre_color_cv6);
        preColorCv7 = view.findViewById(R.id.pre_color_cv7);
        preColorCv8 = view.findViewById(R.id.pre_color_cv8);

        // Attaching the sliders lets their alpha and brightness settings shape the color that the
        // picker reports to the envelope listener below.
        colorPickerView.attachAlphaSlider(alphaSlideBar);
        colorPickerView.attachBrightnessSlider(brightnessSlideBar);

        // All eight cards share onClick, which tells them apart by view id.
        preColorCv1.setOnClickListener(this);
        preColorCv2.setOnClickListener(this);
        preColorCv3.setOnClickListener(this);
        preColorCv4.setOnClickListener(this);
        preColorCv5.setOnClickListener(this);
        preColorCv6.setOnClickListener(this);
        preColorCv7.setOnClickListener(this);
        preColorCv8.setOnClickListener(this);

        // The cast gives the lambda the ColorEnvelopeListener type. Each envelope overwrites
        // color, so the most recent picker move or preset tap decides the result.
        colorPickerView.setColorListener((ColorEnvelopeListener) (envelope, fromUser) -> setLayoutColor(envelope));

        // Builds a fresh bundle that holds only the color; the listener is called before dismiss.
        mOkButton.setOnClickListener(v -> {
            Bundle b = new Bundle();
            b.putInt("WIDGET_COLOR", color);
            listener.confirmAction(true, CODE, b);
            dismiss();
        });

        return alert.create();
    }

    /**
     * Copies the envelope's color into the field and repaints the preview tile with it.
     */
    private void setLayoutColor(ColorEnvelope colorEnvelope) {
        color = colorEnvelope.getColor();
        alphaTileView.setPaintColor(color);
    }


    /**
     * The listener is held only in this field and must be set before ok is pressed.
     */
    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Receives the result. Here isOk is always true, nextDialogCode is CODE and the bundle carries
     * the color under WIDGET_COLOR.
     */
    public interface ConfirmListener {
        void confirmAction(boolean isOk, int nextDialogCode, Bundle bundle);
    }

    @Override
    public void onClick(View v) {
        // An id outside the eight cases leaves color unchanged, but the preview below is still
        // repainted.
        switch (v.getId()){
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
        }
        // Updates the preview after a preset tap, as setLayoutColor does for picker moves.
        alphaTileView.setPaintColor(color);
    }
}
