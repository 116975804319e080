package com.quavavex.tadpole.bean;

/**
 * Response with status, businessCode and a PayZFResp under result.
 */
public class PayZFBean {

	private int status;
	private int businessCode;
	private PayZFResp result;

	public int getStatus() {
		return status;
	}

	public int getBusinessCode() {
		return businessCode;
	}

	public PayZFResp getResult() {
		return result;
	}
}
