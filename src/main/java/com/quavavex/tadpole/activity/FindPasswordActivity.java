/*
 * Drives a password-reset screen: the user enters a phone number, requests a verification code,
 * then submits the code with a new password typed twice. onClick reads the phone and new password
 * from the fields, then either send() asks the server for a code, or check() validates the form
 * and verify() submits it. A successful send stores the server's businessCode and starts the
 * two-minute TimeCount, which keeps the code button disabled until it finishes. Both requests go
 * through HttpCaller behind a progress dialog, which each completion callback closes before
 * showing the result in a toast.
 */
package com.quavavex.tadpole.activity;

import java.net.URLEncoder;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.Response;
import com.quavavex.tadpole.utils.CircleImageView;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.utils.VerifyUtils;
import com.quavavex.tadpole.ws.AsyncHttpCallHandle;
import com.quavavex.tadpole.ws.HttpCallResponse;
import com.quavavex.tadpole.ws.HttpCaller;
import com.quavavex.tadpole.ws.WsConnection;

/**
 * init registers this listener on every view, but onClick only acts on the back, code and confirm
 * buttons.
 */
public class FindPasswordActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	ImageView img_back;
	CircleImageView img_login_head;
	EditText et_number, et_repass_code, repass_new, again_pass;
	Button btn_ok, f_button;
	/**
	 * Snapshot of the phone and new password, refreshed at the start of every onClick. send() and
	 * verify() build their URLs from these rather than rereading the fields, though verify still
	 * reads the code field directly.
	 */
	String strUserName, strpwd;

	/** 倒计时 */
	private TimeCount time;
	/** 服务器返回的验证码 */
	int businessCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);
		init();

		// 120000 ms in total with 1000 ms ticks gives about 120 one-second updates of the code
		// button. The timer is created here but not started; only a successful send starts it.
		time = new TimeCount(120000, 1000);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so they do not update the button after the activity is gone.
		time.cancel();
	}

	/**
	 * Finds the views and wires their listeners, so it must run after setContentView or the
	 * lookups fail. Each text field swaps between the number and password drawables as it gains or
	 * loses focus.
	 */
	private void init() {

		img_back = (ImageView) findViewById(R.id.img_back);
		img_login_head = (CircleImageView) findViewById(R.id.img_login_head);
		et_number = (EditText) findViewById(R.id.et_number);
		et_repass_code = (EditText) findViewById(R.id.et_repass_code);
		repass_new = (EditText) findViewById(R.id.repass_new);
		again_pass = (EditText) findViewById(R.id.again_pass);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		f_button = (Button) findViewById(R.id.f_button);
		f_button.setOnClickListener(this);
		img_back.setOnClickListener(this);
		img_login_head.setOnClickListener(this);
		et_number.setOnClickListener(this);
		et_repass_code.setOnClickListener(this);
		repass_new.setOnClickListener(this);
		again_pass.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		et_number.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_number
							.setBackgroundResource(R.drawable.number);
				} else {
					et_number
							.setBackgroundResource(R.drawable.password);
				}
			}
		});
		et_repass_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							et_repass_code
									.setBackgroundResource(R.drawable.number);
						} else {
							et_repass_code
									.setBackgroundResource(R.drawable.password);
						}
					}
				});
		repass_new.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					repass_new.setBackgroundResource(R.drawable.number);
				} else {
					repass_new.setBackgroundResource(R.drawable.password);
				}
			}
		});
		again_pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					again_pass.setBackgroundResource(R.drawable.number);
				} else {
					again_pass.setBackgroundResource(R.drawable.password);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Read before the switch so every branch, and any request it starts, sees the field
		// contents at the moment of this click.
		strUserName = et_number.getText().toString();
		strpwd = repass_new.getText().toString();
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.f_button:
			if (strUserName != null) {

				boolean flag = VerifyUtils.isMobileNO(strUserName);

				if (flag == false) {
					DialogUtils.showToast(this, "请输入正确的手机号");
				} else {
					send();
				}
			} else {

				DialogUtils.showToast(this, "请输入手机号");
			}
			break;
		case R.id.btn_ok:
			// verify only runs when check passes every rule, and check itself shows the toast for
			// the first rule that fails.
			if (check()) {
				verify();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Rules run in a fixed order: valid mobile number, non-empty code, a code already sent, new
	 * password length, confirmation length, then equality. Only the first failure is reported, and
	 * the method returns true only when all of them pass.
	 */
	boolean check() {
		boolean result = false;
		String pwd = repass_new.getText().toString();
		String code = et_repass_code.getText().toString();
		String pwdAgain = again_pass.getText().toString();
		if (strUserName != null) {

			boolean flag = VerifyUtils.isMobileNO(strUserName);

			if (flag == false) {
				DialogUtils.showToast(this, "请输入正确的手机号");
			} else {
				if (code != null && code.length() > 0) {
					// Zero means no successful send has stored a businessCode yet. The typed code
					// is not compared here; the server checks it in verify.
					if (businessCode != 0) {
						// length > 5 means at least six characters, so "abc12" (5) is rejected and
						// "abc123" passes.
						if (pwd != null && pwd.length() > 5) {
							if (pwdAgain != null && pwdAgain.length() > 5) {
								if (!pwd.equals(pwdAgain)) {
									DialogUtils.showToast(this, "两次输入的密码不一致");
								} else {
									result = true;
								}
							} else {
								DialogUtils.showToast(this, "密码长度最少6位");
							}
						} else {
							DialogUtils.showToast(this, "密码长度最少6位");
						}
					} else {
						DialogUtils.showToast(this, "验证码输入错误");
					}
				} else {
					DialogUtils.showToast(this, "请输入验证码");
				}
			}
		} else {

			DialogUtils.showToast(this, "请输入手机号");
		}
		return result;
	}

	/**
	 * Requests a code for the phone in strUserName and is called only after isMobileNO accepts it.
	 * An exception while building or sending the request is printed and no toast is shown.
	 */
	private void send() {
		try {

			buildProcessQprocessDialog();
			HttpCaller httpCaller = new HttpCaller(this);
			StringBuffer buffer = new StringBuffer();
			buffer.append(WsConnection.SEND_CODE).append("phone=")
					.append(strUserName.trim()).append("&type=2");
			final String requestURL = buffer.toString();
			Class<Response> responseClass = Response.class;
			AsyncHttpCallHandle wscallhan = new AsyncHttpCallHandle() {

				@Override
				public void onComplete(HttpCallResponse callresp) {
					try {
						closeQprogressDialog();
						if (callresp != null) {
							if (callresp.isSuccess()) {
								Response respobj = (Response) callresp
										.getResponseEntiy();
								if (respobj.getStatus() == 200) {
									// Storing a non-zero value here is what later lets check pass
									// its code step.
									businessCode = respobj.getBusinessCode();
									// Starting the timer only on a 200 status leaves the button
									// clickable after a failed send, so the user can retry at
									// once.
									time.start();

									DialogUtils.showToast(FindPasswordActivity.this,
											"验证码发送成功,请等待!");
								} else {
									DialogUtils.showToast(FindPasswordActivity.this,
											"验证码发送失败,请稍后再试!");
								}
							} else {

								DialogUtils.showToast(FindPasswordActivity.this,
										"验证码发送失败,请稍后再试!");
							}
						} else {

							DialogUtils.showToast(FindPasswordActivity.this,
									"验证码发送失败,请稍后再试!");
						}
					} catch (Exception e) {
						e.printStackTrace();
						DialogUtils.showToast(FindPasswordActivity.this, "验证码发送失败,请稍后再试!");
					}
				}

			};
			httpCaller.sendGetRequest(requestURL, null, responseClass, wscallhan);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Submits the phone, code and new password. The code and password are URL-encoded as UTF-8 so
	 * special characters survive the query string.
	 */
	private void verify() {
		try {

			buildProcessQprocessDialog();
			HttpCaller httpCaller = new HttpCaller(this);
			StringBuffer buffer = new StringBuffer();
			buffer.append(WsConnection.VERIFY_CODE).append("phone=")
					.append(strUserName.trim()).append("&code=")
					.append(URLEncoder.encode(et_repass_code.getText().toString().trim(), "UTF-8"))
					.append("&pwd=").append(URLEncoder.encode(strpwd.trim(), "UTF-8"));
			final String requestURL = buffer.toString();
			Class<Response> responseClass = Response.class;
			AsyncHttpCallHandle wscallhan = new AsyncHttpCallHandle() {

				@Override
				public void onComplete(HttpCallResponse callresp) {
					try {
						closeQprogressDialog();
						if (callresp != null) {
							if (callresp.isSuccess()) {
								Response respobj = (Response) callresp
										.getResponseEntiy();
								// Only status 200 finishes the activity. Statuses 700 and 600 get
								// their own messages, and any other status, failed call or
								// exception falls back to the wrong-code message, leaving the user
								// on the form.
								if (respobj.getStatus() == 200) {

									DialogUtils.showToast(FindPasswordActivity.this,
											"密码修改成功!");
									finish();

								} else if (respobj.getStatus() == 700) {

									DialogUtils.showToast(FindPasswordActivity.this,
											"验证码错误!");

								} else if (respobj.getStatus() == 600) {

									DialogUtils.showToast(FindPasswordActivity.this,
											"验证码过期无效!");

								} else {
									DialogUtils.showToast(FindPasswordActivity.this,
											"验证码错误!");
								}
							} else {
								DialogUtils.showToast(FindPasswordActivity.this,
										"验证码错误!");
							}
						} else {

							DialogUtils.showToast(FindPasswordActivity.this,
									"验证码错误!");
						}
					} catch (Exception e) {
						e.printStackTrace();
						DialogUtils.showToast(FindPasswordActivity.this, "验证码错误!");
					}

				}
			};
			httpCaller.sendGetRequest(requestURL, null, responseClass, wscallhan);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Countdown for the code button: each tick disables the button and shows the seconds left, and
	 * onFinish restores its label, background and clickability.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the original prompt text from resources so the user can request a new code.
			f_button.setText(getResources().getString(R.string.register_code));
			f_button.setClickable(true);
			f_button.setBackgroundResource(R.drawable.img_land);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			f_button.setClickable(false);
			f_button.setBackgroundResource(R.drawable.ic_deng);
			// Integer division truncates, so 119500 ms left shows "119秒".
			f_button.setText(new StringBuilder().append(millisUntilFinished / 1000)
					.append("秒").toString());
		}
	}
}
