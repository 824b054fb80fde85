/*
 * Predicate that tells whether a given drawable item should be accepted.
 */
package com.telroria.ttmy.ui;

import android.graphics.drawable.Drawable;

public interface DrawableFilter<D extends Drawable> {

	public boolean accept(D itemDrawable);

}
