package com.quavavex.tadpole.bean;

import java.util.List;

/**
 * A list of MyIntegralJLRequest entries with a separate totalCount, carried by MyIntegralJLBean.
 */
public class MyPoinResult {

	private List<MyIntegralJLRequest> list;
	private int totalCount;

	public List<MyIntegralJLRequest> getList() {
		return list;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
