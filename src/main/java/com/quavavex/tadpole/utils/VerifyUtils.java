/*
 * "13800000000" passes; "+8613800000000" and ten digits fail.
 */
package com.quavavex.tadpole.utils;

public class VerifyUtils {
	/**
	 * 手机号：1 开头的 11 位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles.matches("1\\d{10}");
	}
}
