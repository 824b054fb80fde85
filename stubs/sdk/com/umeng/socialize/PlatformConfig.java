// Stand-in for the Umeng socialize SDK's platform keys, which is not served: no-op.
package com.umeng.socialize;

public class PlatformConfig {

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
    }
}
