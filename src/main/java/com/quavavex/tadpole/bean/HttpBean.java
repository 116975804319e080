package com.quavavex.tadpole.bean;

/**
 * Plain response with status, businessCode and a message; Response extends it without adding
 * fields.
 */
public class HttpBean {

	private int status;
	private int businessCode;
	private String message;

	public int getStatus() {
		return status;
	}

	public int getBusinessCode() {
		return businessCode;
	}

	public String getMessage() {
		return message;
	}
}
