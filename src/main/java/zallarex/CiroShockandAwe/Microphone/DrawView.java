/*
 * Draws a solid level circle whose centre, radius and colour come from setradia, and a dashed
 * threshold circle centred in the view that the user resizes by dragging up or down. onSizeChanged
 * derives the radius limits and drag step from the view height and loads the saved threshold
 * radius, so getThresholdradiu returns 0 until the view has been laid out. Paints are built once
 * in the constructor, and the setters only change their colours. The threshold radius is saved
 * under "microphonedata" when the finger lifts.
 */
package zallarex.CiroShockandAwe.Microphone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import zallarex.CiroShockandAwe.DataSaveAndGet;
import zallarex.CiroShockandAwe.myaplication;

public class DrawView extends View {
    private float ViewHeight, ViewWidth;
    /**
     * r, x and y describe the level circle and stay 0 until setradia is called, so nothing visible
     * is drawn before then.
     */
    private float r=0, x=0, y=0, center_x, center_y,dot;
    private int color = Color.RED,thresholdcolor=Color.RED;
    private float width = 2,thresholdwidth;
    /**
     * The threshold radius is in pixels, and drags keep it roughly within MINRADIU..MAXRADIU; step
     * is the change per move event, and y_back holds the previous touch y.
     */
    private int thresholdcircleRadiu,MAXRADIU,MINRADIU,step,y_back;
    Paint p1, p2;
    private boolean isneedthreshold ;
    myaplication  mainapp = myaplication.getInstance();
    private DataSaveAndGet dataSaveAndGet;

    public float getViewHeight() {
        return ViewHeight;
    }

    public DrawView(Context context, AttributeSet attrs)  {
        super(context, attrs);
        // Stroke widths scale with the app's scale factor, so lines keep a similar thickness
        // across screen densities.
        width = mainapp.getScale() * 2;
        thresholdwidth = mainapp.getScale()*1.25f;
        isneedthreshold = true;
        dataSaveAndGet = new DataSaveAndGet(context);
        PaintInit();
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
    }

    public void setThreshold(int color, boolean isneedthreshold) {
        this.isneedthreshold = isneedthreshold;
        this.thresholdcolor = color;
        p2.setColor(thresholdcolor);
    }
    public int getThresholdradiu() {
        return thresholdcircleRadiu;
    }

    /**
     * Nothing here calls invalidate, so new values appear only at the next onDraw.
     */
    public void setradia(float r, float x, float y, int color) {
        this.r = r;
        this.x = x;
        this.y = y;
        this.color = color;
        p1.setColor(this.color);
    }

    private void PaintInit() {
        p1 = new Paint();
        p1.setColor(color);
        p1.setStrokeWidth(width);
        p1.setAntiAlias(true);
        p1.setStyle(Paint.Style.STROKE);
        p2 = new Paint();
        p2.setColor(thresholdcolor);
        p2.setStrokeWidth(thresholdwidth);
        p2.setAntiAlias(true);
        // The dash and gap are each a hundredth of the screen width, e.g. 1080 px gives 10.8 px
        // dashes.
        dot = mainapp.getScreenwidth() / 100.0f;
        p2.setPathEffect(new DashPathEffect(new float[]{dot, dot}, 0));
        p2.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.ViewWidth = w;
        this.ViewHeight = h;
        // For a height of 1000 px, step is 5, MAXRADIU is 495, MINRADIU is 198 and the default
        // threshold is 445; a height under 200 px makes step 0, so dragging no longer changes the
        // radius.
        step=(int)(ViewHeight*0.005f);
        center_x = ViewWidth / 2f;
        center_y = ViewHeight / 2f;
        MAXRADIU=(int)(ViewHeight / 2f*0.99f);
        MINRADIU=(int)(MAXRADIU*0.4f);
        // A previously saved radius overrides the default and is read again on every size change.
        thresholdcircleRadiu = dataSaveAndGet.GetintData("microphonedata", "thresholdcircleRadiu",(int)(MAXRADIU*0.9f));
        dot=ViewHeight*0.05f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The level circle is drawn first, so the dashed threshold lies on top of it.
        canvas.drawCircle(this.x, this.y, this.r, p1);
        if (isneedthreshold) {
            canvas.drawCircle(center_x, center_y, thresholdcircleRadiu, p2);
        }
    }

    /**
     * Vertical dragging resizes the threshold circle; lifting the finger saves the radius.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y =(int)event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                y_back= y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Move events at or above the top edge are ignored and do not update y_back.
                if(y>0){
                    if (y>y_back){
                        // The bound is checked before stepping, so the radius can pass the limit
                        // by less than one step, e.g. 199 with MINRADIU 198 and step 5 becomes
                        // 194.
                        if (thresholdcircleRadiu>MINRADIU) {
                            thresholdcircleRadiu = thresholdcircleRadiu - step;
                            invalidate();
                        }
                    }
                    else if (y<y_back){
                        if (thresholdcircleRadiu<MAXRADIU) {
                            thresholdcircleRadiu = thresholdcircleRadiu + step;
                            invalidate();
                        }
                    }
                    // y_back follows every move, so each event changes the radius by at most one
                    // step however far the finger travelled.
                    y_back = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                dataSaveAndGet.SaveintData("microphonedata", "thresholdcircleRadiu",thresholdcircleRadiu);
                break;
        }
        // Consuming every event is what keeps the later MOVE and UP events arriving after DOWN.
        return true;
    }
}
