/*
 * ListView with pull-to-refresh and load-more, all handled by one RefreshSupport. Touch events
 * reach that helper before the list handles them, the helper paints its hint over the drawn rows,
 * and it is installed as the real scroll listener. Header and footer views added to the list are
 * left out of the helper's check for an empty list. The setters only change fields on the helper.
 */
package com.qc.bar.compoment;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 支持下拉刷新（状态 11）和加载更多（状态 12）的ListView，见 RefreshSupport。<br>
 * 点击和长按回调与 ListView 相同：position 是列表中的位置，包含 addHeaderView 添加的头部。
 */
public class AsynRefreshListView extends ListView {

    private RefreshSupport refresh;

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
        refresh = new RefreshSupport(this, context);
        // super is called because the overridden setOnScrollListener stores the caller's listener
        // in the helper instead. The helper forwards to it, so load-more detection is not
        // replaced.
        super.setOnScrollListener(refresh);
    }

    /**
     * 是否允许下拉刷新（默认允许）；refreshNow() 不受此设置影响
     */
    public void setHeaderRefreshable(boolean headerRefreshable) {
        refresh.headerRefreshable = headerRefreshable;
    }

    /**
     * 是否允许滚动到底部时加载更多（默认不允许）
     */
    public void setFooterRefreshable(boolean footerRefreshable) {
        refresh.footerRefreshable = footerRefreshable;
    }

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        refresh.onRefreshListener = onRefreshListener;
    }

    /**
     * 调用方的滚动监听；列表自己的底部检测仍然有效
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        refresh.onScrollListener = l;
    }

    /**
     * 立即开始一次下拉刷新（状态 11）；正在刷新时忽略
     */
    public void refreshNow() {
        refresh.startRefresh(RefreshSupport.STATE_REFRESH);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        refresh.onTouch(ev);
        // Called before super so the position at the start of the gesture is recorded before the
        // list scrolls.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // After super, so the hint band is painted over the rows.
        refresh.draw(canvas);
    }

    /**
     * If onRefresh throws, the exception is logged and the refresh state is still reset. Any
     * change to views or the adapter must be posted back to the UI thread.
     */
    public interface OnRefreshListener {
        /**
         * 在后台线程调用
         * 
         * @param view 触发刷新的列表或表格
         * @param state 11：下拉刷新，12：加载更多
         */
        public void onRefresh(AdapterView<?> view, int state);
    }
}
