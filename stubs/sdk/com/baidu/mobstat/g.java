// Stand-in for the Baidu mobile statistics SDK under its obfuscated name (page resume/pause), not served: no-op.
package com.baidu.mobstat;

import android.content.Context;

public class g {

    private g() {
    }

    /** Page resumed. */
    public static void a(Context context) {
    }

    /** Page paused. */
    public static void b(Context context) {
    }
}
