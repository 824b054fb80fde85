package com.telroria.ttmy.ui;

import android.graphics.drawable.Drawable;

/**
 * addDrawable returns false when the container refuses the drawable.
 */
public interface DrawableContainer {

    void setDrawingEnabled(boolean enabled);

    /**
     * add a drawable to the container.
     * 
     * @param drawable
     * @return true if addable.
     */
    boolean addDrawable(Drawable drawable);

}
