package com.telroria.ttmy.view;

import android.app.Activity;
import android.view.View;

import king.dominic.jlibrary.http.ImageLoader;

/**
 * The technique picker of a product, shown over an activity to order a work: a TechnicalWindow set
 * to the product's id.
 */
public class TechnicalPopupWindow {

    private final TechnicalWindow window;

    public TechnicalPopupWindow(Activity activity, ImageLoader imageLoader, String productId) {
        window = new TechnicalWindow(activity);
        window.set(imageLoader, productId);
    }

    /**
     * The window places itself in the activity's popup area, so the anchor only names the screen
     * it belongs to. The title is the name of the work being ordered.
     */
    public void show(View anchor, String title) {
        window.show(title);
    }
}
