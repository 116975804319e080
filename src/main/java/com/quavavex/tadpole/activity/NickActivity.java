/*
 * Lets the user change their nickname. The screen is prefilled from the "name" intent extra, and
 * the save button sends an UPDATEUSER request with the typed name and the stored user id. The
 * reply comes back through a callback that onCreate registers with TaxiChatManagerListener.ajax.
 * mHandler turns the reply into a toast and, on success, returns the new name to the caller and
 * closes the screen.
 */
package com.quavavex.tadpole.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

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
 * 修改昵称
 */
public class NickActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private EditText et_nicheng; // 输入框
	private Button btn_baocun; // 保存按钮
	String name1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nick);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		et_nicheng = (EditText) findViewById(R.id.et_nicheng);
		btn_baocun = (Button) findViewById(R.id.btn_baocun);
		btn_baocun.setOnClickListener(this);
		// Registers the reply callback; it does not save anything by itself.
		Gosave();
		name1 = this.getIntent().getStringExtra("name");
		if(name1!=null){
			et_nicheng.setText(name1);
		}
		
 	}
 
		public void Gosave() {
			AsyncOpenfireCallHandler handler = new AsyncOpenfireCallHandler() {
				@Override
				public void onComplete(LocalParse response) {
					// Every reply that reaches this callback is read as a LoginBean without
					// checking its method. Only a parsed bean with status 200 counts as success; a
					// null bean, any other status or missing JSON all post 200, the failure code.
					if (response.getJson() != null) {
						LoginBean bean = (LoginBean) JsonUtils.parseJsonToBean(
								response.getJson(), LoginBean.class);
						if (bean != null&&bean.getStatus()==200) {
							mHandler.obtainMessage(100).sendToTarget();
							}else{
								mHandler.obtainMessage(200).sendToTarget();
							} 
					}else{
						mHandler.obtainMessage(200).sendToTarget();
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
		case R.id.btn_baocun:
			
			// Only the empty string is rejected; the text is not trimmed, so a name made only of
			// spaces is sent.
			if(et_nicheng.getText() == null||et_nicheng.getText().toString().equals("")){
				DialogUtils.showToast(this, "昵称不能为空！");
			}else{
				// The progress dialog is given mHandler; the callback closes it once a reply
				// arrives.
				buildProcessQprocessDialog(15, mHandler);
				CallRemoteVO call = new CallRemoteVO();
				call.setMethod(WsConnection.UPDATEUSER);
		        Map<String, Object> map = new HashMap<String, Object>();
		        map.put("name", et_nicheng.getText().toString());
		        map.put("id", SettingUtils.getSettingPropAsInt(this, WsConnection.U_ID));
		        call.setParamObj(map);
		        call.setServerLeader(WsConnection.SEVERNAME);
		        BusinessProcesser.sendMessage(call, this, mHandler);
			}
			break;

		default:
			break;
		}
	}
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				DialogUtils.showToast(NickActivity.this, "修改成功！");
				Intent intent = NickActivity.this.getIntent();
				intent.putExtra("name", et_nicheng.getText().toString());
				// Returns the new name under the "name" extra with result code 400, reusing the
				// intent that started this screen.
				NickActivity.this.setResult(400, intent);
				finish();
				break;
			case 200:
				DialogUtils.showToast(NickActivity.this, "修改失败！");
				break;
			case 9999:
				closeQprogressDialog();
				break;
			case 10002:
				DialogUtils.showToast(NickActivity.this, "请求超时！请稍后再试！");
				closeQprogressDialog();
				break;
			default:
				break;
			}

		};
	};
}
