package com.quavavex.tadpole.bean;

import java.util.List;

/**
 * A list of MyIntegralConvertRequest entries with a separate totalCount, carried by
 * MyIntegralConvertBean.
 */
public class MyDuihuanResult {

	private List<MyIntegralConvertRequest> list;
	private int totalCount;

	public List<MyIntegralConvertRequest> getList() {
		return list;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
