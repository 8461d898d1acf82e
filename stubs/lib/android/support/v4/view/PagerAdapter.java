package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Android support library's PagerAdapter: supplies the pages of a ViewPager.
 */
public abstract class PagerAdapter {

    ViewPager pager;

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    /**
     * Rebuilds every page, unlike the library, which keeps pages that getItemPosition reports as
     * unchanged.
     */
    public void notifyDataSetChanged() {
        if (pager != null)
            pager.populate();
    }
}
