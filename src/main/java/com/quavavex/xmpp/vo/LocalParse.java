/*
 * Holds one business-node reply: the method name, the sender and the raw JSON text. from has no
 * getter and shows up only in toString.
 */
package com.quavavex.xmpp.vo;

/**
 * 业务节点应答：方法名、发送者和 json 内容
 */
public class LocalParse {

	private String json;
	private String from;
	private String method;

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	@Override
	public String toString() {
		return "LocalParse [method=" + method + ", from=" + from + ", json=" + json + "]";
	}
}
