package com.quavavex.tadpole.bean;

/**
 * Response with status and a MyDuihuanResult under result.
 */
public class MyIntegralConvertBean {

	private int status;
	private MyDuihuanResult result;

	public int getStatus() {
		return status;
	}

	public MyDuihuanResult getResult() {
		return result;
	}
}
