/*
 * The callback HttpCaller posts to the main looper once for every request.
 */
package com.quavavex.tadpole.ws;

/**
 * HTTP 调用回调，在主线程执行
 */
public interface AsyncHttpCallHandle {

	public void onComplete(HttpCallResponse resp);
}
