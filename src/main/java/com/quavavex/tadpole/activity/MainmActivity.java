/*
 * Handles phone-and-password login, then preloads the data the next screen needs before opening
 * it. A click on the login button validates the input and starts an OpenfireThread, which reports
 * back to mHandler with message 0 and a Boolean. The remote replies come back through the
 * AsyncOpenfireCallHandler registered with TaxiChatManagerListener.ajax. Each successful reply
 * posts the next step's code to mHandler, so the calls run in a strict order: LOGIN, FINDSORT,
 * FINDRECIEVERADDRESSDEF, FINDTIP, and then the jump to BusinessCallActivity. The fields
 * strUserName and strPWD are shared by onClick, check and the login request.
 */
package com.quavavex.tadpole.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.TadpoleApplication;
import com.quavavex.tadpole.bean.BusinessBean;
import com.quavavex.tadpole.bean.BusinessListBean;
import com.quavavex.tadpole.bean.DefAddress;
import com.quavavex.tadpole.bean.LoginBean;
import com.quavavex.tadpole.bean.LoginResult;
import com.quavavex.tadpole.push.ExampleUtil;
import com.quavavex.tadpole.service.OpenfireThread;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.utils.SettingUtils;
import com.quavavex.tadpole.utils.VerifyUtils;
import com.quavavex.tadpole.ws.JsonUtils;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.StateManager;
import com.quavavex.xmpp.listener.TaxiChatManagerListener;
import com.quavavex.xmpp.processer.AsyncOpenfireCallHandler;
import com.quavavex.xmpp.processer.BusinessProcesser;
import com.quavavex.xmpp.vo.CallRemoteVO;
import com.quavavex.xmpp.vo.LocalParse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainmActivity extends BaseActivity implements View.OnClickListener {
	Button btn_login;
	EditText et_userName, et_PWD;
	private Button btn_forget;
	private Button btn_register;
	String strUserName, strPWD;
	/**
	 * Created in onCreate and registered again in onResume; it parses every remote reply and turns
	 * it into an mHandler message code.
	 */
	AsyncOpenfireCallHandler handler = null;
	/**
	 * Steps the login chain on the main thread: 2000, 3000 and 4000 start the next request, 1000
	 * ends with success, and the other codes close the progress dialog and show a toast.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The flag comes from the thread started in doLogin; true means that stage
				// succeeded, so the business LOGIN call is sent next.
				Boolean flag = (Boolean) msg.obj;
				if (flag) {
					// The channelId is the device IMEI with "X" appended, as returned by
					// ExampleUtil.getImei with an empty default.
					String udid = ExampleUtil.getImei(
							MainmActivity.this, "")
							+ "X";

					CallRemoteVO call = new CallRemoteVO();
					call.setMethod(WsConnection.LOGIN);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("phone", strUserName);
					map.put("password", strPWD);
					// The fixed "1" is sent as the login type for every request from this screen.
					map.put("type", "1");
					map.put("channelId", udid);
					call.setParamObj(map);
					call.setServerLeader(WsConnection.SEVERNAME);
					// The third argument is this Handler itself, the same object as mHandler.
					BusinessProcesser.sendMessage(call, MainmActivity.this,
							this);
				} else {

					closeQprogressDialog();
					DialogUtils.showToast(MainmActivity.this,
							"登录失败,用户名或密码错误！");
				}

				break;
			// Final step, reached only after FINDTIP succeeds, so all preloaded lists and the
			// default address are already stored in TadpoleApplication.
			case 1000:
				closeQprogressDialog();
				Intent intent = new Intent(MainmActivity.this,
						BusinessCallActivity.class);
				startActivity(intent);
				DialogUtils.showToast(MainmActivity.this, "登录成功！");
				break;
			case 1001:
				closeQprogressDialog();
				DialogUtils.showToast(MainmActivity.this, "登录失败,用户名或密码错误！");
				break;
			case 2000:
				findSort();
				break;
			case 3000:
				findRecieverAddressDef();
				break;
			case 4000:
				findTip();
				break;
			case 8000:
				closeQprogressDialog();
				DialogUtils.showToast(MainmActivity.this, "此账号在另一客户端正使用！");
				break;
			case 9000:
				closeQprogressDialog();
				DialogUtils.showToast(MainmActivity.this, "此账号已被禁用，请联系管理员！");
				break;
			case 9999:
				closeQprogressDialog();
				break;
			// 请求超时
			case 10002:
				DialogUtils.showToast(MainmActivity.this, "请求超时！请稍后再试！");
				closeQprogressDialog();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_denglu);
		btn_login = (Button) findViewById(R.id.login);
		btn_login.setOnClickListener(this);
		btn_forget = (Button) findViewById(R.id.btn_forget);
		btn_forget.setOnClickListener(this);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(this);

		et_userName = (EditText) findViewById(R.id.et_userName);
		et_PWD = (EditText) findViewById(R.id.et_PWD);

		handler = new AsyncOpenfireCallHandler() {
			@Override
			public void onComplete(LocalParse response) {
				System.out.println("response==" + response);

				String strMethod = response.getMethod();
				if (strMethod != null) {
					// The LOGIN reply must carry status 200 and businessCode 1000 to go on; a null
					// bean, any other status, or code 1001 posts 1001. Any other businessCode
					// posts nothing, and the dialog stays open.
					if (strMethod.equals(WsConnection.LOGIN)) {
						LoginBean bean = (LoginBean) JsonUtils.parseJsonToBean(
								response.getJson(), LoginBean.class);
						if (bean != null && bean.getStatus() == 200) {
							int value = bean.getBusinessCode();
							switch (value) {
							case 1000:
								LoginResult result = bean.getResult();
								int uId = result.getId();
								String uPhone = result.getPhone();
								String uPWD = result.getPassword();
								String keTell = result.getKfTell();
								result.getLoginIn();
								// A useType of 2 stops the chain with message 9000 (account
								// disabled), and no credentials are saved.
								if (result.getUseType() == 2) {
									mHandler.obtainMessage(9000).sendToTarget();
								} else {
									// The user id is saved before message 2000, because
									// findRecieverAddressDef later reads it back from settings.
									SettingUtils.putIntProp(MainmActivity.this,
											WsConnection.U_ID, uId);
									SettingUtils.putSettingProp(
											MainmActivity.this,
											WsConnection.U_PHONE, uPhone);
									SettingUtils.putSettingProp(
											MainmActivity.this,
											WsConnection.U_PWD, uPWD);
									SettingUtils.putSettingProp(
											MainmActivity.this,
											WsConnection.KFTELL, keTell);
									mHandler.obtainMessage(2000).sendToTarget();
								}
								break;
							case 1001:
								mHandler.obtainMessage(1001).sendToTarget();
								break;

							}
						} else {
							mHandler.obtainMessage(1001).sendToTarget();
						}
					} else if (strMethod.endsWith(WsConnection.FINDSORT)) {// 查所有分类
						BusinessBean bean = (BusinessBean) JsonUtils.parseJsonToBean(
								response.getJson(), BusinessBean.class);
						if (bean != null && bean.getStatus() == 200) {
							int value = bean.getBusinessCode();
							switch (value) {
							case 3001:
								List<BusinessListBean> busList = bean
										.getResult();
								// The same list instance is stored in both static fields, so a
								// change made through one is seen through the other.
								TadpoleApplication.mListClass = busList;
								TadpoleApplication.mListClass2 = busList;
								mHandler.obtainMessage(3000).sendToTarget();
								break;
							}

						} else {
							mHandler.obtainMessage(1001).sendToTarget();
						}
					} else if (strMethod
							.equals(WsConnection.FINDRECIEVERADDRESSDEF)) {// 查默认的收货地址
						DefAddress http = (DefAddress) JsonUtils.parseJsonToBean(
								response.getJson(), DefAddress.class);
						// A null parse is treated as code 0, so it falls into the 1001 branch
						// instead of throwing.
						int value = http == null ? 0 : http.getBusinessCode();
						if (value == 3003) {
							TadpoleApplication.defaultAddress = http.getResult();
							mHandler.obtainMessage(4000).sendToTarget();
						} else {
							mHandler.obtainMessage(1001).sendToTarget();
						}
					} else if (strMethod.equals(WsConnection.FINDTIP)) {
						BusinessBean bean = (BusinessBean) JsonUtils.parseJsonToBean(
								response.getJson(), BusinessBean.class);
						if (bean != null && bean.getStatus() == 200) {
							int value = bean.getBusinessCode();
							switch (value) {
							// For FINDTIP the success code is 3000; the same number is used by
							// mHandler for a different step, but the two are never compared.
							case 3000:
								List<BusinessListBean> busList = bean
										.getResult();

								TadpoleApplication.mListTip = busList;
								mHandler.obtainMessage(1000).sendToTarget();
								break;
							}

						} else {
							mHandler.obtainMessage(1001).sendToTarget();
						}
					}
				}
			}
		};
		TaxiChatManagerListener.ajax(handler);
	}

	@Override
	public void onClick(View arg0) {
		// Both inputs are read on every click, including forget and register, so check() always
		// sees the latest text.
		strUserName = et_userName.getText().toString();
		strPWD = et_PWD.getText().toString();
		// The XMPP login uses the typed phone number with the fixed WsConnection password, not the
		// password the user typed; the typed one is only sent in the LOGIN call.
		String[] uInfo = { strUserName, WsConnection.LOGIN_OPENFIRE_PASSWORD };

		switch (arg0.getId()) {
		case R.id.login:
			// An APN type of -1 is taken as no network, and no dialog or thread is started.
			if (StateManager.getAPNType(this) == -1) {
				DialogUtils.showToast(this, "网络连接失败!");

			} else {
				if (check()) {
					// The progress dialog gets 15 and mHandler; every end state of the chain
					// closes it through closeQprogressDialog.
					buildProcessQprocessDialog(15, mHandler);
					doLogin(uInfo);
				}

			}
			break;
		case R.id.btn_forget:
			Intent intent = new Intent(MainmActivity.this,
					FindPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_register:
			Intent intentzhuce = new Intent(MainmActivity.this,
					ZhuceActivity.class);
			startActivity(intentzhuce);
			break;
		}

	}

	void doLogin(String[] uInfo) {
		// Passes what=1 and the credentials; the thread reports its result to mHandler with
		// what=0, as handled above.
		OpenfireThread loginThread = new OpenfireThread(mHandler, 1, uInfo);
		loginThread.start();
	}

	/**
	 * 查询所有分类
	 */
	public void findSort() {
		CallRemoteVO call = new CallRemoteVO();
		call.setMethod(WsConnection.FINDSORT);
		Map<String, Object> map = new HashMap<String, Object>();
		call.setParamObj(map);
		call.setServerLeader(WsConnection.SEVERNAME);
		BusinessProcesser.sendMessage(call, this, mHandler);
	}

	public void findTip() {
		CallRemoteVO call = new CallRemoteVO();
		call.setMethod(WsConnection.FINDTIP);
		Map<String, Object> map = new HashMap<String, Object>();
		call.setParamObj(map);
		call.setServerLeader(WsConnection.SEVERNAME);
		BusinessProcesser.sendMessage(call, this, mHandler);
	}

	/**
	 * Only sends when the stored user id is positive; with 0 or less, no request goes out and the
	 * chain stops at message 3000.
	 */
	void findRecieverAddressDef() {
		int userId = SettingUtils.getSettingPropAsInt(this, WsConnection.U_ID);
		if (userId > 0) {
			CallRemoteVO call = new CallRemoteVO();
			call.setMethod(WsConnection.FINDRECIEVERADDRESSDEF);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", userId);
			call.setParamObj(map);
			call.setServerLeader(WsConnection.SEVERNAME);

			BusinessProcesser.sendMessage(call, this, mHandler);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers the callback again on every resume, not only at creation.
		TaxiChatManagerListener.ajax(handler);
	}

	/**
	 * Checks run in order, and only the first failure shows a toast: an empty phone, then a phone
	 * that fails VerifyUtils.isMobileNO, then an empty password. The password is not trimmed, so "
	 * " counts as filled.
	 */
	boolean check() {
		boolean isValid = false;
		if (!strUserName.equals("")) {
			boolean flag = VerifyUtils.isMobileNO(strUserName);
			if (!flag) {
				DialogUtils.showToast(this, "请输入正确的手机号");
			} else {
				if (strPWD.equals("")) {
					DialogUtils.showToast(this, "密码不能为空");
				} else {
					isValid = true;
				}
			}

		} else {
			DialogUtils.showToast(this, "手机号不能为空");
		}
		return isValid;
	}
}
