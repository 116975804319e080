package com.quavavex.tadpole.bean;

/**
 * Version info pair: a code string and a url string.
 */
public class SettingVersion {

	private String code;
	private String url;

	public String getCode() {
		return code;
	}

	public String getUrl() {
		return url;
	}
}
