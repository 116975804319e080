package com.quavavex.tadpole.bean;

/**
 * Response with status and a RefundaccountResult under result.
 */
public class RefundaccountBean {

	private int status;
	private RefundaccountResult result;

	public int getStatus() {
		return status;
	}

	public RefundaccountResult getResult() {
		return result;
	}
}
