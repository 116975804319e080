/*
 * Shows a screen for rejecting (state 4) or cancelling an order with a typed reason, and sends
 * that request to the server. onCreate reads the order details from intent extras, fills the
 * labels, and registers a result callback through ajax(). Pressing save builds a remote call with
 * orderId, content and state and hands it to BusinessProcesser together with mHandler. The
 * callback parses the reply as PayZFBean and posts what 100, 200 or 300 to mHandler, which shows a
 * toast or a dialog. When payWay is 1, a refund account picked in RefundAccountActivity must be
 * set first, and it is added to the call.
 */
package com.quavavex.tadpole.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.PayZFBean;
import com.quavavex.tadpole.bean.RefundaccountResult;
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
 * 拒绝订单界面
 * 
 */
public class RejectionActivity extends BaseActivity implements View.OnClickListener {
	private ImageView img_back;
	private TextView tv_ddh;
	private TextView rejection_text;
	private TextView tv_byuser;
	private TextView reason;
	private TextView tv_price;
	private TextView tv_zhanghao;

	private EditText ed_tousu;
	private Button btn_baocun;
	private Button tousu;
	private Button pingjia;
	int orderId = 0;
	Double money = 0.0;
	String code;
	String name;
	/**
	 * payWay 1 requires a refund account before sending, payWay 2 hides the account rows, and any
	 * other value sends without account fields.
	 */
	int payWay;
	int state;

