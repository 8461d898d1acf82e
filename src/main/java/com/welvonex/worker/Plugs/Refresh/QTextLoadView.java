package com.welvonex.worker.Plugs.Refresh;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 文字刷新视图: 用文字显示四个状态, 刷新中显示转圈
 */
public class QTextLoadView extends QLoadView {

    ProgressBar spinner;
    TextView label;
    String[] words;

    /**
     * @param words 按状态序号排列的文字: 刷新中, 松开, 下拉, 完成
     */
    public QTextLoadView(Context context, String... words) {
        super(context, null, 0);
        this.words = words;
        spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        label = new TextView(context);
        label.setTextColor(Color.parseColor("#666666"));
        addView(spinner);
        addView(label);
        setPulling();
    }

    void show(int state) {
        label.setText(words[state]);
        spinner.setVisibility(state == STATE_REFRESH ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRefreshing() {
        show(STATE_REFRESH);
    }

    @Override
    public void setNormal() {
        show(STATE_NORMAL);
    }

    @Override
    public void setPulling() {
        show(STATE_PULLING);
    }

    @Override
    public void setComplete() {
        show(STATE_COMPLETE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        measureChildren(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // 转圈与文字并排居中
        int sw = spinner.getVisibility() == View.VISIBLE ? spinner.getMeasuredWidth() + 10 : 0;
        int left = (r - l - sw - label.getMeasuredWidth()) / 2;
        int h = b - t;
        spinner.layout(left, (h - spinner.getMeasuredHeight()) / 2, left + spinner.getMeasuredWidth(), (h + spinner.getMeasuredHeight()) / 2);
        label.layout(left + sw, (h - label.getMeasuredHeight()) / 2, left + sw + label.getMeasuredWidth(), (h + label.getMeasuredHeight()) / 2);
    }
}
