/*
 * Profile screen for the current user, with rows that open related screens. Each time it comes to
 * the foreground, it requests the user record for the stored U_ID and shows the avatar, name and
 * points. Replies reach the AsyncOpenfireCallHandler field, which checks the status and forwards
 * either a LoginResult as message 100 or a failure as 200 to mHandler. Logging out happens only
 * after a confirmation dialog. It then sends the logout request, removes the stored login values,
 * stops the order service and closes the XMPP connection, in that order.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.LoginBean;
import com.quavavex.tadpole.bean.LoginResult;
import com.quavavex.tadpole.service.OrderService;
import com.quavavex.tadpole.utils.CircleImageView;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.utils.ImageViewUtils;
import com.quavavex.tadpole.utils.SettingUtils;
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

public class MyCenterActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private RelativeLayout rel_touxiang, rel_dingdan, rel_jifen, rel_tuihuo,
			rel_shouhuo, rel_shezhi, rel_xiaoxi;
	private CircleImageView img_login_head;
	private TextView tv_nicheng, tv_jifenshu;
	Button btn_exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		rel_touxiang = (RelativeLayout) findViewById(R.id.rel_touxiang);
		rel_touxiang.setOnClickListener(this);
		rel_dingdan = (RelativeLayout) findViewById(R.id.rel_dingdan);
		rel_dingdan.setOnClickListener(this);
		rel_jifen = (RelativeLayout) findViewById(R.id.rel_jifen);
		rel_jifen.setOnClickListener(this);
		rel_tuihuo = (RelativeLayout) findViewById(R.id.rel_tuihuo);
		rel_tuihuo.setOnClickListener(this);
		rel_shouhuo = (RelativeLayout) findViewById(R.id.rel_shouhuo);
		rel_shouhuo.setOnClickListener(this);
		rel_shezhi = (RelativeLayout) findViewById(R.id.rel_shezhi);
		rel_shezhi.setOnClickListener(this);
		rel_xiaoxi = (RelativeLayout) findViewById(R.id.rel_xiaoxi);
		rel_xiaoxi.setOnClickListener(this);
		tv_nicheng = (TextView) findViewById(R.id.tv_nicheng);
		tv_jifenshu = (TextView) findViewById(R.id.tv_jifenshu);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);
		img_login_head = (CircleImageView) findViewById(R.id.img_login_head);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Done in onResume rather than onCreate, so edits made on screens opened from here show up
		// when the user returns.
		TaxiChatManagerListener.ajax(handler);
		getUser_2();
	}

	public void getUser_2() {
		// The progress dialog is tied to mHandler. It is closed by the reply handler, or by
		// messages 9999 and 10002.
		buildProcessQprocessDialog(15, mHandler);

		CallRemoteVO call = new CallRemoteVO();
		call.setMethod(WsConnection.GETUSER);
		Map<String, Object> map = new HashMap<String, Object>();
		// The id is read from saved settings on every call, so the request always follows the U_ID
		// currently stored.
		map.put("id",
				SettingUtils.getSettingPropAsInt(MyCenterActivity.this,
						WsConnection.U_ID));
		call.setParamObj(map);
		call.setServerLeader(WsConnection.SEVERNAME);
		BusinessProcesser.sendMessage(call, MyCenterActivity.this, mHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.rel_touxiang:
			Intent intenttouxiang = new Intent(MyCenterActivity.this,
					InformationActivity.class);
			startActivity(intenttouxiang);
			break;
		case R.id.rel_dingdan:
			Intent intent = new Intent(MyCenterActivity.this,
					MyOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.rel_jifen:
			Intent intentjifen = new Intent(MyCenterActivity.this,
					MyPointsActivity.class);
			startActivity(intentjifen);
			break;
		case R.id.rel_tuihuo:
			Intent intenttuihuo = new Intent(MyCenterActivity.this,
					ReturnGoodsActivity.class);
			startActivity(intenttuihuo);
			break;
		case R.id.rel_shouhuo:
			Intent intentshouhuo = new Intent(MyCenterActivity.this,
					ShouAddressActivity.class);
			intentshouhuo.putExtra("value", 0);
			startActivity(intentshouhuo);
			break;
		case R.id.rel_shezhi:
			Intent intentshezhi = new Intent(MyCenterActivity.this,
					SettingActivity.class);
			startActivity(intentshezhi);
			break;
		case R.id.rel_xiaoxi:
			Intent intentxiaoxi = new Intent(MyCenterActivity.this,
					MyMessageActivity.class);
			startActivity(intentxiaoxi);
			break;
		case R.id.btn_exit:
			// The confirmation dialog gates logout. Only the positive button does any work; the
			// negative one just dismisses the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MyCenterActivity.this);
			builder.setMessage("确定退出登录?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// exit() must run before U_ID is removed below, because it reads U_ID to build
					// the logout request.
					exit();
					SettingUtils.removeSettingProp(MyCenterActivity.this, WsConnection.U_ID);
					SettingUtils.removeSettingProp(MyCenterActivity.this,
							WsConnection.U_PHONE);
					SettingUtils.removeSettingProp(MyCenterActivity.this,
							WsConnection.U_PWD);
					SettingUtils.removeSettingProp(MyCenterActivity.this,
							WsConnection.U_PIN_PWD);
					SettingUtils.removeSettingProp(MyCenterActivity.this,
							WsConnection.U_BAIDU);
					// Once the stored login values are gone, the order service is stopped and the
					// XMPP connection closed before ExitApp is called.
					OrderService.stopService(MyCenterActivity.this);
					XmppConnectionManager.getInstance().closeConnection();
					ExitApp();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		default:
			break;
		}
	}

	/**
	 * Sends the EXIT request with the current userId. A null handler is passed, so nothing about
	 * this request is routed to mHandler.
	 */
	private void exit() {
		CallRemoteVO call = new CallRemoteVO();
		call.setMethod(WsConnection.EXIT);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", SettingUtils.getSettingPropAsInt(MyCenterActivity.this, WsConnection.U_ID));
		call.setParamObj(map);
		call.setServerLeader(WsConnection.SEVERNAME);
		BusinessProcesser.sendMessage(call, MyCenterActivity.this, null);
	}

	/**
	 * Parsed JSON with status 200 sends the LoginResult as message 100. Missing JSON, a failed
	 * parse or any other status sends 200, and the progress dialog is closed either way.
	 */
	AsyncOpenfireCallHandler handler = new AsyncOpenfireCallHandler() {
		@Override
		public void onComplete(LocalParse response) {
			if (response.getJson() != null) {
				LoginBean result = (LoginBean) JsonUtils.parseJsonToBean(response.getJson(),
						LoginBean.class);
				if (result != null && result.getStatus() == 200) {
					mHandler.obtainMessage(100, result.getResult())
							.sendToTarget();
				} else {
					mHandler.obtainMessage(200).sendToTarget();
				}
			} else {
				mHandler.obtainMessage(200).sendToTarget();
			}
			closeQprogressDialog();
		}
	};
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				LoginResult result = (LoginResult) msg.obj;
				// The avatar is loaded only for a non-empty URL; otherwise the image view keeps
				// whatever it showed before.
				if (result.getHendUrl() != null
						&& !result.getHendUrl().equals("")) {
					ImageViewUtils.setImagefromUrl(MyCenterActivity.this, result.getHendUrl(),
							img_login_head);
				}
				tv_nicheng.setText(result.getName());
				// Points get the 分 suffix, so an account of 120 is shown as "120分".
				tv_jifenshu.setText(result.getIntegralAccount() + "分");

				break;
			case 200:
				DialogUtils.showToast(MyCenterActivity.this, "信息获取失败！");
				break;
			// 9999 only closes the dialog, while 10002 also tells the user the request timed out.
			case 9999:
				closeQprogressDialog();
				break;
			case 10002:
				DialogUtils.showToast(MyCenterActivity.this, "请求超时！请稍后再试！");
				closeQprogressDialog();

				break;
			default:
				break;
			}
		}
	};
}
