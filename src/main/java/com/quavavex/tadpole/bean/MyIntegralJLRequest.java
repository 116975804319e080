package com.quavavex.tadpole.bean;

/**
 * One entry of MyPoinResult: content, a creation time string and a boxed integral that may be
 * null.
 */
public class MyIntegralJLRequest {

	private String content;
	private String createTime;
	private Integer integral;

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public Integer getIntegral() {
		return integral;
	}
}
