/*
 * Draws one of two displays in a custom Android view, picked by an integer mode read from stored
 * settings at construction: mode 0 shows fourteen signal-light bitmaps lit by a level from 0 to 6,
 * and any other mode shows a green ring with a marker bitmap and four acceleration labels.
 * onSizeChanged derives all geometry from the view size, so onDraw depends on it having run at
 * least once. Callers push state through the setters, which only store values and never call
 * invalidate, so a redraw is up to the caller.
 */
package zallarex.CiroShockandAwe.AccelerationTest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import zallarex.CiroShockandAwe.DataSaveAndGet;
import zallarex.CiroShockandAwe.R;

public class Signal extends View {
    /**
     * Level chosen through SetWitchHigh; DrawBall only draws for values 0 to 6, so any other value
     * leaves the view blank in mode 0.
     */
    private int witchishigh = 0;
    /**
     * 0 selects the ball display in onDraw; every other value selects the acceleration display.
     */
    private int mode = 0;
    private float ViewWidth, ViewHeight;
    private float margintop, marginbuttom, BallSpacing;
    /**
     * Top-left corners of the fourteen balls, rebuilt by GetSignalXY on each size change; DrawBall
     * reads indices 0 to 13 directly.
     */
    private List<Point> points = new ArrayList<Point>();
    private float BallHeight;
    private float BallWidh;
    private float positionHeight;
    private float positionWidh;
    //加速度显示模式下变量
    private float bigcirclex = 0, bigcircley = 0;
    /**
     * Marker centre; reset to the view centre on every size change and moved by SetlittlecircleXY.
     */
    private float littlecirclex = 0, littlecircley = 0;
    /**
     * bigradius sizes the ring and also sets how far the labels sit from the centre.
     */
    private float bigradius = 0, littleradius = 0;
    /**
     * p1 draws bitmaps with anti-aliasing only, p2 strokes the ring and p4 draws the labels;
     * GetPaint configures them all on each size change.
     */
    Paint p1 = new Paint();
    Paint p2 = new Paint();
    Paint p3 = new Paint();
    Paint p4 = new Paint();
    Bitmap bitmaporange;
    Bitmap bitmapyellow;
    Bitmap bitmapgreen;
    Bitmap bitmapgreenhigh;
    Bitmap bitmapred;
    Bitmap bitmapredhigh;
    Bitmap bitmapposition;
    /**
     * Values shown as the left, right, up and down labels, each formatted with a " g" suffix in
     * onDraw.
     */
    float left = 0, right = 0, up = 0, down = 0;
    /**
     * Gaps between the ring and the labels, scaled from the ball width.
     */
    float textjianjuupdown, textjianjuleftright;

