/*
 * Shifts drawing along a time-based slide for a host that redraws through Invalidator. start
 * records the start time, marks the animator running, notifies the listener and asks for a redraw.
 * On each frame transformRect updates progress, and beforeDraw and middleDraw reuse that value.
 * They must run before afterDraw in that order, because each canvas save is restored by the next
 * call. afterDraw ends the run once progress reaches 1 and otherwise asks for another frame.
 */
package com.telroria.ttmy.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.animation.Animation;

import com.telroria.ttmy.image.Logger;

public class SlideUIAnimator implements UIAnimator {

    float endX;
    float endY;

    float startX;
    float startY;
    private long startTime;
    long duration;
    int direction;
    private float progress;

    private boolean running = false;
    private boolean finished = false;
    private Animation.AnimationListener listener;
    private final Invalidator host;

    public SlideUIAnimator(Invalidator host) {
        this.host = host;
    }

    private float computeY(float progress) {
        return (startY - endY) * (1 - progress);
    }

    private void applyOffset(Canvas canvas, float progress) {
        canvas.translate(computeX(progress), computeY(progress));
    }

    /**
     * x eases out on the fourth power: with startX - endX = 100 the offset is 100 at progress 0,
     * 6.25 at 0.5 and 0 at 1; y moves linearly.
     */
    private float computeX(float progress) {
        return (float) ((startX - endX) * (Math.pow(1 - progress, 4)));
    }

    private float elapsedProgress() {
        long current = System.currentTimeMillis();
        // e.g. 150 ms into a 300 ms run gives 0.5; past the end, or with a clock that went
        // backward, the value is exactly 1, which afterDraw needs to stop.
        float progress = (current - startTime) * 1.0f / duration;
        Logger.debug("UIAnimator", "progress: startTime=" + startTime + " currentTime=" + current);
        if (progress > 1 || progress < 0) {
            progress = 1;
        }
        return progress;
    }

    @Override
    public Rect transformRect(Rect rect) {
        if (running) {
            progress = elapsedProgress();

            float x = computeX(progress);
            // The new rect's left is the x offset itself, not rect.left plus the offset.
            rect = new Rect((int) (x), rect.top, (int) (x + rect.width()), rect.bottom);
        }
        return rect;
    }

    @Override
    public Animation.AnimationListener getListener() {
        return listener;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void beforeDraw(Canvas canvas) {
        if (running) {
            Logger.debug("UIAnimator", "before: .........." + progress);
            canvas.save();
            // apply slide
            switch (direction) {
                case 1:
                    applyOffset(canvas, progress);
                    // Drawing before middleDraw moves by the offset plus endX - startX, which goes
                    // from 0 at progress 0 to endX - startX at 1, so it slides out while later
                    // drawing slides in to rest.
                    canvas.translate(endX - startX, 0);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setListener(Animation.AnimationListener animationListener) {
        this.listener = animationListener;
    }

    @Override
    public void start() {
        // A zero or negative duration reports start and end at once without running. The listener
        // must be set first, because it is called without a null check.
        if (duration <= 0) {
            listener.onAnimationStart(null);
            listener.onAnimationEnd(null);
            return;
        }
        startTime = System.currentTimeMillis();
        running = true;
        listener.onAnimationStart(null);
        host.invalidate();
    }

    @Override
    public void middleDraw(Canvas canvas) {
        if (running) {
            Logger.debug("UIAnimator", "middle: ..........");
            canvas.restore();
            canvas.save();
            switch (direction) {
                case 1:
                    applyOffset(canvas, progress);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void afterDraw(Canvas canvas) {
        if (running) {
            Logger.debug("UIAnimator", "after: ..........");
            canvas.restore();
            if (progress == 1) {
                progress = 0;
                running = false;
                listener.onAnimationEnd(null);
            } else {
                host.invalidate();
            }
        }
    }

    interface Invalidator {
        void invalidate();
    }

}
