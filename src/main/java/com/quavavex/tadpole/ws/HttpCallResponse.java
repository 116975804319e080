/*
 * The result handed to AsyncHttpCallHandle. HttpCaller sets success exactly when parsing gave a
 * non-null entity.
 */
package com.quavavex.tadpole.ws;

/**
 * HTTP 调用结果：是否成功及解析后的应答对象
 */
public class HttpCallResponse {

	private boolean success;
	private Object responseEntiy;

	HttpCallResponse(boolean success, Object responseEntiy) {
		this.success = success;
		this.responseEntiy = responseEntiy;
	}

	public boolean isSuccess() {
		return success;
	}

	public Object getResponseEntiy() {
		return responseEntiy;
	}
}
