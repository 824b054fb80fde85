/*
 * Draws a pill-shaped on/off switch, flips its state on each click, and calls open() or close() on
 * the listener to match the new state.
 */
package com.telroria.ttmy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滑动开关：点击在开、关之间切换，并通知 SlideListener（密码显示/隐藏）。开时轨道为红色，圆钮在右；关时为灰色，圆钮在左。
 */
public class SlideSwitch extends View implements View.OnClickListener {

    public interface SlideListener {
        void open();

        void close();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private SlideListener listener;
    private boolean open;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The state flips first, so the redraw and the listener both see the new value.
        open = !open;
        invalidate();
        if (listener != null) {
            if (open) {
                listener.open();
            } else {
                listener.close();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r is half the height, so the track's ends are semicircles; with h 40, r is 20 and the
        // knob of radius 18 is centred at x 20 when off or w minus 20 when on, leaving a 2-pixel
        // ring of track.
        float w = getWidth(), h = getHeight(), r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(open ? Color.parseColor("#e8380d") : Color.parseColor("#cccccc"));
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(open ? w - r : r, r, r - 2, paint);
    }
}
