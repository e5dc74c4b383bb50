/*
 * One helper per list or grid. The owning view feeds it touch events through onTouch and draw
 * calls through draw, and uses it as the scroll listener. Touch tracking measures a pull from the
 * top in pullDistance, and on release it starts a refresh or a load-more. Scroll tracking starts a
 * load-more when the user scrolls onto the last item. startRefresh is the single gate: a non-zero
 * refreshingState blocks new work, and the main-thread handler clears it after the listener
 * returns. draw paints its hint from pullDistance or refreshingState.
 */
package com.qc.bar.compoment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

/**
 * 下拉刷新和加载更多的共用实现，供 AsynRefreshListView 和 AsynRefreshGridView 使用。
 * <p>
 * 下拉刷新（STATE_REFRESH = 11）：在顶部向下拖动超过一定距离后松开，或调用 refreshNow()。<br>
 * 加载更多（STATE_LOAD_MORE = 12）：滚动到最后一项，或在底部继续向上拖动（需 setFooterRefreshable(true)）。<br>
 * OnRefreshListener.onRefresh 在后台线程执行（可以阻塞，例如 AQuery 的 sync），返回后在UI线程结束刷新状态；
 * 同一时间只进行一次刷新。刷新提示直接绘制在视图上，不占用条目。
 */
class RefreshSupport implements OnScrollListener {

    static final int STATE_REFRESH = 11;
    static final int STATE_LOAD_MORE = 12;

    /** 触发刷新所需的拖动距离（dp） */
    private static final int PULL_DISTANCE_DP = 60;

    private final AbsListView view;
    private final String tag;
    /**
     * These package-private fields are written directly by the owning view's setters.
     */
    boolean headerRefreshable = true;
    boolean footerRefreshable = false;
    AsynRefreshListView.OnRefreshListener onRefreshListener;
    OnScrollListener onScrollListener;
    /**
     * Bound to the main looper, so the reset after the background thread runs on the UI thread,
     * where refreshingState is read and written everywhere else.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /** 正在执行的刷新类型，0 表示没有 */
    private int refreshingState = 0;
    private int scrollState = SCROLL_STATE_IDLE;
    /** 上一次滚动触发加载更多时的条目总数，离开底部后重置 */
    private int loadMoreTotal = -1;

    private float downY;
    private boolean downAtTop;
    private boolean downAtBottom;
    private float pullDistance;
    private float triggerDistance;
    private Paint textPaint;
    private Paint backgroundPaint;

    RefreshSupport(AbsListView view, Context context) {
        this.view = view;
        this.tag = view.getClass().getSimpleName();
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 a pull must reach 120 px; an upward drag for load-more needs half of that,
        // 60 px.
        triggerDistance = PULL_DISTANCE_DP * density;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        backgroundPaint = new Paint();
        // An alpha of 0x99 is 153/255, so the band is about 60% opaque black.
        backgroundPaint.setColor(0x99000000);
    }

