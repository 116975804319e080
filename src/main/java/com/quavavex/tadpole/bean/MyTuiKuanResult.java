package com.quavavex.tadpole.bean;

/**
 * One entry of MyTuiqianResult: code, money, state, createDate, refundType, refundAccount,
 * refundName and payWay. money is a boxed Double, so it may be null, while the int fields default
 * to 0.
 */
public class MyTuiKuanResult {

	private String code;
	private Double money;
	private int state;
	private String createDate;
	private int refundType;
	private String refundAccount;
	private String refundName;
	private int payWay;

	public String getCode() {
		return code;
	}

	public Double getMoney() {
		return money;
	}

	public int getState() {
		return state;
	}

	public String getCreateDate() {
		return createDate;
	}

	public int getRefundType() {
		return refundType;
	}

	public String getRefundAccount() {
		return refundAccount;
	}

	public String getRefundName() {
		return refundName;
	}

	public int getPayWay() {
		return payWay;
	}
}
