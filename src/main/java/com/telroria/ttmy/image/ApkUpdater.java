/*
 * Downloads an APK over HTTP, shows its progress both as a notification and as a horizontal
 * progress dialog, then saves the bytes under the app's folder on external storage and opens the
 * saved file with the package-archive viewer. start stores the context and calls downloadApk,
 * whose response handler drives everything else: onProgress refreshes the notification and dialog,
 * while onSuccess and onFailure post a final status to the same notification and dismiss the
 * dialog. The notification manager and builder are shared by updateProgress and notifyStatus, and
 * each builds them on first use, so either may run first.
 */
package com.telroria.ttmy.image;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.telroria.ttmy.R;
import com.telroria.ttmy.net.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ApkUpdater {

	private Context context;
	private ProgressDialog progressDialog;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notificationBuilder;

	private File saveApk(String downloadUrl, byte[] data) {
		// newName keeps the leading slash, so ".../files/app.apk" gives "/app.apk", which File
		// resolves as a child of the parent directory passed to it.
		String newName = downloadUrl.substring(downloadUrl.lastIndexOf("/"), downloadUrl.length());
		File apkFile = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.telroria.ttmy/" + newName);
		if (!apkFile.getParentFile().exists()) {
			// A failed mkdirs only shows a toast; opening the stream below then throws, and the
			// method returns null.
			if (!apkFile.getParentFile().mkdirs())
				Toast.makeText(context, "error", Toast.LENGTH_SHORT).show();
		}
		// 文件已存在时在文件名后追加序号
		if (apkFile.exists()) {
			// Numbering starts at 1 and rises until a free name is found: with "/app.apk" and
			// "/app(1).apk" present, the file becomes "/app(2).apk". The name must contain a ".",
			// because substring with a lastIndexOf of -1 throws.
			int i = 1;
			while (apkFile.exists()) {
				apkFile = new File(apkFile.getParentFile(), newName.substring(0, newName.lastIndexOf(".")) + "(" + (i++)
						+ ")" + newName.substring(newName.lastIndexOf("."), newName.length()));
			}
		}
		FileOutputStream fios = null;
		try {
			fios = new FileOutputStream(apkFile);
			fios.write(data);
			fios.flush();
		} catch (IOException e) {
			e.printStackTrace();
			// A partly written file is removed, and null tells onSuccess to report the failure
			// instead of installing.
			apkFile.delete();
			return null;
		} finally {
			if (fios != null) {
				try {
					fios.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return apkFile;
	}

	private void initNotification() {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(context)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText("正在更新").setSmallIcon(R.mipmap.ic_launcher);
	}

	/**
	 * Builds and shows the dialog only on the first call; later calls do nothing, so its max stays
	 * the total from that first call. Cancelling it only hides it with a toast, and the download
	 * and notification updates go on.
	 */
	private void showProgressDialog(int total) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle("下载进度");
			progressDialog.setMessage("正在下载...");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Both numbers are in KB, because callers divide byte counts by 1024 before passing
			// them.
			progressDialog.setProgressNumberFormat("%1d kb/%2d kb");
			progressDialog.setMax(total);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					Toast.makeText(context, "后台更新中...", Toast.LENGTH_SHORT).show();
				}
			});
			progressDialog.show();
		}
	}

	private void updateProgress(int total, int current) {
		if (notificationBuilder == null) {
			initNotification();
		}
		notificationBuilder.setProgress(total, current, false);
		// Uses the same notification id as notifyStatus, so each update replaces the one
		// notification instead of adding another.
		notificationManager.notify(12170109, notificationBuilder.build());
	}

	private void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Hands the saved file to whichever activity handles the APK MIME type, which is normally
		// the system installer.
		context.startActivity(intent);
	}

	private void downloadApk(final String url) {
		HttpUtil.get(url, new AsyncHttpResponseHandler() {

			// Time in milliseconds of the last refresh. It starts at 0, so the first progress
			// callback always refreshes and creates the dialog.
			private long lastUpdate;

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The completed status is posted before saving; if saving fails, the failed status
				// below overwrites it under the same id.
				notifyStatus("更新完成");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				File file = saveApk(url, responseBody);
				if (file == null) {
					notifyStatus("更新失敗");
					return;
				}
				installApk(file);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				notifyStatus("更新失敗");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onProgress(long progress, long total) {
				super.onProgress(progress, total);
				long current = System.currentTimeMillis();
				// 每秒最多刷新一次进度
				if (current - lastUpdate >= 1000) {
					lastUpdate = current;
					// The cast applies before the division: a total of 5242880 bytes becomes 5120
					// KB. The notification is refreshed before the dialog so both show the same
					// numbers.
					updateProgress((int) total / 1024, (int) progress / 1024);
					showProgressDialog((int) total / 1024);
					progressDialog.setProgress((int) progress / 1024);
				}
			}

		});
	}

	/**
	 * Auto-cancel lets the user dismiss the final status by tapping it; the builder keeps whatever
	 * progress value was last set.
	 */
	private void notifyStatus(String status) {
		if (notificationBuilder == null) {
			initNotification();
		}
		notificationBuilder.setContentText(status);
		notificationBuilder.setAutoCancel(true);
		notificationManager.notify(12170109, notificationBuilder.build());
	}

	/**
	 * The context must be set before downloading, because every callback uses it for toasts, the
	 * dialog, the notification and the install intent.
	 */
	public void start(String apkDownloadUrl, Context context) {
		this.context = context;
		downloadApk(apkDownloadUrl);
	}

}
