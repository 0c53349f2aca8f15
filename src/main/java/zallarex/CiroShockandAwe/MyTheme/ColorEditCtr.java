/*
 * Custom view that edits an ordered row of up to ten colors: a minus button on the left, a plus
 * button on the right, and the colors drawn as equal-width swatches between them, with a triangle
 * above the selected one. onSizeChanged derives all geometry and paints from the view size, and
 * onDraw paints from that geometry. DrawColor stores the swatch width that Pointer and
 * ClickWitchColor later reuse, so hit testing follows the last drawn layout. A press over a button
 * is remembered on ACTION_DOWN and acted on at ACTION_UP, where AddColor or SubColor edits the
 * list and the listener gets the new 1-based selection and its color; a release with no button
 * pressed only changes the selection. The list is the one handed in by SetColor, so edits land in
 * the caller's list.
 */
package zallarex.CiroShockandAwe.MyTheme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import zallarex.CiroShockandAwe.myaplication;

public class ColorEditCtr extends View
{
    myaplication mainapp=myaplication.getInstance();

    private float basicsize=50;

    private float ViewWidth;
    private float ViewHeight;

    private float ColorWidth;
    private float ColorHeight;
    private float ColorTop;

    private float ZhiShiQiHeight;

    private float ButtonWidth;

    /**
     * Set on ACTION_DOWN over a button and cleared on the next ACTION_UP; while set, DrawButton
     * fills that button in the press color, and ACTION_UP uses it to decide which edit to apply.
     */
    private boolean subdown=false;
    private boolean adddown=false;

    private Paint ButtonPaint;
    private Paint ColorPaint;
    private Paint mPaintText;

    private int ButtonBackColorNormal= 0xff505050;
    private int ButtonBackColorPress = 0xffffff00;

    /**
     * 1-based index into ColorGroup. It is 0 while the group is empty: at start, and after SubColor
     * removes the last color.
     */
    private int CurentSelected=0;

    /**
     * Replaced by the list passed to SetColor rather than copied, so AddColor and SubColor change
     * the caller's list, and GetColor hands back that same object.
     */
    private List<Integer> ColorGroup=new ArrayList<>();

    private OnColorEditCtrButtonBackListenter mListenter;

    /**
     * Made focusable so the view can take touch focus; all sizes and paints are set later in
     * onSizeChanged.
     */
    public ColorEditCtr(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusable(true);
        setFocusableInTouchMode(true);


    }

    //调用接口
    void SetOnColorEditCtrButtonBackListenter(OnColorEditCtrButtonBackListenter listenter) {
        this.mListenter = listenter;
    }

    /**
     * Every callback gets the 1-based selected position and the color stored there after the edit.
     */
    public interface OnColorEditCtrButtonBackListenter {


        void OnColorEditCtrSubButtonBack(int curentselected,int selectedcolor);

        void OnColorEditCtrAddButtonBack(int curentselected,int selectedcolor);

        void OnColorEditCtrCurentSelectedBack(int curentselected,int selectedcolor);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        ViewWidth=w;
        ViewHeight=h;

        basicsize=w/15f;

        // Swatches and buttons take the middle 65% of the height, leaving ColorTop above and
        // below; with h=100, ColorHeight is 65 and ColorTop is 17.5, and the empty band on top
        // holds the pointer triangle.
        ColorHeight=ViewHeight*0.65f;
        ColorTop=(ViewHeight-ColorHeight)/2f;

        // Each button is 10% of the width, so with w=600 the buttons are 60 wide and the swatches
        // share the remaining 480.
        ButtonWidth=w*0.1f;

        // The paints are built here, so onDraw depends on this having run with a real size first.
        ColorPaint = new Paint();
        ColorPaint.setStyle(Paint.Style.FILL);
        ColorPaint.setColor(Color.RED);

        ButtonPaint=new Paint();
        ButtonPaint.setStyle(Paint.Style.FILL);
        ButtonPaint.setColor(ButtonBackColorNormal);

        mPaintText = new Paint();
        mPaintText.setColor(Color.WHITE);
        // The stroke width sets the thickness of the minus and plus glyphs, so they scale with the
        // button size.
        mPaintText.setStrokeWidth(ButtonWidth*0.05f);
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
        // Order matters: the dark background goes first so the swatches cover it, and the pointer
        // goes last; the pointer is skipped for an empty list because it reads index
        // CurentSelected-1.
        DrawBack(canvas);
        DrawButton(canvas);
        DrawColor(canvas);
        if (ColorGroup.size()>0)Pointer(canvas);
        super.onDraw(canvas);



    }

