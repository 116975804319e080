/*
 * Drives a phone-number registration screen. The code button validates the phone and requests a
 * code with `send()`, which on success stores the returned business code under `U_YZM` and starts
 * a 120-second countdown that locks the button. The submit button runs `check()`, then `verify()`
 * checks the code over HTTP; on status 200 `doRegister()` starts an `OpenfireThread` that reports
 * back through `mHandler`. The Openfire callback set up in `onCreate` turns the server's
 * `LoginBean` into handler message 1003 or 1002. Message 1003 closes the XMPP connection off the
 * main thread, then message 2 clears `U_YZM` and finishes the screen.
 */
package com.quavavex.tadpole.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.LoginBean;
import com.quavavex.tadpole.bean.Response;
import com.quavavex.tadpole.service.OpenfireThread;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.utils.SettingUtils;
import com.quavavex.tadpole.utils.VerifyUtils;
import com.quavavex.tadpole.ws.AsyncHttpCallHandle;
import com.quavavex.tadpole.ws.HttpCallResponse;
import com.quavavex.tadpole.ws.HttpCaller;
import com.quavavex.tadpole.ws.JsonUtils;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.XmppConnectionManager;
import com.quavavex.xmpp.listener.TaxiChatManagerListener;
import com.quavavex.xmpp.processer.AsyncOpenfireCallHandler;
import com.quavavex.xmpp.processer.BusinessProcesser;
import com.quavavex.xmpp.vo.CallRemoteVO;
import com.quavavex.xmpp.vo.LocalParse;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ZhuceActivity extends BaseActivity implements View.OnClickListener {
	ImageView img_back;
	/**
	 * Mirrors the agreement checkbox: 1 when checked, 0 otherwise; `check()` refuses to submit
	 * while it is 0.
	 */
	int protocol = 0;
	TextView tv_xieyi;
	Button btn_ok;
	CheckBox cb_protocol;
	EditText et_userName, et_PWD, et_code, et_again_pass;
	/**
	 * Holds the business code from the last successful send; `check()` reloads it from settings,
	 * so a value saved by an earlier session also counts.
	 */
	int businessCode = 0;
	Button f_button;
	/**
	 * Refreshed from the text fields on every click, before the switch, so `check()`, `verify()`
	 * and handler message 1 always see the current input.
	 */
	String strUserName, strPWD;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuce);
		initView();
		AsyncOpenfireCallHandler ajaxCallBack = new AsyncOpenfireCallHandler() {

			@Override
			public void onComplete(LocalParse serverParse) {
				// A null JSON payload, a non-200 status, or a 200 status with any business code
				// other than 1003 all end up as message 1002.
				if (null != serverParse.getJson()) {
					LoginBean bean = (LoginBean) JsonUtils.parseJsonToBean(
							serverParse.getJson(), LoginBean.class);
					if (bean.getStatus() == 200) {
						if (bean.getBusinessCode() == 1003) {
							mHandler.obtainMessage(1003).sendToTarget();
						} else {
							mHandler.obtainMessage(1002).sendToTarget();
						}
					} else {
						mHandler.obtainMessage(1002).sendToTarget();
					}
				} else {
					mHandler.obtainMessage(1002).sendToTarget();
				}
				// Runs after every outcome, so the progress dialog from `verify()` or message 1 is
				// closed whichever message was posted.
				closeQprogressDialog();
			}
		};
		TaxiChatManagerListener.ajax(ajaxCallBack);
		// 120000 ms total with 1000 ms ticks; it is only started by a successful `send()`.
		time = new TimeCount(120000, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so later ticks cannot update `f_button` after the activity is
		// gone.
		time.cancel();
	}

	void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		btn_ok = (Button) findViewById(R.id.btn_land);
		et_userName = (EditText) findViewById(R.id.et_pass);
		et_PWD = (EditText) findViewById(R.id.et_reg_pass);
		et_code = (EditText) findViewById(R.id.et_code);
		et_again_pass = (EditText) findViewById(R.id.et_again_pass);

		cb_protocol = (CheckBox) findViewById(R.id.cb_protocol);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		f_button = (Button) findViewById(R.id.f_button);
		btn_ok.setOnClickListener(this);
		f_button.setOnClickListener(this);
		img_back.setOnClickListener(this);
		tv_xieyi.setOnClickListener(this);
		cb_protocol.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					protocol = 1;
				} else {
					protocol = 0;
				}
			}
		});
		// Each of the four fields swaps its background on focus changes: `number` while focused,
		// `password` otherwise.
		et_userName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					et_userName.setBackgroundResource(R.drawable.number);
				} else
					et_userName.setBackgroundResource(R.drawable.password);
			}
		});
		et_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					et_code.setBackgroundResource(R.drawable.number);
				} else
					et_code.setBackgroundResource(R.drawable.password);
			}
		});
		et_PWD.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					et_PWD.setBackgroundResource(R.drawable.number);
				} else
					et_PWD.setBackgroundResource(R.drawable.password);
			}
		});
		et_again_pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					et_again_pass.setBackgroundResource(R.drawable.number);
				} else
					et_again_pass.setBackgroundResource(R.drawable.password);
			}
		});

	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		Intent intent;
		strPWD = et_PWD.getText().toString();
		strUserName = et_userName.getText().toString();
		// Built before the switch from the phone field and a fixed constant; only the submit
		// branch uses it, passing it to `verify()` and then on to `doRegister()`.
		final String[] uInfo = { strUserName, WsConnection.LOGIN_OPENFIRE_PASSWORD };
		switch (id) {
		case R.id.img_back:
			finish();
			break;
		case R.id.f_button:
			// `getText().toString()` gives a non-null string, so empty input reaches `isMobileNO`
			// and gets the wrong-format toast.
			if (null != strUserName) {
				boolean flag = VerifyUtils.isMobileNO(strUserName);
				if (!flag) {
					DialogUtils.showToast(ZhuceActivity.this, "请输入正确的手机号");
					// Leaves the switch without calling `send()`, so no code request goes out for
					// an invalid number.
					break;
				}
				send();
			} else {
				DialogUtils.showToast(ZhuceActivity.this, "请输入手机号");
			}
			break;
		case R.id.tv_xieyi:
			intent = new Intent(this, ProtocolActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_land:
			if (check()) {
				verify(uInfo);
			}
			break;
		}
	}

	private void verify(final String[] uInfo) {
		try {
			// Shows a progress dialog bound to `mHandler`; messages 9999 and 10002 also close it.
			buildProcessQprocessDialog(15, mHandler);
			HttpCaller httpCaller = new HttpCaller(ZhuceActivity.this);
			// Only the code is URL-encoded; the phone is appended as trimmed text. Example: code "
			// 12 34 " becomes "12 34" after trimming and "12+34" after encoding.
			String url = new StringBuilder(WsConnection.VERIFY_CODE).append(
					"phone=").append(strUserName.trim()).append("&code=")
					.append(URLEncoder.encode(et_code.getText().toString().trim(), "UTF-8")).toString();
			Class<Response> responseClass = Response.class;
			AsyncHttpCallHandle wscallhanCallHandle = new AsyncHttpCallHandle() {
				public void onComplete(HttpCallResponse callresp) {
					try {
						closeQprogressDialog();

						if (callresp != null) {
							if (callresp.isSuccess()) {
								Response respobj = (Response) callresp
										.getResponseEntiy();
								// Only 200 goes on to registration. 700 and any other status get
								// the wrong-code toast, and 600 gets the expired-code toast.
								if (respobj.getStatus() == 200) {
									doRegister(uInfo);
								} else if (respobj.getStatus() == 700) {
									DialogUtils.showToast(ZhuceActivity.this,
											"验证码错误,请重新获取!");
								} else if (respobj.getStatus() == 600) {
									DialogUtils.showToast(ZhuceActivity.this,
											"验证码过期无效,请重新获取!");
								} else {
									DialogUtils.showToast(ZhuceActivity.this,
											"验证码错误,请重新获取!");
								}

							} else {
								DialogUtils.showToast(ZhuceActivity.this,
										"验证码错误,请重新获取!");
							}

						} else {
							DialogUtils.showToast(ZhuceActivity.this,
									"验证码错误,请重新获取!");
						}
					} catch (Exception e) {
						e.printStackTrace();
						DialogUtils.showToast(ZhuceActivity.this,
								"验证码错误,请重新获取!");
					}
				}
			};
			httpCaller.sendGetRequest(url, null, responseClass, wscallhanCallHandle);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void send() {

		try {
			HttpCaller httpCaller = new HttpCaller(ZhuceActivity.this);
			String url = new StringBuilder(WsConnection.SEND_CODE).append(
					"phone=").append(strUserName.trim()).append("&type=1")
					.toString();
			Class<Response> responseClass = Response.class;
			AsyncHttpCallHandle wscallhanCallHandle = new AsyncHttpCallHandle() {
				public void onComplete(HttpCallResponse callresp) {
					try {
						closeQprogressDialog();
						if (callresp != null) {
							if (callresp.isSuccess()) {
								Response respobj = (Response) callresp
										.getResponseEntiy();
								// On 200 the business code is kept both in the field and in
								// settings, because `check()` reads it back from settings and
								// rejects a submit when it is 0.
								if (respobj.getStatus() == 200) {
									businessCode = respobj.getBusinessCode();
									SettingUtils.putIntProp(ZhuceActivity.this,
											WsConnection.U_YZM,
											businessCode);
									// Starting the countdown disables the code button until
									// `onFinish`, so a new request cannot be sent for 120 seconds.
									time.start();
									DialogUtils.showToast(ZhuceActivity.this,
											"验证码发送成功,请等待!");
								} else {
									DialogUtils.showToast(ZhuceActivity.this,
											"验证码发送失败,请稍后再试!");
								}
							} else {
								DialogUtils.showToast(ZhuceActivity.this,
										"验证码发送失败,请稍后再试!");
							}
						} else {
							DialogUtils.showToast(ZhuceActivity.this,
									"验证码发送失败,请稍后再试!");
						}
					} catch (Exception e) {
						e.printStackTrace();
						DialogUtils.showToast(ZhuceActivity.this,
								"验证码发送失败,请稍后再试!");
					}
				}
			};
			httpCaller.sendGetRequest(url, null, responseClass, wscallhanCallHandle);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Checks run in order and only the first failure shows a toast: phone format, non-empty code,
	 * a non-zero stored business code, both passwords at least 6 characters, matching passwords,
	 * then the agreement box. Example: "12345" fails the length test because 5 is not greater than
	 * 5.
	 */
	boolean check() {
		String pwd2 = et_again_pass.getText().toString();
		String code = et_code.getText().toString();
		if (null != strUserName) {
			boolean flag = VerifyUtils.isMobileNO(strUserName);
			if (!flag) {
				DialogUtils.showToast(ZhuceActivity.this, "请输入正确的手机号");
				return false;
			} else if (code != null && code.length() > 0) {

				// Read from settings instead of the field, so a failed or missing `send()` in this
				// session still passes if an earlier value remains stored.
				businessCode = SettingUtils.getSettingPropAsInt(
						ZhuceActivity.this, WsConnection.U_YZM);
				if (businessCode == 0) {
					DialogUtils.showToast(ZhuceActivity.this, "验证码输入错误");
					return false;
				}
				if (null != strPWD && strPWD.length() > 5 && null != pwd2
						&& pwd2.length() > 5) {
					if (!strPWD.equals(pwd2)) {
						DialogUtils.showToast(ZhuceActivity.this, "两次输入的密码不一致");
					} else if (protocol == 0) {
						DialogUtils.showToast(ZhuceActivity.this, "必须接受注册协议");
					} else
						return true;
				} else {
					DialogUtils.showToast(ZhuceActivity.this, "密码长度最少6位");
				}
			} else {
				DialogUtils.showToast(ZhuceActivity.this, "请输入验证码");
			}
		} else {
			DialogUtils.showToast(ZhuceActivity.this, "请输入手机号");
		}

		return false;
	}

	/**
	 * Every result for this screen comes through here on the main thread, keyed by `msg.what`: 1,
	 * 2, 1003, 1002, 9999 and 10002.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {

				// Message 1 must carry a `Boolean` in `obj`. True sends a `REGISTER` call with
				// phone, password and type "1" through `BusinessProcesser`. False shows the
				// already-registered toast.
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
					BusinessProcesser.sendMessage(call, ZhuceActivity.this,
							mHandler);
				} else
					DialogUtils.showToast(ZhuceActivity.this, "用户注册失败,此手机号已注册");
			} else if (msg.what == 2) {
				// Removes the stored business code so a later visit cannot reuse it, then closes
				// the screen.
				SettingUtils.removeSettingProp(ZhuceActivity.this,
						WsConnection.U_YZM);
				finish();
			} else if (msg.what == 1003) {
				DialogUtils.showToast(ZhuceActivity.this, "用户注册成功");
				// The XMPP connection is closed on a background thread. Message 2 is posted only
				// after that call returns, so `finish()` waits for it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						XmppConnectionManager.getInstance().closeConnection();
						mHandler.obtainMessage(2).sendToTarget();
					};
				}).start();
			} else if (msg.what == 1002) {
				DialogUtils.showToast(ZhuceActivity.this, "用户注册失败,此手机号已注册!");
			} else if (msg.what == 9999) {
				closeQprogressDialog();
			} else if (msg.what == 10002) {
				DialogUtils.showToast(ZhuceActivity.this, "请求超时！请稍后再试！");
				closeQprogressDialog();
			}
		}
	};

	/**
	 * Passes `mHandler` and message code 2 to the thread along with the phone/password pair.
	 */
	void doRegister(String[] uInfo) {
		OpenfireThread registerThread = new OpenfireThread(mHandler,
				2, uInfo);
		registerThread.start();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		/**
		 * Example: with `millisInFuture` 120000 and an interval of 1000, ticks arrive about once a
		 * second until the total runs out.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the original label, clickability and background so a new code can be
			// requested.
			f_button.setText(getResources().getString(R.string.register_code));
			f_button.setClickable(true);
			f_button.setBackgroundResource(R.drawable.img_land);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			f_button.setClickable(false);
			f_button.setBackgroundResource(R.drawable.ic_deng);
			// Integer division drops the remainder. Example: 119999 ms left shows "119秒", and the
			// last tick shows "0秒" or higher before `onFinish`.
			f_button.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