	RelativeLayout rel_11;
	RelativeLayout rel_account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rejection);
		orderId = getIntent().getIntExtra("orderId", 0);
		money = getIntent().getDoubleExtra("money", 0);
		code = getIntent().getStringExtra("code");
		name = getIntent().getStringExtra("name");
		payWay = getIntent().getIntExtra("payWay", 0);
		state = getIntent().getIntExtra("state", 0);
		init();
		ajax();
	}

	private void init() {
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_ddh = (TextView) findViewById(R.id.tv_ddh);
		rejection_text = (TextView) findViewById(R.id.rejection_text);
		tv_byuser = (TextView) findViewById(R.id.tv_byuser);
		reason = (TextView) findViewById(R.id.reason);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_zhanghao = (TextView) findViewById(R.id.tv_zhanghao);
		ed_tousu = (EditText) findViewById(R.id.ed_tousu);
		btn_baocun = (Button) findViewById(R.id.btn_baocun);
		rel_11 = (RelativeLayout) findViewById(R.id.rel_11);
		rel_account = (RelativeLayout) findViewById(R.id.rel_account);

		rel_account.setOnClickListener(this);
		img_back.setOnClickListener(this);
		btn_baocun.setOnClickListener(this);
		tv_ddh.setText(code + "");
		tv_byuser.setText(name);
		tv_price.setText(money + "");
		// Only state 4 gets the rejection wording; every other state, including the default 0 when
		// the extra is absent, gets the cancel wording.
		if (state == 4) {
			rejection_text.setText("拒收订单");
		} else {
			rejection_text.setText("取消订单");
		}
		if (state == 4) {
			reason.setText("拒收理由");
		} else {
			reason.setText("取消理由");
		}
		if (payWay == 2) {
			rel_account.setVisibility(View.GONE);
			rel_11.setVisibility(View.GONE);
		}
	}

	// 注册拒收/取消订单结果的回调
	public void ajax() {

		AsyncOpenfireCallHandler handler = new AsyncOpenfireCallHandler() {

			@Override
			public void onComplete(LocalParse response) {
				// Reply mapping: status 200 with businessCode 2020 posts 300 (already shipped),
				// status 200 with any other code posts 100 with the result, and a null JSON,
				// unparsable bean or other status posts 200.
				if (response.getJson() != null) {
					PayZFBean bean = (PayZFBean) JsonUtils.parseJsonToBean(
							response.getJson(), PayZFBean.class);
					if (bean != null && bean.getStatus() == 200) {
						if (bean.getBusinessCode() == 2020) {
							mHandler.obtainMessage(300).sendToTarget();
						} else {
							mHandler.obtainMessage(100, bean.getResult())
									.sendToTarget();
						}
					} else {
						mHandler.obtainMessage(200).sendToTarget();
					}
				} else {
					mHandler.obtainMessage(200).sendToTarget();
				}
				// The progress dialog is closed after the outcome message is posted, whichever
				// branch ran.
				closeQprogressDialog();
			}
		};
		TaxiChatManagerListener.ajax(handler);
	}

	/**
	 * Runs on the thread that created the activity, so callback results are turned into UI work
	 * here rather than in onComplete.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success toasts, finishes and sets the static MyOrderActivity.stage to 2; failure
			// (200) finishes without touching stage.
			case 100:
				if (state == 4) {
					DialogUtils.showToast(RejectionActivity.this, "拒收成功！");
				} else {
					DialogUtils.showToast(RejectionActivity.this, "取消成功！");
				}
				finish();
				MyOrderActivity.stage = 2;
				break;
			case 200:
				if (state == 4) {
					DialogUtils.showToast(RejectionActivity.this, "拒收失败！");
				} else {
					DialogUtils.showToast(RejectionActivity.this, "取消失败！");
				}
				finish();
				break;
			case 300:
				createDia(1);
				break;
			// 9999 and 10002 only close the progress dialog, with 10002 also showing a timeout
			// toast.
			case 9999:
				closeQprogressDialog();
				break;
			case 10002:
				DialogUtils.showToast(RejectionActivity.this, "请求超时！请稍后再试！");
				closeQprogressDialog();
				break;
			}

		}
	};

	/**
	 * Only i == 1 sets a message and button; any other value shows a dialog with neither.
	 */
	void createDia(int i) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		switch (i) {
		case 1:
			builder.setMessage("此订单已发货,不能取消!");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming the shipped notice closes this screen as well as the
							// dialog.
							finish();
							dialog.dismiss();
						}
					});
			break;

		default:
			break;
		}

		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_baocun:
			// An empty reason is refused; whitespace-only text still counts as a reason.
			if (ed_tousu.getText() != null&&!ed_tousu.getText().toString().equals("")) {
				if (payWay == 1) {

					// The check reads the label, not res; the label is set in onActivityResult
					// once an account has been returned.
					if (tv_zhanghao.getText()==null||tv_zhanghao.getText().toString().equals("")) {
						DialogUtils.showToast(RejectionActivity.this, "请设置退款账号！");
					}else{
						// The progress dialog is opened before sending so the callback's
						// closeQprogressDialog has something to close.
						buildProcessQprocessDialog(15,
								mHandler);
						CallRemoteVO call = new CallRemoteVO();
						call.setMethod(WsConnection.ORDEREJECTION);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("orderId", orderId);
						map.put("content", ed_tousu.getText().toString());
						map.put("state", state);
						// If res is null, the request goes out without the refund name, account
						// and type.
						if (res != null) {
							map.put("refundName", res.getRefundName());
							map.put("refundAccount", res.getRefundAccount());
							map.put("refundType", res.getRefundType());
						}
						call.setParamObj(map);
						call.setServerLeader(WsConnection.SEVERNAME);
						BusinessProcesser.sendMessage(call,
								RejectionActivity.this, mHandler);
					}
				} else {
					buildProcessQprocessDialog(15,
							mHandler);
					CallRemoteVO call = new CallRemoteVO();
					call.setMethod(WsConnection.ORDEREJECTION);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("orderId", orderId);
					map.put("content", ed_tousu.getText().toString());
					map.put("state", state);
					call.setParamObj(map);
					call.setServerLeader(WsConnection.SEVERNAME);
					BusinessProcesser.sendMessage(call,
							RejectionActivity.this, mHandler);
				}
			} else {
				DialogUtils.showToast(RejectionActivity.this, "理由不能为空！");
			}
			break;

		case R.id.rel_account:
			Intent intent = new Intent(RejectionActivity.this,
					RefundAccountActivity.class);
			// Request code 8888 is what onActivityResult matches to pick up the chosen account.
			startActivityForResult(intent, 8888);
			break;
		}
	}

	RefundaccountResult res = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 8888:
			// A null data intent leaves any earlier res and label unchanged.
			if (data != null) {
				res = (RefundaccountResult) data.getSerializableExtra("re");
				String type;
				// Refund type 1 gets the first label; any other type gets the second.
				if (res.getRefundType() == 1) {
					type = "支付宝";
				} else {
					type = "微信";
				}
				tv_zhanghao.setText("姓名:" + res.getRefundName() + " 帐号:"
						+ res.getRefundAccount() + " 类型:" + type);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		// The result callback is registered again each time the activity returns from being
		// stopped.
		ajax();
		super.onRestart();
	}
}
