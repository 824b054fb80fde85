// Stand-in for the Ping++ payment SDK's result callback, which is not served.
package com.pingplusplus.ui;

import android.content.Intent;

public interface PaymentHandler {

    /** The result is the extra "result" of data: "success", "fail", "cancel" or "invalid". */
    void handlePaymentResult(Intent data);
}
