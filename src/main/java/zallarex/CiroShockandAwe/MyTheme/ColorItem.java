/*
 * Display-only view that paints a list of colors as equal-width vertical stripes filling its whole
 * area, in list order. SetColor swaps in a new list and requests a redraw. onSizeChanged records
 * the size that DrawColor divides among the stripes, and an empty list draws nothing.
 */
package zallarex.CiroShockandAwe.MyTheme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorItem extends View
{
    private Paint paint;


    private float ViewWidth;
    private float ViewHeight;


    /**
     * Starts empty, so a draw before SetColor paints nothing.
     */
    private List<Integer> ColorGroup=new ArrayList<>();


    public ColorItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init(){

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ViewWidth=w;
        ViewHeight=h;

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

        DrawColor(canvas);

        super.onDraw(canvas);


    }

    void SetColor(List<Integer> mgr) {
        ColorGroup=mgr;
        invalidate();
    }



    //  DrawColor
    private void DrawColor(Canvas canvas){

        if (ColorGroup.size()>0) {
            // Each stripe gets an equal share of the width: 300 pixels and 3 colors give stripes
            // 100 wide starting at x=0, 100 and 200.
            float ColorWidth=ViewWidth/ColorGroup.size();
            for (int i = 0; i < ColorGroup.size(); i++) {
                paint.setColor(ColorGroup.get(i));
                RectF mRect = new RectF(i*ColorWidth, 0, (i+1)*ColorWidth, ViewHeight);
                canvas.drawRect(mRect, paint);
            }
        }
    }




}
