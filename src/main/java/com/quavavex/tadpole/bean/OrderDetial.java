package com.quavavex.tadpole.bean;

/**
 * Full order record carried by MyInfoBean: merchant name, code, buyer id, state and payment
 * fields, and phone and address strings. It also holds content with a voice_url, money with tip
 * and integral, several timestamps, an embedded Comment and a rejection text. All fields are
 * read-only through this class.
 */
public class OrderDetial {

	private String orgName;
	private String code;
	private int buyUserId;
	private int state;
	private int payState;
	private int payWay;
	private int type;
	private String busPhone;
	private String recieverAddress;
	private String content;
	private String voice_url;
	private int invId;
	private double money;
	private int tip;
	private int integral;
	/**
	 * Each of these time fields is a raw string; no parsing or format check happens here.
	 */
	private String predictArrTime;
	private String createTime;
	private String grabTime;
	private String confirmTime;
	private String shipmentsTime;
	private String signTime;
	/**
	 * Embedded review object; it stays null unless filled in, since nothing here creates one.
	 */
	private Comment comment;
	private String rejectionContent;

	public String getOrgName() {
		return orgName;
	}

	public String getCode() {
		return code;
	}

	public int getBuyUserId() {
		return buyUserId;
	}

	public int getState() {
		return state;
	}

	public int getPayState() {
		return payState;
	}

	public int getPayWay() {
		return payWay;
	}

	public int getType() {
		return type;
	}

	public String getBusPhone() {
		return busPhone;
	}

	public String getRecieverAddress() {
		return recieverAddress;
	}

	public String getContent() {
		return content;
	}

	public String getVoice_url() {
		return voice_url;
	}

	public int getInvId() {
		return invId;
	}

	public double getMoney() {
		return money;
	}

	public int getTip() {
		return tip;
	}

	public int getIntegral() {
		return integral;
	}

	public String getPredictArrTime() {
		return predictArrTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getGrabTime() {
		return grabTime;
	}

	public String getConfirmTime() {
		return confirmTime;
	}

	public String getShipmentsTime() {
		return shipmentsTime;
	}

	public String getSignTime() {
		return signTime;
	}

	public Comment getComment() {
		return comment;
	}

	public String getRejectionContent() {
		return rejectionContent;
	}
}
