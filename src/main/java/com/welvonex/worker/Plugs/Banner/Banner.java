/*
 * Shows a horizontally paged image carousel with a row of indicator dots. Callers pass image URLs
 * or drawable resource IDs, and these rebuild the pages and dots through initUI. The pages then
 * load through Picasso after a post. The ViewPager reports page changes to onPageSelected, which
 * keeps indictor_Current_Index, the dot highlighting and the external listener in step. The
 * optional auto-play runnable moves pages forward through the same index. Register the click
 * listener and set the bottom margin before setting images, because both are read only while the
 * pages are being built.
 */
package com.welvonex.worker.Plugs.Banner;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.welvonex.worker.R;

import java.util.ArrayList;

/**
 * 广告条
 */

public class Banner extends FrameLayout implements ViewPager.OnPageChangeListener {


    /**
     * Called from onPageSelected with the newly selected page index, whether the page was changed
     * by a swipe or by auto-play.
     */
    public  interface  BannerPageChangeListener {
        void OnPageChange(int pagePosition);
    }

    /**
     * Receives indictor_Current_Index at click time, so it reports the page that is showing rather
     * than the one that was clicked.
     */
    public interface BannerPageItemClickListener {
        void OnPageItemClick(int pagePosition);
    }

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Page views in display order; the adapter serves pages straight from this list, and the dot
     * count matches its size.
     */
    ArrayList<ImageView> bannerPics = new ArrayList<>();
    /**
     * Created on the first inflate and reused afterwards; it stays null until images are first
     * set.
     */
    ViewPager pageContaint;
    /**
     * Zero-based index of the selected page, shared by the click handlers, auto-play and
     * onPageSelected.
     */
    int indictor_Current_Index;

    Drawable indictor_select;
    Drawable indictor_un_select;

    LinearLayout indicatorBar;

    int indictor_Margin;
    /**
     * Stays 0 unless set, and is applied to each dot's bottom margin only when initUI runs next.
     */
    int indictor_Bar_MarginButtom = 0;

    int indictor_WH;

    BannerAdaper adaper;

    BannerPageChangeListener pageChangeListener;

    /**
     * 页码变换监听
     * @param listener
     */
    public void SetPageChangeListener(BannerPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Reschedules itself every tick while the list of pages is non-empty.
     */
    Runnable autoTask;

    BannerPageItemClickListener pageItemClickListener;

    /**
     * 注册页面点击监听
     * @param listener
     */
    public void SetPageItemClickListener(BannerPageItemClickListener listener) {
        this.pageItemClickListener = listener;
    }

    /**
     * 设置指示条距离底部边距
     * @param resID
     */
    public void SetIndictorBarMarginButtom(int resID) {
        // Converts the dimension resource to pixels now; the dots already shown keep their old
        // margin until images are set again.
        this.indictor_Bar_MarginButtom = getResources().getDimensionPixelSize(resID);
    }

    /**
     * 初始化组件
     * @param pageSize
     */
    private void initUI(int pageSize) {
        // Empties the previous page views so that a second call replaces the pages instead of
        // adding to them.
        if (bannerPics != null && bannerPics.size() > 0) {
            bannerPics.clear();
        }
        // Inflates into this view the first time images are set; later calls reuse the pager, the
        // bar and the page listener.
        if (pageContaint == null) {
            View root = inflate(getContext(), R.layout.yzn_banner_layout, this);
            pageContaint = root.findViewById(R.id.yzn_banner_pageContaint);
            indicatorBar = root.findViewById(R.id.yzn_banner_Indictor);
            pageContaint.addOnPageChangeListener(this);
        }
        // Removes the old dots before adding one dot per new page.
        indicatorBar.removeAllViews();

        indictor_Margin = getResources().getDimensionPixelSize(R.dimen.Yzn_Banner_Indictor_Margin);
        indictor_WH = getResources().getDimensionPixelSize(R.dimen.Yzn_Banner_Indictor_WH);
        indictor_select = ContextCompat.getDrawable(getContext(), R.drawable.yzn_banner_gray_radius);
        indictor_un_select = ContextCompat.getDrawable(getContext(), R.drawable.yzn_banner_white_radius);
        // A rebuilt carousel always starts with the first page selected and highlighted.
        indictor_Current_Index = 0;

        // A fresh adapter is attached on each rebuild; notifyDataSetChanged is called on it once
        // the caller has filled bannerPics.
        adaper = new BannerAdaper();
        pageContaint.setAdapter(adaper);

        // Every dot shares one LayoutParams, sized indictor_WH square with the horizontal margin
        // on both sides.
        LinearLayout.LayoutParams indictor_layout = new LinearLayout.LayoutParams(indictor_WH, indictor_WH);
        indictor_layout.setMargins(indictor_Margin, 0, indictor_Margin, indictor_Bar_MarginButtom);

        for (int idx = 0; idx < pageSize; idx++) {
            View item = new View(getContext());
            item.setLayoutParams(indictor_layout);
            // Only the first dot starts with the selected drawable, which matches the index reset
            // to 0 above.
            if (idx == 0) {
                item.setBackground(indictor_select);
            } else {
                item.setBackground(indictor_un_select);
            }
            indicatorBar.addView(item);
        }
    }

    /**
     * Each page fills the pager in both directions, and this shared params object is reused for
     * every ImageView.
     */
    ViewGroup.LayoutParams itemLayout =
            new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );

