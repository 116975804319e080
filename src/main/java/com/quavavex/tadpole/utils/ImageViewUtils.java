/*
 * Image helpers. One fetches a bitmap from a URL on a new thread and sets it on the main thread;
 * the other reads a file into a single-line Base64 string.
 */
package com.quavavex.tadpole.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageViewUtils {

	/**
	 * 后台线程下载图片，主线程显示；url 为空时不处理
	 */
	public static void setImagefromUrl(Context context, final String url, final ImageView imageView) {
		if (url == null || url.length() == 0) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					// decodeStream returns null for data it cannot decode, and that null then
					// clears the ImageView.
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// Network errors are only printed, and the view keeps its current image.
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 图片文件转 Base64 字符串，失败返回 null
	 */
	public static String GetImageStr(String path) {
		try {
			FileInputStream in = new FileInputStream(path);
			byte[] data = new byte[in.available()];
			in.read(data);
			in.close();
			// NO_WRAP gives one line with no line breaks. Any read failure returns null.
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