    //设置颜色
    void SetColor(List<Integer> mgr,int pos) {
        // The list is stored by reference, and pos is taken as the 1-based selection without range
        // checks, so callers pass 0 with an empty list or a value from 1 to its size.
        ColorGroup=mgr;
        CurentSelected=pos;

        invalidate();
    }

    List<Integer> GetColor() {
        return ColorGroup;
    }

    int GetRandomColor(){
        float [] hsv=new float[3];
        Random mrm=new Random();
        // A random hue with full saturation and value always gives a vivid, fully opaque color.
        hsv[0]=0f+360f*mrm.nextFloat();
        hsv[1]=1f;
        hsv[2]=1f;
        return Color.HSVToColor(hsv);
    }

    void SetSelectedColor(int cor,int se) {

        // se is 1-based. An empty group has no color to set.
        if (ColorGroup.size()>0) ColorGroup.set(se-1,cor);

        invalidate();
    }

    private float getTextWidth(Paint paint,String str) {
        float iRet = 0;

        // Sums the advance width of each character to get the drawn width of the whole string.
        float[] widths = new float[str.length()];
        paint.getTextWidths(str, widths);
        for (int j = 0; j < str.length(); ++j) {
            iRet += widths[j];
        }
        return iRet;
    }

    public int getFontHeight(Paint paint)
    {

        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height from the top of the tallest glyph down to the descent, rounded up, plus 2 pixels
        // of padding.
        return (int)Math.ceil(fm.descent - fm.top) + 2;

    }

    private float getTextHeight(Paint p) {

        Paint.FontMetrics fm = p.getFontMetrics();
        return fm.bottom - fm.top;

    }

    private void DrawBack(Canvas canvas){
        // Fills the strip between the buttons in dark gray, which shows only while the list is
        // empty because swatches cover it otherwise; it also changes ButtonPaint's color, which
        // DrawButton then resets.
        ButtonPaint.setColor(0xff202020);
        RectF mButton = new RectF(ButtonWidth, ColorTop,ViewWidth-ButtonWidth,ViewHeight-ColorTop);
        canvas.drawRect(mButton, ButtonPaint);
    }

    //button from  order  1  2
    private void DrawButton(Canvas canvas){
        //1
        if (subdown) {
            ButtonPaint.setColor(ButtonBackColorPress);
        }
        else {
            ButtonPaint.setColor(ButtonBackColorNormal);
        }
        RectF mButton = new RectF(0, ColorTop, ButtonWidth, ViewHeight-ColorTop);
        canvas.drawRect(mButton, ButtonPaint);
        //2
        if (adddown) {
            ButtonPaint.setColor(ButtonBackColorPress);
        }
        else {
            ButtonPaint.setColor(ButtonBackColorNormal);
        }
        mButton = new RectF(ViewWidth-ButtonWidth, ColorTop, ViewWidth, ViewHeight-ColorTop);
        canvas.drawRect(mButton, ButtonPaint);
        //1  -
        canvas.drawLine(ButtonWidth*0.25f,
                        ViewHeight*0.5f,
                        ButtonWidth*0.75f,
                        ViewHeight*0.5f,mPaintText);
        //2  +
        canvas.drawLine(ViewWidth-ButtonWidth*0.75f,
                        ViewHeight*0.5f,
                        ViewWidth-ButtonWidth*0.25f,
                        ViewHeight*0.5f,mPaintText);
        canvas.drawLine(ViewWidth-ButtonWidth*0.5f,
                        ViewHeight*0.5f-ButtonWidth*0.25f,
                        ViewWidth-ButtonWidth*0.5f,
                        ViewHeight*0.5f+ButtonWidth*0.25f,mPaintText);
    }

    //  DrawColor
    private void DrawColor(Canvas canvas){

        // Width left for the swatches between the two buttons.
        float colorwidth=ViewWidth-ButtonWidth*2f;

        if (ColorGroup.size()>0) {
            // Stored in the field because Pointer and ClickWitchColor need the same width; with
            // 480 pixels and 4 colors, each swatch is 120 wide.
            ColorWidth=colorwidth/ColorGroup.size();
            for (int i = 0; i < ColorGroup.size(); i++) {
                ColorPaint.setColor(ColorGroup.get(i));
                ColorPaint.setColor(ColorGroup.get(i));
                RectF mRect = new RectF(ButtonWidth+i*ColorWidth, ColorTop, ButtonWidth+(i+1)*ColorWidth, ViewHeight-ColorTop);
                canvas.drawRect(mRect, ColorPaint);
            }
        }
    }

