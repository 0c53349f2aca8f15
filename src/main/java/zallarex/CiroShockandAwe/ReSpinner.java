/*
 * Extends Spinner with its own tap callback, which separates taps from drags, and flags when
 * performClick opens the dropdown. setSelection(int) on the position already selected still fires
 * the item-selected listener, which Spinner would otherwise skip. onTouchEvent stores the raw down
 * point and marks any move. On release it counts a tap if nothing moved or the vertical travel
 * stayed within 20 pixels. The event is then always passed to Spinner so its normal dropdown
 * handling still runs.
 */
package zallarex.CiroShockandAwe;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Spinner;

public class ReSpinner extends Spinner {
    /**
     * Set to true on the first detected tap and never reset in this class.
     */
    public  boolean  IsClick=false;
    /**
     * Set by performClick; only setDropDownMenuShown clears it.
     */
    public boolean isDropDownMenuShown=false;
    /**
     * Holds the nested OnClickListener type declared below, not View.OnClickListener, and is set
     * by the single-argument setOnClickListener.
     */
    private OnClickListener OnClickListener;
    /**
     * Stays true from the first ACTION_MOVE until the following ACTION_UP resets it.
     */
    private boolean isMoved;
    private Point touchedPoint;

    public ReSpinner(Context context) {
        super(context);
        isMoved = false;
        touchedPoint = new Point();
    }

    public ReSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        isMoved = false;
        touchedPoint = new Point();
    }

    public ReSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isMoved = false;
        touchedPoint = new Point();
    }

    @Override
    public void setSelection(int position, boolean animate) {
        int oldPosition = getSelectedItemPosition();
        super.setSelection(position, animate);
    }

    @Override
    public boolean performClick() {
      isDropDownMenuShown = true;

        return super.performClick();
    }


    public boolean isDropDownMenuShown() {
        return isDropDownMenuShown;
    }

    public void setDropDownMenuShown(boolean isDropDownMenuShown) {
        this.isDropDownMenuShown = isDropDownMenuShown;
    }

    @Override
    public void setSelection(int position) {
        // Compared before calling super, because afterwards the selected position always equals
        // the requested one.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        OnItemSelectedListener listener = getOnItemSelectedListener();
        // Reselecting the current item still notifies the listener
        if (sameSelected && listener != null) {
            listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setOnClickListener(OnClickListener clickL) {
        this.OnClickListener = clickL;
    }

    /**
     * 覆写该方法，用来判断是滑动还是点击
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen coordinates keep the tap threshold independent of where the view sits or
        // scrolls.
        int eventX = (int) event.getRawX();
        int eventY = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchedPoint.x = eventX;
                touchedPoint.y = eventY;

                break;
            case MotionEvent.ACTION_MOVE:
                isMoved = true;
                break;
            case MotionEvent.ACTION_UP:

                if (isMoved) {
                    // 滑动操作，减少灵敏度

                    if ((eventY - touchedPoint.y) <= 20 && (touchedPoint.y - eventY) <= 20) {
                        onClick();
                    }
                    isMoved = false;
                } else {
                    onClick();
                }
                break;
        }

        // 返回父类处理事件，有部分效果等
        return super.onTouchEvent(event);
    }

    /**
     * Sets IsClick even when the view is disabled; the listener runs only when the view is
     * enabled.
     */
    private void onClick() {
        IsClick=true;
        if (OnClickListener != null && isEnabled()) {
            OnClickListener.onClick();
        }
    }

    /**
     * 点击接口
     */
    public interface OnClickListener {
        public void onClick();
    }
}
