/*
 * Checks the stored credentials again when a user-info push arrives. UserInfoReceiver calls
 * syncUserInfo, which logs in with the saved phone and password through a single AccountManager
 * created on first use. Any result other than login_success, or a showMessage call, logs the user
 * out with a toast. Every answer ends in an update_user_info broadcast so that screens can
 * refresh.
 */
package com.telroria.ttmy.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.widget.Toast;

import com.telroria.ttmy.R;
import com.telroria.ttmy.callback2.MessageCallback;
import com.telroria.ttmy.model2.AccountManager;
import com.telroria.ttmy.image.UserInfoUtil;

public class UpdateUserInfoService extends Service {

	private AccountManager userInfoTask;
	private UserInfoReceiver userInfoReceiver;

	private void syncUserInfo() {
		String userName = UserInfoUtil.getUserPhone();
		String password = UserInfoUtil.getUserPassword();
		// Without a saved phone no one is signed in, so no login is attempted and no broadcast
		// follows.
		if (userName != null && !userName.isEmpty()) {
			// The AccountManager and its callback are built once and reused for every later push.
			if (userInfoTask == null) {
				userInfoTask = new AccountManager(this, new MessageCallback() {

					@Override
					public void onResult(int messageId) {
						if (messageId != R.string.login_success) {
							UserInfoUtil.logout();
							Toast.makeText(getApplicationContext(),
									"密码被修改，请重新登录", Toast.LENGTH_SHORT).show();
						}
						notifyUserInfoUpdated();
					}

					@Override
					public void showMessage(String msg) {
						UserInfoUtil.logout();
						Toast.makeText(getApplicationContext(), "密码被修改，请重新登录",
								Toast.LENGTH_SHORT).show();
						notifyUserInfoUpdated();
					}
				});
			}
			userInfoTask.login(userName, password);
		}
	}

	private void notifyUserInfoUpdated() {
		sendBroadcast(new Intent("com.activity.update_user_info"));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		userInfoReceiver = new UserInfoReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.service.update_user_info");
		registerReceiver(userInfoReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver was registered in onCreate and must be unregistered before the service goes
		// away.
		unregisterReceiver(userInfoReceiver);
	}

	class UserInfoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			syncUserInfo();
		}
	}
}
