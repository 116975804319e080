package com.quavavex.tadpole.bean;

import java.util.List;

/**
 * A list of MyMessRequeslt entries with a separate totalCount field.
 */
public class MyMessResult {

	private List<MyMessRequeslt> list;
	private int totalCount;

	public List<MyMessRequeslt> getList() {
		return list;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
