/*
 * Same layer, touch and animation handling as the SurfaceView version, but drawn on the UI thread
 * through View.onDraw: removeDrawable only invalidates, and there is no render thread or queue.
 * During an animation it draws the base layers, then the animator's middle step, then the overlay
 * layers, all with lowQuality true, between beforeDraw and afterDraw; otherwise only the base
 * layers are drawn.
 */
package com.telroria.ttmy.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.telroria.ttmy.image.Logger;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class UI2 extends View implements UILayout {

    /**
     * Base layers in ascending key order; a put on an existing key replaces its list.
     */
    private final TreeMap<Integer, List<Drawable>> layers;
    private final TreeMap<Integer, List<Drawable>> overlayLayers;

    public UI2(Context context) {
        super(context);

        layers = new TreeMap<Integer, List<Drawable>>();
        overlayLayers = new TreeMap<Integer, List<Drawable>>();
    }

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
                // Every entry must be an ItemDrawable for this cast; a ClassCastException is
                // caught and printed by drawCanvasSafely.
                Logger.debug("UI2", "drawLayout: " + (System.currentTimeMillis() - cur) + " id:" + ((ItemDrawable) drawable).getId() + " isLow:" + lowQuality);
            }
        }
    }

    private void notifyDrawableChanged(Drawable drawable) {
        // Only containers are passed on, and only into overlay items that are containers.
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
     * Each base container is added to every overlay container, then animating is cleared so
     * touches and full-quality drawing resume.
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

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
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
            // Starting requires an animator, since drawing and touch handling rely on it while
            // animating is true.
            throw new RuntimeException("you must set ui animation first!");
        }
        // While set, touches are ignored and drawing goes through the animator hooks.
        animating = true;
        animator.start();
    }

    private void drawCanvasSafely(Canvas canvas, int layer) {
        // Exceptions from drawing are printed rather than thrown out of onDraw.
        if (canvas != null) {
            try {
                drawCanvas(canvas, layer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void removeDrawable(int layer) {
        // invalidate must be called on the UI thread; it schedules one onDraw, and repeated calls
        // before that draw collapse into one frame.
        invalidate();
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
    protected void onDraw(Canvas canvas) {
        drawCanvasSafely(canvas, -1);
    }

    public void drawCanvas(Canvas canvas, int layer) {
        Logger.debug("UI2", "drawCanvas: canvas.isHardwareAccelerated-" + canvas.isHardwareAccelerated());
        canvas.drawColor(Color.WHITE);
        if (animator != null && animating) {
            animator.beforeDraw(canvas);
            // Overlays go after middleDraw, so whatever the animator draws there sits between the
            // base and overlay layers.
            drawLayers(canvas, layers, true);
            animator.middleDraw(canvas);
            drawLayers(canvas, overlayLayers, true);
            animator.afterDraw(canvas);
        } else {
            drawLayers(canvas, layers, false);
        }
    }


    private Rect drawRect;

    @Override
    public void setDrawRect(Rect rect) {
        drawRect = rect;
    }


    private Drawable pressedDrawable;
    private Drawable hoveredDrawable;
    private Integer pressedLayerId;
    private Integer hoveredLayerId;
    private int[] touchLayerIds;
    private TouchDispatcher touchListener;

    @Override
    public void setOnTouchLayout(int... layers) {
        touchLayerIds = layers;
    }

    /**
     * Linear scan of the ids from setOnTouchLayout; none set means no layer is hit-testable.
     */
    boolean isTouchLayer(int id) {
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
     * Clears the hover state and returns the first drawable whose bounds strictly contain the
     * point, scanning touch layers from highest key down and each list in order; edges miss, so
     * bounds (10,10,50,50) hit at x 30 but not at x 10. A miss leaves null and -1.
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
     * Like findPressedDrawable but sets only the hover fields, so the drawable pressed on
     * ACTION_DOWN stays through the moves.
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
        // UP and CANCEL fall through without changing state, so the last pressed and hovered
        // results are sent with them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                findPressedDrawable(event);
                break;
            case MotionEvent.ACTION_MOVE:
                findHoveredDrawable(event);
                break;
        }
        // Before the first DOWN the drawables and layer ids are still null.
        if (touchListener != null) {
            touchListener.dispatch(pressedDrawable, pressedLayerId, hoveredDrawable, hoveredLayerId, event);
        }
        return true;
    }

    @Override
    public void setOnUITouchListener(TouchDispatcher listener) {
        touchListener = listener;
    }

    private Animation.AnimationListener userAnimationListener;

    @Override
    public void setUIAnimator(UIAnimator a) {
        // Saves the animator's existing listener unless it is already this wrapper, which would
        // forward to itself; installing the wrapper makes animation end run onAnimationFinished
        // before the saved listener.
        if (a.getListener() != animationListener) {
            userAnimationListener = a.getListener();
        }
        a.setListener(animationListener);
        animator = a;
    }
}
