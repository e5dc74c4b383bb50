package com.qc.bar.compoment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 支持下拉刷新和加载更多的ListView。
 * <p>
 * 下拉刷新（STATE_REFRESH = 11）：在列表顶部向下拖动超过一定距离后松开，或调用 refreshNow()。<br>
 * 加载更多（STATE_LOAD_MORE = 12）：滚动到最后一行，或在底部继续向上拖动（需 setFooterRefreshable(true)）。<br>
 * OnRefreshListener.onRefresh 在后台线程执行（可以阻塞，例如 AQuery 的 sync），返回后列表在UI线程结束刷新状态；
 * 同一时间只进行一次刷新。刷新提示直接绘制在列表上，不占用列表项。
 * <p>
 * 点击和长按回调与 ListView 相同：position 是列表中的位置，包含 addHeaderView 添加的头部。
 */
public class AsynRefreshListView extends ListView {

    public static final int STATE_REFRESH = 11;
    public static final int STATE_LOAD_MORE = 12;

    private static final String TAG = "AsynRefreshListView";
    /** 触发刷新所需的拖动距离（dp） */
    private static final int PULL_DISTANCE_DP = 60;

    private boolean headerRefreshable = true;
    private boolean footerRefreshable = false;
    private OnRefreshListener onRefreshListener;
    private OnScrollListener onScrollListener;
    private Handler handler = new Handler(Looper.getMainLooper());

    /** 正在执行的刷新类型，0 表示没有 */
    private int refreshingState = 0;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    /** 上一次滚动触发加载更多时的条目总数，离开底部后重置 */
    private int loadMoreTotal = -1;

    private float downY;
    private boolean downAtTop;
    private boolean downAtBottom;
    private float pullDistance;
    private float triggerDistance;
    private Paint textPaint;
    private Paint backgroundPaint;

    public AsynRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public AsynRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AsynRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        triggerDistance = PULL_DISTANCE_DP * density;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(0x99000000);
        super.setOnScrollListener(new InnerScrollListener());
    }

    /**
     * 是否允许下拉刷新（默认允许）；refreshNow() 不受此设置影响
     */
    public void setHeaderRefreshable(boolean headerRefreshable) {
        this.headerRefreshable = headerRefreshable;
    }

    /**
     * 是否允许滚动到底部时加载更多（默认不允许）
     */
    public void setFooterRefreshable(boolean footerRefreshable) {
        this.footerRefreshable = footerRefreshable;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    /**
     * 调用方的滚动监听；列表自己的底部检测仍然有效
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.onScrollListener = l;
    }

    /**
     * 立即开始一次下拉刷新（状态 11）；正在刷新时忽略
     */
    public void refreshNow() {
        startRefresh(STATE_REFRESH);
    }

    private void startRefresh(final int state) {
        if (refreshingState != 0 || onRefreshListener == null) {
            return;
        }
        refreshingState = state;
        invalidate();
        final OnRefreshListener listener = onRefreshListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onRefresh(AsynRefreshListView.this, state);
                } catch (Exception e) {
                    Log.e(TAG, "onRefresh failed", e);
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshingState = 0;
                            invalidate();
                        }
                    });
                }
            }
        }, TAG).start();
    }

    private boolean isAtTop() {
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean isAtBottom() {
        int count = getCount();
        return count > getHeaderViewsCount() + getFooterViewsCount() && getChildCount() > 0
                && getLastVisiblePosition() == count - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            downAtTop = isAtTop();
            downAtBottom = isAtBottom();
            pullDistance = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            if (headerRefreshable && refreshingState == 0 && onRefreshListener != null) {
                if (!downAtTop && isAtTop()) {
                    // 从中间滚动到顶部后继续下拉，从此处开始计算距离
                    downAtTop = true;
                    downY = ev.getY();
                }
                float distance = downAtTop ? Math.max(0, ev.getY() - downY) : 0;
                if (distance != pullDistance) {
                    pullDistance = distance;
                    invalidate();
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            if (pullDistance >= triggerDistance && isAtTop()) {
                startRefresh(STATE_REFRESH);
            } else if (footerRefreshable && downAtBottom && downY - ev.getY() >= triggerDistance / 2 && isAtBottom()) {
                startRefresh(STATE_LOAD_MORE);
            }
            pullDistance = 0;
            invalidate();
            break;
        case MotionEvent.ACTION_CANCEL:
            pullDistance = 0;
            invalidate();
            break;
        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        String text = null;
        boolean top = true;
        if (refreshingState == STATE_REFRESH) {
            text = "正在刷新...";
        } else if (refreshingState == STATE_LOAD_MORE) {
            text = "正在加载...";
            top = false;
        } else if (pullDistance > 0) {
            text = pullDistance >= triggerDistance ? "松开刷新" : "下拉刷新";
        }
        if (text != null) {
            float height = textPaint.getTextSize() * 2;
            float y = top ? 0 : getHeight() - height;
            canvas.drawRect(0, y, getWidth(), y + height, backgroundPaint);
            canvas.drawText(text, getWidth() / 2f, y + height / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    private class InnerScrollListener implements OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int state) {
            scrollState = state;
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(view, state);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (onScrollListener != null) {
                onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            boolean atEnd = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                    && totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
            if (!atEnd) {
                loadMoreTotal = -1;
            } else if (footerRefreshable && scrollState != SCROLL_STATE_IDLE && refreshingState == 0
                    && totalItemCount != loadMoreTotal) {
                // 用户滚动到最后一行：每到达底部一次（或条目数变化后）加载一次
                loadMoreTotal = totalItemCount;
                startRefresh(STATE_LOAD_MORE);
            }
        }
    }

    public interface OnRefreshListener {
        /**
         * 在后台线程调用
         * 
         * @param view 触发刷新的列表
         * @param state 11：下拉刷新，12：加载更多
         */
        public void onRefresh(AdapterView<?> view, int state);
    }
}
