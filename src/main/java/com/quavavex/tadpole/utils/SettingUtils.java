/*
 * Reads and writes ints and strings in one private SharedPreferences file. Every write uses
 * commit, so it finishes before the method returns.
 */
package com.quavavex.tadpole.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地设置（SharedPreferences）
 */
public class SettingUtils {
	private static final String NAME = "tadpole_setting";

	/**
	 * All methods share this one file. A key stored as a string and then read with
	 * getSettingPropAsInt throws ClassCastException.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	// 没有时返回 0
	public static int getSettingPropAsInt(Context context, String key) {
		return getPrefs(context).getInt(key, 0);
	}

	// 没有时返回 null
	public static String getSettingPropAsString(Context context, String key) {
		return getPrefs(context).getString(key, null);
	}

	public static void putIntProp(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static void putSettingProp(Context context, String key, String value) {
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static void removeSettingProp(Context context, String key) {
		getPrefs(context).edit().remove(key).commit();
	}
}
