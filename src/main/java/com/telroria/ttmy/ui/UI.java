/*
 * Lays out drawables in integer-keyed layers on a SurfaceView and paints them from its own render
 * thread, lowest key first. In continuous mode the thread redraws every frameDelay ms; in
 * when-dirty mode it waits on the UI monitor until removeDrawable queues a request, then renders
 * once. clearDrawables starts the UIAnimator, which wraps drawing and the dirty rect until its end
 * callback feeds the base-layer containers into the overlay containers. Touches are hit-tested
 * against drawable bounds in the touch layers, highest key first, and passed with the pressed and
 * hovered results to a TouchDispatcher.
 */
package com.telroria.ttmy.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.telroria.ttmy.image.Logger;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 *
 * UI Layers layout manager
 */
public class UI extends SurfaceView implements SurfaceHolder.Callback, UILayout {

    public final static int RENDER_MODE_WHEN_DIRTY = 2;
    public final static int RENDER_MODE_CONTINUOUSLY = 1;

    private final SurfaceHolder holder;
    /**
     * Base layers, drawn in ascending key order; a put on an existing key replaces its list.
     */
    private final TreeMap<Integer, List<Drawable>> layers;
    /**
     * Overlay layers; here they receive drawables when an animation ends, but drawCanvas does not
     * draw them.
     */
    private final TreeMap<Integer, List<Drawable>> overlayLayers;
    private int frameDelay;
    private int fps = 20;
    private final int renderMode;
    private final Queue<Integer> pendingDraws = new ConcurrentLinkedQueue<>();

    public UI(Context context) {
        this(context, RENDER_MODE_CONTINUOUSLY);

    }

    public UI(Context context, int renderMode) {
        super(context);
        this.renderMode = renderMode;

        // The default 20 fps gives a 50 ms delay between continuous frames.
        frameDelay = 1000 / fps;
        holder = getHolder();
        holder.addCallback(this);
        layers = new TreeMap<Integer, List<Drawable>>();
        overlayLayers = new TreeMap<Integer, List<Drawable>>();
    }

    /**
     * Each drawable is cast to ItemDrawable for the log line, so every list entry must be one;
     * otherwise the cast throws, and renderFrame prints the exception.
     */
    private void drawLayers(Canvas canvas, Map<Integer, List<Drawable>> layers, boolean lowQuality) {
        Set<Integer> keys = layers.keySet();
        for (Integer key : keys) {
            List<Drawable> list = layers.get(key);
            for (Drawable drawable : list) {
                long cur = System.currentTimeMillis();
                if (drawable instanceof DrawableContainer) {
                    ((DrawableContainer) drawable).setDrawingEnabled(lowQuality);
                }
                drawable.draw(canvas);
                Logger.debug("UI", "drawLayout: " + (System.currentTimeMillis() - cur) + " id:" + ((ItemDrawable) drawable).getId() + " isLow:" + lowQuality);
            }
        }
    }

    private void notifyDrawableChanged(Drawable drawable) {
        // Adds a base container to every container in every overlay list; drawables that are not
        // containers are ignored.
        if (drawable instanceof DrawableContainer) {
            Collection<List<Drawable>> drawables = overlayLayers.values();
            for (List<Drawable> list : drawables) {
                for (Drawable item : list) {
                    if (item instanceof DrawableContainer) {
                        ((DrawableContainer) item).addDrawable(drawable);
                    }
                }
            }
        }
    }

    private UIAnimator animator;
    private boolean animating = false;

    /**
     * Runs from the animator's end callback before the user's listener, so the overlays are filled
     * before touches and normal drawing resume.
     */
    private void onAnimationFinished() {
        Collection<List<Drawable>> drawables = layers.values();
        for (List<Drawable> list : drawables) {
            for (Drawable drawable : list) {
                notifyDrawableChanged(drawable);
            }
        }
        animating = false;
    }

