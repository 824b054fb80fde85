/*
 * Uploads pending order works in the background and stores pushed user messages. Both jobs go
 * through the main-thread handler. OrderReceiver either posts MESSAGE_ORDER, or it updates the
 * network flags and posts UPLOAD_TASK_START. MESSAGE_ORDER fetches the user's push record, saves
 * it through MessageDao and broadcasts messagereceiver. An upload run begins in checkPendingOrders
 * and starts checkTask. That task asks WorkUploadModel for work and uploads it, and each
 * successful upload calls back into finishUploadCheck until no work is left.
 */
package com.telroria.ttmy.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telroria.ttmy.App;
import com.telroria.ttmy.R;
import com.telroria.ttmy.bean.UserMessage;
import com.telroria.ttmy.dao.MessageDao;
import com.telroria.ttmy.image.Logger;
import com.telroria.ttmy.image.PermissionUtils;
import com.telroria.ttmy.activity.SplashActivity;
import com.telroria.ttmy.model.WorkUploadModel;
import com.telroria.ttmy.net.HttpUtil;
import com.telroria.ttmy.thread.SerialTaskRunner;

import king.dominic.jlibrary.config.Config;
import king.dominic.jlibrary.http.JsonCallback;
import king.dominic.jlibrary.http.VolleyImageLoader;

public class TelroriaService extends Service {
	protected static final int MESSAGE_ORDER = 1;
	protected static final int MESSAGE_SCORE = 2;
	public static final int UPLOAD_TASK_START = 0;
	/**
	 * Guards against overlapping runs: set when a run starts, and cleared whenever a run ends. A
	 * run ends when nothing is pending, there is no usable network, an upload fails or the work
	 * runs out. onDestroy reads it to decide whether to warn the user.
	 */
	private boolean isUploading;
	private int orderCount;
	private OrderReceiver receiver;
	private WorkUploadModel uploadManager;
	private boolean wifiConnected;
	/**
	 * Mirrors the persisted "isMobile" value, so the user's choice to allow mobile data survives a
	 * service restart.
	 */
	private boolean mobileData;
	private Config storage;
	/**
	 * Runs finishUploadCheck away from the main thread; showToast relies on this.
	 */
	private SerialTaskRunner checkTask = new SerialTaskRunner(new Runnable() {

		@Override
		public void run() {
			finishUploadCheck();
		}
	});
	private HttpUtil.UploadCallback uploadListener = new HttpUtil.UploadCallback() {
		@Override
		public void onResult(String result, boolean success) {
			// A failed work stays queued: the next trigger (broadcast, Wi-Fi) tries it again.
			if (success) {
				finishUploadCheck();
			} else {
				resetUploading();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_TASK_START:
				checkPendingOrders();
				break;
			case MESSAGE_ORDER:
				String url = "http://www.printshop.example/app/appapi/gettuisong/uid/"
						+ App.sessionToken;
				new VolleyImageLoader(App.requestQueue).fetchJson(url,
						new JsonCallback() {

							@Override
							public void getJson(String result, boolean isNew) {
								// An empty body or the literal "null" means there is no message to
								// store, so nothing is saved or broadcast.
								if (result != null && !result.equals("")
										&& !result.equals("null")) {
									Gson gson = new Gson();
									UserMessage message = gson.fromJson(result,
											UserMessage.class);
									MessageDao dao = new MessageDao(
											TelroriaService.this);
									dao.saveUserMessage(message);
									dao.close();
									Intent intent = new Intent(
											"com.telroria.messagereceiver");
									sendBroadcast(intent);
								}
							}
						});
				break;

			}
		}

	};

	private void checkPendingOrders() {
		// A trigger that arrives during a run is ignored; the running chain picks up further work
		// through finishUploadCheck.
		if (!isUploading) {
			isUploading = true;
			String temp = storage.getValue("has_order");
			// An absent or empty "has_order" counts as zero, which ends the run at once. For
			// example, "3" gives orderCount 3 and goes on to the network check.
			orderCount = Integer.parseInt(temp == null || temp.equals("") ? "0"
					: temp);
			if (orderCount > 0) {
				warnUploadInBackground();
			} else {
				resetUploading();
			}
		}
	}

