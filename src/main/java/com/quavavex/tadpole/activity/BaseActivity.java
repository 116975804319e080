/*
 * Base class for the app's screens: each instance is registered with the application object from
 * onCreate until onDestroy, and gets shared helpers. The progress dialog is created lazily and
 * reused. It is paired with a main-thread timer that posts message 10002 to a caller's handler if
 * the dialog is not closed in time. Showing the dialog again or closing it always clears that
 * timer first.
 */
package com.quavavex.tadpole.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import com.quavavex.tadpole.TadpoleApplication;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.view.QProgressDialog;

/**
 * 所有页面的基类：不设置内容，子类自己 setContentView
 */
public class BaseActivity extends Activity {
	// 无数据时显示的布局
	protected LinearLayout layout_nodata;
	/**
	 * Created on the first show and kept for the activity's life, so repeated shows reuse one
	 * dialog.
	 */
	private QProgressDialog qProgressDialog;
	// 请求超时计时（主线程）
	private Handler timeHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 记下页面，ExitApp 时一起关闭
		TadpoleApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		TadpoleApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 显示处理中对话框（不计时）
	 */
	public void buildProcessQprocessDialog() {
		buildProcessQprocessDialog(0, null);
	}

	/**
	 * 显示处理中对话框，sec 秒内未关闭则向 h 发送 10002（请求超时）
	 */
	public void buildProcessQprocessDialog(final int sec, final Handler h) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (qProgressDialog == null) {
					qProgressDialog = new QProgressDialog(BaseActivity.this);
				}
				qProgressDialog.show();
				// Clears any earlier timeout so at most one is pending; a second show restarts the
				// count.
				timeHandler.removeCallbacksAndMessages(null);
				if (h != null) {
					// The long multiplication keeps the delay from overflowing int; sec 15 gives
					// 15000 ms.
					timeHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							h.sendEmptyMessage(10002);
						}
					}, sec * 1000L);
				}
			}
		});
	}

	/**
	 * 关闭处理中对话框，任何线程都可调用
	 */
	public void closeQprogressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Cancelling the timer here means a request that finishes in time never triggers
				// message 10002.
				timeHandler.removeCallbacksAndMessages(null);
				if (qProgressDialog != null && qProgressDialog.isShowing()) {
					qProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 跳转页面，任何线程都可调用
	 */
	public void ToActivity(Class<?> cls, Bundle b) {
		// The intent is built on the calling thread; only startActivity is posted to the UI
		// thread.
		final Intent intent = new Intent(this, cls);
		if (b != null) {
			intent.putExtras(b);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startActivity(intent);
			}
		});
	}

	public void ToastShow(Context context, String msg) {
		DialogUtils.showToast(context, msg);
	}

	public void createDia(String msg) {
		new AlertDialog.Builder(this).setMessage(msg).setPositiveButton("确定", null).create().show();
	}

	/**
	 * 拨打电话
	 */
	public void call(String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		startActivity(intent);
	}

	/**
	 * 退出程序
	 */
	public void ExitApp() {
		TadpoleApplication.getInstance().exit();
	}

	/**
	 * 当前程序的版本名
	 */
	public String getVersionName() throws Exception {
		// Flag 0 asks for no extra package details; a failed lookup propagates as the declared
		// exception.
		return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	}

	/**
	 * 裁剪头像，结果 requestCode 3，data 中带 "data" 位图
	 */
	public void startPhotoZoomTX(Uri uri) {
		// Asks a crop activity for a 1:1 region scaled to 150 by 150 pixels.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}
}
