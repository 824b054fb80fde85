// Stand-in for the Umeng analytics SDK, which is not served: no-op (nothing is counted or sent).
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    private MobclickAgent() {
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onProfileSignIn(String uid) {
    }

    public static void onProfileSignOff() {
    }
}
