/*
 * Callback reporting whether a refresh succeeded, plus progress with a status message.
 */
package com.telroria.ttmy.callback2;

public interface RefreshCallback {
    void onRefreshed(boolean success);
    void onStatus(int progress, String message);
}
