package com.quavavex.tadpole.bean;

import java.util.List;

/**
 * Response holding status and a list of BeanAddress under result.
 */
public class HttpCallResponse {

	private int status;
	private List<BeanAddress> result;

	public int getStatus() {
		return status;
	}

	public List<BeanAddress> getResult() {
		return result;
	}
}