    private AnimationListener animationListener = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (userAnimationListener != null) {
                userAnimationListener.onAnimationStart(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if (userAnimationListener != null) {
                userAnimationListener.onAnimationRepeat(animation);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            onAnimationFinished();
            if (userAnimationListener != null) {
                userAnimationListener.onAnimationEnd(animation);
            }
        }
    };

    @Override
    public void clearDrawables() {
        if (animator == null) {
            throw new RuntimeException("you must set ui animation first!");
        }
        // While animating, touches are ignored, frames go through the animator hooks with
        // lowQuality true, and renderFrame asks the animator for the dirty rect.
        animating = true;
        animator.start();
    }

    private void renderFrame(int layer) {
        Rect rect = drawRect;
        if (animating && animator != null) {
            rect = animator.transformRect(drawRect);
        }
        // lockCanvas returns null while the surface is not ready, in which case the frame is
        // dropped.
        Canvas canvas = holder.lockCanvas(rect);
        if (canvas != null) {
            try {
                drawCanvas(canvas, layer);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // In finally so the surface is unlocked and posted even when drawing throws.
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public void drawCanvas(Canvas canvas, int layer) {
        canvas.drawColor(Color.WHITE);
        if (animator != null && animating) {
            animator.beforeDraw(canvas);
            animator.middleDraw(canvas);
            drawLayers(canvas, layers, true);
            animator.afterDraw(canvas);
        } else {
            drawLayers(canvas, layers, false);
        }
    }

    @Override
    public synchronized void removeDrawable(int layer) {
        // In continuous mode this does nothing, because the loop redraws anyway. The request is
        // queued under the render thread's lock, so the thread cannot find the queue empty and
        // then start waiting after this has read waitingForDraw.
        if (renderMode == RENDER_MODE_WHEN_DIRTY) {
            // At most one request waits in the queue, so a burst of calls before the thread wakes
            // yields one frame.
            if (pendingDraws.size() < 1) {
                pendingDraws.offer(layer);
            }
            if (waitingForDraw) {
                synchronized (UI.this) {
                    waitingForDraw = false;
                    notify();
                }
            }
        }
    }

    @Override
    public void addDrawables(int layer, List<Drawable> drawables) {
        if (drawables != null) {
            layers.put(layer, drawables);
        }
    }

    @Override
    public void setDrawables(int layer, List<Drawable> drawables) {
        if (drawables != null) {
            overlayLayers.put(layer, drawables);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        synchronized (UI.this) {
            running = false;
            // The value is only a queued token; the call wakes a thread blocked in wait so it
            // re-reads running and leaves its loop.
            removeDrawable((int) System.currentTimeMillis());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2, int arg3) {
    }

    private Rect drawRect;

    @Override
    public void setDrawRect(Rect rect) {
        drawRect = rect;
    }

    private volatile boolean running;
    private volatile boolean waitingForDraw = false;

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        // Starts one render thread per created surface; surfaceDestroyed clears running to end its
        // loop.
        if (!running) {
            running = true;
            new RenderThread().start();
        }
    }

    private class RenderThread extends Thread {
        @Override
        public void run() {
            while (running) {
                switch (renderMode) {
                    case RENDER_MODE_CONTINUOUSLY:
                        renderFrame(-1);
                        try {
                            Thread.sleep(frameDelay);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case RENDER_MODE_WHEN_DIRTY:
                        // The whole frame is rendered while holding the UI monitor, so
                        // removeDrawable and surfaceDestroyed block until it finishes; wait
                        // releases the monitor while idle, and the loop re-checks the queue after
                        // any wake-up.
                        synchronized (UI.this) {
                            if (!pendingDraws.isEmpty()) {
                                Integer layer = pendingDraws.remove();
                                renderFrame(layer);
                            } else {
                                try {
                                    waitingForDraw = true;
                                    UI.this.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                }
            }
            super.run();
        }
    }

    private Drawable pressedDrawable;
    private Drawable hoveredDrawable;
    private Integer pressedLayerId;
    private Integer hoveredLayerId;
    private int[] touchLayerIds;
    private TouchDispatcher touchListener;

    /**
     * frameDelay is 1000 / fps in whole ms: 30 gives 33, and 0 throws ArithmeticException.
     */
    public void setFrame(int frame) {
        fps = frame;
        frameDelay = 1000 / fps;
    }

    @Override
    public void setOnTouchLayout(int... layers) {
        touchLayerIds = layers;
    }

    boolean isTouchLayer(int id) {
        // With no touch layers set, nothing is hit-testable.
        if (touchLayerIds == null || touchLayerIds.length == 0) {
            return false;
        }
        for (int layoutID : touchLayerIds) {
            if (layoutID == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the hover state, then scans layers from highest key down and each list in order; the
     * first drawable whose bounds strictly contain the point wins, so a point on an edge misses:
     * bounds (0,0,100,100) hit at x 50 but not at x 0. On a miss the pressed drawable is null and
     * the layer -1.
     */
    boolean findPressedDrawable(MotionEvent event) {
        hoveredDrawable = null;
        hoveredLayerId = -1;
        Object[] keys = layers.keySet().toArray();
        for (int j = keys.length - 1; j >= 0; j--) {
            Integer key = (Integer) keys[j];
            if (isTouchLayer(key)) {
                List<Drawable> drawables = layers.get(key);
                for (Drawable drawable : drawables) {
                    Rect rect = drawable.getBounds();
                    if ((event.getX() > rect.left && event.getX() < rect.right) && (event.getY() > rect.top && event.getY() < rect.bottom)) {
                        pressedDrawable = drawable;
                        pressedLayerId = key;
                        return true;
                    }
                }
            }
        }
        pressedDrawable = null;
        pressedLayerId = -1;
        return false;
    }

    /**
     * Same scan as findPressedDrawable but writes only the hover fields, leaving the pressed ones
     * from the last ACTION_DOWN.
     */
    boolean findHoveredDrawable(MotionEvent event) {
        Object[] keys = layers.keySet().toArray();
        for (int j = keys.length - 1; j >= 0; j--) {
            Integer key = (Integer) keys[j];
            if (isTouchLayer(key)) {
                List<Drawable> drawables = layers.get(key);
                for (Drawable drawable : drawables) {
                    Rect rect = drawable.getBounds();
                    if ((event.getX() > rect.left && event.getX() < rect.right) && (event.getY() > rect.top && event.getY() < rect.bottom)) {
                        hoveredDrawable = drawable;
                        hoveredLayerId = key;
                        return true;
                    }
                }
            }
        }
        hoveredDrawable = null;
        hoveredLayerId = -1;
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false during an animation declines the gesture.
        if (animating) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                findPressedDrawable(event);
                break;
            case MotionEvent.ACTION_MOVE:
                findHoveredDrawable(event);
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Every event is dispatched with the current state; UP and CANCEL do not clear it, and
        // before the first DOWN the drawables and ids are null.
        if (touchListener != null) {
            touchListener.dispatch(pressedDrawable, pressedLayerId, hoveredDrawable, hoveredLayerId, event);
        }
        return true;
    }

    @Override
    public void setOnUITouchListener(TouchDispatcher listener) {
        touchListener = listener;
    }

    private AnimationListener userAnimationListener;

    @Override
    public void setUIAnimator(UIAnimator a) {
        // Keeps the animator's existing listener to forward to, unless it is already this wrapper,
        // which would forward to itself; installing the wrapper makes animation end run
        // onAnimationFinished first.
        if (a.getListener() != animationListener) {
            userAnimationListener = a.getListener();
        }
        a.setListener(animationListener);
        animator = a;
    }
}
