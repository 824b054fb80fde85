package com.telroria.ttmy.ui;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * A TouchDispatcher that hands each event to onTouch: the touched item and its layer, and the other
 * item and layer involved in the gesture.
 */
public abstract class OnUITouchListener implements TouchDispatcher {

	public abstract void onTouch(Drawable item, int layer, Drawable otherItem, int otherLayer, MotionEvent event);

	@Override
	public void dispatch(Drawable src, int srcId, Drawable dst, int dstId, MotionEvent event) {
		onTouch(src, srcId, dst, dstId, event);
	}
}
