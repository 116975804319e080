/*
 * Device and network helpers for the push code. They give a device ID with a caller-supplied
 * fallback, check for an active connected network, and test for blank strings; getImei uses that
 * blank test to decide when to fall back.
 */
package com.quavavex.tadpole.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 推送相关的设备与网络工具
 */
public class ExampleUtil {

	public static String getImei(Context context, String imei) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			// A blank ID returns imei, and so does any exception, for example a SecurityException
			// from getDeviceId.
			return isEmpty(id) ? imei : id;
		} catch (Exception e) {
			return imei;
		}
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
