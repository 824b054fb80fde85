// Stand-in for the Ping++ payment SDK, which is not served: a billing stand-in that always answers unpaid ("fail").
package com.pingplusplus.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * No payment channel exists here, so no money moves and nothing is ever paid: createPay answers,
 * on the main thread, with an Intent whose extra "result" is "fail". It never answers "success",
 * and it has no switch to do so.
 */
public class PingppUI {

    private PingppUI() {
    }

    public static void createPay(Activity activity, String charge, final PaymentHandler handler) {
        if (handler == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("result", "fail");
                handler.handlePaymentResult(data);
            }
        });
    }
}
