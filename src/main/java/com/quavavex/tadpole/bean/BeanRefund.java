/*
 * Holds four String fields, each with its own getter and setter, stored without checks.
 */
package com.quavavex.tadpole.bean;

/***
 * 退款Bean
 *
 */
public class BeanRefund {
   private String shuzi;
   private String yuan;
   private String weidao;
   private String time;
 
   
   public BeanRefund(){}
	/**
	 * Parameters follow field order: shuzi, yuan, weidao, time; the empty constructor leaves all
	 * four null.
	 */
	public BeanRefund(String shuzi, String yuan, String weidao, String time) {
		super();
		this.shuzi = shuzi;
		this.yuan = yuan;
		this.weidao = weidao;
		this.time = time;
	}
	public String getShuzi() {
		return shuzi;
	}
	public void setShuzi(String shuzi) {
		this.shuzi = shuzi;
	}
	public String getYuan() {
		return yuan;
	}
	public void setYuan(String yuan) {
		this.yuan = yuan;
	}
	public String getWeidao() {
		return weidao;
	}
	public void setWeidao(String weidao) {
		this.weidao = weidao;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
}
