/*
 * Lets the user view and edit the account that refunds are paid to, choosing between two types:
 * the Alipay radio sets 1 and the WeChat radio sets 2. onCreate wires the views, registers the
 * reply callback with message() and then requests the saved account with refund(). Replies for
 * GETREFUNDACCOUNT and UPDATEREFUNDACCOUNT become codes 100 to 400 on mHandler, which fills the
 * form or, after a successful save, returns the entered account to the caller and finishes.
 * refundType holds the type loaded from the server, while payType follows the current radio choice
 * and is the value that gets saved.
 */
package com.quavavex.tadpole.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.RefundaccountBean;
import com.quavavex.tadpole.bean.RefundaccountResult;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.utils.SettingUtils;
import com.quavavex.tadpole.ws.JsonUtils;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.listener.TaxiChatManagerListener;
import com.quavavex.xmpp.processer.AsyncOpenfireCallHandler;
import com.quavavex.xmpp.processer.BusinessProcesser;
import com.quavavex.xmpp.vo.CallRemoteVO;
import com.quavavex.xmpp.vo.LocalParse;

import java.util.HashMap;
import java.util.Map;

public class RefundAccountActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;

	RadioButton ra_alipay, ra_weixin;
	EditText et_name, et_numbers;

	Button btn_save;

	/**
	 * Type of the saved account from the server, or 0 until one is loaded; the radio listeners
	 * compare against it to decide whether to restore or clear the fields.
	 */
	int refundType;
	/**
	 * 0 means no type chosen, and saving is refused while it stays 0.
	 */
	int payType = 0;
	/**
	 * The last loaded account, kept so that switching back to its type restores its name and
	 * number.
	 */
	RefundaccountResult res = null;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 100:
				RefundaccountResult result = (RefundaccountResult) msg.obj;

				res = result;

				// Only a non-empty saved account fills the form; otherwise the fields stay blank
				// and both types stay 0. A type other than 1 or 2 unchecks both radios but is
				// still copied into refundType and payType.
				if (result.getRefundAccount() != null && !result.getRefundAccount().equals("")) {
					et_name.setText(result.getRefundName());
					et_numbers.setText(result.getRefundAccount());
					if (result.getRefundType() == 1) {
						ra_alipay.setChecked(true);
						ra_weixin.setChecked(false);

					} else if (result.getRefundType() == 2) {
						ra_alipay.setChecked(false);
						ra_weixin.setChecked(true);

					} else {
						ra_alipay.setChecked(false);
						ra_weixin.setChecked(false);
					}
					// refundType is assigned after the radios are set. The listeners fired by
					// setChecked therefore still see the old value, which is 0 on first load, and
					// leave the just-filled fields alone.
					refundType = result.getRefundType();
					payType = result.getRefundType();
				}
				break;

			case 200:
				DialogUtils.showToast(RefundAccountActivity.this, "获取退款帐号失败！");
				break;
			case 300:
				DialogUtils.showToast(RefundAccountActivity.this, "保存退款帐号成功！");
				// The returned account is built from the current fields and payType, not from the
				// server reply, and travels under extra "re" with result code 8888 on the
				// launching intent.
				RefundaccountResult re = new RefundaccountResult();
				re.setRefundName(et_name.getText().toString());
				re.setRefundAccount(et_numbers.getText().toString());
				re.setRefundType(payType);
				Intent intent = getIntent();
				intent.putExtra("re", re);
				setResult(8888, intent);
				finish();
				break;
			case 400:
				DialogUtils.showToast(RefundAccountActivity.this, "保存退款帐号失败！");
				break;
			case 9999:
				closeQprogressDialog();
				break;
			case 10002:
				DialogUtils.showToast(RefundAccountActivity.this, "请求超时！请稍后再试！");
				closeQprogressDialog();
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refundaccount);

		back = (ImageView) findViewById(R.id.back);

		ra_alipay = (RadioButton) findViewById(R.id.ra_alipay);
		ra_weixin = (RadioButton) findViewById(R.id.ra_weixin);
		et_name = (EditText) findViewById(R.id.et_name);
		et_numbers = (EditText) findViewById(R.id.et_numbers);
		btn_save = (Button) findViewById(R.id.btn_save);

		back.setOnClickListener(this);
		btn_save.setOnClickListener(this);

		// Each listener unchecks the other radio itself, so the two act as a pair. Example: with a
		// loaded type of 1, tapping WeChat sets payType 2 and clears both fields because 1 ≠ 2,
		// and tapping Alipay again restores the name and account from res. While refundType is 0
		// the fields are never touched.
		ra_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					ra_alipay.setChecked(true);
					ra_weixin.setChecked(false);
					payType = 1;
					if (refundType != 0) {
						if (refundType == 1) {
							if (res != null) {
								et_name.setText(res.getRefundName());
								et_numbers.setText(res.getRefundAccount());
							}
						} else {
							et_name.setText("");
							et_numbers.setText("");
						}
					}
				}
			}
		});
		ra_weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					ra_weixin.setChecked(true);
					ra_alipay.setChecked(false);
					payType = 2;
					if (refundType != 0) {
						if (refundType == 2) {
							if (res != null) {
								et_name.setText(res.getRefundName());
								et_numbers.setText(res.getRefundAccount());
							}
						} else {
							et_name.setText("");
							et_numbers.setText("");
						}
					}
				}
			}
		});
		// The callback is registered before the first request is sent, so the GETREFUNDACCOUNT
		// reply has a handler.
		message();
		refund();

	}

	private void refund() {
		buildProcessQprocessDialog(15, mHandler);
		CallRemoteVO call = new CallRemoteVO();
		call.setMethod(WsConnection.GETREFUNDACCOUNT);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", SettingUtils.getSettingPropAsInt(this, WsConnection.U_ID));
		call.setParamObj(map);
		call.setServerLeader(WsConnection.SEVERNAME);
		BusinessProcesser.sendMessage(call, this, mHandler);
	}

	private void message() {

		// Dispatches on the reply's method name, and a null JSON counts as failure: load gives 100
		// or 200, and save gives 300 or 400. A reply for any other method posts nothing, but the
		// dialog is still closed.
		AsyncOpenfireCallHandler handler = new AsyncOpenfireCallHandler() {
			public void onComplete(LocalParse response) {
				if (WsConnection.GETREFUNDACCOUNT.equals(response.getMethod())) {
					if (response.getJson() != null) {
						RefundaccountBean bean = (RefundaccountBean) JsonUtils.parseJsonToBean(response.getJson(),
								RefundaccountBean.class);
						if (bean != null && bean.getStatus() == 200) {
							mHandler.obtainMessage(100, bean.getResult()).sendToTarget();
						} else {
							mHandler.obtainMessage(200).sendToTarget();
						}
					} else {
						mHandler.obtainMessage(200).sendToTarget();
					}
				} else if (WsConnection.UPDATEREFUNDACCOUNT.equals(response.getMethod())) {
					if (response.getJson() != null) {
						RefundaccountBean bean = (RefundaccountBean) JsonUtils.parseJsonToBean(response.getJson(),
								RefundaccountBean.class);
						if (bean != null && bean.getStatus() == 200) {
							mHandler.obtainMessage(300).sendToTarget();
						} else {
							mHandler.obtainMessage(400).sendToTarget();
						}
					} else {
						mHandler.obtainMessage(400).sendToTarget();
					}
				}

				closeQprogressDialog();

			}
		};
		TaxiChatManagerListener.ajax(handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.btn_save:
			// Checks run in order: name, then account, then type. The first failure shows its
			// toast and no request is sent.
			if (et_name.getText() != null && !et_name.getText().toString().equals("")) {// 姓名不为空
				if (et_numbers.getText() != null && !et_numbers.getText().toString().equals("")) {// 帐号不为空
					if (payType == 0) {
						DialogUtils.showToast(RefundAccountActivity.this, "请选择帐号类型！");
					} else {
						buildProcessQprocessDialog(15, mHandler);
						CallRemoteVO call = new CallRemoteVO();
						call.setMethod(WsConnection.UPDATEREFUNDACCOUNT);
						Map<String, Object> map = new HashMap<String, Object>();
						// The same settings user id as refund(), so the save targets the account
						// that was loaded.
						map.put("id", SettingUtils.getSettingPropAsInt(this, WsConnection.U_ID));
						map.put("refundName", et_name.getText().toString());
						map.put("refundAccount", et_numbers.getText().toString());
						map.put("refundType", payType);
						call.setParamObj(map);
						call.setServerLeader(WsConnection.SEVERNAME);
						BusinessProcesser.sendMessage(call, this, mHandler);
					}
				} else {
					DialogUtils.showToast(RefundAccountActivity.this, "帐号不能为空！");
				}
			} else {
				DialogUtils.showToast(RefundAccountActivity.this, "姓名不能为空！");
			}

			break;

		}

	}

}
