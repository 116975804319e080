package com.quavavex.tadpole.bean;

/**
 * Response with status and a MyOrderList under result.
 */
public class MyOrderBean {

	private int status;
	private MyOrderList result;

	public int getStatus() {
		return status;
	}

	public MyOrderList getResult() {
		return result;
	}
}
