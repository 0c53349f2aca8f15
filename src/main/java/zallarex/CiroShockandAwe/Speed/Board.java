/*
 * Draws a half-circle gauge centered on the bottom middle of the view, with a color ring, tick
 * marks with labels, a needle, a hub filled with the ring color under the needle tip, and a "+" at
 * the bottom. SetSpeed, SetSpeedStyle and SetHuanXingColor all go through Refresh, which maps the
 * speed to a needle angle from 180 (left, zero) to 0 (right, full scale) and reads the ring color
 * at that angle from an offscreen bitmap holding its own copy of the ring. onSizeChanged must run
 * before any of this, because it sets every radius and builds the paints and that bitmap. A
 * sideways drag in the band around the ticks changes the degrees between ticks, and with them the
 * full-scale value, while a release on the "+" area is reported to the OnackListenter. Tick
 * spacing and ring colors are saved to DataSaveAndGet under "Speed", and style and unit are read
 * from there.
 */
package zallarex.CiroShockandAwe.Speed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import zallarex.CiroShockandAwe.DataSaveAndGet;
import zallarex.CiroShockandAwe.Tool;

public class Board extends View {
    Paint HuanxinPaint = new Paint();
    /**
     * Screen point on the ring's center line at the needle angle; the hub color sample and the
     * thin needle tip both use it.
     */
    Point ColorPoint;
    Paint KeduPaint;
    Paint ZhiZhenShixinYuanPaint;
    Paint KeduWaiYuanPaint;
    Paint ZhizhenjianPaint;
    Paint mPaintAddText;
    Paint mPaintText;
    Paint mPaintUintText;
    RectF HuanxinOval;
    RectF KeduWaiYuanOval;
    RectF ZhiZhenBanYuanOval;
    RectF ZhiZhenShiXinBanYuanOval;
    private float ViewWidth;
    private float ViewHeight;
    float HuanxinCenterX;
    float HuanxinCenterY;
    float HuanxinRadius;
    float HuanxinWidth;
    float TextR;
    float WaiKeduR1;
    float WaiKeduR2;
    float ZhiZhenBanYuanRadius;
    float ZhiZhenWaiYuanRadius;
    float ZhiZhenShixinYuanRadius;
    /**
     * Replaced in onSizeChanged by a size that scales with the width.
     */
    private float basicsize = 50;
    private float Speedsize;
    private float Unitsize;
    float KeduWidth;
    /**
     * Speed that puts the needle at 0 degrees, set by GetZhiZhenAngleAnColor from KeduAngle and
     * SpeedStyle.
     */
    float CurentMax;
    int KeduAngletemp = 30;//临时存储值，防止调节刻度的时候层叠递增
    private Point StartPoint = null;
    private Point MovePoint = null;
    boolean update = false;
    private int movex = 0;

    /**
     * Degrees of tick spacing per pixel of horizontal drag, 0.00001 times the width: at 1080 px
     * that is 0.0108, so a 500 px drag changes the spacing by about 5.
     */
    private double X_Angle = 0.000000f;
    /**
     * True while the offscreen bitmap still needs the ring painted into it; set again after a
     * resize and after the colors change.
     */
    boolean fisrt = true;
    Bitmap bitmap;
    Canvas canvas1;
    /**
     * Needle angle in degrees, counterclockwise from the right: 180 is the left end, 90 straight
     * up, 0 the right end.
     */
    float ZhiZhenAngle;
    float speed = 0;
    /**
     * Ring color under the needle tip; 0 tells onDraw to sample it again from the bitmap.
     */
    int mcolor = 0;
    String Unit1 = "KPH";
    String Unit2 = "G";
    String Unit3 = "MPH";
    /**
     * Degrees between ticks, held between 6 and 30 while dragging; 180 / KeduAngle is the number
     * of steps on the scale.
     */
    int KeduAngle = 30;
    int SpeedStyle = 0;
    List<Integer> colorgroup = new ArrayList<>();
    /**
     * True from a press on the "+" area until the next release; it blocks dragging and thickens
     * the hub outline.
     */
    boolean ispressadd = false;
    private DataSaveAndGet dataSaveAndGet;
    private OnackListenter mListenter;

    public void SetOnBackListenter(OnackListenter listener)
    {
        this.mListenter = listener;
    }

    /**
     * OnColorBack receives the sampled ring color after each SetSpeed; OnAddColorBack fires when a
     * touch ends on the "+" area.
     */
    public interface OnackListenter {

        public void OnColorBack(int color);

        public void OnAddColorBack();

    }

