/*
 * Holds three String fields with one getter and setter each, stored as given.
 */
package com.quavavex.tadpole.bean;

/**
 * 消息Bean
 *
 */
public class BeanMessage {
	private String xiangqing;
	private String shuzi;
	private String time;

	public BeanMessage() {
	}

	/**
	 * Arguments go by position: xiangqing, shuzi, then time; the empty constructor leaves all
	 * three null.
	 */
	public BeanMessage(String xiangqing, String shuzi, String time) {
		super();
		this.xiangqing = xiangqing;
		this.shuzi = shuzi;
		this.time = time;
	}

	public String getXiangqing() {
		return xiangqing;
	}

	public void setXiangqing(String xiangqing) {
		this.xiangqing = xiangqing;
	}

	public String getShuzi() {
		return shuzi;
	}

	public void setShuzi(String shuzi) {
		this.shuzi = shuzi;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
