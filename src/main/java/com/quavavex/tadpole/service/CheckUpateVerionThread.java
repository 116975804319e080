/*
 * Checks the server for a newer app version and offers an update. run sends a GET to
 * WsConnection.CHECK_VERION with "type=1" in the query. The callback reads the Response message,
 * and when its version differs from the one given to the constructor it stores the download path
 * and shows a dialog through DialogUtils, passing this thread and the name "UpdateNow". UpdateNow
 * then starts DownLoadService with that path, so it only has a url after a differing version has
 * been received.
 */
package com.quavavex.tadpole.service;

import android.content.Context;
import android.content.Intent;

import com.quavavex.tadpole.activity.DownLoadService;
import com.quavavex.tadpole.bean.Response;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.ws.AsyncHttpCallHandle;
import com.quavavex.tadpole.ws.HttpCallResponse;
import com.quavavex.tadpole.ws.HttpCaller;
import com.quavavex.tadpole.ws.WsConnection;

import java.util.Map;

public class CheckUpateVerionThread extends Thread {

	public Context c = null;
	public String verion;
	public String download_url;
	String message = "此版本修复BUG\n请下载安装此版本\n否则会影响您的使用";
	public CheckUpateVerionThread(Context c, String appversion) {
		super();
		this.c = c;
		this.verion = appversion;
	}
	@Override
	public void run() {
		super.run();
		try {
			final HttpCaller httpCaller = new HttpCaller(c);

			String url = WsConnection.CHECK_VERION + "type=1";

			Map<String, Object> map = null;
			Class<Response> responseClass = Response.class;

			AsyncHttpCallHandle wscallhanCallHandle = new AsyncHttpCallHandle() {

				@Override
				public void onComplete(HttpCallResponse callresp) {
						try {
							if (callresp == null) {
								return;
							}

							if (callresp.isSuccess()) {
								Response respobj = (Response) callresp
										.getResponseEntiy();
								if (respobj == null) {
									return;
								} else {
									if (respobj.getStatus() == 200) {
										// 更新
										if(respobj.getMessage() != null && respobj.getMessage().equals("1")){
											return;
										}
										// Otherwise the message is read as "version,path": for
										// "2.3,x", msg[0] "2.3" is compared against verion and
										// msg[1] "x" becomes download_url.
										String[] msg = respobj.getMessage().split(",");
										if(!msg[0].equals(verion)){
											download_url = msg[1];
											ShowVersionDialog();
										}
									} else {
										return;
									}
								}
							}

						} catch (Exception ex) {
						}
					}
			};
			httpCaller.sendGetRequest(url, map, responseClass, wscallhanCallHandle);

		} catch (Exception e) {
			
		}
	}
	private void ShowVersionDialog() {
		DialogUtils.showAlertDialog(c, message, this,"UpdateNow");
	}
	public void UpdateNow(){
		// 立即更新
		Intent i = new Intent(c, DownLoadService.class);
		i.putExtra("url", download_url);
		c.startService(i);
	}

	// 版本号，目前固定返回 0
	protected int getVersionCode(Context context) {
		int versionCode = 0;
		return versionCode;
	}
}
