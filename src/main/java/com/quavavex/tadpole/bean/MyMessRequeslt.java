package com.quavavex.tadpole.bean;

/**
 * One entry of MyMessResult: a title and its createDate string.
 */
public class MyMessRequeslt {

	private String title;
	private String createDate;

	public String getTitle() {
		return title;
	}

	public String getCreateDate() {
		return createDate;
	}
}
