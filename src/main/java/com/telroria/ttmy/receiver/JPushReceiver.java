/*
 * Turns incoming JPush pushes into app broadcasts, chosen by the push's content type. onReceive
 * reads the content type from the extras and passes it to both handlers, and each handler acts
 * only on its own type. A "message" push whose extra JSON names the current session uid is re-sent
 * as message_order with the push text, which TelroriaService handles. A "user_info" push becomes
 * update_user_info, which UpdateUserInfoService answers by logging in again.
 */
package com.telroria.ttmy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.telroria.ttmy.App;
import com.telroria.ttmy.image.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

	private void handleUserInfo(String contentType, Bundle extras,
			Context context) {
		if (contentType != null && contentType.equals("user_info")) {
			Intent intent = new Intent("com.service.update_user_info");
			context.sendBroadcast(intent);
		}
	}

	private void handleOrderMessage(String contentType, Bundle extras,
			Context context) {
		if (contentType != null && contentType.equals("message")) {
			String extra = extras.getString(JPushInterface.EXTRA_EXTRA);
			try {
				JSONObject jsObj = new JSONObject(extra);
				// getString throws JSONException when the extra JSON has no uid; the catch then
				// drops the push.
				String uid = jsObj.getString("uid");
				// only forward messages addressed to the current user
				if (uid != null && uid.equals(App.sessionToken)) {
					Intent intent = new Intent("com.telroria.ttmy.message_order");
					String message = extras
							.getString(JPushInterface.EXTRA_MESSAGE);
					intent.putExtra("message", message);
					context.sendBroadcast(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug(
				"JPushReceiver",
				intent.getStringExtra(JPushInterface.EXTRA_MESSAGE)
						+ "JPushReceiver JPushReceiver "
						+ intent.getStringExtra(JPushInterface.EXTRA_EXTRA)
						+ " JPushReceiver JPushReceiver JPushReceiver JPushReceiver"
						+ intent.getAction());

		Bundle extras = intent.getExtras();
		String contentType = extras.getString(JPushInterface.EXTRA_CONTENT_TYPE);
		// The two content types never match the same string, so each push sends at most one
		// broadcast.
		handleOrderMessage(contentType, extras, context);
		handleUserInfo(contentType, extras, context);
	}

}
