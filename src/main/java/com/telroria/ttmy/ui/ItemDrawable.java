/*
 * Base class for ProductCenter's layer items. It holds a selected flag that redraws the item when
 * changed, an owner, and one click filter that performClick consults. addDrawable passes only
 * another ItemDrawable on to the subclass's acceptItem.
 */
package com.telroria.ttmy.ui;

import android.graphics.drawable.Drawable;

public abstract class ItemDrawable extends Drawable
		implements DrawableContainer{
	protected boolean selected;
	protected DrawableFilter listener;
	protected TouchLayerSource owner;

	public ItemDrawable() {
	}

	public abstract void recycle();
	
	public void setOwner(TouchLayerSource owner) {
		this.owner = owner;
	}
	
	public <T extends ItemDrawable> void setListener(DrawableFilter<T> listener) {
		this.listener = listener;
	}

	@Override
	public final boolean addDrawable(Drawable dr) {
		return dr instanceof ItemDrawable && acceptItem((ItemDrawable) dr);		
	}

	protected abstract boolean acceptItem(ItemDrawable dr);

	public boolean performClick() {
		// A click reports true only when a filter is set and that filter accepts this item.
		return listener != null && listener.accept(this);
	}
	
	
	public void setSelected(boolean selected) {
		this.selected = selected;
		invalidateSelf();
	}


	public abstract int getId();
}
