package com.quavavex.tadpole.bean;

/**
 * Response with status and a MyMessResult under result.
 */
public class MyMessBean {

	private int status;
	private MyMessResult result;

	public int getStatus() {
		return status;
	}

	public MyMessResult getResult() {
		return result;
	}
}
