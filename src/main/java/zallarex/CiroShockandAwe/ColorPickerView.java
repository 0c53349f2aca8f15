/*
 * Draws a hue-saturation wheel and a ring marker from one shared hsv array. setColor and touches
 * both write that array and invalidate, and onDraw places the marker from it; only touches notify
 * the listener. onSizeChanged must run before drawing or touch handling, because it sets the
 * centre, radius and shader they use.
 */
package zallarex.CiroShockandAwe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: the angle is the hue and the distance from the centre the saturation, at full
 * value. A touch picks an opaque colour and reports it; setColor only shows one.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private OnColorChangedListener mListener;
    private final float[] hsv = new float[]{0f, 0f, 1f};
    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float centerX, centerY, radius;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(4f);
        markerPaint.setColor(Color.BLACK);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        centerX = w / 2f;
        centerY = h / 2f;
        // Leaves an 8-pixel margin and never falls below 1, so the division in onTouchEvent is
        // never by zero; a 200 by 300 view gives radius 92.
        radius = Math.max(1f, Math.min(w, h) / 2f - 8f);
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++)
            hues[i] = Color.HSVToColor(new float[]{60f * i, 1f, 1f});
        Shader sweep = new SweepGradient(centerX, centerY, hues, null);
        // White fades to transparent outwards and is drawn over the hues, so the centre is white
        // (saturation 0) and the rim fully saturated.
        Shader white = new RadialGradient(centerX, centerY, radius, Color.WHITE, 0x00ffffff, Shader.TileMode.CLAMP);
        wheelPaint.setShader(new ComposeShader(sweep, white, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, wheelPaint);
        // Uses the same angle convention as atan2 in onTouchEvent, so the marker lands where the
        // touch was; with y growing downward, hue increases clockwise on screen.
        double angle = Math.toRadians(hsv[0]);
        float x = centerX + (float) (Math.cos(angle) * hsv[1] * radius);
        float y = centerY + (float) (Math.sin(angle) * hsv[1] * radius);
        canvas.drawCircle(x, y, 10f, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - centerX;
        float dy = event.getY() - centerY;
        // atan2 gives -180 to 180 degrees; adding 360 and taking the remainder maps it to 0 to
        // 360, so -90 becomes 270.
        hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360d) % 360d);
        // Touches beyond the rim clamp to full saturation.
        hsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / radius);
        hsv[2] = 1f;
        invalidate();
        if (mListener != null)
            mListener.onColorChanged(Color.HSVToColor(hsv));
        // Returning true keeps the gesture's move events coming, so dragging keeps updating the
        // colour.
        return true;
    }
}
