// Stand-in for the RongCloud IM client library's connect callback and error codes, which are not served.
package io.rong.imlib;

public class RongIMClient {

    private RongIMClient() {
    }

    public interface ConnectCallback {
        void onSuccess(String userId);

        void onError(ErrorCode errorCode);

        void onTokenIncorrect();
    }

    /** No code names a value: the stand-in (io.rong.imkit.RongIM.connect) never reports onError. */
    public enum ErrorCode {
    }
}
