/*
 * Downloads an APK from the URL passed in the start intent into WsConnection.SD_PATH on a
 * background thread, and shows its progress in a custom notification. The worker Runnable calls
 * DownloadFile, which posts what=1 progress messages to downHandler; when the download ends it
 * posts what=0 with a result code in arg1. downHandler runs on the main thread, where it updates
 * the shared RemoteViews and notification. On completion it cancels the notification, opens the
 * package installer for the new file and stops the service.
 */
package com.quavavex.tadpole.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.ws.FileUtils;
import com.quavavex.tadpole.ws.WsConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadService extends Service {
	String url;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command overwrites url and rebuilds the notification, so the worker thread
		// uses whichever url was stored last.
		url = intent.getStringExtra("url");
		/**
		 * 创建通知
		 */
		updateNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		updateIntent = new Intent(this, MainmActivity.class);
		updateIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Tapping the notification opens MainmActivity, and SINGLE_TOP reuses it if it is already
		// on top.
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				0);
		updateNotification.icon = R.drawable.downloading_icon_notification; // 这个是图标
		updateNotification.contentIntent = updatePendingIntent;

		view = new RemoteViews(getPackageName(), R.layout.notfication);
		view.setProgressBar(R.id.pb, 100, 0, false);
		view.setTextViewText(R.id.tv_baifenbi, "下载" + "0%");
		view.setTextViewText(R.id.noti_mp_name, getString(R.string.app_name));// 这个是标题
		updateNotification.contentView = view;

		updateNotification.tickerText = "正在下载：" + getString(R.string.app_name);// 这个是提示

		// Notification id 0 is shared by every later notify and cancel call, so progress updates
		// replace this single entry.
		updateNotificationManager.notify(0, updateNotification);

		new Thread(runn).start();// 这个是下载的重点，是下载的过程
		// START_REDELIVER_INTENT makes the system restart the service with the same intent, and so
		// the same url, if it is killed before it stops itself.
		return START_REDELIVER_INTENT;
	}

	RemoteViews view = null;

	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	/**
	 * 在notification中更新下载进度
	 */
	@SuppressLint("HandlerLeak")
	Handler downHandler = new Handler() {
		// what=0 carries the final result from the worker and what=1 a progress percent from
		// DownloadFile; both are handled on the thread that created this handler.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// arg1 holds DownloadFile's code: 0 done, 1 already present, -1 failure; any other
				// value only stops the service.
				if (msg.arg1 == 0) {
					updateNotificationManager.cancel(0);
					DialogUtils.showToast(getApplicationContext(), "下载完成");

					// 下载完成之后，自动进入系统的安装完成界面
					String fileName = WsConnection.SD_PATH + "xiaokedouV1.apk";
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(
							Uri.fromFile(new File(fileName)),
							"application/vnd.android.package-archive");

					startActivity(intent);
				} else if (msg.arg1 == 1) {
					updateNotificationManager.cancel(0);
					DialogUtils.showToast(getApplicationContext(), "文件已存在");
				} else if (msg.arg1 == -1) {
					updateNotificationManager.cancel(0);
					DialogUtils.showToast(getApplicationContext(), "下载失败");
				}
				DownLoadService.this.stopSelf();
				stopService(updateIntent);
				break;
			case 1:
				// arg1 here is a percent from 0 to 100; the same RemoteViews instance is edited
				// and posted again under id 0.
				view.setProgressBar(R.id.pb, 100, msg.arg1, false);
				view.setTextViewText(R.id.tv_baifenbi, msg.arg1 + "%");
				view.setTextViewText(R.id.noti_mp_name,
						getString(R.string.app_name));// 这个是标题
				updateNotification.contentView = view;// 更新通知
				updateNotification.contentIntent = updatePendingIntent;
				updateNotificationManager.notify(0, updateNotification);
				break;
			}
		}
	};

	Runnable runn = new Runnable() {
		@Override
		public void run() {
			// Any earlier copy is removed first, so the existence check in DownloadFile does not
			// return code 1 for a stale file.
			File deletefFile = new File(WsConnection.SD_PATH + "xiaokedouV1.apk");
			if (deletefFile.exists()) {
				deletefFile.delete();
			}
			int k = DownloadFile(url, WsConnection.SD_PATH, "xiaokedouV1.apk");// url是你的文件的下载地址，必须放在子线程里
			// 0为下载完成，1为文件已存在，-1 下载错误
			Message msg = downHandler.obtainMessage();// 获取主线程的对象
			msg.what = 0;// 用于处理不同的请求
			msg.arg1 = k;// 结果放在arg1里面传到主线程
			msg.sendToTarget();// 将消息发送到目标对象它将处理消息，调用该对象的handleMessage(Message)

		}
	};

	/**
	 * 下载文件
	 * 
	 * @param Url
	 * @param path
	 * @param filename
	 * @return 0为下载完成，1为文件已存在，-1为下载错误
	 */
	public int DownloadFile(String Url, String path, String filename) {
		// Returns 1 without connecting if the target already exists; otherwise it streams the HTTP
		// body into path+filename in chunks of up to 10 KB and returns 0. Any exception while
		// connecting, creating the file or reading returns -1.
		InputStream inputStream = null;
		OutputStream output = null;
		try {
			FileUtils fileUtils = new FileUtils();

			/**
			 * 判断文件是否存在
			 */
			if (fileUtils.IsFileExists(path + filename)) {
				return 1;
			} else {
				URL url = new URL(Url);
				HttpURLConnection httpconn;
				httpconn = (HttpURLConnection) url.openConnection();
				inputStream = httpconn.getInputStream();
				fileUtils.CreateSDDir(path);
				File resultFile = fileUtils.CreateSDFile(path + filename);
				output = new FileOutputStream(resultFile);
				byte[] buffer = new byte[1024 * 10];
				int len;
				int total = 0;
				int percent;
				int totalSize;
				// getContentLength returns -1 when the server sends no length, which turns off the
				// progress reports below.
				totalSize = httpconn.getContentLength();
				// okfalse lets each even percent be posted once: it is cleared after a send and
				// set again only when an odd percent is seen.
				boolean okfalse = true;
				while ((len = inputStream.read(buffer)) != -1) {
					total += len;
					output.write(buffer, 0, len);
					// 长度未知时不更新进度
					if (totalSize > 0) {
						// Multiplying by 100L keeps the product in long arithmetic. For example,
						// 3,000,000 of 12,000,000 bytes gives 25.
						percent = (int) (total * 100L / totalSize);
						// Example: percents 2, 2, 3, 4 post 2 once, re-arm at 3, then post 4;
						// going from 2 straight to 4 without an odd value posts nothing for 4.
						if (percent % 2 == 0) {// 2的倍数，也可以设置别的数，来更新通知，
							if (okfalse) {
								Message msg = downHandler.obtainMessage();
								msg.arg1 = percent;
								msg.what = 1;
								msg.sendToTarget();
								okfalse = false;
							}
						}
						if (percent % 2 == 1) {// 奇数时重置标记，等待下一次更新
							okfalse = true;
						}
					}
					// Each chunk is followed by a 100 ms pause, so a 10 MB file read in full 10 KB
					// chunks takes at least about 100 seconds.
					Thread.sleep(100);

				}
				// This point is reached only when the loop has read to the end of the stream, so
				// the method returns 0.
				output.flush();
				return 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			// Closing runs on every path, and an error from it is printed without changing the
			// returned code.
			try {
				inputStream.close();
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
