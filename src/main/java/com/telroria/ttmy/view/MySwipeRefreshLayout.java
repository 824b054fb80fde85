/*
 * One flag gates both touch entry points. When it is false, neither one calls the
 * SwipeRefreshLayout code, so no pull gesture can start.
 */
package com.telroria.ttmy.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 下拉刷新布局：setCircleTouchable(false) 后用户不能下拉，只能由代码显示刷新圈。
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * True by default, so the layout behaves as a plain SwipeRefreshLayout until the flag is
     * cleared.
     */
    private boolean circleTouchable = true;

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCircleTouchable(boolean touchable) {
        circleTouchable = touchable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With the flag false, the short-circuit skips the super call, and no event is
        // intercepted.
        return circleTouchable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return circleTouchable && super.onTouchEvent(ev);
    }
}
