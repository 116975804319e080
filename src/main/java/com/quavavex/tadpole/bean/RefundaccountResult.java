package com.quavavex.tadpole.bean;

import java.io.Serializable;

/**
 * Serializable holder of refundAccount, refundName and refundType. All three are settable, so an
 * instance can be filled locally and passed through an Intent or Bundle.
 */
public class RefundaccountResult implements Serializable {

	private String refundAccount;
	private String refundName;
	private int refundType;

	public String getRefundAccount() {
		return refundAccount;
	}

	public void setRefundAccount(String refundAccount) {
		this.refundAccount = refundAccount;
	}

	public String getRefundName() {
		return refundName;
	}

	public void setRefundName(String refundName) {
		this.refundName = refundName;
	}

	public int getRefundType() {
		return refundType;
	}

	public void setRefundType(int refundType) {
		this.refundType = refundType;
	}
}
