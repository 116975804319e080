package com.quavavex.tadpole.bean;

import java.io.Serializable;

/**
 * Serializable so BusinessDetailsActivity can read it from a broadcast Bundle; result holds the
 * merchant info.
 */
public class BusinessDetailResult implements Serializable {

	private int status;
	private MyInfoRequest result;

	public int getStatus() {
		return status;
	}

	public MyInfoRequest getResult() {
		return result;
	}
}