    void startRefresh(final int state) {
        // Both kinds share this gate, so a load-more asked for during a pull refresh is simply
        // dropped.
        if (refreshingState != 0 || onRefreshListener == null) {
            return;
        }
        refreshingState = state;
        view.invalidate();
        // The listener is copied to a final local, so the thread keeps the listener that was
        // current at the start even if it is replaced later.
        final AsynRefreshListView.OnRefreshListener listener = onRefreshListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onRefresh(view, state);
                } catch (Exception e) {
                    Log.e(tag, "onRefresh failed", e);
                } finally {
                    // Runs even when the listener throws. The reset is posted, not done here,
                    // because this is the background thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshingState = 0;
                            view.invalidate();
                        }
                    });
                }
            }
        }, tag).start();
    }

    /** 头部、尾部视图（只有 ListView 有）的个数 */
    private int extraCount() {
        // A grid has no header or footer views, so the count is 0.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            return list.getHeaderViewsCount() + list.getFooterViewsCount();
        }
        return 0;
    }

    private boolean isAtTop() {
        // An empty view counts as at the top; otherwise the first item must be showing with its
        // top at or below the top padding.
        return view.getChildCount() == 0
                || (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop());
    }

    private boolean isAtBottom() {
        int count = view.getCount();
        // Requiring more items than extras keeps a list of only headers or footers from counting
        // as at the bottom: 1 header and no data gives count 1 and extraCount 1, so the result is
        // false.
        return count > extraCount() && view.getChildCount() > 0
                && view.getLastVisiblePosition() == count - 1
                && view.getChildAt(view.getChildCount() - 1).getBottom() <= view.getHeight() - view.getPaddingBottom();
    }

    /** 在视图的 dispatchTouchEvent 中先调用 */
    void onTouch(MotionEvent ev) {
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            // Sampled on press, so a pull or a footer drag counts only if the gesture starts at
            // that edge, except when the re-anchor below applies.
            downAtTop = isAtTop();
            downAtBottom = isAtBottom();
            pullDistance = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            // The pull is measured only while a refresh could actually start, so no hint appears
            // otherwise.
            if (headerRefreshable && refreshingState == 0 && onRefreshListener != null) {
                if (!downAtTop && isAtTop()) {
                    // 从中间滚动到顶部后继续下拉，从此处开始计算距离
                    downAtTop = true;
                    downY = ev.getY();
                }
                // An upward move clamps the distance to 0, which hides the hint.
                float distance = downAtTop ? Math.max(0, ev.getY() - downY) : 0;
                // The view is redrawn only when the distance changes.
                if (distance != pullDistance) {
                    pullDistance = distance;
                    view.invalidate();
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            // The top is checked again on release. At density 2 a 130 px pull is at least 120, so
            // a refresh starts. A pull refresh takes precedence over a footer load.
            if (pullDistance >= triggerDistance && isAtTop()) {
                startRefresh(STATE_REFRESH);
            } else if (footerRefreshable && downAtBottom && downY - ev.getY() >= triggerDistance / 2 && isAtBottom()) {
                startRefresh(STATE_LOAD_MORE);
            }
            // The hint is cleared after every release, whether or not anything started.
            pullDistance = 0;
            view.invalidate();
            break;
        case MotionEvent.ACTION_CANCEL:
            pullDistance = 0;
            view.invalidate();
            break;
        default:
            break;
        }
    }

    /** 在视图的 dispatchDraw 之后调用，绘制刷新提示 */
    void draw(Canvas canvas) {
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
            // The band is twice the text size: at scaledDensity 2 the text is 28 px and the band
            // 56 px. A load-more band sits at the bottom.
            float height = textPaint.getTextSize() * 2;
            float y = top ? 0 : view.getHeight() - height;
            canvas.drawRect(0, y, view.getWidth(), y + height, backgroundPaint);
            // ascent is negative and descent positive, so subtracting half their sum puts the
            // text's visual centre on the band's middle.
            canvas.drawText(text, view.getWidth() / 2f, y + height / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        // Recorded so onScroll can tell user scrolling from layout changes; a change to the data
        // also calls onScroll while the state is idle.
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
        // For example first 10, visible 5, total 15 gives 15 >= 15, so the end is reached. The
        // extras check excludes a list that holds only headers and footers.
        boolean atEnd = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount > extraCount();
        if (!atEnd) {
            // Leaving the end resets the guard. Staying at the end with the same total, such as
            // repeated callbacks with 15 items, does not trigger again, but a load that adds items
            // changes the total and allows another.
            loadMoreTotal = -1;
        } else if (footerRefreshable && scrollState != SCROLL_STATE_IDLE && refreshingState == 0
                && totalItemCount != loadMoreTotal) {
            // 用户滚动到最后一项：每到达底部一次（或条目数变化后）加载一次
            loadMoreTotal = totalItemCount;
            startRefresh(STATE_LOAD_MORE);
        }
    }
}
