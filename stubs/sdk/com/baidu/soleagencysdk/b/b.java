// Stand-in for the Baidu sole-agency channel (licence) check (obfuscated name), not served: it always refuses.
package com.baidu.soleagencysdk.b;

import android.app.Activity;

/**
 * A licence-type check: with no Baidu service to grant it, the stand-in refuses, which means it
 * never calls back {@link a#a()} (the caller goes on only from that callback).
 */
public class b {

    private b() {
    }

    public static void a(Activity activity, a callback) {
        android.util.Log.w("soleagency", "channel check not available here: refused, no callback");
    }
}
