/*
 * Downloads an update APK in the background, showing its progress in a notification, then offers
 * the file for install. onStartCommand reads the target path and the download address from the
 * intent, makes sure the file exists, posts the starting notification and starts a worker thread.
 * The worker streams the file through downloadUpdateFile, which updates the shared contentView as
 * the percentage rises, and then checks that the archive has this app's package name and
 * signatures. The outcome goes to a main-thread Handler that rewrites notification 0 with an
 * install or failure message and stops the service.
 */
package com.bririvo.luzhounews;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpVersionService extends Service {

	// 通知

	private NotificationManager notificationManager;

	/**
	 * Shared by createNotification, the download loop and the handler; all use id 0, so each
	 * notify replaces the last one.
	 */
	private Notification notification;

	private Intent updateIntent;

	private PendingIntent pendingIntent;

	/**
	 * Remote layout whose progress text and bar the download loop changes before each re-notify.
	 */
	private RemoteViews contentView;

	// 定义一个下载成功与下载失败的标记

	private static final int DOWN_OK = 1;

	private static final int DOWN_ERROR = 2;

	// 定义变量接收下载文件目录

	private String file = "";
	/**
	 * Set in onStartCommand and then read by both the worker thread and the handler.
	 */
	private File appfile = null;
	// 定义下载链接地址

	private String url = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// 获取Intent传过来的值
		file = intent.getStringExtra("appname");
		url = intent.getStringExtra("url");
		appfile = new File(file);
		// If creation fails the error is only logged and the download still tries to write the
		// file.
		if (!appfile.exists()) {
			try {
				appfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 开始创建通知
		createNotification();

		// 开始创建线程
		createThread();

		// A restart after the process is killed hands the same intent in again, never null.
		return START_REDELIVER_INTENT;
	}
	public void createThread() {

		// Created in createThread, which onStartCommand calls on the main thread, so handleMessage
		// runs there.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case DOWN_OK:

					// 下载完成，点击安装

					Intent intent = new Intent(Intent.ACTION_VIEW);

					// A file Uri with the APK MIME type lets the package installer handle the tap.
					intent.setDataAndType(Uri.fromFile(appfile),
							"application/vnd.android.package-archive");

					pendingIntent = PendingIntent.getActivity(
							UpVersionService.this, 0, intent, 0);

					notification.setLatestEventInfo(UpVersionService.this,
							appfile.getName(), "下载成功，点击安装", pendingIntent);

					// Assignment replaces all earlier flags, so tapping dismisses the
					// notification.
					notification.flags = Notification.FLAG_AUTO_CANCEL;

					notificationManager.notify(0, notification);

					stopSelf();

					break;

				case DOWN_ERROR:

					// Reuses pendingIntent, which on this path is still the one from
					// createNotification that opens MainActivity.
					notification.setLatestEventInfo(UpVersionService.this,
							appfile.getName(), "下载失败", pendingIntent);

					notification.flags = Notification.FLAG_AUTO_CANCEL;

					notificationManager.notify(0, notification);

					stopSelf();

					break;

				default:

					stopSelf();

					break;

				}

			}

		};

		// A single Message, sent exactly once on whichever branch the worker takes.
		final Message message = new Message();

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					long downloadSize = downloadUpdateFile(url,
							appfile.getAbsolutePath());

					// downloadSize is the number of bytes read from the stream.
					if (downloadSize > 0) {

						// A file that fails the signature check is deleted and reported as a
						// failure.
						if (isSignedLikeThisApp(appfile)) {
							// 下载成功
							message.what = DOWN_OK;
						} else {
							appfile.delete();
							message.what = DOWN_ERROR;
						}

						handler.sendMessage(message);
					} else {
						// an empty file is nothing to install
						message.what = DOWN_ERROR;
						handler.sendMessage(message);
					}

				} catch (Exception e) {

					e.printStackTrace();

					message.what = DOWN_ERROR;

					handler.sendMessage(message);

				}

			}

		}).start();

	}


	/**
	 * True only when the archive parses, carries at least one signature, has this app's package
	 * name, and its signature array matches the installed one element by element, in order.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void createNotification() {

		// 创建通知

		notificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);

		notification = new Notification();

		notification.icon = R.drawable.lz_icon;

		notification.tickerText = "开始下载";

		contentView = new RemoteViews(this.getPackageName(), R.layout.notification_upversion);

		contentView.setTextViewText(R.id.tv_notification_title, "正在下载");

		contentView.setTextViewText(R.id.tv_notification_progress, "0%");

		// Maximum 100 and starting value 0, in determinate mode.
		contentView.setProgressBar(R.id.probar_progress, 100, 0, false);

		notification.contentView = contentView;

		// Tapping the progress notification opens MainActivity, and SINGLE_TOP reuses it when it
		// is already on top.
		updateIntent = new Intent(this, MainActivity.class);

		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		pendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

		notification.contentIntent = pendingIntent;
		
		notificationManager.notify(0, notification);
	}

	public long downloadUpdateFile(String down_url, String file)

			throws Exception {

		int down_step = 1;// 提示step

		int totalSize;// 文件总大小

		int downloadCount = 0;// 已经下载好的大小

		int updateCount = 0;// 已显示的进度百分比

		URL url = new URL(down_url);

		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();

		httpURLConnection.setConnectTimeout(10000);

		httpURLConnection.setReadTimeout(10000);

		totalSize = httpURLConnection.getContentLength();

		// Only a 404 is turned into an error here; other failures surface when the stream is
		// opened or read.
		if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {

			throw new Exception("fail!");

		}

		InputStream inputStream = httpURLConnection.getInputStream();

		// false truncates any earlier content of the file.
		OutputStream outputStream = new FileOutputStream(file, false);// 文件存在则覆盖掉

		byte[] buffer = new byte[1024];

		int readsize = 0;

		while ((readsize = inputStream.read(buffer)) != -1) {

			outputStream.write(buffer, 0, readsize);

			downloadCount += readsize;// 时时获取下载到的大小

			/**
			 * 每当下载量超过设定的值时更新通知栏
			 */

			if (updateCount == 0
					|| (downloadCount * 100L / totalSize - down_step) >= updateCount) {

				updateCount += down_step;

				// 改变通知栏

				contentView.setTextViewText(R.id.tv_notification_progress,
						updateCount + "%");

				contentView.setProgressBar(R.id.probar_progress, 100,
						updateCount, false);

				notificationManager.notify(0, notification);

			}

		}

		if (httpURLConnection != null) {

			httpURLConnection.disconnect();

		}

		inputStream.close();

		outputStream.close();

		// The byte count is the caller's only test of success; 0 counts as failure.
		return downloadCount;

	}
}
