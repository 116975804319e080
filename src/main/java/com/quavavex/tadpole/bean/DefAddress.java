/*
 * Wraps one BeanAddress result together with an int businessCode, an int status and a message, all
 * settable; because the class is Serializable, a non-null result must also be serializable for
 * serialization to succeed.
 */
package com.quavavex.tadpole.bean;

import java.io.Serializable;

public class DefAddress implements Serializable {
	 
	/**
	 * These fields have package access, so code in this package can read them without the getters;
	 * the two ints default to 0.
	 */
	int businessCode;
	int status;
	BeanAddress result;
	String  message;
	public int getBusinessCode() {
		return businessCode;
	}
	public void setBusinessCode(int businessCode) {
		this.businessCode = businessCode;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public BeanAddress getResult() {
		return result;
	}
	public void setResult(BeanAddress result) {
		this.result = result;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	
}
