/*
 * Toast and alert-dialog helpers, plus a shared screen-width field that is set elsewhere.
 */
package com.quavavex.tadpole.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.lang.reflect.Method;

public class DialogUtils {
	// 屏幕宽度（Welcome 中赋值）
	public static int mWidth;

	/**
	 * 提示信息，任何线程都可调用：交给主线程显示
	 */
	public static void showToast(final Context context, final String msg) {
		// Posting to the main looper lets background threads call this. The toast appears later,
		// not before this method returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 确认对话框，点确定时调用 target 的无参方法 methodName
	 */
	public static void showAlertDialog(Context context, String msg, final Object target, final String methodName) {
		new AlertDialog.Builder(context).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// getMethod finds only public no-argument methods, inherited ones
							// included. A missing or failing method is only printed, and the
							// dialog closes as usual.
							Method method = target.getClass().getMethod(methodName);
							method.setAccessible(true);
							method.invoke(target);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * 提示对话框，点确定时回调 callback（可为 null）
	 */
	public static void showConfirmDialogWithCallback(Context context, String msg, DialogInterface.OnClickListener callback) {
		// This dialog has no negative button. A null callback means the confirm button just
		// dismisses the dialog.
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("确定", callback).create().show();
	}
}
