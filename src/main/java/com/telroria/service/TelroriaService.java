/*
 * Background service that works through pending uploads one at a time. Creation of the service, or
 * a broadcast on SERVICE_RECEIVER, reads the pending count from TelroriaConfig. A positive count
 * starts a worker thread that calls uploadNextWork. Each upload's completion callback calls
 * uploadNextWork again, so uploads chain until UpLoadWorkModel has no more work and the service
 * goes to sleep. The isRunning flag stops a second broadcast from starting a parallel chain.
 */
package com.telroria.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.telroria.http.HttpUtil;
import com.telroria.ttmy.model.TelroriaConfig;
import com.telroria.ttmy.model.UpLoadWorkModel;
import com.telroria.ttmy.util.ReusableThread;

public class TelroriaService extends Service {
	public static final String SERVICE_RECEIVER = "com.telroria.ttmy.service_receiver";
	public static final String HAS_ORDER = "has_order";

	private UpLoadWorkModel model;
	private TelroriaConfig config;

	private SreviceReceiver receiver;

	/**
	 * Set by the first check and cleared only in servicesleep; while it is true,
	 * checkPendingOrders does nothing.
	 */
	private boolean isRunning;
	private int has_order;

	private ReusableThread serviceTask = new ReusableThread(new Runnable() {

		@Override
		public void run() {
			TelroriaService.this.uploadNextWork();
		}
	});

	/**
	 * Runs after each finished upload whatever isOk is, so a failed upload does not stop the
	 * chain.
	 */
	private HttpUtil.CompleteListener completeListener = new HttpUtil.CompleteListener() {

		@Override
		public void complete(String path, boolean isOk) {
			Log.d("jgm", "TelroriaService:开始下一个任务...");
			uploadNextWork();
		}
	};

	/**
	 * The receiver posts here so that checkPendingOrders runs on this Handler's looper thread, the
	 * thread the service was constructed on.
	 */
	private Handler handler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			Log.d("jgm", "TelroriaService:收到广播...");
			checkPendingOrders();
		};
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		receiver = new SreviceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SERVICE_RECEIVER);
		registerReceiver(receiver, filter);
		config = new TelroriaConfig(this);
		model = new UpLoadWorkModel(this, completeListener);
		checkPendingOrders();
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		model.close();
		super.onDestroy();
	}

	private void checkPendingOrders() {
		if (isRunning) {

		} else {
			isRunning = true;
			String has = config.getConfig(HAS_ORDER);
			// A missing or empty value counts as zero. For example, a first run with nothing saved
			// goes straight to servicesleep.
			if (has == null || has.equals("")) {
				has = "0";
			}
			has_order = Integer.parseInt(has);
			Log.d("jgm", "待上传作品数量：" + has_order);
			if (has_order > 0) {
				startServiceTask();
			} else {
				servicesleep();
			}
		}
	}

	private void servicesleep() {
		Log.d("jgm", "TelroriaService:未检测到作品，服务睡眠模式...");
		isRunning = false;
	}

	private class SreviceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			handler.sendEmptyMessage(0);
		}

	}

	/**
	 * Tries prepareWork, then rePrepare as a second chance, and uploads after whichever returns
	 * true. Only when both fail does the chain end and isRunning clear.
	 */
	private void uploadNextWork() {
		Log.d("jgm", "TelroriaService:服务上传模式开启...");
		if (model.prepareWork()) {
			model.uploadWork();
		} else {
			if (model.rePrepare(this)) {
				model.uploadWork();
			} else {
				servicesleep();
			}
		}
	}

	private void startServiceTask() {
		serviceTask.start();
	}
}
