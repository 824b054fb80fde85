/*
 * The down event picks the SwipeItemLayout under the finger and closes any other open row. Move
 * events drag that row once the gesture is clearly horizontal, and the up event snaps it open or
 * shut.
 */
package com.telroria.ttmy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/** A ListView whose SwipeItemLayout rows open their menu on a swipe left and close on a swipe right. */
public class SwipeListView extends ListView {
	private final int touchSlop;
	private float downX, downY;
	private int startScroll;
	private boolean swiping;
	private SwipeItemLayout touched;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			SwipeItemLayout row = rowAt(ev.getX(), ev.getY());
			if (touched != null && touched != row && touched.isOpen()) {
				touched.close();
			}
			touched = row;
			downX = ev.getX();
			downY = ev.getY();
			// Dragging an already open row continues from its current offset instead of from zero.
			startScroll = row == null ? 0 : row.getScrollX();
			swiping = false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (touched != null) {
			float dx = ev.getX() - downX;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					swiping = true;
				}
				if (swiping) {
					// Leftward moves make dx negative, so startScroll minus dx grows: from 0, a
					// 40-pixel drag left asks for 40, which swipeTo clamps to the menu width.
					touched.swipeTo(startScroll - (int) dx);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					// Snaps at the halfway point: with a 200-pixel menu, a release at 120 opens
					// and one at 100 closes.
					if (touched.getScrollX() > touched.getMenuWidth() / 2) {
						touched.open();
					} else {
						touched.close();
					}
					swiping = false;
					// The list gets a cancel instead of the real up, so the drag does not end as
					// an item click.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private SwipeItemLayout rowAt(float x, float y) {
		int position = pointToPosition((int) x, (int) y);
		if (position == INVALID_POSITION) {
			return null;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		return row instanceof SwipeItemLayout ? (SwipeItemLayout) row : null;
	}
}
