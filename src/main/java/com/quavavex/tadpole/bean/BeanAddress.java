package com.quavavex.tadpole.bean;

import java.io.Serializable;

/**
 * Serializable address entry with id, a def flag, name, phone and address text; HttpCallResponse
 * carries a list of these.
 */
public class BeanAddress implements Serializable {

	private int id;
	private int def;
	private String name;
	private String phone;
	private String address;

	public int getId() {
		return id;
	}

	public int getDef() {
		return def;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}
}
