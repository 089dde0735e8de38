/*
 * A ScrollView that forwards each scroll offset change to one registered listener. onScrollChanged
 * lets the superclass update first and then passes the new and previous offsets to the listener,
 * if one is set.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 继承ScrollView，观察者模式来监听ScrollView的滑动变化
 *
 */
public class ObserveScrollView extends ScrollView{

    /**
     * Only one listener is held. Setting another replaces it, and setting null stops
     * notifications.
     */
    private ScrollListener listener;

    public ObserveScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ObserveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObserveScrollView(Context context) {
        super(context);
    }

    /**
     * 在原生onScrollChanged中回调通知
     */
    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (listener != null) {
            listener.onScrolled(x, y, oldX, oldY);
        }
    }

    /**
     * 设置滑动监听
     * @param listener 滑动监听
     */
    public void setScrollListener(ScrollListener listener) {
        this.listener = listener;
    }

    /**
     * 定义滑动监听回调接口
     *
     */
    public interface ScrollListener {
        /**
         * 滑动回调
         */
        void onScrolled(int x, int y, int oldX, int oldY);
    }
}
