package com.quavavex.tadpole.bean;

import java.util.List;

/**
 * A list of Comment entries with a separate totalCount field.
 */
public class MyCommentResult {

	private List<Comment> list;
	private int totalCount;

	public List<Comment> getList() {
		return list;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
