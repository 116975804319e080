package com.quavavex.tadpole.bean;

import java.io.Serializable;

/**
 * Serializable order record carried by OrderBean: order, merchant and grabbing-user ids, step and
 * state, notificationCount and timeOut, code, money, tip, content and voice_url. It also holds
 * sortId, coordinates and merchant details. Only step, tip, content, voice_url, grabUserId,
 * sortId, latitude and longitude can be changed after construction.
 */
public class OrderRequest implements Serializable {

	private int orderId;
	private int orgId;
	private int step;
	private int state;
	/**
	 * notificationCount and timeOut are read-only ints that default to 0 when not filled in.
	 */
	private int notificationCount;
	private int timeOut;
	private String code;
	private double money;
	private int tip;
	private String content;
	private String voice_url;
	private int grabUserId;
	private int sortId;
	/**
	 * Latitude and longitude are plain doubles, so an absent position reads as 0.0 rather than
	 * null.
	 */
	private double latitude;
	private double longitude;
	private String phone;
	private String orgName;
	private String url;
	/**
	 * basic is a plain double here, unlike the nullable value BusinessDetailsActivity checks
	 * before setting its rating.
	 */
	private double basic;
	private String attestation;

	public int getOrderId() {
		return orderId;
	}

	public int getOrgId() {
		return orgId;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getState() {
		return state;
	}

	public int getNotificationCount() {
		return notificationCount;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public String getCode() {
		return code;
	}

	public double getMoney() {
		return money;
	}

	public int getTip() {
		return tip;
	}

	public void setTip(int tip) {
		this.tip = tip;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVoice_url() {
		return voice_url;
	}

	public void setVoice_url(String voice_url) {
		this.voice_url = voice_url;
	}

	public int getGrabUserId() {
		return grabUserId;
	}

	public void setGrabUserId(int grabUserId) {
		this.grabUserId = grabUserId;
	}

	public int getSortId() {
		return sortId;
	}

	public void setSortId(int sortId) {
		this.sortId = sortId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getPhone() {
		return phone;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getUrl() {
		return url;
	}

	public double getBasic() {
		return basic;
	}

	public String getAttestation() {
		return attestation;
	}
}
