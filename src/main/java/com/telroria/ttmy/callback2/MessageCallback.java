/*
 * Callback that shows a text message or reports a message id.
 */
package com.telroria.ttmy.callback2;

public interface MessageCallback {
    void showMessage(String text);
    void onResult(int messageId);
}
