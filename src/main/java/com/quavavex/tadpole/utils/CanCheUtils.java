/*
 * Two shared string arrays, null until other code assigns them.
 */
package com.quavavex.tadpole.utils;

public class CanCheUtils {


	public static  String[] strClass = null;
	public static  String[] strTip = null;
	
}
