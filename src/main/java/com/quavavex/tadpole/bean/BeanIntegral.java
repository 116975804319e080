/*
 * Holds five String fields, each with its own getter and setter; values are stored exactly as
 * given, without checks.
 */
package com.quavavex.tadpole.bean;

/**
 * 获得积分Bean
 *
 */
public class BeanIntegral {
  private String haoma;
  private String time;
  private String mingcheng;
  private String jia;
  private String shangming;
  
  /**
   * The empty constructor leaves every field null; the other takes haoma, time, mingcheng, jia and
   * shangming by position, so swapping two arguments silently swaps their fields.
   */
  public BeanIntegral(){}
	public BeanIntegral(String haoma, String time, String mingcheng,
			String jia, String shangming) {
		super();
		this.haoma = haoma;
		this.time = time;
		this.mingcheng = mingcheng;
		this.jia = jia;
		this.shangming = shangming;
	}
	public String getHaoma() {
		return haoma;
	}
	public void setHaoma(String haoma) {
		this.haoma = haoma;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getMingcheng() {
		return mingcheng;
	}
	public void setMingcheng(String mingcheng) {
		this.mingcheng = mingcheng;
	}
	public String getJia() {
		return jia;
	}
	public void setJia(String jia) {
		this.jia = jia;
	}
	public String getShangming() {
		return shangming;
	}
	public void setShangming(String shangming) {
		this.shangming = shangming;
	}
}
