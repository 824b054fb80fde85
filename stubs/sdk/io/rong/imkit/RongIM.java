// Stand-in for the RongCloud IM kit, which is not served: no IM server; connect() opens only the local stand-in (see below).
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/**
 * There is no IM server here. The one caller (fragment/CustomServiceFragment) opens its
 * conversation fragment only from onSuccess; onError makes it toast and retry every 2 s forever,
 * onTokenIncorrect makes it fetch a new token from RongCloud and retry forever, and no callback at
 * all leaves the customer-service screen blank with no word why. So connect() with a non-empty
 * token calls back onSuccess on the main thread: it "connects" to this local stand-in only, names
 * no user (the id passed is null: no server bound the token to one), and the conversation fragment
 * it leads to ({@link io.rong.imkit.fragment.ConversationFragment}) tells the user that the chat
 * service is not available here. No message is sent or received and nobody is signed in anywhere.
 * An empty token gets onTokenIncorrect, as nothing could be bound to it.
 */
public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static UserInfoProvider userInfoProvider;

    private RongIM() {
    }

    public static void init(Context context) {
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean cache) {
        userInfoProvider = provider;
    }

    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.length() == 0) {
                    callback.onTokenIncorrect();
                } else {
                    callback.onSuccess(null);
                }
            }
        });
    }
}
