/*
 * Registers a new user in two steps. First an openfire account is created in the background with
 * the typed phone and a fixed password constant. Only if that succeeds are the phone and the typed
 * password sent to the server's REGISTER method. onClick starts RegisterOpenfireTask, which posts
 * code 1 to mHandler, and the server's reply reaches the callback registered in onCreate.
 * strUserName and strPWD are captured at click time and reused by mHandler for the second request.
 */
package com.quavavex.tadpole.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.LoginBean;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.ws.JsonUtils;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.XmppConnectionManager;
import com.quavavex.xmpp.listener.TaxiChatManagerListener;
import com.quavavex.xmpp.processer.AsyncOpenfireCallHandler;
import com.quavavex.xmpp.processer.BusinessProcesser;
import com.quavavex.xmpp.vo.CallRemoteVO;
import com.quavavex.xmpp.vo.LocalParse;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册页面
 * 
 * **/
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	Button btn_ok;
	EditText et_userName, et_PWD;

	/**
	 * Set in onClick and read later by mHandler, so edits made after the click do not change what
	 * is sent.
	 */
	String strUserName, strPWD;

	/**
	 * Code 1 carries the openfire registration result. Only on success are the phone and typed
	 * password then registered with the server, whose reply comes back as 1003 (registered) or 1002.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Boolean flag = (Boolean) msg.obj;
				if (flag) {
					buildProcessQprocessDialog(15, mHandler);
					CallRemoteVO call = new CallRemoteVO();
					call.setMethod(WsConnection.REGISTER);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("phone", strUserName);
					map.put("password", strPWD);
					map.put("type", "1");
					call.setParamObj(map);
					call.setServerLeader(WsConnection.SEVERNAME);
					BusinessProcesser.sendMessage(call, RegisterActivity.this, mHandler);
				} else {
					DialogUtils.showToast(RegisterActivity.this, "用户注册失败");
				}
			} else if (msg.what == 1003) {
				DialogUtils.showToast(RegisterActivity.this, "用户注册成功");
			} else if (msg.what == 1002) {
				DialogUtils.showToast(RegisterActivity.this, "用户注册失败");
			}

			// A separate if-chain, so the dialog codes 9999 and 10002 are handled apart from the
			// registration codes.
			if (msg.what == 9999) {
				closeQprogressDialog();
			} else if (msg.what == 10002) {
				DialogUtils.showToast(RegisterActivity.this, "请求超时！请稍后再试！");
				closeQprogressDialog();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regiter);
		initView();

		// The server's registration reply: 1003 registered, anything else (or no JSON) failed.
		AsyncOpenfireCallHandler handler = new AsyncOpenfireCallHandler() {
			public void onComplete(LocalParse response) {
				System.out.println("response==" + response);
				LoginBean bean = response.getJson() == null ? null
						: (LoginBean) JsonUtils.parseJsonToBean(response.getJson(), LoginBean.class);
				// Success needs a parsed bean, status 200 and business code 1003 together.
				mHandler.obtainMessage(bean != null && bean.getStatus() == 200
						&& bean.getBusinessCode() == 1003 ? 1003 : 1002).sendToTarget();
				closeQprogressDialog();
			}
		};
		TaxiChatManagerListener.ajax(handler);

	}

	void initView() {
		btn_ok = (Button) findViewById(R.id.register_btn_ok);
		et_userName = (EditText) findViewById(R.id.register_et_phone);
		et_PWD = (EditText) findViewById(R.id.register_et_pwd);
		btn_ok.setOnClickListener(this);

	}

	@Override
	public void onClick(View arg0) {

		int id = arg0.getId();

		// Both fields are read on every click, before the button id is checked.
		strPWD = et_PWD.getText().toString();
		strUserName = et_userName.getText().toString();

		// The openfire account uses the phone as its user name and the shared
		// LOGIN_OPENFIRE_PASSWORD; the typed password only goes into the server request.
		final String[] uInfo = { strUserName, WsConnection.LOGIN_OPENFIRE_PASSWORD };
		switch (id) {
		case R.id.register_btn_ok:
			doRegister(uInfo);
			break;

		default:
			break;
		}
	}

	void doRegister(String[] uInfo) {
		/* 注册openfire用户 */
		new RegisterOpenfireTask(this, mHandler).execute(uInfo);

	}

	public class RegisterOpenfireTask extends AsyncTask<String, Void, Void> {

		Handler mHandler = null;

		public RegisterOpenfireTask(Context context, Handler handler) {

			mHandler = handler;
		}

		@Override
		protected Void doInBackground(String... params) {

			boolean flag = false;
			// With fewer than two parameters, flag stays false and mHandler shows the failure
			// toast without contacting openfire.
			if (params.length >= 2) {
				flag = XmppConnectionManager.getInstance().registerOpenfire(params[0], params[1]);
			}
			// doInBackground runs off the UI thread, so the result is posted to mHandler instead
			// of touching views here.
			mHandler.obtainMessage(1, flag).sendToTarget();

			return null;
		}

	}

}
