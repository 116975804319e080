package com.quavavex.tadpole.bean;

/**
 * Response with status and an OrderDetial under result.
 */
public class MyInfoBean {

	private int status;
	private OrderDetial result;

	public int getStatus() {
		return status;
	}

	public OrderDetial getResult() {
		return result;
	}
}
