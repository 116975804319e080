package com.quavavex.tadpole.bean;

/**
 * Response with status and a MyCommentResult under result.
 */
public class MyCommentBean {

	private int status;
	private MyCommentResult result;

	public int getStatus() {
		return status;
	}

	public MyCommentResult getResult() {
		return result;
	}
}
