/*
 * Holds a list of BeanAddress entries behind one getter and setter.
 */
package com.quavavex.tadpole.bean;

import java.util.List;

public class AddressInfo {

	List<BeanAddress> list;

	public List<BeanAddress> getList() {
		return list;
	}

	public void setList(List<BeanAddress> list) {
		this.list = list;
	}

}
