package com.quavavex.tadpole.bean;

import java.util.List;

/**
 * A list of MyOrderRequest entries with a separate totalCount field.
 */
public class MyOrderList {

	private List<MyOrderRequest> list;
	private int totalCount;

	public List<MyOrderRequest> getList() {
		return list;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