    public Signal(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The mode starts from the stored integer under this group and key, with 0 passed as the
        // last argument; SetMode can replace it later.
        mode = new DataSaveAndGet(context).GetintData("CiroShock", "AccelerationDisplayMode", 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ViewWidth = w;
        ViewHeight = h;
        margintop = 0;
        marginbuttom = 0;
        // The height is split into six equal rows, one per ball row. Example: height 600 gives ont
        // 100, ball size 90, spacing 10, vertical text gap 9 and horizontal text gap 10.8. Ball
        // size depends only on height, so the four-ball top row needs 3.9 × ont of width (390 px
        // here).
        float ont = (ViewHeight - margintop - marginbuttom) / 6.0f;
        BallWidh = ont * 0.9f;
        BallHeight = ont * 0.9f;
        positionWidh = ont * 0.9f;
        positionHeight = ont * 0.9f;
        BallSpacing = ont - BallWidh;
        textjianjuupdown = BallWidh * 0.1f;
        textjianjuleftright = BallWidh * 0.12f;

        // Order matters: the layout and bitmap steps read the sizes set above, and GetPaint reads
        // ViewWidth for the text size. Calling GetAccelerationXY here also moves the marker back
        // to the centre, discarding any position set earlier.
        GetSignalXY();
        GetSignalBitmap();
        GetAccelerationXY();
        GetPaint();
        Log.d("tanrulong", "dfadfasfdasdfa");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The labels are built by string concatenation of the floats, so 0.5 becomes "0.5 g".
        if (mode == 0)
            DrawBall(canvas, witchishigh, p1);
        else
            DrawAcceleration(canvas, littlecirclex, littlecircley, "" + left + " g", "" + right + " g", "" + up + " g", "" + down + " g");
    }

    void GetPaint() {
        p1.setAntiAlias(true);
        p2.setAntiAlias(true);
        p2.setColor(0xFF96C93C);
        p2.setStrokeWidth(10);
        p2.setStyle(Paint.Style.STROKE);
        p3.setAntiAlias(true);
        p3.setColor(Color.YELLOW);
        p3.setStrokeWidth(5);
        p3.setStyle(Paint.Style.STROKE);
        p4.setAntiAlias(true);
        p4.setColor(Color.WHITE);
        // Text size follows the view width, e.g. width 1120 gives 40 px text.
        p4.setTextSize(ViewWidth / 28);
        p4.setTextAlign(Paint.Align.LEFT);
    }

    void DrawAcceleration(Canvas canvas, float littlecirclex, float littlecircley, String textleft, String textright, String textup, String textdown) {
        canvas.drawCircle(bigcirclex, bigcircley, bigradius, p2);//大圆
        // Subtracting half the marker size makes (littlecirclex, littlecircley) the bitmap's
        // centre rather than its corner.
        canvas.drawBitmap(bitmapposition, littlecirclex - positionWidh / 2, littlecircley - positionHeight / 2, p1);
        DarwText(canvas, textleft, textright, textup, textdown);
    }

    void DarwText(Canvas canvas, String textleft, String textright, String textup, String textdown) {
        Paint.FontMetricsInt fontMetricsInt = p4.getFontMetricsInt();
        // h is the full line height; drawing at y minus fontMetricsInt.top (a negative value) puts
        // the text's top edge at y.
        int h = fontMetricsInt.bottom - fontMetricsInt.top;
        Rect r = new Rect();
        p4.getTextBounds(textup, 0, textup.length(), r);
        int w1 = r.right - r.left;
        // The up label's top edge sits h plus the gap above the ring's top, so the whole line ends
        // one gap above the ring, horizontally centred using the measured width.
        canvas.drawText(textup, ((int) ViewWidth - w1) / 2, (int) (ViewHeight / 2 - bigradius - h - textjianjuupdown) - fontMetricsInt.top, p4);
        p4.getTextBounds(textdown, 0, textdown.length(), r);
        int w2 = r.right - r.left;
        // The down label's top edge starts one gap below the ring's bottom.
        canvas.drawText(textdown, ((int) ViewWidth - w2) / 2, (int) (ViewHeight / 2 + bigradius + textjianjuupdown) - fontMetricsInt.top, p4);
        p4.getTextBounds(textleft, 0, textleft.length(), r);
        int w3 = r.right - r.left;
        // Left and right labels are vertically centred on the view; the left one ends one gap
        // before the ring's left edge, the right one starts one gap after its right edge.
        canvas.drawText(textleft, (int) (ViewWidth / 2 - bigradius - w3 - textjianjuleftright), ((int) ViewHeight - h) / 2 - fontMetricsInt.top, p4);
        p4.getTextBounds(textright, 0, textright.length(), r);
        int w4 = r.right - r.left;
        canvas.drawText(textright, (int) (ViewWidth / 2 + bigradius + textjianjuleftright), ((int) ViewHeight - h) / 2 - fontMetricsInt.top, p4);
    }

    void GetAccelerationXY() {
        // A taller view uses 70% of the width as diameter, otherwise 80% of the height. Example:
        // 1000×600 gives radius 240; 600×1000 gives 210.
        if (ViewHeight > ViewWidth) {
            bigradius = ViewWidth * 0.7f / 2;
        } else {
            bigradius = ViewHeight * 0.8f / 2;
        }
        littleradius = bigradius * 0.05f;
        bigcirclex = ViewWidth / 2;
        bigcircley = ViewHeight / 2;
        littlecirclex = ViewWidth / 2;
        littlecircley = ViewHeight / 2;
    }

    /**
     * Indices 0–3 are the top row, then pairs 4–5, 6–7, 8–9, 10–11 and 12–13 fill the five rows
     * below, drawn at their top-left points; the parameter P1 is used instead of the field.
     */
    void DrawBall(Canvas canvas, int isHigh, Paint P1) {
        // Level 0: the first ten balls orange, the fifth row green, the bottom row red.
        if (isHigh == 0) {
            canvas.drawBitmap(bitmaporange, points.get(0).x, points.get(0).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(1).x, points.get(1).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(2).x, points.get(2).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(3).x, points.get(3).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(4).x, points.get(4).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(5).x, points.get(5).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(6).x, points.get(6).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(7).x, points.get(7).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(8).x, points.get(8).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(9).x, points.get(9).y, P1);
            canvas.drawBitmap(bitmapgreen, points.get(10).x, points.get(10).y, P1);
            canvas.drawBitmap(bitmapgreen, points.get(11).x, points.get(11).y, P1);
            canvas.drawBitmap(bitmapred, points.get(12).x, points.get(12).y, P1);
            canvas.drawBitmap(bitmapred, points.get(13).x, points.get(13).y, P1);
        }
        // Levels 1 to 4 turn the first 4, 6, 8 and 10 balls yellow, filling rows from the top
        // down, while the fifth and sixth rows stay green and red.
        if (isHigh == 1) {
            canvas.drawBitmap(bitmapyellow, points.get(0).x, points.get(0).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(1).x, points.get(1).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(2).x, points.get(2).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(3).x, points.get(3).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(4).x, points.get(4).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(5).x, points.get(5).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(6).x, points.get(6).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(7).x, points.get(7).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(8).x, points.get(8).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(9).x, points.get(9).y, P1);
            canvas.drawBitmap(bitmapgreen, points.get(10).x, points.get(10).y, P1);
            canvas.drawBitmap(bitmapgreen, points.get(11).x, points.get(11).y, P1);
            canvas.drawBitmap(bitmapred, points.get(12).x, points.get(12).y, P1);
            canvas.drawBitmap(bitmapred, points.get(13).x, points.get(13).y, P1);
        }
        if (isHigh == 2) {
            canvas.drawBitmap(bitmapyellow, points.get(0).x, points.get(0).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(1).x, points.get(1).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(2).x, points.get(2).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(3).x, points.get(3).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(4).x, points.get(4).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(5).x, points.get(5).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(6).x, points.get(6).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(7).x, points.get(7).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(8).x, points.get(8).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(9).x, points.get(9).y, P1);
            canvas.drawBitmap(bitmapgreen, points.get(10).x, points.get(10).y, P1);
            canvas.drawBitmap(bitmapgreen, points.get(11).x, points.get(11).y, P1);
            canvas.drawBitmap(bitmapred, points.get(12).x, points.get(12).y, P1);
            canvas.drawBitmap(bitmapred, points.get(13).x, points.get(13).y, P1);
        }
        if (isHigh == 3) {
            canvas.drawBitmap(bitmapyellow, points.get(0).x, points.get(0).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(1).x, points.get(1).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(2).x, points.get(2).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(3).x, points.get(3).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(4).x, points.get(4).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(5).x, points.get(5).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(6).x, points.get(6).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(7).x, points.get(7).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(8).x, points.get(8).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(9).x, points.get(9).y, P1);
            canvas.drawBitmap(bitmapgreen, points.get(10).x, points.get(10).y, P1);
            canvas.drawBitmap(bitmapgreen, points.get(11).x, points.get(11).y, P1);
            canvas.drawBitmap(bitmapred, points.get(12).x, points.get(12).y, P1);
            canvas.drawBitmap(bitmapred, points.get(13).x, points.get(13).y, P1);
        }
        if (isHigh == 4) {
            canvas.drawBitmap(bitmapyellow, points.get(0).x, points.get(0).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(1).x, points.get(1).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(2).x, points.get(2).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(3).x, points.get(3).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(4).x, points.get(4).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(5).x, points.get(5).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(6).x, points.get(6).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(7).x, points.get(7).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(8).x, points.get(8).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(9).x, points.get(9).y, P1);
            canvas.drawBitmap(bitmapgreen, points.get(10).x, points.get(10).y, P1);
            canvas.drawBitmap(bitmapgreen, points.get(11).x, points.get(11).y, P1);
            canvas.drawBitmap(bitmapred, points.get(12).x, points.get(12).y, P1);
            canvas.drawBitmap(bitmapred, points.get(13).x, points.get(13).y, P1);
        }
        // Level 5 keeps all first ten yellow and switches the fifth row to the highlighted green
        // bitmap.
        if (isHigh == 5) {
            canvas.drawBitmap(bitmapyellow, points.get(0).x, points.get(0).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(1).x, points.get(1).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(2).x, points.get(2).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(3).x, points.get(3).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(4).x, points.get(4).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(5).x, points.get(5).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(6).x, points.get(6).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(7).x, points.get(7).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(8).x, points.get(8).y, P1);
            canvas.drawBitmap(bitmapyellow, points.get(9).x, points.get(9).y, P1);
            canvas.drawBitmap(bitmapgreenhigh, points.get(10).x, points.get(10).y, P1);
            canvas.drawBitmap(bitmapgreenhigh, points.get(11).x, points.get(11).y, P1);
            canvas.drawBitmap(bitmapred, points.get(12).x, points.get(12).y, P1);
            canvas.drawBitmap(bitmapred, points.get(13).x, points.get(13).y, P1);
        }
        // Level 6 returns the first ten to orange and switches the bottom row to the highlighted
        // red bitmap.
        if (isHigh == 6) {
            canvas.drawBitmap(bitmaporange, points.get(0).x, points.get(0).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(1).x, points.get(1).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(2).x, points.get(2).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(3).x, points.get(3).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(4).x, points.get(4).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(5).x, points.get(5).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(6).x, points.get(6).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(7).x, points.get(7).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(8).x, points.get(8).y, P1);
            canvas.drawBitmap(bitmaporange, points.get(9).x, points.get(9).y, P1);
            canvas.drawBitmap(bitmapgreen, points.get(10).x, points.get(10).y, P1);
            canvas.drawBitmap(bitmapgreen, points.get(11).x, points.get(11).y, P1);
            canvas.drawBitmap(bitmapredhigh, points.get(12).x, points.get(12).y, P1);
            canvas.drawBitmap(bitmapredhigh, points.get(13).x, points.get(13).y, P1);
        }
    }

    void GetSignalBitmap() {
        // Each drawable is decoded anew on every size change and handed to BitmapUtil with the
        // ball width as both target dimensions, giving square balls; the marker uses its own size
        // fields, which equal the ball size.
        Bitmap bitmaporangeT = BitmapFactory.decodeResource(getResources(), R.drawable.signalorange);
        bitmaporange = BitmapUtil.getSizedBitmap(bitmaporangeT, (int) BallWidh, (int) BallWidh);
        Bitmap bitmapyellowT = BitmapFactory.decodeResource(getResources(), R.drawable.signalyellow);
        bitmapyellow = BitmapUtil.getSizedBitmap(bitmapyellowT, (int) BallWidh, (int) BallWidh);
        Bitmap bitmapgreenT = BitmapFactory.decodeResource(getResources(), R.drawable.signalgreen);
        bitmapgreen = BitmapUtil.getSizedBitmap(bitmapgreenT, (int) BallWidh, (int) BallWidh);
        Bitmap bitmapgreenhighT = BitmapFactory.decodeResource(getResources(), R.drawable.signalgreenhigh);
        bitmapgreenhigh = BitmapUtil.getSizedBitmap(bitmapgreenhighT, (int) BallWidh, (int) BallWidh);
        Bitmap bitmapredT = BitmapFactory.decodeResource(getResources(), R.drawable.signalred);
        bitmapred = BitmapUtil.getSizedBitmap(bitmapredT, (int) BallWidh, (int) BallWidh);
        Bitmap bitmapredhighT = BitmapFactory.decodeResource(getResources(), R.drawable.signalredhigh);
        bitmapredhigh = BitmapUtil.getSizedBitmap(bitmapredhighT, (int) BallWidh, (int) BallWidh);
        Bitmap bitmappositionT = BitmapFactory.decodeResource(getResources(), R.drawable.position);
        bitmapposition = BitmapUtil.getSizedBitmap(bitmappositionT, (int) positionWidh, (int) positionHeight);
    }

    // A top row of four balls, then five rows of two in the middle columns
    void GetSignalXY() {
        // Clearing first keeps the list at fourteen entries when the size changes more than once.
        points.clear();
        float allwithd = 4 * BallWidh + 3 * BallSpacing;
        // The four-ball row is centred horizontally. Example: width 1000 and ont 100 give a 390 px
        // row, margin 305 and columns at x 305, 405, 505 and 605.
        float margin = (ViewWidth - allwithd) / 2;
        int firstx = (int) margin;
        int firsty = (int) margintop;
        // Each column is truncated to int separately, so fractional sizes can shift later columns
        // by up to a pixel.
        int secondx = (int) (firstx + BallWidh + BallSpacing);
        int thirdx = (int) (secondx + BallWidh + BallSpacing);
        int fourthx = (int) (thirdx + BallWidh + BallSpacing);
        // Rows step by one ont: with height 600 they start at y 0, 100, 200, 300, 400 and 500, so
        // the bottom ball ends at 590 inside the view.
        int yjiange = (int) (firsty + BallWidh + BallSpacing);
        points.add(new Point(firstx, firsty));
        points.add(new Point(secondx, firsty));
        points.add(new Point(thirdx, firsty));
        points.add(new Point(fourthx, firsty));
        // Only the second and third columns are used below the top row.
        points.add(new Point(secondx, yjiange));
        points.add(new Point(thirdx, yjiange));
        yjiange = (int) (yjiange + BallWidh + BallSpacing);
        points.add(new Point(secondx, yjiange));
        points.add(new Point(thirdx, yjiange));
        yjiange = (int) (yjiange + BallWidh + BallSpacing);
        points.add(new Point(secondx, yjiange));
        points.add(new Point(thirdx, yjiange));
        yjiange = (int) (yjiange + BallWidh + BallSpacing);
        points.add(new Point(secondx, yjiange));
        points.add(new Point(thirdx, yjiange));
        yjiange = (int) (yjiange + BallWidh + BallSpacing);
        points.add(new Point(secondx, yjiange));
        points.add(new Point(thirdx, yjiange));
    }

    /**
     * Stores the level only; DrawBall interprets 0 to 6.
     */
    public void SetWitchHigh(int isHigh) {
        witchishigh = isHigh;
    }

    /**
     * Any non-zero value switches onDraw to the acceleration display.
     */
    public void SetMode(int truemode) {
        mode = truemode;
    }

    /**
     * Values are stored as given and rendered as text on the next draw.
     */
    public void SetAccelerationData(float left, float right, float up, float down) {
        this.left = left;
        this.right = right;
        this.up = up;
        this.down = down;
    }

    public float GetBitCircleRadius() {
        // Returns 0 until the first size change has run GetAccelerationXY.
        return bigradius;
    }

    public Point GetLittleCirclePoint() {
        // Coordinates are truncated to whole pixels.
        return new Point((int) littlecirclex, (int) littlecircley);
    }

    public void SetlittlecircleXY(float x, float y) {
        // The marker is drawn centred on this point; the value is stored without being limited to
        // the ring, and the next size change resets it to the centre.
        littlecirclex = x;
        littlecircley = y;
    }
}
