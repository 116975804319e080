package com.quavavex.tadpole.bean;

/**
 * Response with status and a MyIntegralRequests under result.
 */
public class MyIntegralBean {

	private int status;
	private MyIntegralRequests result;

	public int getStatus() {
		return status;
	}

	public MyIntegralRequests getResult() {
		return result;
	}
}
