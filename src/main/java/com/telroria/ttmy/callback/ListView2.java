/*
 * Callbacks that fill a list from strings and show the page total, picture count and price as
 * strings.
 */
package com.telroria.ttmy.callback;

import java.util.List;

public interface ListView2 {
    public void showItems(List<String> list);

    public void openProductCenter(String text);

    public void showPageTotal(String text);

    public void showPictureCount(String text);

    public void showPrice(String text);
}
