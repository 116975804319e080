package com.quavavex.tadpole.bean;

/**
 * Response with status and a SettingVersion under result.
 */
public class SettingVersionResp {

	private int status;
	private SettingVersion result;

	public int getStatus() {
		return status;
	}

	public SettingVersion getResult() {
		return result;
	}
}