    public Board(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The needle starts at the left end, the zero of the scale.
        ZhiZhenAngle = 180;
        dataSaveAndGet = new DataSaveAndGet(context);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //屏幕宽高改变后该方法会被回调，当然调用setContentView()时肯定会回调的
        //注意这个是马上就执行了，那么此时View当然还没显示出来
        //所以能获取到你在布局xml文件设置它的宽高，例如：300dp
        //但是不能获取到 wrap_content , math_parent
        //如果你需要做形变和位移等动画，那么动画开始的位置就需要在这里获取
        ViewWidth = w;
        ViewHeight = h;
        HuanxinCenterX = w / 2.0f;
        // With the center on the bottom edge, every circle shows only its upper half, and all the
        // angle math works in that half.
        HuanxinCenterY = h;
        HuanxinRadius = w / 2.0f * 0.85f;
        HuanxinWidth = HuanxinRadius * 0.09f;
        X_Angle = 0.00001f * w;

        // Ticks run outward from just past the ring, WaiKeduR2 at their inner end and WaiKeduR1 at
        // their outer end; labels sit inside the ring at TextR.
        WaiKeduR2 = HuanxinRadius + HuanxinWidth * 0.75f;
        WaiKeduR1 = WaiKeduR2 + HuanxinWidth * 0.8f;
        KeduWidth = HuanxinWidth * 0.8f;
        TextR = HuanxinRadius - HuanxinWidth * 1.5f;

        ZhiZhenBanYuanRadius = HuanxinRadius * 0.2f;
        ZhiZhenWaiYuanRadius = HuanxinRadius * 0.8f;
        ZhiZhenShixinYuanRadius = HuanxinRadius * 0.2f * 0.7f;
        // At 1080 px wide, basicsize is 37.5 and Unitsize 45.
        basicsize = w / 28.8f;
        Speedsize = w / 4.0f;
        Unitsize = basicsize * 1.2f;
        // GetPaint reads the radii set above, so it has to follow them; it also reloads the ring
        // colors and SpeedStyle.
        GetPaint();
        // Same size as the view, so ring coordinates on screen and in the bitmap match pixel for
        // pixel.
        bitmap = Bitmap.createBitmap((int) ViewWidth, (int) ViewHeight, Bitmap.Config.ARGB_8888);

        canvas1 = new Canvas(bitmap);
        // The new bitmap is blank until the next onDraw paints the ring into it.
        fisrt = true;
        // Restores the spacing saved by the last drag, or 30 if none is saved.
        KeduAngle = dataSaveAndGet.GetintData("Speed", "KeduAngle", 30);
        // Only the position is set here; the pixel is read in onDraw after the bitmap holds the
        // ring.
        ColorPoint = ChangeOragin(GetLineAndCircle(ZhiZhenAngle, HuanxinRadius));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        //绘制渐变环
        DrawGradient(canvas);
        //绘制离屏bitmap
        if (fisrt == true) {
            fisrt = false;
            // Painting the offscreen copy once is enough until fisrt is set again, while the
            // screen ring is drawn every frame.
            DrawGradient(canvas1);
            // Sampled again below from the ring just painted.
            mcolor = 0;
        }
        if (SpeedStyle == 0) {
            DrawKedu1(canvas);
        } else {
            DrawKedu2(canvas);
        }
        DrawKeduWaiyuan(canvas);
        // DrawZhiZhenYuan leaves KeduWaiYuanPaint white at width 8, which DrawZhiZhen then uses
        // for the needle body.
        DrawZhiZhenYuan(canvas);
        DrawUnit(canvas);
        DrawZhiZhen(canvas, ZhiZhenAngle);
        if (mcolor == 0) {
            // At 0 or 180 degrees the point lands on y = ViewHeight, one row past the bitmap, so
            // the sample moves up a row.
            if(ColorPoint.y>=bitmap.getHeight())
                ColorPoint.y=ColorPoint.y-1;
            // A fully transparent pixel reads as 0, so sampling repeats on the next frame.
            mcolor = bitmap.getPixel(ColorPoint.x, ColorPoint.y);

        }

        // The hub is filled with the sampled color before the "+" is drawn over it.
        ZhiZhenShixinYuanPaint.setColor(mcolor);
        DrawZhiZhenShiXinYuan(canvas);
        DrawAdd(canvas);


        super.onDraw(canvas);
    }

