// Stand-in for the Baidu sole-agency SDK's context holder, not served: holds no context (getContext() is null).
package com.baidu.soleagencysdk.util;

import android.content.Context;

/** Nothing sets a context in this stand-in; NetworkUtils reads null as "network available". */
public class AppContext {

    private AppContext() {
    }

    public static Context getContext() {
        return null;
    }
}
