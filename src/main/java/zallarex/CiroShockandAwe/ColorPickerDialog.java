/*
 * Wraps a ColorPickerView in a title-less dialog, keeps the last touched colour in pickedColor,
 * and forwards live changes and the final choice to one listener. The listener may be set after
 * construction, since each callback reads mListener when it fires. getmHue and getmSat read
 * pickedColor, so after Cancel they still give the last touched colour, not the initial one.
 */
package zallarex.CiroShockandAwe;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Picks a colour on a ColorPickerView. While picking, onColorChanged3 gets each colour; OK hands
 * back the picked colour and Cancel the initial one through onColorChanged2, then both close.
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener {

    public interface OnColorChangedListener2 {
        /**
         * which is 1 for OK and 0 for Cancel.
         */
        void onColorChanged2(int color, int which);

        void onColorChanged3(int color);
    }

    private final int initialColor;
    private int pickedColor;
    private OnColorChangedListener2 mListener;

    public ColorPickerDialog(Context context, int initialColor, boolean unused, int unused2) {
        super(context);
        this.initialColor = initialColor;
        // Starts at the initial colour, so OK without any touch hands back that colour and the
        // getters give its hue and saturation.
        this.pickedColor = initialColor;
        init();
    }

    void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.colorpickerdialogactivity, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ColorPickerView picker = (ColorPickerView) findViewById(R.id.color_picker_view2);
        picker.setColor(initialColor);
        picker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                pickedColor = color;
                if (mListener != null)
                    mListener.onColorChanged3(color);
            }
        });
        ((Button) findViewById(R.id.btok)).setOnClickListener(this);
        ((Button) findViewById(R.id.btcancel)).setOnClickListener(this);
    }

    public void setOnColorChangedListener2(OnColorChangedListener2 listener) {
        mListener = listener;
    }

    /**
     * 360 minus the hue of the picked colour, as the callers store it.
     */
    public float getmHue() {
        float[] hsv = new float[3];
        Color.colorToHSV(pickedColor, hsv);
        // Example: pure red has hue 0 and gives 360; a hue of 90 gives 270.
        return 360f - hsv[0];
    }

    public float getmSat() {
        float[] hsv = new float[3];
        Color.colorToHSV(pickedColor, hsv);
        // Saturation runs from 0 at the wheel centre to 1 at its rim.
        return hsv[1];
    }

    @Override
    public void onClick(View v) {
        // Any view other than OK counts as Cancel.
        boolean ok = v.getId() == R.id.btok;
        if (mListener != null)
            mListener.onColorChanged2(ok ? pickedColor : initialColor, ok ? 1 : 0);
        dismiss();
    }
}
