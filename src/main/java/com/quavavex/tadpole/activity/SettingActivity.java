/*
 * Shows the installed version name and runs an update check on request. Tapping the update row
 * sends a VERSION request. The reply reaches the callback that onResume registers through
 * TaxiChatManagerListener.ajax. That callback parses the reply and posts the outcome to mHandler.
 * handleMessage compares the server's version code with the installed versionName and offers a
 * download only when the two differ. The download URL is kept in a field so that UpdateNow can
 * pass it to DownLoadService after the user confirms.
 */
package com.quavavex.tadpole.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.SettingVersion;
import com.quavavex.tadpole.bean.SettingVersionResp;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.ws.JsonUtils;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.listener.TaxiChatManagerListener;
import com.quavavex.xmpp.processer.AsyncOpenfireCallHandler;
import com.quavavex.xmpp.processer.BusinessProcesser;
import com.quavavex.xmpp.vo.CallRemoteVO;
import com.quavavex.xmpp.vo.LocalParse;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置
 * 
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;
	private RelativeLayout rel_fankui, rel_gengxin;
	private TextView tv_banhao;
	/**
	 * Set from the server reply just before the update dialog opens; UpdateNow reads it when it
	 * starts the download service.
	 */
	public String download_url;

	/** 返回信息回调 **/
	AsyncOpenfireCallHandler handler = new AsyncOpenfireCallHandler() {
		@Override
		public void onComplete(LocalParse response) {
			// The progress dialog closes first, so it goes away whatever the reply contains.
			closeQprogressDialog();
			if (response.getJson() != null) {
				SettingVersionResp bean = (SettingVersionResp) JsonUtils
						.parseJsonToBean(response.getJson(),
								SettingVersionResp.class);
				if (bean != null && bean.getStatus() == 200) {
					// The parsed bean is handed to mHandler, so the toast and dialog work runs in
					// handleMessage rather than in this callback.
					mHandler.obtainMessage(100, bean).sendToTarget();
				} else {
					// A non-200 status or an unparsable body posts what 200, which handleMessage
					// has no case for, so nothing further is shown.
					mHandler.obtainMessage(200).sendToTarget();
				}
			} else {
				mHandler.obtainMessage(200).sendToTarget();

			}

		}

	};

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9999:// 关闭对话框
				closeQprogressDialog();
				break;
			case 10002:// 链接超时

				// Shows the timeout toast, then closes the progress dialog.
				DialogUtils.showToast(SettingActivity.this, "请求超时！请稍后再试！");
				closeQprogressDialog();
				break;
			case 100:

				SettingVersionResp respobj = (SettingVersionResp) msg.obj;
				if (respobj.getStatus() == 200) {
					SettingVersion verson = respobj.getResult();
					// A 200 reply with no result counts as already up to date.
					if (verson == null) {
						DialogUtils.showToast(SettingActivity.this, "已是最新版本");
					} else {
						String check = respobj.getResult().getCode();
						try {
							// Uses exact string equality, so a code of "1.2" against an installed
							// "1.2.0" counts as different and offers the update.
							if (check.equals(getVersionName())) {
								DialogUtils.showToast(SettingActivity.this,
										"已是最新版本");

							} else {

								download_url = respobj.getResult().getUrl();
								ShowVersionDialog();

							}
						} catch (Exception e) {

							// If the package info cannot be read, neither the toast nor the dialog
							// appears.
							e.printStackTrace();
						}
					}
				}
				break;
			default:
				break;

			}

		}

		protected int getVersionCode(Context context) {
			return 0;
		}

		/* 更新对话框 */
		private void ShowVersionDialog() {
			// Passes this Handler and the name of its UpdateNow method to the dialog helper, which
			// is why UpdateNow is defined on the Handler.
			DialogUtils.showAlertDialog(SettingActivity.this, "发现新版本，要更新吗？",
					this, "UpdateNow");
		}

		public void UpdateNow() {
			// Hands the URL stored in case 100 to DownLoadService under the extra key url.
			Intent intent = new Intent(SettingActivity.this,
					DownLoadService.class);
			intent.putExtra("url", download_url);
			startService(intent);

		}

		/**
		 * ******************************* 获取当前程序的版本号*******************
		 * ******
		 * 
		 * @throws Exception
		 */
		public String getVersionName() throws Exception {
			// 获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			// getPackageName()是你当前类的包名，0代表是获取版本信息
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			// The versionName declared for the installed package; onCreate displays it and case
			// 100 compares against it.
			String version = packInfo.versionName;

			return version;
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		rel_fankui = (RelativeLayout) findViewById(R.id.rel_fankui);
		rel_fankui.setOnClickListener(this);
		rel_gengxin = (RelativeLayout) findViewById(R.id.rel_gengxin);
		rel_gengxin.setOnClickListener(this);
		tv_banhao = (TextView) findViewById(R.id.tv_banhao);
		// If the package lookup fails, the version label keeps its layout text.
		try {
			String verions = getVersionName();
			tv_banhao.setText(verions);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.rel_fankui:
			Intent intent = new Intent(this, FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.rel_gengxin:
			// The reply does not come back from this call; it is parsed by the callback that
			// onResume registered.
			buildProcessQprocessDialog(15, mHandler);
			CallRemoteVO call = new CallRemoteVO();
			call.setMethod(WsConnection.VERSION);
			Map<String, Object> queryMap = new HashMap<String, Object>();
			// The only query field sent with the version request is type, set to 1.
			queryMap.put("type", 1);
			call.setParamObj(queryMap);
			call.setServerLeader(WsConnection.SEVERNAME);
			BusinessProcesser.sendMessage(call, this, mHandler);
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers the reply callback each time the screen resumes, so it is in place before
		// the update row can be tapped.
		TaxiChatManagerListener.ajax(handler);
	}

}
