/*
 * Runs each GET or POST on its own new thread and reads the whole body as UTF-8. It parses that
 * body with JsonUtils into respClass and always posts exactly one onComplete to the main looper.
 * Any failure (network error, an HTTP error status, or JSON that does not parse) leaves the entity
 * null. The callback then sees isSuccess false and gets no error detail.
 */
package com.quavavex.tadpole.ws;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 后台线程发 HTTP 请求，应答按 respClass 解析后在主线程回调
 */
public class HttpCaller {

	/**
	 * The context is not kept.
	 */
	public HttpCaller(Context context) {
	}

	public void sendGetRequest(String url, Map<String, Object> params, Class<?> respClass, AsyncHttpCallHandle handle) {
		send(url, params, respClass, handle, false);
	}

	public void sendPostRequest(String url, Map<String, Object> form, Class<?> respClass, AsyncHttpCallHandle handle) {
		send(url, form, respClass, handle, true);
	}

	private void send(final String url, final Map<String, Object> params, final Class<?> respClass,
			final AsyncHttpCallHandle handle, final boolean post) {
		new Thread() {
			@Override
			public void run() {
				Object entity = null;
				try {
					String form = encode(params);
					// POST sends the form in the body, and GET appends it to the URL. A URL ending
					// in "?" takes the form directly: "sendCode?" plus "phone=1" gives
					// "sendCode?phone=1". Any other URL gets "&" before the form.
					String target = post || params == null ? url : url + (url.endsWith("?") ? "" : "&") + form;
					HttpURLConnection con = (HttpURLConnection) new URL(target).openConnection();
					if (post) {
						con.setDoOutput(true);
						con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = con.getOutputStream();
						out.write(form.getBytes("UTF-8"));
						out.close();
					}
					// getInputStream throws for error statuses, and that lands in the catch below
					// with a null entity.
					InputStream in = con.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) != -1;) {
						body.write(buf, 0, n);
					}
					in.close();
					entity = JsonUtils.parseJsonToBean(body.toString("UTF-8"), respClass);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final HttpCallResponse resp = new HttpCallResponse(entity != null, entity);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						handle.onComplete(resp);
					}
				});
			}
		}.start();
	}

	private static String encode(Map<String, Object> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				// Null values are dropped. Keys and values are URL-encoded as UTF-8, so a space
				// becomes "+" and "&" becomes "%26".
				if (e.getValue() != null) {
					sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
				}
			}
		}
		return sb.toString();
	}
}
