// Stand-in for the Baidu auto-update SDK's update check (obfuscated name), not served: no update, does nothing.
package com.baidu.autoupdatesdk;

import android.content.Context;

public class b {

    private b() {
    }

    /** Checks for an update: there is none here, so nothing happens. */
    public static void a(Context context) {
    }
}
