/*
 * Lays every page side by side, each as wide as the pager, and shows one page by scrolling to its
 * offset; a drag longer than a quarter of the width moves one page. Unlike the library, it calls
 * only onPageSelected and never the scroll or scroll-state callbacks.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Stand-in for the Android support library's ViewPager: pages side by side, one shown at a time,
 * changed by a horizontal swipe or setCurrentItem.
 */
public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter adapter;
    private final ArrayList<Object> items = new ArrayList<>();
    private final ArrayList<OnPageChangeListener> listeners = new ArrayList<>();
    private int currentItem;
    private float downX;
    private final int touchSlop;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            for (int i = 0; i < items.size(); i++)
                this.adapter.destroyItem(this, i, items.get(i));
            items.clear();
            removeAllViews();
            currentItem = 0;
        }
        this.adapter = adapter;
        adapter.pager = this;
        populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() == 0)
            return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        scrollTo(item * getWidth(), 0);
        // Listeners are told only when the clamped index really changes, so setting the same page
        // again is silent.
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<>(listeners))
                listener.onPageSelected(item);
        }
    }

    /**
     * Unlike the library, which keeps only the pages near the current one, this destroys and
     * instantiates every page on each call.
     */
    void populate() {
        for (int i = 0; i < items.size(); i++)
            adapter.destroyItem(this, i, items.get(i));
        items.clear();
        for (int i = 0; i < adapter.getCount(); i++)
            items.add(adapter.instantiateItem(this, i));
        currentItem = Math.min(currentItem, Math.max(0, items.size() - 1));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        scrollTo(currentItem * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            downX = ev.getX();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int width = getWidth();
        float moved = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int last = Math.max(0, getChildCount() - 1) * width;
                scrollTo((int) Math.max(0, Math.min(last, currentItem * width - moved)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int target = currentItem;
                if (moved < -width / 4f)
                    target++;
                else if (moved > width / 4f)
                    target--;
                scrollTo(currentItem * width, 0);
                setCurrentItem(target);
                break;
        }
        return true;
    }
}
