/*
 * Holds five String fields, each read and written through its own getter and setter, with no
 * checks or conversion.
 */
package com.quavavex.tadpole.bean;

/**
 * 积分详情Bean 
 *
 */
public class BeanDetails {
   private String neirong;
   private String huojie;
   private String nick;
   private String time;
   private String pingrong;
   
   
   /**
    * The empty constructor leaves every field null; the five-argument one assigns neirong, huojie,
    * nick, time and pingrong in that order, so arguments must follow it.
    */
   public BeanDetails(){}
	public BeanDetails(String neirong, String huojie, String nick, String time,
			String pingrong) {
		super();
		this.neirong = neirong;
		this.huojie = huojie;
		this.nick = nick;
		this.time = time;
		this.pingrong = pingrong;
	}
	public String getNeirong() {
		return neirong;
	}
	public void setNeirong(String neirong) {
		this.neirong = neirong;
	}
	public String getHuojie() {
		return huojie;
	}
	public void setHuojie(String huojie) {
		this.huojie = huojie;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getPingrong() {
		return pingrong;
	}
	public void setPingrong(String pingrong) {
		this.pingrong = pingrong;
	}
}
