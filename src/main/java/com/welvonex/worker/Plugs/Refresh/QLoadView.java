/*
 * Abstract ViewGroup base for refresh header views. It defines four int state codes, 0 to 3, and
 * one abstract setter per state, which subclasses implement to change their display. It holds no
 * state of its own.
 */
package com.welvonex.worker.Plugs.Refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 刷新视图封装基类，遵循刷新状态的四个状态
 * 后续如果自定义的刷新视图，需要继承自该类
 * */
public abstract class QLoadView extends ViewGroup{

    /**
     * This is the only constructor, so subclasses must pass all three arguments.
     */
    public QLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 下拉刷新
     * */
    public static final  int STATE_REFRESH = 0;

    /**
     * 松开刷新
     * */
    public static final int STATE_NORMAL = 1;

    /**
     * 正在下拉的状态,跟随手指的滑动而更新
     * */
    public static final int STATE_PULLING = 2;

    /**
     * 刷新完成的状态
     *
     * */
    public static final int STATE_COMPLETE = 3;


    /**
     * 下拉刷新状态
     *
     * */
    public abstract void setRefreshing();

    /**
     * 松开刷新状态
     * */
    public abstract void setNormal();

    /**
     * 下拉状态
     * */
    public abstract void setPulling();

    /**
     * 刷新完成
     * */
    public abstract void setComplete();
}
