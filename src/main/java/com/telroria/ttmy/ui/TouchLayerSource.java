package com.telroria.ttmy.ui;

/**
 *
 * The items selected as touch layer
 */

public interface TouchLayerSource {
    /**
     * Returns the layer keys whose drawables accept touch events.
     */
    int[] getTouchLayerIds();
}
