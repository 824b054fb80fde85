package com.telroria.ttmy.ui;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import java.util.List;

public interface UILayout {

    /**
     * 清空要显示Drawables.
     */
    void clearDrawables();

    /**
     * 去掉指定的Drawable.
     * 
     * @param index
     */
    void removeDrawable(int index);

    /**
     * 把动画的页面加入到UI.
     */
    void addDrawables(int layer, List<Drawable> drawables);

    /**
     * 把静态的页面加入到UI.
     */
    void setDrawables(int layer, List<Drawable> drawables);

    /**
     * @param location : the coordinate of the layout
     */
    void getLocationInWindow(int[] location);

    /**
     * Restrict the region to be drawn.
     * 
     * @param rect the rect.
     */
    void setDrawRect(Rect rect);

    /**
     * getLocationInWindow and setLayoutParams match View's own signatures, so a View subclass
     * implements them without extra code.
     */
    void setLayoutParams(ViewGroup.LayoutParams params);

    /**
     * Capture touch events.
     * 
     * @param layers
     */
    void setOnTouchLayout(int... layers);

    /**
     * Dispatch touch events.
     * 
     * @param dispatcher
     */
    void setOnUITouchListener(TouchDispatcher dispatcher);

    /**
     * set animator.
     * 
     * @param animator
     */
    void setUIAnimator(UIAnimator animator);


}
