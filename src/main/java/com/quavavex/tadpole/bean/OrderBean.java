package com.quavavex.tadpole.bean;

/**
 * Response with status, businessCode and an OrderRequest under result.
 */
public class OrderBean {

	private int status;
	private int businessCode;
	private OrderRequest result;

	public int getStatus() {
		return status;
	}

	public int getBusinessCode() {
		return businessCode;
	}

	public OrderRequest getResult() {
		return result;
	}
}