    private void Pointer(Canvas canvas) {

        Paint p=new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(ColorGroup.get(CurentSelected-1));
        // Horizontal center of the selected swatch: with ButtonWidth 60, swatch width 120 and
        // selection 3, it is 60+2*120+60 = 360.
        float oleft=ButtonWidth+(CurentSelected-1)*ColorWidth+ColorWidth/2f;
        float otop=ColorTop;

            Path mPath = new Path();
            mPath.moveTo(oleft,otop);
            // The apex touches the top of the swatch and the base lies on the view's top edge,
            // 1.2*ColorTop wide, filled with the selected color.
            mPath.lineTo(oleft-ColorTop*0.6f,0);
            mPath.lineTo(oleft+ColorTop*0.6f,0);
            mPath.close();

            canvas.drawPath(mPath,p);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event){

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                // A press only marks which button is down and redraws it highlighted; the edit
                // waits for the release.
                if (PoiterIsInSubButton(event.getX(), event.getY())) {
                    subdown = true;
                    invalidate();
                } else if (PoiterIsInAddButton(event.getX(), event.getY())) {
                    adddown = true;
                    invalidate();
                }
                break;
            // The release acts on whatever the press marked, wherever the finger is lifted; when
            // no button was marked, the release position picks a swatch.
            case MotionEvent.ACTION_UP:
                if (subdown)  {
                    subdown=false;
                    SubColor();
                    invalidate();
                    // Removing the last color leaves an empty list with CurentSelected 0, so the
                    // callback is skipped rather than reading index -1.
                    if (mListenter!=null && ColorGroup.size()>0){
                        mListenter.OnColorEditCtrSubButtonBack(CurentSelected,ColorGroup.get(CurentSelected-1));
                    }
                }
                else if (adddown) {
                    adddown=false;
                    // Once ten colors exist, AddColor does nothing and the callback reports the
                    // unchanged selection.
                    AddColor();
                    invalidate();
                    if (mListenter!=null ){
                        mListenter.OnColorEditCtrAddButtonBack(CurentSelected,ColorGroup.get(CurentSelected-1));
                    }
                }
                else if (ColorGroup.size()>0) {

                    // Returns 0 outside the swatch strip, which leaves the selection unchanged.
                    int position=ClickWitchColor(event.getX(),event.getY());
                    if (position>0) {
                        CurentSelected=position;
                        invalidate();
                        if (mListenter!=null ){
                            mListenter.OnColorEditCtrCurentSelectedBack(CurentSelected,ColorGroup.get(CurentSelected-1));
                        }
                    }
                }
                break;

        }

        // Consuming every event, ACTION_DOWN included, is what lets the view receive the matching
        // ACTION_UP.
        return true;
    }

    void AddColor() {
        // Caps the list at ten colors.
        if (ColorGroup.size()<10) {
            // Inserts a random color just after the selection and moves the selection onto it:
            // [A,B,C] with 2 selected becomes [A,B,X,C] with 3 selected; from an empty list it
            // inserts at index 0 and selects 1.
            ColorGroup.add(CurentSelected++,GetRandomColor());
        }

    }

    void SubColor() {
        if (ColorGroup.size()>0) {
            // Removes the selected color by its 0-based index.
            ColorGroup.remove(CurentSelected-1);
            // Steps the selection back when it would point past the shorter list: removing C from
            // [A,B,C] with 3 selected leaves two colors and selection 2.
            if (CurentSelected>1 && ColorGroup.size()<=CurentSelected) {
                CurentSelected -= 1;
            }
            if (ColorGroup.size()==0) {
                CurentSelected=0;
            }
        }
    }

    boolean PoiterIsInSubButton(float x,float y) {

        // Only x is tested, so any height within the left button's column counts.
        if (x<ButtonWidth&&x>0) {

            return true;
        }
        else {
            return  false;
        }
    }

    boolean PoiterIsInAddButton(float x,float y) {
        if (x>(ViewWidth-ButtonWidth) && x<ViewWidth) {

            return  true;
        }
        else {
            return  false;
        }

    }

    int ClickWitchColor(float x,float y) {
        if (x>ButtonWidth && x<ViewWidth-ButtonWidth) {

            // Turns x into a 1-based swatch number: with ButtonWidth 60 and swatch width 120,
            // x=300 gives (300-60)/120 = 2, plus 1, so swatch 3.
            return (int)((x-ButtonWidth)/ColorWidth)+1;
        }
        else {
            return  0;
        }
    }

}
