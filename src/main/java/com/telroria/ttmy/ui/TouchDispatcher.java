/*
 * Routes a touch event from one identified drawable to another.
 */
package com.telroria.ttmy.ui;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public interface TouchDispatcher {
	
	public void dispatch(Drawable src, int srcId, Drawable dst, int dstId,MotionEvent event);
}