    private void init() {
        StartPoint = new Point();
        MovePoint = new Point();
        ColorPoint = new Point();
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The "+" box is checked first, so a press there never starts a drag.
                if (PoiterIsAdd((int) event.getX(), (int) event.getY())) {
                    update = true;
                    ispressadd = true;
                    Refresh();
                } else {
                    // Only a press in the band around the ticks starts a drag; StartPoint keeps
                    // where it began.
                    update = PoiterIsInColorPicker((int) event.getX(), (int) event.getY());
                    if (update)
                        StartPoint.set((int) event.getX(), (int) event.getY());
                    // Each move offsets from the spacing at the press, so the change does not pile
                    // up move after move.
                    KeduAngletemp = KeduAngle;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (ispressadd == false) {
                    // Leaving the band clears update, and the spacing stops changing until the
                    // finger comes back.
                    update = PoiterIsInColorPicker((int) event.getX(), (int) event.getY());
                    if (update) {
                        // With w = 1080, a drag 1000 px left gives moveAngle -10.8 and KeduAngle
                        // (int)(30 - 10.8) = 19.
                        movex = (int) (event.getX() - StartPoint.x);
                        double moveAngle = movex * X_Angle;
                        //判断move 的X 坐标意向，正数代表增大角度，负数代表减小角度
                        if (moveAngle < 0) {
                            KeduAngle = (int) (KeduAngletemp + moveAngle);
                            if (KeduAngle < 6) KeduAngle = 6;
                        } else {
                            KeduAngle = (int) (KeduAngletemp + moveAngle);
                            if (KeduAngle > 30) KeduAngle = 30;
                        }
                        Refresh();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release on "+" notifies the listener; any other release saves KeduAngle,
                // changed or not.
                if (PoiterIsAdd((int) event.getX(), (int) event.getY())) {
                    if (mListenter != null)
                        mListenter.OnAddColorBack();
                } else {
                    dataSaveAndGet.SaveintData("Speed", "KeduAngle", KeduAngle);
                }
                // A press on the add button ends with any release, on the button or off it.
                if (ispressadd == true) {
                    ispressadd = false;
                    Refresh();
                }
                update = false;
                break;
        }
        // Returning true while update is set consumes the event so the view keeps getting the
        // gesture; other events get View's own handling.
        if (update) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Sums the width of each character; the callers use it to center text.
     */
    private float getTextWidth(Paint mPaint, String text) {
        float[] widths = new float[text.length()];
        mPaint.getTextWidths(text, 0, text.length(), widths);
        float textWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            textWidth += widths[i];
        }
        return textWidth;
    }

    /**
     * Needle angle and color are recomputed before invalidating, so the next onDraw sees both; it
     * needs the bitmap from onSizeChanged.
     */
    void Refresh() {
        GetZhiZhenAngleAnColor();
        invalidate();
    }

    /**
     * The listener gets the color sampled by Refresh for the new speed.
     */
    void SetSpeed(float s) {
        speed = s;
        Refresh();
        if (mListenter != null)
            mListenter.OnColorBack(mcolor);

    }

    /**
     * Styles differ in CurentMax by a factor of 100, so the needle is recomputed.
     */
    void SetSpeedStyle(int style) {
        SpeedStyle = style;
        Refresh();
    }

    void GetZhiZhenAngleAnColor() {
        // Full scale matches the last label: with KeduAngle 30 it is 60 for style 0 and 0.6
        // otherwise.
        if (SpeedStyle == 0)
            CurentMax = 180.00f / KeduAngle * 10;
        else
            CurentMax = 180.00f / KeduAngle / 10.0f;
        // Linear from 180 down to 0, and at or above full scale the needle stays at 0; with
        // CurentMax 60, speed 30 gives 180 - 90 = 90, straight up.
        if (speed < CurentMax)
            ZhiZhenAngle = 180 - speed / CurentMax * 180;
        else
            ZhiZhenAngle = 0;
        ColorPoint = ChangeOragin(GetLineAndCircle(ZhiZhenAngle, HuanxinRadius));
        if(ColorPoint.y>=bitmap.getHeight())
            ColorPoint.y=ColorPoint.y-1;
        mcolor = bitmap.getPixel(ColorPoint.x, ColorPoint.y);
    }

    /**
     * Rotates the canvas about the anchor, draws, then rotates back so later drawing is
     * unaffected; positive angles turn clockwise.
     */
    void drawText(Canvas canvas, String textString, float textXposition, float textYposition, Paint Paint, float rotate) {


        if (rotate != 0)
            canvas.rotate(rotate, textXposition, textYposition);
        canvas.drawText(textString, textXposition, textYposition, Paint);
        if (rotate != 0)
            canvas.rotate(-rotate, textXposition, textYposition);
    }

    Bitmap GetBitmap() {
        return bitmap;
    }

    void DrawKeduWaiyuan(Canvas canvas) {
        // Start 0 with sweep -180 draws the upper half, from the right through the top to the
        // left, as every arc here does.
        canvas.drawArc(KeduWaiYuanOval, 0, -180, false, KeduWaiYuanPaint);
    }

    /**
     * While "+" is held the hub outline is thick and yellow; the paint goes back to white at width
     * 8 because the outer arc and needle body share it.
     */
    void DrawZhiZhenYuan(Canvas canvas) {
        if (ispressadd) {
            KeduWaiYuanPaint.setColor(Color.YELLOW);
            KeduWaiYuanPaint.setStrokeWidth(30);
            canvas.drawArc(ZhiZhenBanYuanOval, 0, -180, false, KeduWaiYuanPaint);
            KeduWaiYuanPaint.setColor(Color.WHITE);
            KeduWaiYuanPaint.setStrokeWidth(8);
        } else {
            KeduWaiYuanPaint.setColor(Color.WHITE);
            KeduWaiYuanPaint.setStrokeWidth(8);
            canvas.drawArc(ZhiZhenBanYuanOval, 0, -180, false, KeduWaiYuanPaint);
            KeduWaiYuanPaint.setColor(Color.WHITE);
        }

    }

    void DrawZhiZhenShiXinYuan(Canvas canvas) {
        canvas.drawArc(ZhiZhenShiXinBanYuanOval, 0, -180, false, ZhiZhenShixinYuanPaint);

    }

    /**
     * A thin segment from the ring point ColorPoint in to 0.8 of the ring radius, then the thick
     * body from there to 0.2, the hub edge.
     */
    void DrawZhiZhen(Canvas canvas, double AngleHrad) {
        Point start = ChangeOragin(GetLineAndCircle(AngleHrad, ZhiZhenWaiYuanRadius));
        Point end = ChangeOragin(GetLineAndCircle(AngleHrad, ZhiZhenBanYuanRadius));
        canvas.drawLine(ColorPoint.x, ColorPoint.y, start.x, start.y, ZhizhenjianPaint);
        canvas.drawLine(start.x, start.y, end.x, end.y, KeduWaiYuanPaint);
    }

    /**
     * The baseline is the bottom edge, which puts the "+" inside the hub.
     */
    void DrawAdd(Canvas canvas) {
        float len = getTextWidth(mPaintAddText, "+");
        drawText(canvas, "+", (ViewWidth - len) / 2, ViewHeight, mPaintAddText, 0);
    }

    /**
     * SpeedUnit is read from storage on every draw: 0 shows Unit1 and other values show Unit3,
     * while any non-zero style shows Unit2; the baseline is WaiKeduR1 / 2 above the bottom.
     */
    void DrawUnit(Canvas canvas) {
        if (SpeedStyle == 0) {
            if (dataSaveAndGet.GetintData("Speed", "SpeedUnit", 0) == 0) {
                float unit1len = getTextWidth(mPaintUintText, Unit1);
                drawText(canvas, Unit1, (ViewWidth - unit1len) / 2, ViewHeight - WaiKeduR1 + WaiKeduR1 / 2, mPaintUintText, 0);
            } else {
                float unit3len = getTextWidth(mPaintUintText, Unit3);
                drawText(canvas, Unit3, (ViewWidth - unit3len) / 2, ViewHeight - WaiKeduR1 + WaiKeduR1 / 2, mPaintUintText, 0);
            }
        } else {
            float unit2len = getTextWidth(mPaintUintText, Unit2);
            drawText(canvas, Unit2, (ViewWidth - unit2len) / 2, ViewHeight - WaiKeduR1 + WaiKeduR1 / 2, mPaintUintText, 0);
        }

    }

    /**
     * Steps i from 0 to 180 / KeduAngle, an integer division, with tick i at 180 - KeduAngle * i
     * degrees and label i * 10. At 18 or more every tick is drawn, from 9 to 17 only even i, below
     * 9 only multiples of 3. KeduAngle 30 gives 7 ticks labeled 0 to 60; KeduAngle 12 runs i to 15
     * and draws 0, 20, up to 140.
     */
    void DrawKedu1(Canvas canvas) {
        int i = 0;
        while (i < 180 / KeduAngle + 1) {
            Point A_GrandientRaySelfXWhite, B_GrandientRaySelfXWhite;
            int k = i * 10;
            double hudu;
            if (KeduAngle >= 18) {
                int j = 180 - KeduAngle * i;
                hudu = j;
                A_GrandientRaySelfXWhite = ChangeOragin(GetLineAndCircle(hudu, WaiKeduR1));
                B_GrandientRaySelfXWhite = ChangeOragin(GetLineAndCircle(hudu, WaiKeduR2));
                Point point;
                // The left-end label is anchored on the bottom edge and turned by 90 - 180 = -90
                // degrees.
                if (j == 180) {
                    point = ChangeOragin(GetLineAndCircle(hudu, TextR));
                    point.y = (int) ViewHeight;
                } else if (j == 0) {
                    point = ChangeOragin(GetLineAndCircle(hudu, TextR));
                    if (k < 100)
                        point.x = point.x - 20;
                    else
                        point.x = point.x - 50;
                    point.y = (int) ViewHeight;
                    j = 90;
                } else
                    point = ChangeOragin(GetLineAndCircle(hudu + 3.5f, TextR));
                canvas.drawLine(A_GrandientRaySelfXWhite.x, A_GrandientRaySelfXWhite.y, B_GrandientRaySelfXWhite.x, B_GrandientRaySelfXWhite.y, KeduPaint);
                drawText(canvas, "" + k, point.x, point.y, mPaintText, 90 - j);
            } else if (KeduAngle < 18 && KeduAngle >= 9) {
                if (i % 2 == 0) {
                    int j = 180 - KeduAngle * i;
                    hudu = j;
                    A_GrandientRaySelfXWhite = ChangeOragin(GetLineAndCircle(hudu, WaiKeduR1));
                    B_GrandientRaySelfXWhite = ChangeOragin(GetLineAndCircle(hudu, WaiKeduR2));
                    Point point;
                    if (j == 180) {
                        point = ChangeOragin(GetLineAndCircle(hudu, TextR));
                        point.y = (int) ViewHeight;
                    } else if (j == 0) {
                        point = ChangeOragin(GetLineAndCircle(hudu, TextR));
                        point.x = point.x - 50;
                        point.y = (int) ViewHeight;
                        j = 90;
                    } else
                        point = ChangeOragin(GetLineAndCircle(hudu + 3.5f, TextR));
                    canvas.drawLine(A_GrandientRaySelfXWhite.x, A_GrandientRaySelfXWhite.y, B_GrandientRaySelfXWhite.x, B_GrandientRaySelfXWhite.y, KeduPaint);
                    drawText(canvas, "" + k, point.x, point.y, mPaintText, 90 - j);
                }
            } else {
                // Labels here sit 4 degrees off their tick instead of 3.5.
                if (i % 3 == 0) {
                    int j = 180 - KeduAngle * i;
                    hudu = j;
                    A_GrandientRaySelfXWhite = ChangeOragin(GetLineAndCircle(hudu, WaiKeduR1));
                    B_GrandientRaySelfXWhite = ChangeOragin(GetLineAndCircle(hudu, WaiKeduR2));
                    Point point;
                    if (j == 180) {
                        point = ChangeOragin(GetLineAndCircle(hudu, TextR));
                        point.y = (int) ViewHeight;
                    } else if (j == 0) {
                        point = ChangeOragin(GetLineAndCircle(hudu, TextR));
                        point.x = point.x - 50;
                        point.y = (int) ViewHeight;
                        j = 90;
                    } else
                        point = ChangeOragin(GetLineAndCircle(hudu + 4.0f, TextR));
                    canvas.drawLine(A_GrandientRaySelfXWhite.x, A_GrandientRaySelfXWhite.y, B_GrandientRaySelfXWhite.x, B_GrandientRaySelfXWhite.y, KeduPaint);
                    drawText(canvas, "" + k, point.x, point.y, mPaintText, 90 - j);
                }
            }
            i++;
        }
    }

    /**
     * Lays ticks out like DrawKedu1, but each label comes from i / 10 passed through
     * Tool.baoliuyiweixiaoshu1, and the right-end label is pulled left 30 px.
     */
    void DrawKedu2(Canvas canvas) {
        int i = 0;
        while (i < 180 / KeduAngle + 1) {
            Point A_GrandientRaySelfXWhite, B_GrandientRaySelfXWhite;

            float k = Tool.baoliuyiweixiaoshu1(i / 10.0f);
            double hudu;
            if (KeduAngle >= 18) {
                int j = 180 - KeduAngle * i;
                hudu = j;
                A_GrandientRaySelfXWhite = ChangeOragin(GetLineAndCircle(hudu, WaiKeduR1));
                B_GrandientRaySelfXWhite = ChangeOragin(GetLineAndCircle(hudu, WaiKeduR2));
                Point point;
                if (j == 180) {
                    point = ChangeOragin(GetLineAndCircle(hudu, TextR));
                    point.y = (int) ViewHeight;
                } else if (j == 0) {
                    point = ChangeOragin(GetLineAndCircle(hudu, TextR));
                    point.x = point.x - 30;
                    point.y = (int) ViewHeight;
                    j = 90;
                } else
                    point = ChangeOragin(GetLineAndCircle(hudu + 3.5f, TextR));
                canvas.drawLine(A_GrandientRaySelfXWhite.x, A_GrandientRaySelfXWhite.y, B_GrandientRaySelfXWhite.x, B_GrandientRaySelfXWhite.y, KeduPaint);
                drawText(canvas, "" + k, point.x, point.y, mPaintText, 90 - j);
            } else if (KeduAngle < 18 && KeduAngle >= 9) {
                if (i % 2 == 0) {
                    int j = 180 - KeduAngle * i;
                    hudu = j;
                    A_GrandientRaySelfXWhite = ChangeOragin(GetLineAndCircle(hudu, WaiKeduR1));
                    B_GrandientRaySelfXWhite = ChangeOragin(GetLineAndCircle(hudu, WaiKeduR2));
                    Point point;
                    if (j == 180) {
                        point = ChangeOragin(GetLineAndCircle(hudu, TextR));
                        point.y = (int) ViewHeight;
                    } else if (j == 0) {
                        point = ChangeOragin(GetLineAndCircle(hudu, TextR));
                        point.x = point.x - 30;
                        point.y = (int) ViewHeight;
                        j = 90;
                    } else
                        point = ChangeOragin(GetLineAndCircle(hudu + 3.5f, TextR));
                    canvas.drawLine(A_GrandientRaySelfXWhite.x, A_GrandientRaySelfXWhite.y, B_GrandientRaySelfXWhite.x, B_GrandientRaySelfXWhite.y, KeduPaint);
                    drawText(canvas, "" + k, point.x, point.y, mPaintText, 90 - j);
                }
            } else {
                if (i % 3 == 0) {
                    int j = 180 - KeduAngle * i;
                    hudu = j;
                    A_GrandientRaySelfXWhite = ChangeOragin(GetLineAndCircle(hudu, WaiKeduR1));
                    B_GrandientRaySelfXWhite = ChangeOragin(GetLineAndCircle(hudu, WaiKeduR2));
                    Point point;
                    if (j == 180) {
                        point = ChangeOragin(GetLineAndCircle(hudu, TextR));
                        point.y = (int) ViewHeight;
                    } else if (j == 0) {
                        point = ChangeOragin(GetLineAndCircle(hudu, TextR));
                        point.x = point.x - 30;
                        point.y = (int) ViewHeight;
                        j = 90;
                    } else
                        point = ChangeOragin(GetLineAndCircle(hudu + 4.0f, TextR));
                    canvas.drawLine(A_GrandientRaySelfXWhite.x, A_GrandientRaySelfXWhite.y, B_GrandientRaySelfXWhite.x, B_GrandientRaySelfXWhite.y, KeduPaint);
                    drawText(canvas, "" + k, point.x, point.y, mPaintText, 90 - j);
                }
            }
            i++;
        }
    }

    void DrawGradient(Canvas canvas) {
        // HuanxinPaint's sweep shader gives the colors, on screen and offscreen alike.
        canvas.drawArc(HuanxinOval, 0, -180, false, HuanxinPaint);
    }

    /**
     * Point at ARad degrees counterclockwise from the right, on a circle of radius radiu around
     * the origin, with y pointing up. For 60 degrees and radius 100, tan is 1.732 and x =
     * sqrt(10000 / 4) = 50, then y = sqrt(10000 - 2500), truncated to 86.
     */
    Point GetLineAndCircle(double ARad, double radiu) {


        //垂直90度情况直接返回 (0,R)
        if (ARad > 89 && ARad < 91)
            return new Point(0, (int) radiu);
        //圆心为0，0时候求出直线与圆交点的解析式
        //y=tan*x    x平方+y平方=R平方
        //算出:
        //x=    正负1倍  根号下  分子R平方  分母  tan平方+1
        //y=tan*x
        //带入公式
        //算出x 以及将算出的x带入y=tan*x 算出y

        double tAngle = Math.tan(Math.PI * ARad / 180);
        // Truncated to int, so points can fall up to a pixel short of the circle.
        int x = (int) Math.sqrt(radiu * radiu / (tAngle * tAngle + 1));

        //            求到了x 但是还需要判断x的正负方向 通过角度是大于90 还是小于90，因为已经排除了等于90的情况
        if (ARad > 90) x = -x;
        int y = 0;
        // Between 30 and 150 degrees y comes from R² - x², elsewhere from tan·x; at 180, tan is
        // about 0, so the point is (-R, 0).
        if (ARad > 30 && ARad < 150) {
            y = (int) Math.sqrt(radiu * radiu - x * x);
            if (ARad > 175 || ARad < 5) y = 0;
        } else {
            y = (int) (tAngle * (x));
        }


        //角度大于180度时y取负值
        if (ARad > 180)
            y = -y;
        return new Point(x, y);
    }

    /**
     * Converts a center-relative, y-up point to screen pixels by adding the center and flipping y.
     */
    Point ChangeOragin(Point OldPoint) {

        int x = (int) (HuanxinCenterX + OldPoint.x);
        int y = (int) (HuanxinCenterY - OldPoint.y);
        return new Point(x, y);
    }

    /**
     * Builds every paint and oval from the sizes set in onSizeChanged; each oval is a full circle
     * around the bottom center, and only its top half is drawn.
     */
    void GetPaint() {
        HuanxinPaint.setStyle(Paint.Style.STROKE);
        HuanxinPaint.setStrokeWidth(HuanxinWidth);
        HuanxinPaint.setAntiAlias(true);
        InitColorGroub();
        HuanxinOval = new RectF(HuanxinCenterX - HuanxinRadius, HuanxinCenterY - HuanxinRadius, HuanxinCenterX + HuanxinRadius, HuanxinCenterY + HuanxinRadius);

        KeduPaint = new Paint();
        KeduPaint.setColor(Color.WHITE);
        KeduPaint.setStrokeWidth(8);
        KeduPaint.setAntiAlias(true);

        ZhiZhenShixinYuanPaint = new Paint();
        ZhiZhenShixinYuanPaint.setColor(Color.WHITE);
        ZhiZhenShixinYuanPaint.setStyle(Paint.Style.FILL);
        ZhiZhenShixinYuanPaint.setStrokeWidth(8);
        ZhiZhenShixinYuanPaint.setAntiAlias(true);

        KeduWaiYuanOval = new RectF(HuanxinCenterX - WaiKeduR1, HuanxinCenterY - WaiKeduR1, HuanxinCenterX + WaiKeduR1, HuanxinCenterY + WaiKeduR1);
        KeduWaiYuanPaint = new Paint();
        KeduWaiYuanPaint.setColor(Color.WHITE);
        KeduWaiYuanPaint.setStyle(Paint.Style.STROKE);
        KeduWaiYuanPaint.setStrokeWidth(8);
        KeduWaiYuanPaint.setAntiAlias(true);

        ZhizhenjianPaint = new Paint();
        ZhizhenjianPaint.setColor(Color.WHITE);
        ZhizhenjianPaint.setStrokeWidth(3);
        ZhizhenjianPaint.setAntiAlias(true);

        ZhiZhenBanYuanOval = new RectF(HuanxinCenterX - ZhiZhenBanYuanRadius, HuanxinCenterY - ZhiZhenBanYuanRadius, HuanxinCenterX + ZhiZhenBanYuanRadius, HuanxinCenterY + ZhiZhenBanYuanRadius);
        ZhiZhenShiXinBanYuanOval = new RectF(HuanxinCenterX - ZhiZhenShixinYuanRadius, HuanxinCenterY - ZhiZhenShixinYuanRadius, HuanxinCenterX + ZhiZhenShixinYuanRadius, HuanxinCenterY + ZhiZhenShixinYuanRadius);

        mPaintText = new Paint();
        mPaintText.setColor(Color.WHITE);
        mPaintText.setTextSize(basicsize);


        mPaintUintText = new Paint();
        mPaintUintText.setColor(Color.WHITE);
        mPaintUintText.setTextSize(Unitsize);
        mPaintAddText = new Paint();
        mPaintAddText.setColor(Color.WHITE);
        mPaintAddText.setTextSize(Unitsize * 1.5f);

    }

    /**
     * Loads the ring colors as decimal numbers joined by "&", storing and using a three-color
     * default when the saved string is empty. Each is parsed as a long and cast to int, which
     * keeps its low 32 bits as an ARGB value; SpeedStyle is reloaded too.
     */
    void InitColorGroub() {
        String colors = dataSaveAndGet.GetStringData("Speed", "ColorGroup");
        if (colors.equals("")) {
            dataSaveAndGet.SaveStringData("Speed", "ColorGroup", "4278255360&4294967040&4294901760");
            colors = "4278255360&4294967040&4294901760";
        }
        String[] colorStringArray = colors.split("&");
        colorgroup.clear();
        for (int i = 0; i < colorStringArray.length; i++) {
            colorgroup.add((int) Long.parseLong(colorStringArray[i]));
        }

        GetHuanxinPaint(colorgroup);

        SpeedStyle = dataSaveAndGet.GetintData("Speed", "SpeedStyle", 0);
    }

    /**
     * A box at the bottom center as wide as the hub and as tall as its radius: at 1080 px wide,
     * 91.8 px each side of center and 91.8 px up.
     */
    boolean PoiterIsAdd(int x, int y) {
        if ((y < ViewHeight) && (y > ViewHeight - ZhiZhenBanYuanRadius) && (x > ViewWidth / 2 - ZhiZhenBanYuanRadius) && (x < ViewWidth / 2 + ZhiZhenBanYuanRadius))
            return true;
        else return false;
    }

    //触点到圆心的距离在文字半径的0.8倍与半宽之间时视为在调节区域内
    boolean PoiterIsInColorPicker(int x, int y) {
        // At 1080 px wide the band runs from about 318 to 540 px from the bottom center.
        int dx = (int) (x - ViewWidth / 2.0f);
        int dy = (int) (ViewHeight - y);
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        return distance < ViewWidth / 2.0f && distance > TextR * 0.8f;
    }

    /**
     * Returns the list itself, which InitColorGroub and SetHuanXingColor clear and refill.
     */
    List<Integer> GetColorGroup() {
        return colorgroup;
    }

    /**
     * Drops the alpha of color, writes each channel as two hex digits after ff, and returns that
     * opaque value as decimal text, the form InitColorGroub parses. For r 1, g 2, b 3 it builds
     * ff010203 and returns 4278256131.
     */
    String ColorChangeToString(int color) {


        int redColorValue = Color.red(color);
        int greenColorValue = Color.green(color);
        int blueColorValue = Color.blue(color);

        String red = Integer.toHexString(redColorValue);
        // Padding keeps every channel at two digits; otherwise a value like 2 would shift the
        // channels after it.
        if (red.length() == 1) {
            red = "0" + red;
        }

        String green = Integer.toHexString(greenColorValue);
        if (green.length() == 1) {
            green = "0" + green;
        }

        String blue = Integer.toHexString(blueColorValue);
        if (blue.length() == 1) {
            blue = "0" + blue;
        }
        long colorLong = Long.parseLong(("0xff" + red + green + blue).replace("0x", ""), 16);


        return colorLong + "";
    }

    /**
     * Each pass saves the string built so far, so after the last pass the stored value holds all
     * colors. Refresh at the end still samples the old bitmap, but fisrt makes the next onDraw
     * repaint the ring and sample again.
     */
    void SetHuanXingColor(int[] color) {
        //保存颜色组并重建渐变环
        String dataString = "";
        for (int i = 0; i < color.length; i++) {
            long colorLong = Long.parseLong(ColorChangeToString(color[i]));//将color转成long 存入
            if (i == 0)
                dataString += colorLong + "";
            else
                dataString += "&" + colorLong;
            dataSaveAndGet.SaveStringData("Speed", "ColorGroup", dataString);
        }
        colorgroup.clear();
        for (int i = 0; i < color.length; i++) {
            colorgroup.add(color[i]);
        }
        GetHuanxinPaint(colorgroup);
        fisrt = true;
        Refresh();
    }

    /**
     * Builds the ring shader from colorlist, which must hold at least one color.
     */
    void GetHuanxinPaint(List<Integer> colorlist) {
        int[] colorarray;
        // With 3 colors, totallsize is 5: entries 0 and 1 are -1 and the colors fill entries 2 to
        // 4.
        int totallsize = (colorlist.size() * 2) - 1;
        //颜色结构: 前一半为-1，后一半依次为颜色组中的颜色
        if (totallsize == 1) {
            //只有1个颜色的情况 防止报错数组加一个-1
            colorarray = new int[]{-1, Color.BLACK, colorlist.get(0)};
        } else {
            //两个颜色及以上
            colorarray = new int[totallsize];
            for (int i = 0; i < totallsize / 2; i++) {
                colorarray[i] = -1;//前半部分填充为-1（白色）
            }
            int index = (int) (totallsize / 2.0f);
            for (int i = 0; i < colorlist.size(); i++) {
                colorarray[index] = colorlist.get(i);
                index++;
            }
        }
        // With no positions, SweepGradient spreads the colors evenly around the full turn,
        // clockwise from the right. The filler entries therefore cover the hidden lower half, and
        // the listed colors run from the left end over the top to the right end of the visible
        // arc.
        Shader mShader = new SweepGradient(HuanxinCenterX, HuanxinCenterY, colorarray, null);

        HuanxinPaint.setShader(mShader);
    }
}
