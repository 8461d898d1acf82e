package com.welvonex.worker.Plugs.Refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 下拉刷新/上拉加载容器, 内含一个列表
 * 列表在顶部时下拉显示头部, 超过头部高度松开即刷新; 列表在底部时上拉显示底部, 超过底部高度松开即加载更多
 */
public class QRefreshLayout extends ViewGroup {

    public QRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    QLoadView header, footer;
    View content;
    RefreshHandler handler;
    boolean loadMoreEnable;
    int touchSlop;
    float downY;
    /**
     * 拖动方向: 0 未拖动, 1 下拉, -1 上拉
     */
    int dragging;
    /**
     * 0 空闲, 1 刷新中, 2 加载更多中
     */
    int state;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        header = new QTextLoadView(getContext(), "正在刷新...", "松开刷新", "下拉刷新", "刷新完成");
        footer = new QTextLoadView(getContext(), "正在加载...", "松开加载更多", "上拉加载更多", "加载完成");
        addView(header);
        addView(footer);
    }

    public void setRefreshHandler(RefreshHandler handler) {
        this.handler = handler;
    }

    public void setLoadMoreEnable(boolean enable) {
        this.loadMoreEnable = enable;
    }

    /**
     * 头部进入刷新状态并回调 onRefresh
     */
    public void refreshBegin() {
        state = 1;
        header.setRefreshing();
        moveTo(header.getMeasuredHeight());
        if (handler != null) handler.onRefresh(this);
    }

    public void refreshComplete() {
        header.setComplete();
        state = 0;
        moveTo(0);
    }

    public void LoadMoreComplete() {
        footer.setComplete();
        state = 0;
        moveTo(0);
    }

    /**
     * 列表、头部、底部一起上下移动
     */
    void moveTo(int offset) {
        for (int idx = 0; idx < getChildCount(); idx++)
            getChildAt(idx).setTranslationY(offset);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dragging == 0 && state == 0) {
                    if (dy > touchSlop && !content.canScrollVertically(-1)) dragging = 1;
                    else if (dy < -touchSlop && loadMoreEnable && !content.canScrollVertically(1)) dragging = -1;
                    if (dragging != 0) {
                        // 列表取消已开始的触摸(点击、滚动)
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (dragging != 0) {
                    // 阻尼: 移动手指距离的一半
                    int offset = dragging == 1 ? (int) Math.max(dy / 2, 0) : (int) Math.min(dy / 2, 0);
                    QLoadView view = dragging == 1 ? header : footer;
                    if (Math.abs(offset) >= view.getMeasuredHeight()) view.setNormal();
                    else view.setPulling();
                    moveTo(offset);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging != 0) {
                    QLoadView view = dragging == 1 ? header : footer;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(ev.getY() - downY) / 2 >= view.getMeasuredHeight()) {
                        view.setRefreshing();
                        moveTo(dragging * view.getMeasuredHeight());
                        state = dragging == 1 ? 1 : 2;
                        if (handler != null) {
                            if (state == 1) handler.onRefresh(this);
                            else handler.onLoadMore(this);
                        }
                    } else moveTo(0);
                    dragging = 0;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec), height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        footer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 头部在列表上方, 底部在列表下方, 平时都在可见区之外
        int w = r - l, h = b - t;
        content.layout(0, 0, w, h);
        header.layout(0, -header.getMeasuredHeight(), w, 0);
        footer.layout(0, h, w, h + footer.getMeasuredHeight());
        // 布局前开始的刷新, 在此露出头部
        if (state == 1) moveTo(header.getMeasuredHeight());
    }
}
