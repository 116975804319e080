package com.quavavex.tadpole.bean;

/**
 * Response with status and a MyPoinResult under result.
 */
public class MyIntegralJLBean {

	private int status;
	private MyPoinResult result;

	public int getStatus() {
		return status;
	}

	public MyPoinResult getResult() {
		return result;
	}
}
