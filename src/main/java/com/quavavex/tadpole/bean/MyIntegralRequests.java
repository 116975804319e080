package com.quavavex.tadpole.bean;

/**
 * Holds only account, boxed so it can be null when absent.
 */
public class MyIntegralRequests {

	private Integer account;

	public Integer getAccount() {
		return account;
	}
}
