/*
 * Lets the user set their gender and saves the choice to the server. The current gender arrives in
 * the gender extra and highlights one of the two rows. Tapping a row highlights it, records F or M
 * in choiceType and sends an UPDATEUSER request. The callback registered by GoSave turns the reply
 * into what 100 or what 200 for mHandler. On success, mHandler returns the chosen value to the
 * caller and closes the screen.
 */
package com.quavavex.tadpole.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.LoginBean;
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

/**
 * 性别选择界面
 * 
 * 
 */
public class SexChoiceActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;// 返回
	private RelativeLayout walk_complete, bus_complete;// 女、男
	/**
	 * Holds the last tapped gender, F or M. The success branch returns this value, so it must be
	 * set before the request is sent.
	 */
	private String choiceType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sexchoice_layout);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		bus_complete = (RelativeLayout) findViewById(R.id.bus_complete);
		bus_complete.setOnClickListener(this);
		walk_complete = (RelativeLayout) findViewById(R.id.walk_complete);
		walk_complete.setOnClickListener(this);

		// A missing gender extra, or any value other than F or M, leaves both rows with their
		// layout backgrounds.
		String sex = getIntent().getStringExtra("gender");
		if (sex != null && sex.equals("F")) {
			walk_complete.setBackgroundResource(R.drawable.sex_pass);
			bus_complete.setBackgroundResource(R.drawable.sex_nom);
		} else if (sex != null && sex.equals("M")) {
			bus_complete.setBackgroundResource(R.drawable.sex_pass);
			walk_complete.setBackgroundResource(R.drawable.sex_nom);
		}
		// The reply callback is registered once here, before any tap can send a request.
		GoSave();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// The walk_complete row stands for female: it gets the selected background, the other row
		// is reset, and the request carries F.
		case R.id.walk_complete:// 女
			walk_complete.setBackgroundResource(R.drawable.sex_pass);
			bus_complete.setBackgroundResource(R.drawable.sex_nom);
			choiceType = "F";
			buildProcessQprocessDialog(15, mHandler);
			CallRemoteVO call = new CallRemoteVO();
			call.setMethod(WsConnection.UPDATEUSER);
			Map<String, Object> queryMap = new HashMap<String, Object>();
			queryMap.put("gender", choiceType);
			// The user id is read from stored settings under U_ID. Both branches build the same
			// request and differ only in the gender value.
			queryMap.put("id", SettingUtils.getSettingPropAsInt(this,
					WsConnection.U_ID));
			call.setParamObj(queryMap);
			call.setServerLeader(WsConnection.SEVERNAME);
			BusinessProcesser.sendMessage(call, this, mHandler);
			break;
		// The bus_complete row stands for male, with the same steps as the female branch but
		// carrying M.
		case R.id.bus_complete:// 男
			bus_complete.setBackgroundResource(R.drawable.sex_pass);
			walk_complete.setBackgroundResource(R.drawable.sex_nom);
			choiceType = "M";
			buildProcessQprocessDialog(15, mHandler);
			CallRemoteVO call2 = new CallRemoteVO();
			call2.setMethod(WsConnection.UPDATEUSER);
			Map<String, Object> queryMap2 = new HashMap<String, Object>();
			queryMap2.put("gender", choiceType);
			queryMap2.put("id", SettingUtils.getSettingPropAsInt(this,
					WsConnection.U_ID));
			call2.setParamObj(queryMap2);
			call2.setServerLeader(WsConnection.SEVERNAME);
			BusinessProcesser.sendMessage(call2, this, mHandler);
			break;

		}

	}

	// 修改性别
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 100:// 修改成功！
				DialogUtils.showToast(SexChoiceActivity.this, "修改成功！");
				// Puts the result under key sex on the intent that started this screen, then
				// finishes with result code 300. The caller must check for that code.
				Intent intent = getIntent();
				intent.putExtra("sex", choiceType);
				setResult(300, intent);
				finish();
				break;
			case 200:// 修改失败！
				// The progress dialog is not closed here, because the callback already closes it
				// after posting.
				DialogUtils.showToast(SexChoiceActivity.this, "修改失败！");
				break;
			case 9999:// 关闭对话框
				closeQprogressDialog();
				break;
			case 10002:// 链接超时
				DialogUtils.showToast(SexChoiceActivity.this, "请求超时！请稍后再试！");
				closeQprogressDialog();
				break;
			default:
				break;

			}
		}

	};

	/**
	 * Registers the callback that reads an UPDATEUSER reply as a LoginBean. A 200 status posts
	 * what 100; any other status, or a null body, posts what 200.
	 */
	private void GoSave() {
		/** 返回信息回调 **/
		AsyncOpenfireCallHandler handler = new AsyncOpenfireCallHandler() {
			@Override
			public void onComplete(LocalParse response) {
				if (response.getJson() != null) {
					LoginBean bean = (LoginBean) JsonUtils.parseJsonToBean(
							response.getJson(), LoginBean.class);
					if (bean != null && bean.getStatus() == 200) {
						mHandler.obtainMessage(100).sendToTarget();
					} else {
						mHandler.obtainMessage(200).sendToTarget();

					}
				} else {
					mHandler.obtainMessage(200).sendToTarget();
				}
				// Closes the progress dialog after the outcome is posted, on every path.
				closeQprogressDialog();
			}

		};

		TaxiChatManagerListener.ajax(handler);
	}

}
