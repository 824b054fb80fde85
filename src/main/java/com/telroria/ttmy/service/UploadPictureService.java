/*
 * Empties the picture queue kept in UploadPictureDao, in batches of up to ten, when the service is
 * created and on every uploadpicture broadcast. uploadNextPicture starts one upload per listed
 * file. Each PictureUploadCallback counts its answer and removes the path from the queue on
 * success, and once the batch is complete it clears uploading and starts the next batch. uploading
 * prevents overlapping batches, and batching stops callbacks that answer during the loop from
 * starting a batch early.
 */
package com.telroria.ttmy.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.telroria.ttmy.App;
import com.telroria.ttmy.dao.UploadPictureDao;
import com.telroria.ttmy.image.Logger;
import com.telroria.ttmy.net.HttpUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import king.dominic.jlibrary.http.VolleyImageLoader;

public class UploadPictureService extends Service {
	private PictureReceiver pictureReceiver;
	private VolleyImageLoader httpClient;
	private UploadPictureDao pictureQueue;
	private int totalCount;
	/**
	 * Counts answers in the current batch, success or not; the batch is complete when it reaches
	 * totalCount.
	 */
	private int uploadedCount;
	private boolean uploading = false;
	private boolean batching = false;

	private void uploadNextPicture() {
		if (uploading) {
			return;
		}
		// Every batch reads the queue again, so paths deleted on success are not picked up a
		// second time.
		List<String> waitingPictures = pictureQueue.getPictures();
		totalCount = 0;
		uploadedCount = 0;
		batching = true;
		Iterator<String> iterator = waitingPictures.iterator();
		while (iterator.hasNext()) {
			String file = iterator.next();
			// Set only inside the loop, so an empty queue leaves uploading false and no batch
			// follows.
			uploading = true;
			totalCount ++;
			// Keeps the text after the last slash; "/sdcard/a/b.jpg" gives "b.jpg", and a path
			// with no slash gives the whole string because -1 + 1 is 0.
			String fileName = file.substring(file.lastIndexOf("/") + 1,
					file.length());
			File tempFile = new File(file);
			if (tempFile.exists()) {
				HttpUtil.fetchTokenAndUpload(httpClient, file, fileName,
						new PictureUploadCallback(file));
			} else {
				// a missing file is treated as done so it leaves the queue
				new PictureUploadCallback(file).onResult(file, true);
			}
			// upload at most 10 pictures per batch
			if(totalCount >= 10){
				break;
			}
		}
		batching = false;
		// Handles answers that all came back inside the loop, for example three missing files:
		// those callbacks saw batching true and did nothing, and totalCount 3 with uploadedCount 3
		// starts the next batch here.
		if (uploading && uploadedCount >= totalCount) {
			uploading = false;
			uploadNextPicture();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		pictureReceiver = new PictureReceiver();
		httpClient = new VolleyImageLoader(App.requestQueue);
		pictureQueue = UploadPictureDao.getInstance(getApplicationContext());
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telroria.uploadpicture");
		registerReceiver(pictureReceiver, filter);
		uploadNextPicture();
	}

	@Override
	public void onDestroy() {
		Logger.debug("UploadPictureService", "onDestroy");
		if (pictureReceiver != null) {
			unregisterReceiver(pictureReceiver);
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug("UploadPictureService", "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	private class PictureReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.debug("PictureReceiver", "PictureReceiver");
			uploadNextPicture();
		}

	}

	private class PictureUploadCallback implements HttpUtil.UploadCallback {
		private final String path;

		public PictureUploadCallback(String path) {
			this.path = path;
		}

		@Override
		public void onResult(String result, boolean success) {
			Logger.debug("UploadPictureService", success + " UploadPictureService:"
					+ result + ":" + this.path);
			uploadedCount ++;
			if (success) {
				// Failed uploads stay in the queue, so a later batch reads them again.
				pictureQueue.deletePicture(this.path);
			}
			// start the next batch once every upload of this one has answered
			if (!batching && uploadedCount >= totalCount) {
				uploading = false;
				uploadNextPicture();
			}
		}
	}

}
