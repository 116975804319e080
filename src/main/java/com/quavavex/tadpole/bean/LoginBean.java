package com.quavavex.tadpole.bean;

/**
 * Login response with status, businessCode and a LoginResult under result.
 */
public class LoginBean {

	private int status;
	private int businessCode;
	private LoginResult result;

	public int getStatus() {
		return status;
	}

	public int getBusinessCode() {
		return businessCode;
	}

	public LoginResult getResult() {
		return result;
	}
}
