/*
 * Hooks an animator gives a host: start it, map rects through transformRect, and wrap each frame's
 * drawing in beforeDraw, middleDraw and afterDraw.
 */
package com.telroria.ttmy.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.animation.Animation;

public interface UIAnimator {

    void afterDraw(Canvas canvas);

    Rect transformRect(Rect rect);

    Animation.AnimationListener getListener();

    void beforeDraw(Canvas canvas);

    void setListener(Animation.AnimationListener animationListener);

    void start();

    void middleDraw(Canvas canvas);

}
