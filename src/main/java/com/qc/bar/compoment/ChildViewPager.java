/*
 * ViewPager for use inside a scrolling list. One gesture is tracked through downX, downY and
 * moved. On press it stops the parent from intercepting. On the first move past the touch slop it
 * decides the direction, once per gesture. On release without any movement it fires the
 * single-touch listener. Every event still goes on to the normal ViewPager handling.
 */
package com.qc.bar.compoment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 放在列表项里的ViewPager：横向拖动留在本控件内（父控件不拦截），纵向拖动交给父列表；
 * 没有移动的一次点按作为单击回调 OnSingleTouchListener
 */
public class ChildViewPager extends ViewPager {

    private OnSingleTouchListener onSingleTouchListener;
    private float downX;
    private float downY;
    private boolean moved;
    private int touchSlop;

    public ChildViewPager(Context context) {
        super(context);
        init(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            moved = false;
            // Blocks interception from the very first event, so the list cannot take the gesture
            // before its direction is known.
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            float dx = Math.abs(ev.getX() - downX);
            float dy = Math.abs(ev.getY() - downY);
            // With a slop of 8: dx 20 and dy 5 keep the gesture in the pager, while dx 5 and dy 20
            // hand it to the list. A tie goes to the pager.
            if (!moved && (dx > touchSlop || dy > touchSlop)) {
                moved = true;
                // 横向拖动留给ViewPager，纵向拖动交给父控件滚动
                getParent().requestDisallowInterceptTouchEvent(dx >= dy);
            }
            break;
        case MotionEvent.ACTION_UP:
            // The listener runs before the ViewPager handles the release.
            if (!moved && onSingleTouchListener != null) {
                onSingleTouchListener.onSingleTouch();
            }
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    public interface OnSingleTouchListener {
        public void onSingleTouch();
    }
}
