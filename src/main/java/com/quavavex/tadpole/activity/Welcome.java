/*
 * Runs a splash screen that, after a two-second delay, either sends a first-time user to a
 * registration screen or replays a stored login and preloads data before opening a home screen.
 * Login results come back through the shared handler, while the user, category, default-address
 * and tip requests are answered through one listener. Each successful step triggers the next:
 * user, then categories, then address, then tips, then the business screen. Any failed status or
 * unexpected business code ends the chain and opens the main screen instead.
 */
package com.quavavex.tadpole.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.ImageView;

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
import com.quavavex.tadpole.ws.JsonUtils;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.listener.TaxiChatManagerListener;
import com.quavavex.xmpp.processer.AsyncOpenfireCallHandler;
import com.quavavex.xmpp.processer.BusinessProcesser;
import com.quavavex.xmpp.vo.CallRemoteVO;
import com.quavavex.xmpp.vo.LocalParse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Welcome extends BaseActivity {
	ImageView ima;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Records the screen width in a static field so dialogs built later can size themselves.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_layout);
		getWidthPixels();
		TadpoleApplication.getInstance().addActivity(this);
		// 界面加载2秒后跳应用程序首页
		Timer timer = new Timer();
		TimerTask timt = new TimerTask() {
			@Override
			public void run() {
				// This runs on the Timer's background thread. A stored user id of 0 means no
				// account, so that user is sent to registration. For example, a stored id of 42
				// takes the login branch.
				if(SettingUtils.getSettingPropAsInt(Welcome.this, WsConnection.U_ID) != 0){
					// 启动消息监听线程
					receiveMsg();
					// 登录
					String uInfo[] = { SettingUtils.getSettingPropAsString(Welcome.this, WsConnection.U_PHONE), WsConnection.LOGIN_OPENFIRE_PASSWORD };
					// The password sent here is a fixed connection constant. The stored login
					// password is not used.
					doLogin(uInfo);
				}else{
					// 跳转至注册界面
					ToActivity(WelcomeAct.class, null);
					finish();
				}
			}
		};
		// 2秒后跳转界面
		timer.schedule(timt, 2000);
	}

	public void getWidthPixels() {
		// 获取当前设备的宽高
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The width is taken in pixels for the current display orientation.
		DialogUtils.mWidth = dm.widthPixels;
	}
	
	/**
	 * Asks for the stored user's profile, tagging the request with the device IMEI plus a trailing
	 * "X" as its channel id. The reply arrives in the GETUSER branch of receiveMsg.
	 */
	private void getUser_2(){
		// 获取设备号
		String udid = ExampleUtil.getImei(Welcome.this, "") + "X";
		
		CallRemoteVO call = new CallRemoteVO();
		call.setMethod(WsConnection.GETUSER);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", SettingUtils.getSettingPropAsInt(this, WsConnection.U_ID));
		map.put("channelId", udid);
		call.setParamObj(map);
		call.setServerLeader(WsConnection.SEVERNAME);
		// This is the only request that passes mHandler. The others pass null and rely on the
		// listener alone.
		BusinessProcesser.sendMessage(call, this, mHandler);
	}
	
	/**
	 * This is the UI-thread handler shared by the login thread and the listener. Message codes are
	 * 0 for a login result, 100 for no profile, 9000 for a banned account, 9999 to close the
	 * progress dialog, and 10000 for a login on another device.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The cast and the unboxing expect the sender to put a non-null Boolean in obj.
				Boolean loginFlag = (Boolean) msg.obj;
				if (loginFlag) {
					// 获取一次用户信息
					getUser_2();
				}else{
					// 跳转至主界面
					ToActivity(MainmActivity.class, null);
					finish();
				}
				break;
			case 100:
				// 跳转至主界面
				ToActivity(MainmActivity.class, null);
				finish();
				break;
			case 9000:
				DialogUtils.showToast(Welcome.this, "此账号已被禁用，请联系管理员！");
				// 跳转至主界面
				ToActivity(MainmActivity.class, null);
				finish();
				break;
			case 9999:
				closeQprogressDialog();
				break;
			case 10000:
				// Clears every stored credential key so the next launch finds a user id of 0 and
				// goes to registration.
				DialogUtils.showToast(Welcome.this, "您的账号在其他设备登录！");
				// 清空用户id
				SettingUtils.removeSettingProp(Welcome.this, WsConnection.U_ID);
				// 清空用户手機號
				SettingUtils.removeSettingProp(Welcome.this, WsConnection.U_PHONE);
				// 清空用户登錄密碼
				SettingUtils.removeSettingProp(Welcome.this, WsConnection.U_PWD);
				// 清空用户支付密碼
				SettingUtils.removeSettingProp(Welcome.this, WsConnection.U_PIN_PWD);
				// 清空用户百度id
				SettingUtils.removeSettingProp(Welcome.this, WsConnection.U_BAIDU);
				// 跳转至主界面
				ToActivity(MainmActivity.class, null);
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	// 监听消息接收
	void receiveMsg() {
		// Replies are dispatched by method name. GETUSER and FINDRECIEVERADDRESSDEF are matched
		// exactly, while FINDSORT and FINDTIP are matched by suffix.
		AsyncOpenfireCallHandler asyncLoginHandler = new AsyncOpenfireCallHandler() {

			@Override
			public void onComplete(LocalParse response) {
				String strMethod = response.getMethod();
				if (strMethod == null) {
					return;
				}
				if (strMethod.equals(WsConnection.GETUSER)) {// 用户基本信息查找（返回用户信息）
					LoginBean http = (LoginBean) JsonUtils.parseJsonToBean(response.getJson(), LoginBean.class);

					if (http != null && http.getStatus() == 200) {
						// Business code 1 means the account is in use on another device. The reply
						// is routed to handler case 10000, which clears the stored credentials.
						if (http.getBusinessCode() == 1) {
							mHandler.obtainMessage(10000).sendToTarget();
						} else {
							LoginResult loginResult = http.getResult();

							if (loginResult == null) {
								mHandler.obtainMessage(100).sendToTarget();
								return;
							}
							// 用户id
							int uId = loginResult.getId();
							// 用户手機號
							String uPhone = loginResult.getPhone();
							// 用户登錄密碼
							String uPWD = loginResult.getPassword();
							// 用户支付密碼
							String plainCode = loginResult.getPlainCode();
							// 客服电话
							String keTell = loginResult.getKfTell();
							// 账号使用类型
							int useType = loginResult.getUseType();
							// 1 普通用户 2禁用户
							if (useType == 2) {
								// A useType of 2 marks a banned account. The profile is not saved
								// and the preload chain stops here.
								mHandler.obtainMessage(9000).sendToTarget();
							} else {
								// The stored id and phone are overwritten with the server's values
								// before the next request is sent.
								SettingUtils.putIntProp(Welcome.this, WsConnection.U_ID, uId);
								SettingUtils.putSettingProp(Welcome.this, WsConnection.U_PHONE, uPhone);
								SettingUtils.putSettingProp(Welcome.this, WsConnection.U_PWD, uPWD);
								SettingUtils.putSettingProp(Welcome.this, WsConnection.U_PIN_PWD, plainCode);
								SettingUtils.putSettingProp(Welcome.this, WsConnection.KFTELL, keTell);
								
								// 登录成功后查找分类信息
								findSort();
							}
						}
					} else {
						// 跳转至主界面
						ToActivity(MainmActivity.class, null);
						// Navigation is started directly from the listener callback here, not
						// routed through mHandler.
						finish();
					}

				} else if (strMethod.endsWith(WsConnection.FINDSORT)) {
					BusinessBean http = (BusinessBean) JsonUtils.parseJsonToBean(response.getJson(), BusinessBean.class);
					if (http != null && http.getStatus() == 200) {
						switch (http.getBusinessCode()) {
						case 3001:
							List<BusinessListBean> mListClass = http.getResult();
							
							// 获取所有专车业务
							TadpoleApplication.mListClass = mListClass;
							// 获取所有专车业务
							TadpoleApplication.mListClass2 = mListClass;
							
							// 查找默认收货地址
							findRecieverAddressDef();
							
							break;
						default:
							ToActivity(MainmActivity.class, null);
							finish();
							break;
						}
					} else {
						// 跳转至主界面
						ToActivity(MainmActivity.class, null);
						finish();
					}
				} else if (strMethod.equals(WsConnection.FINDRECIEVERADDRESSDEF)) {// 查找默认的收货地址（返回单个的地址信息）
					DefAddress http = (DefAddress) JsonUtils.parseJsonToBean(response.getJson(), DefAddress.class);
					if (http != null && http.getStatus() == 200) {
						// Only business code 3003 counts as success. Any other code skips the tip
						// request and opens the main screen.
						if (http.getBusinessCode() == 3003) {
							// 获取默认地址
							TadpoleApplication.defaultAddress = http.getResult();
							
							// 获取tip相关信息
							findTip();
						} else {
							ToActivity(MainmActivity.class, null);
							finish();
						}
					}else{
						// 跳转至主界面
						ToActivity(MainmActivity.class, null);
						finish();
					}
				}else if (strMethod.endsWith(WsConnection.FINDTIP)) {
					BusinessBean http = (BusinessBean) JsonUtils.parseJsonToBean(response.getJson(), BusinessBean.class);
					if (http != null && http.getStatus() == 200) {
						switch (http.getBusinessCode()) {
						case 3000:
							// Business code 3000 is the final successful step. The tips are
							// stored, and the business call screen replaces this one.
							List<BusinessListBean> mListTip = http.getResult();
							
							// 获取tip信息
							TadpoleApplication.mListTip = mListTip;
							
							// 进入首页
							ToActivity(BusinessCallActivity.class, null);
						    finish();
							
							break;
						default:
							ToActivity(MainmActivity.class, null);
							finish();
							break;
						}
					} else {
						// 跳转至主界面
						ToActivity(MainmActivity.class, null);
						finish();
					}
				}
			}
		};

		// Registers this handler with TaxiChatManagerListener. A fresh handler object is created
		// on each call.
		TaxiChatManagerListener.ajax(asyncLoginHandler);
	}
	
	// 登录
	void doLogin(String uInfo[]) {
		// The constant 1 and the handler are passed to the thread. The login outcome returns to
		// mHandler, whose case 0 expects a Boolean.
		OpenfireThread thread = new OpenfireThread(mHandler, 1, uInfo);
		thread.start();
	}
	
	// 查找分类
	public void findSort() {
		/***** 专车分类 *****/
		CallRemoteVO call = new CallRemoteVO();
		call.setMethod(WsConnection.FINDSORT);
		Map<String, Object> map = new HashMap<String, Object>();
		call.setParamObj(map);
		call.setServerLeader(WsConnection.SEVERNAME);
		// A null handler is passed, so the category reply is seen only by the listener in
		// receiveMsg.
		BusinessProcesser.sendMessage(call, this,  null);
	}
	
	// 查找tip
	public void findTip() {
		/***** 查找tip *****/
		CallRemoteVO call = new CallRemoteVO();
		call.setMethod(WsConnection.FINDTIP);
		Map<String, Object> map = new HashMap<String, Object>();
		call.setParamObj(map);
		call.setServerLeader(WsConnection.SEVERNAME);
		// Like findSort, this sends an empty parameter map, and its reply comes only through the
		// listener.
		BusinessProcesser.sendMessage(call, this, null);
	}
	
	void findRecieverAddressDef() {
		int userId = SettingUtils.getSettingPropAsInt(this, WsConnection.U_ID);

		// With a stored id of 0 or below, no request is sent. No address reply then arrives, so
		// neither findTip nor any navigation follows from this step.
		if (userId > 0) {
			/**** 查找默认的收货地址（返回单个的地址信息） ***/
			CallRemoteVO call = new CallRemoteVO();
			call.setMethod(WsConnection.FINDRECIEVERADDRESSDEF);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", userId);
			call.setParamObj(map);
			call.setServerLeader(WsConnection.SEVERNAME);
			BusinessProcesser.sendMessage(call, this, null);
		}
	}
}
