/*
 * Holds nine String fields, each with its own getter and setter; nothing is validated or
 * converted, so any parsing of these text values is left to callers.
 */
package com.quavavex.tadpole.bean;

/***
 * 订单bean
 *
 */

public class BeanOrder {
	private String haoma;
	private String mingcheng;
	private String jincheng;
	private String time;
	private String yuan;
	private String jifen;
	private String zaixian;
	private String weifu;
	private String jiage;

	/**
	 * Leaves all nine fields null until their setters are called.
	 */
	public BeanOrder() {
	}

	/**
	 * Takes all nine values by position in field declaration order, from haoma to jiage; because
	 * every parameter is a String, a misordered call still compiles and stores values in the wrong
	 * fields.
	 */
	public BeanOrder(String haoma, String mingcheng, String jincheng,
			String time, String yuan, String jifen, String zaixian,
			String weifu, String jiage) {
		super();
		this.haoma = haoma;
		this.mingcheng = mingcheng;
		this.jincheng = jincheng;
		this.time = time;
		this.yuan = yuan;
		this.jifen = jifen;
		this.zaixian = zaixian;
		this.weifu = weifu;
		this.jiage = jiage;
	}

	public String getWeifu() {
		return weifu;
	}

	public void setWeifu(String weifu) {
		this.weifu = weifu;
	}

	public String getHaoma() {
		return haoma;
	}

	public void setHaoma(String haoma) {
		this.haoma = haoma;
	}

	public String getMingcheng() {
		return mingcheng;
	}

	public void setMingcheng(String mingcheng) {
		this.mingcheng = mingcheng;
	}

	public String getJincheng() {
		return jincheng;
	}

	public void setJincheng(String jincheng) {
		this.jincheng = jincheng;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getYuan() {
		return yuan;
	}

	public void setYuan(String yuan) {
		this.yuan = yuan;
	}

	public String getJifen() {
		return jifen;
	}

	public void setJifen(String jifen) {
		this.jifen = jifen;
	}

	public String getZaixian() {
		return zaixian;
	}

	public void setZaixian(String zaixian) {
		this.zaixian = zaixian;
	}

	public String getJiage() {
		return jiage;
	}

	public void setJiage(String jiage) {
		this.jiage = jiage;
	}

}
