package com.quavavex.tadpole.bean;

/**
 * One entry of MyDuihuanResult: type, commodity name, integral, creation time and content.
 * integral is boxed, so it stays null unless set.
 */
public class MyIntegralConvertRequest {

	private int type;
	private String commodityName;
	private Integer integral;
	private String createTime;
	private String content;

	public int getType() {
		return type;
	}

	public String getCommodityName() {
		return commodityName;
	}

	public Integer getIntegral() {
		return integral;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}
}
