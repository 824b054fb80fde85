// Stand-in for the Baidu mobile statistics SDK, which is not served: no-op (nothing is counted or sent).
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    private StatService() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
