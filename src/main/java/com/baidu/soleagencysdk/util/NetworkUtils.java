/*
 * Reports whether the device has an active, available network by asking the system
 * ConnectivityManager through the context held by AppContext.
 */
package com.baidu.soleagencysdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.ExecutorService;

public class NetworkUtils {

	@SuppressWarnings("unused")
	private static ExecutorService executor = null;

	public static boolean isNetworkAvailable() {
		Context context = AppContext.getContext();
		// Without a context the check cannot run, so it answers true and callers go on as if
		// online.
		if (null == context) {
			return true;
		}
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null == connectivity) {
			return false;
		}

		// With no active network this is null, which falls through to false.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		}

		return false;
	}

}