	private void resetUploading() {
		isUploading = false;
	}

	private void finishUploadCheck() {
		// Uploads the current work if there is one. Otherwise it tries reloading work, and only
		// when both fail does the run end with a toast.
		if (uploadManager.checkWork()) {
			uploadManager.startUpload();
		} else if (uploadManager.reloadWork(this)) {
			uploadManager.startUpload();
		} else {
			showToast("上传作品完成...");
			resetUploading();
		}
	}

	private void warnUploadInBackground() {
		// uploading only runs over Wi-Fi or when mobile data was allowed
		if (wifiConnected || mobileData) {
			int duration = Toast.LENGTH_LONG;
			Toast toast = Toast.makeText(getApplicationContext(),
					"后台上传作品中，请勿退出App...", duration);
			toast.show();
			checkTask.start();
		} else {
			resetUploading();
		}
	}

	protected void showToast(final String msg) {
		// finishUploadCheck also runs on the upload check's worker thread: toast on the main thread
		handler.post(new Runnable() {
			@Override
			public void run() {
				int duration = Toast.LENGTH_SHORT;
				Toast toast = Toast.makeText(getApplicationContext(), msg, duration);
				toast.show();
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		receiver = new OrderReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telroria.ttmy.service_receiver");
		filter.addAction("com.telroria.ttmy.service_receiver_true");
		filter.addAction("com.telroria.ttmy.service_receiver_false");
		filter.addAction("com.telroria.ttmy.message_order");
		filter.addAction("com.telroria.ttmy.message_score");
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		registerReceiver(receiver, filter);
		storage = Config.getInstance();
		uploadManager = new WorkUploadModel(this, uploadListener);
		// A network type of 1 is read as Wi-Fi here, the same test the WIFI_STATE_CHANGED branch
		// uses.
		wifiConnected = HttpUtil.getNetworkType(getApplicationContext()) == 1;
		mobileData = "true".equals(storage.getValue("isMobile"));
		checkPendingOrders();
	}

	@Override
	public void onDestroy() {
		Logger.debug("sendNotification", "onDestroy: .......");
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// Pending uploads are cancelled first, and a still-set isUploading then becomes a
		// notification that opens SplashActivity.
		uploadManager.cancelUpload();
		if (isUploading) {
			PermissionUtils
					.showNotification(this, R.mipmap.ic_launcher, "重要消息", "您的订单有照片未上传完成，请打开乐拍相册继续上传",
							SplashActivity.class);
		}
		super.onDestroy();
	}

	private class OrderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Message actions return early, so they never start an upload check.
			if (action.equals("com.telroria.ttmy.message_order")) {
				handler.sendEmptyMessage(TelroriaService.MESSAGE_ORDER);
				return;
			} else if (action.equals("com.telroria.ttmy.message_score")) {
				handler.sendEmptyMessage(TelroriaService.MESSAGE_SCORE);
				return;
			} else if (action.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
				int network = HttpUtil.getNetworkType(getApplicationContext());
				// Losing Wi-Fi only clears the flag; only gaining Wi-Fi falls through and
				// schedules a check.
				if (network != 1) {
					wifiConnected = false;
					return;
				}
				wifiConnected = true;
			}

			if (action.equals("com.telroria.ttmy.service_receiver")) {
				wifiConnected = true;
			}
			if (action.equals("com.telroria.ttmy.service_receiver_false")) {
				wifiConnected = false;
				mobileData = false;
				// The choice is persisted so that onCreate restores mobileData from "isMobile".
				storage.putValue("isMobile", "false");
			}
			if (action.equals("com.telroria.ttmy.service_receiver_true")) {
				wifiConnected = false;
				mobileData = true;
				storage.putValue("isMobile", "true");
			}
			// Every action that reaches this point, including service_receiver and Wi-Fi becoming
			// available, schedules a pending-order check on the handler.
			handler.sendEmptyMessage(TelroriaService.UPLOAD_TASK_START);
		}

	}

}
