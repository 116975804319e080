/*
 * Holds one int integral, which stays 0 until setIntegral is called.
 */
package com.quavavex.tadpole.bean;

public class PayZFResp {
	private int integral;

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}
	
}
