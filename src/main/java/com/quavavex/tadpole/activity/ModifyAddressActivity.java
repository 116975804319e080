/*
 * Adds a new delivery address or edits an existing one, chosen by the "type" extra (0 add, 1 edit)
 * together with the "object" BeanAddress passed in. onClick validates the form and sends
 * RECIEVERADDRESS. The reply handler registered in receiveMsg posts 0 or 1 to mHandler. When the
 * address was marked default, mHandler first refetches the default address into TadpoleApplication
 * and then finishes on message 4000; otherwise it finishes at once. The checkbox listener keeps
 * iCheck in step with the checkbox, and iCheck decides both what is sent and what happens after a
 * success.
 */
package com.quavavex.tadpole.activity;

import android.os.Bundle;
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
import com.quavavex.tadpole.TadpoleApplication;
import com.quavavex.tadpole.bean.BeanAddress;
import com.quavavex.tadpole.bean.DefAddress;
import com.quavavex.tadpole.bean.HttpCallResponse;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.utils.SettingUtils;
import com.quavavex.tadpole.utils.VerifyUtils;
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
 * 新增或修改收获地址
 * 
 */
public class ModifyAddressActivity extends BaseActivity implements
		View.OnClickListener {
	private Button btn_ok;
	private EditText et_recUser, et_phone, et_recAddress;
	private CheckBox cb_dec;
	private TextView tv_title;
	private ImageView back;
	/**
	 * Set from the "objectId" extra and sent only when type is 1.
	 */
	private int objectId = 0;
	// 0 为新增 1为 修改
	int type = 0;
	private BeanAddress mAddress = null;
	/**
	 * 是否是默认地址 1:是 0 :否
	 */
	int iCheck = 0;
	/**
	 * Toasts start with the add or edit verb chosen by type at the moment the message arrives.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String str = "";
			if (type == 0) {
				str = "新增";
			} else {
				str = "修改";
			}
			switch (msg.what) {
			case 0:
				// The success toast is shown in both branches, even though finish() has already
				// been called in the second one.
				if (iCheck == 1) {
					// 查用户默认地址
					findRecieverAddressDef();
				} else {
					finish();
				}
				DialogUtils.showToast(ModifyAddressActivity.this, str + "收获地址成功");

				break;
			case 1:
				DialogUtils.showToast(ModifyAddressActivity.this, str + "收获地址失败");
				break;
			// Both outcomes of the default-address lookup post 4000, so the screen always closes
			// after the refetch, whatever code came back.
			case 4000:
				finish();
				break;
			case 9999:
				closeQprogressDialog();
				break;
			// 请求超时
			case 10002:
				DialogUtils
						.showToast(ModifyAddressActivity.this, "请求超时！请稍后再试！");
				closeQprogressDialog();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiuaddress);
		// initView runs before the extras are read, so the checkbox listener already exists when
		// setChecked(true) is called below. For an address with def 1, this sets iCheck to 1
		// without a tap.
		initView();

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {// 如果跳转页面，传过来参数，则赋值
			type = bundle.getInt("type");
			objectId = bundle.getInt("objectId");
			mAddress = (BeanAddress) bundle.getSerializable("object");
			if (mAddress != null && mAddress.getDef() == 1) {
				cb_dec.setChecked(true);
			}
			// The title and fields are filled only when type and mAddress agree; type 1 with no
			// object, for example, leaves the default layout title and empty fields.
			if (type == 0 && mAddress == null) {// 新增
				tv_title.setText("新增收获地址");
			} else if (type == 1 && mAddress != null) {// 编辑
				tv_title.setText("修改收获地址");
				et_recUser.setText(mAddress.getName());
				et_phone.setText(mAddress.getPhone());
				et_recAddress.setText(mAddress.getAddress());
			}
		}
		receiveMsg();
	}

	void initView() {

		back = (ImageView) findViewById(R.id.back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_recAddress = (EditText) findViewById(R.id.et3);
		et_phone = (EditText) findViewById(R.id.et2);
		et_recUser = (EditText) findViewById(R.id.et_name);
		cb_dec = (CheckBox) findViewById(R.id.checkBox);

		btn_ok = (Button) findViewById(R.id.btn);
		btn_ok.setOnClickListener(this);
		back.setOnClickListener(this);
		cb_dec.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					iCheck = 1;
				} else {
					iCheck = 0;
				}
			}
		});

	}

	void receiveMsg() {
		AsyncOpenfireCallHandler handler = new AsyncOpenfireCallHandler() {
			@Override
			public void onComplete(LocalParse response) {
				System.out.println("");
				String strMethod = response.getMethod();
				if (strMethod != null) {
					// A confirm-order timeout seen on this screen only sets the static
					// ShouAddressActivity.timeOut flag to 1.
					if (strMethod.equals(WsConnection.CONFIRMORDERTIMEOUT)) {
						// 超时
						ShouAddressActivity.timeOut = 1;

					} else if (strMethod
							.equals(WsConnection.RECIEVERADDRESS)) {
						HttpCallResponse respon = (HttpCallResponse) JsonUtils.parseJsonToBean(
								response.getJson(), HttpCallResponse.class);
						// Any status other than 200 counts as failure (message 1); the dialog is
						// closed in either case.
						if (respon.getStatus() == 200) {
							mHandler.obtainMessage(0).sendToTarget();
						} else {
							mHandler.obtainMessage(1).sendToTarget();
						}
						closeQprogressDialog();
					} else if (strMethod
							.equals(WsConnection.FINDRECIEVERADDRESSDEF)) {// 查默认的收货地址
						DefAddress http = (DefAddress) JsonUtils.parseJsonToBean(
								response.getJson(), DefAddress.class);
						int value = http.getBusinessCode();
						if (value == 3003) {
							TadpoleApplication.defaultAddress = http.getResult();
							mHandler.obtainMessage(4000).sendToTarget();
						} else {
							mHandler.obtainMessage(4000).sendToTarget();
						}
					}
				}
			}
		};
		TaxiChatManagerListener.ajax(handler);
	}

	@Override
	public void onClick(View arg0) {
		String name, address, phone;
		switch (arg0.getId()) {
		case R.id.back:

			finish();
			break;
		case R.id.btn:
			name = et_recUser.getText().toString();
			address = et_recAddress.getText().toString();
			phone = et_phone.getText().toString();
			recieverAddress(name, address, phone);
			break;

		}
	}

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

	void recieverAddress(String name, String address, String phone) {
		// Each field must be non-null and contain more than whitespace. The values sent are the
		// untrimmed text, so "  Li " goes out with its spaces.
		if (name == null || address == null || phone == null
				|| name.trim().equals("") || address.trim().equals("")
				|| phone.trim().equals("")) {
			DialogUtils.showToast(this, "请输入正确的收货人、电话和收获地址");
		} else {
			boolean flag = VerifyUtils.isMobileNO(phone);
			if (!flag) {
				DialogUtils.showToast(this, "请输入正确的手机号");
			} else {

				// The dialog is opened only after validation passes, so toasts for invalid input
				// never leave a dialog open.
				buildProcessQprocessDialog(15, mHandler);
				CallRemoteVO call = new CallRemoteVO();
				call.setMethod(WsConnection.RECIEVERADDRESS);
				Map<String, Object> map = new HashMap<String, Object>();
				// The user id saved at login is sent with every request; "region" is always an
				// empty string, and "def" carries iCheck (1 or 0).
				map.put("userId", SettingUtils.getSettingPropAsInt(this,
						WsConnection.U_ID));
				map.put("name", name);
				map.put("region", "");
				map.put("phone", phone);
				map.put("address", address);
				map.put("def", iCheck);
				if (type == 1) {// 修改
					map.put("objectId", objectId);
				}
				call.setParamObj(map);
				call.setServerLeader(WsConnection.SEVERNAME);
				BusinessProcesser.sendMessage(call, this, mHandler);
			}
		}
	}
}
