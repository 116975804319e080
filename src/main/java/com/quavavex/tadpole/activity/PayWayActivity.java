/*
 * Lets the user pay for the order named by the "orderId" extra with one of two options, then
 * routes the outcome. Tapping either option shows a progress dialog and sends a PAYMENT request
 * with orderId and payType 1 or 2. The callback registered in onCreate through
 * TaxiChatManagerListener.ajax parses the reply and posts it to mHandler. Code 100 opens
 * PaySuccessActivity with the earned integral, code 200 shows a payment-failure toast, and both
 * then finish this screen.
 */
package com.quavavex.tadpole.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.PayZFBean;
import com.quavavex.tadpole.bean.PayZFResp;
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

public class PayWayActivity extends BaseActivity implements View.OnClickListener {
	private ImageView img_back;
	private RelativeLayout relative_zfb;
	private RelativeLayout relative_rzmess;
	private TextView tv_qxdd;
	int orderId = 0;
	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_way);
		orderId = getIntent().getIntExtra("orderId", 0);
		init();
		ajax();
	}

	private void init() {
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_qxdd = (TextView) findViewById(R.id.tv_qxdd);
		relative_zfb = (RelativeLayout) findViewById(R.id.relative_zfb);
		relative_rzmess = (RelativeLayout) findViewById(R.id.relative_rzmess);
		img_back.setOnClickListener(this);
		tv_qxdd.setOnClickListener(this);
		relative_zfb.setOnClickListener(this);
		relative_rzmess.setOnClickListener(this);
	}

	/**
	 * Every reply that reaches this callback is parsed as a PayZFBean; its method name is not
	 * checked.
	 */
	public void ajax() {
		AsyncOpenfireCallHandler handler = new AsyncOpenfireCallHandler() {
			@Override
			public void onComplete(LocalParse response) {
				if (response.getJson() != null) {
					PayZFBean bean = (PayZFBean) JsonUtils.parseJsonToBean(
							response.getJson(), PayZFBean.class);
					// A null bean or a status other than 200 posts 200, as does a reply without
					// JSON. The progress dialog is closed after every reply.
					if (bean != null && bean.getStatus() == 200) {
						mHandler.obtainMessage(100,
								bean.getResult()).sendToTarget();
					} else {
						mHandler.obtainMessage(200)
								.sendToTarget();
					}
				} else {
					mHandler.obtainMessage(200)
							.sendToTarget();
				}
				closeQprogressDialog();
			}
		};
		TaxiChatManagerListener.ajax(handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.relative_zfb:
			// The two payment branches differ only in payType, 1 here and 2 below; type keeps the
			// last option chosen.
			type = 1;
			buildProcessQprocessDialog(15, mHandler);
			CallRemoteVO call = new CallRemoteVO();
			call.setMethod(WsConnection.PAYMENT);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("orderId", orderId);
			map.put("payType", type);
			call.setParamObj(map);
			call.setServerLeader(WsConnection.SEVERNAME);
			BusinessProcesser.sendMessage(call, PayWayActivity.this, mHandler);
			break;
		case R.id.relative_rzmess:
			type = 2;
			buildProcessQprocessDialog(15, mHandler);
			CallRemoteVO call2 = new CallRemoteVO();
			call2.setMethod(WsConnection.PAYMENT);
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("orderId", orderId);
			map2.put("payType", type);

			call2.setParamObj(map2);
			call2.setServerLeader(WsConnection.SEVERNAME);
			BusinessProcesser.sendMessage(call2, PayWayActivity.this, mHandler);
			break;
		}

	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				// The integral of the PayZFResp is passed as the "integral" extra, which
				// PaySuccessActivity displays, e.g. 30 points show "30".
				PayZFResp payzf = (PayZFResp) msg.obj;
				Intent intent = new Intent(PayWayActivity.this,
						PaySuccessActivity.class);
				intent.putExtra("integral", payzf.getIntegral());
				startActivity(intent);
				finish();
				break;
			case 200:
				DialogUtils.showToast(PayWayActivity.this, "支付失败！");
				finish();
				break;
			// A timeout only closes the dialog and keeps this screen open, so the user can choose
			// an option again.
			case 10002:// 请求超时
				DialogUtils.showToast(PayWayActivity.this, "请求超时！请稍后再试！");
				closeQprogressDialog();
				break;
			case 9999:// 关闭圈圈
				closeQprogressDialog();
				break;
			}
		};
	};

}
