/*
 * Callback for a task's start, its progress against a total, and its outcome.
 */
package com.telroria.ttmy.callback2;

public interface ProgressCallback {
    public void onStart();
    public void onProgress(long progress,long total);
    public void onFinish(boolean success,String result);
}
