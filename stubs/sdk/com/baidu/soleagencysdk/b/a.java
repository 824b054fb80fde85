// Stand-in for the Baidu sole-agency channel check's pass callback (obfuscated name), not served.
package com.baidu.soleagencysdk.b;

public interface a {

    /** Called when the channel check passes. The stand-in check never passes, so never called. */
    void a();
}