    /**
     * 设置网络图片地址
     * @param images
     */
    public void SetImagesUrl(ArrayList<String> images) {
        // A null or empty list leaves the current pages and dots untouched.
        if (images != null && images.size() != 0) {
            initUI(images.size());

            for (int idx = 0; idx < images.size(); idx++) {
                final String path = images.get(idx);
                final ImageView image = new ImageView(getContext());
                image.setLayoutParams(itemLayout);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // The handler is attached only if a listener is already registered, so a listener
                // set later has no effect on these pages.
                if (pageItemClickListener != null) {
                    image.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pageItemClickListener.OnPageItemClick(indictor_Current_Index);
                        }
                    });
                }

                // The load is deferred to the UI queue so that getMeasuredWidth and
                // getMeasuredHeight are read later, when they can hold the banner's laid-out size
                // for the resize.
                post(new Runnable() {
                    @Override
                    public void run() {
                        Picasso
                            .with(getContext())
                            .load(path)
                            .resize(getMeasuredWidth(),getMeasuredHeight())
                            .centerCrop()
                            .into(image);
                    }
                });

                bannerPics.add(image);
            }
            // The adapter reads bannerPics through getCount, so it learns of the new pages only at
            // this point.
            adaper.notifyDataSetChanged();
        }
    }

    /**
     * 设置图片资源ID
     * @param resIDs
     */
    public void SetImagesResID(int[] resIDs) {
        // Mirrors SetImagesUrl, but Picasso loads each page from a drawable resource ID instead of
        // a URL.
        if (resIDs != null && resIDs.length != 0) {
            initUI(resIDs.length);
            for (int idx = 0; idx < resIDs.length; idx++) {
                final int resID = resIDs[idx];
                final ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (pageItemClickListener != null) {
                    image.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pageItemClickListener.OnPageItemClick(indictor_Current_Index);
                        }
                    });
                }
                image.setLayoutParams(itemLayout);

                post(new Runnable() {
                    @Override
                    public void run() {
                        Picasso.with(getContext()).load(resID).resize(getMeasuredWidth(),getMeasuredHeight()).centerCrop().into(image);
                    }
                });

                bannerPics.add(image);
            }
            adaper.notifyDataSetChanged();
        }
    }

    /**
     * 开启自动滚条事件
     * @param tickerSecond
     */
    public void SetAutoPlay(final int tickerSecond) {
        // The delay is given in seconds and converted to milliseconds; for example, 3 becomes 3000
        // ms between page moves.
        this.autoTask = new Runnable() {
            @Override
            public void run() {
                if (bannerPics != null && bannerPics.size() > 0) {
                    // The index wraps around: with 3 pages, 2 becomes 3, which is at least the
                    // size, so it returns to 0.
                    indictor_Current_Index += 1;
                    if (indictor_Current_Index >= bannerPics.size()) {
                        indictor_Current_Index = 0;
                    }
                    pageContaint.setCurrentItem(indictor_Current_Index);
                    // Rescheduling happens only inside the non-empty check, so the cycle ends on
                    // any tick that finds no pages.
                    postDelayed(autoTask, tickerSecond * 1000);
                }
            }
        };
        // The first page move happens one full interval after this call, not at once.
        postDelayed(autoTask, tickerSecond * 1000);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swipes and setCurrentItem both arrive here, so this is where the shared index is
        // updated.
        indictor_Current_Index = position;
        // The dot count equals bannerPics.size() because both are rebuilt from the same size, so
        // getChildAt(idx) exists for every idx.
        for(int idx = 0;idx<bannerPics.size();idx++)
        {
            if(indictor_Current_Index == idx)
            {
                indicatorBar.getChildAt(idx).setBackground(indictor_select);
            }
            else
            {
                indicatorBar.getChildAt(idx).setBackground(indictor_un_select);
            }
        }
        if(this.pageChangeListener!=null)
        {
            pageChangeListener.OnPageChange(indictor_Current_Index);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 轮播页面适配器
     */
    private class BannerAdaper extends PagerAdapter
    {
        @Override
        public int getCount() {
            return bannerPics.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the ImageView itself, so matching by
            // reference is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A position beyond the list adds nothing and returns a null key.
            if (bannerPics.size() > position) {
                container.addView(bannerPics.get(position));
            } else
            {
                return null;
            }
            return bannerPics.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view only when the position still exists in the list.
            if (bannerPics.size() > position)
            {
                container.removeView(bannerPics.get(position));
            }
        }
    }
}
