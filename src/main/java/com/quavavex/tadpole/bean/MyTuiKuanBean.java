package com.quavavex.tadpole.bean;

/**
 * Response with status and a MyTuiqianResult under result.
 */
public class MyTuiKuanBean {

	private int status;
	private MyTuiqianResult result;

	public int getStatus() {
		return status;
	}

	public MyTuiqianResult getResult() {
		return result;
	}
}
