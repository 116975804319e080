package com.quavavex.tadpole.bean;

import java.io.Serializable;

/**
 * Serializable order summary that PaymentActivity reads from the extra "order". code is shown as
 * the order number, money is shown after a ￥ sign, and orderId is forwarded to PayWayActivity.
 * orderId, id, code and money can also be set; id has no getter here.
 */
public class MyOrderRequest implements Serializable {

	private int orderId;
	private int id;
	private String code;
	private String name;
	private double money;
	private int tip;
	private int integral;
	private String phone;
	private int state;
	private int payWay;
	private int payState;
	private String predictArrDate;
	/**
	 * Its getter is getcId, with a lowercase c.
	 */
	private int cId;

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public int getTip() {
		return tip;
	}

	public int getIntegral() {
		return integral;
	}

	public String getPhone() {
		return phone;
	}

	public int getState() {
		return state;
	}

	public int getPayWay() {
		return payWay;
	}

	public int getPayState() {
		return payState;
	}

	public String getPredictArrDate() {
		return predictArrDate;
	}

	public int getcId() {
		return cId;
	}
}
