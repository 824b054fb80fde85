package com.telroria.ttmy.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A list row whose content fills the row and whose menu lies to its right, shown by scrolling the row left
 * (SwipeListView drives it). The interpolators shape the close and open animations (null: linear).
 */
public class SwipeItemLayout extends ViewGroup {
	private final View content;
	private final View menu;
	private final Scroller closeScroller;
	private final Scroller openScroller;
	private Scroller running;

	public SwipeItemLayout(View content, View menu, Interpolator closeInterpolator, Interpolator openInterpolator) {
		super(content.getContext());
		this.content = content;
		this.menu = menu;
		closeScroller = new Scroller(content.getContext(), closeInterpolator);
		openScroller = new Scroller(content.getContext(), openInterpolator);
		addView(content);
		addView(menu);
	}

	public int getMenuWidth() {
		return menu.getMeasuredWidth();
	}

	public boolean isOpen() {
		return getScrollX() > 0;
	}

	/** Moves the row to show the given width of the menu (0 to the menu's width). */
	public void swipeTo(int x) {
		scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
	}

	public void open() {
		animateTo(openScroller, getMenuWidth());
	}

	public void close() {
		animateTo(closeScroller, 0);
	}

	private void animateTo(Scroller scroller, int x) {
		running = scroller;
		scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (running != null && running.computeScrollOffset()) {
			scrollTo(running.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChild(content, widthMeasureSpec, heightMeasureSpec);
		int height = content.getMeasuredHeight();
		menu.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = getMeasuredWidth();
		content.layout(0, 0, w, content.getMeasuredHeight());
		menu.layout(w, 0, w + menu.getMeasuredWidth(), menu.getMeasuredHeight());
	}
}
