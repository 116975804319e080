package com.quavavex.tadpole.bean;

import java.util.List;

/**
 * A list of MyTuiKuanResult entries with a separate totalCount field.
 */
public class MyTuiqianResult {

	private List<MyTuiKuanResult> list;
	private int totalCount;

	public List<MyTuiKuanResult> getList() {
		return list;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
