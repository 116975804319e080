/*
 * Handles JPush broadcasts. Registration, connection and plain notification events are only
 * logged, while custom messages and opened notifications can clear stored login data and start an
 * activity. Two custom message texts force a logout and set the JG_T or USE_T flag. When a
 * notification with mark "3" or "90" is opened later, a set flag is cleared instead of logging out
 * a second time. Opened notifications are routed by a PushValue parsed from the "extras" string
 * that processCustomMessage pulls out of the push extra JSON.
 */
package com.quavavex.tadpole.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.quavavex.tadpole.TadpoleApplication;
import com.quavavex.tadpole.activity.BusinessCallActivity;
import com.quavavex.tadpole.activity.MainmActivity;
import com.quavavex.tadpole.activity.MyMessageActivity;
import com.quavavex.tadpole.activity.MyOrderActivity;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.utils.SettingUtils;
import com.quavavex.tadpole.ws.JsonUtils;
import com.quavavex.tadpole.ws.WsConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	/**
	 * An if-else chain on the action, so only one branch runs per broadcast; unmatched actions
	 * reach the final branch and are only logged.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			// Only an exact text match triggers a logout; any other text, or a null message,
			// causes nothing beyond the log line.
			if (message != null && message.equals("您的账号在其他设备登录!")) {
				DialogUtils.showToast(context, "您的账号在其他设备登录！");
				// The same five login keys are removed in every logout path in this receiver.
				SettingUtils.removeSettingProp(context, WsConnection.U_ID);
				SettingUtils.removeSettingProp(context, WsConnection.U_PHONE);
				SettingUtils.removeSettingProp(context, WsConnection.U_PWD);
				SettingUtils.removeSettingProp(context, WsConnection.U_PIN_PWD);
				SettingUtils.removeSettingProp(context, WsConnection.U_BAIDU);
				// Marks this logout as done: when a mark "3" notification is opened afterwards,
				// JG_T reads 1, is reset to 0, and no second toast or logout happens.
				SettingUtils.putIntProp(context, WsConnection.JG_T, 1);
				TadpoleApplication.getInstance().exit();
				Intent i = new Intent(context, MainmActivity.class);
				// A receiver context has no task of its own, so NEW_TASK is required to start an
				// activity; CLEAR_TOP drops any activities above an existing MainmActivity.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			} else if (message != null && message.equals("此账号已被管理员禁用，请联系管理员!")) {
				DialogUtils.showToast(context, "此账号已被管理员禁用，请联系管理员!");
				SettingUtils.removeSettingProp(context, WsConnection.U_ID);
				SettingUtils.removeSettingProp(context, WsConnection.U_PHONE);
				SettingUtils.removeSettingProp(context, WsConnection.U_PWD);
				SettingUtils.removeSettingProp(context, WsConnection.U_PIN_PWD);
				SettingUtils.removeSettingProp(context, WsConnection.U_BAIDU);
				SettingUtils.putIntProp(context, WsConnection.USE_T, 1);
				TadpoleApplication.getInstance().exit();
				Intent i = new Intent(context, MainmActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

			// May be null when the push extra is empty, is not valid JSON, or has no "extras" key.
			String json = processCustomMessage(context, bundle);
			System.out.println("str==" + json);
			PushValue value = (PushValue) JsonUtils.parseJsonToBean(json, PushValue.class);

			// With no PushValue, MainmActivity opens whatever the login state, and the rest of
			// this branch is skipped.
			if (null == value) {
				Intent i = new Intent(context, MainmActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
				return;
			}

			// A nonzero stored U_ID counts as logged in; otherwise the mark is ignored.
			if (SettingUtils.getSettingPropAsInt(context, WsConnection.U_ID) != 0) {

				// Marks are compared as strings: "1" opens orders, "2" messages, "3" and "90" the
				// logout checks, "80" the main screen, and any other value, including null, opens
				// BusinessCallActivity.
				if (value.mark != null && value.mark.equals("1")) {
					Intent i = new Intent(context, MyOrderActivity.class);
					// Only stages "3" and "5" add stage "2"; for example stage "4" or a null stage
					// leaves that extra unset, so the activity receives only forward "1".
					if (value.stage != null && (value.stage.equals("3") || value.stage.equals("5"))) {
						i.putExtra("stage", "2");
					}
					i.putExtra("forward", "1");
					// 跳转到订单列表页面
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);

				} else if (value.mark != null && value.mark.equals("2")) {
					// 跳转到 消息页面
					Intent i = new Intent(context, MyMessageActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else if (value.mark != null && value.mark.equals("3")) {
					// 清除登录信息并跳转到首页
					if (SettingUtils.getSettingPropAsInt(context, WsConnection.JG_T) == 0) {
						// Runs only when JG_T is 0, meaning no logout message set it first; unlike
						// the message path, exit() is not called here.
						DialogUtils.showToast(context, "您的账号在其他设备登录！");
						SettingUtils.removeSettingProp(context, WsConnection.U_ID);
						SettingUtils.removeSettingProp(context, WsConnection.U_PHONE);
						SettingUtils.removeSettingProp(context, WsConnection.U_PWD);
						SettingUtils.removeSettingProp(context, WsConnection.U_PIN_PWD);
						SettingUtils.removeSettingProp(context, WsConnection.U_BAIDU);

						Intent i = new Intent(context, MainmActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					} else {
						// Resetting to 0 means the next mark "3" notification logs out again.
						SettingUtils.putIntProp(context, WsConnection.JG_T, 0);
					}
				} else if (value.mark != null && value.mark.equals("90")) {
					// 清除登录信息并跳转到首页
					if (SettingUtils.getSettingPropAsInt(context, WsConnection.USE_T) == 0) {
						DialogUtils.showToast(context, "此账号已被管理员禁用，请联系管理员!");
						SettingUtils.removeSettingProp(context, WsConnection.U_ID);
						SettingUtils.removeSettingProp(context, WsConnection.U_PHONE);
						SettingUtils.removeSettingProp(context, WsConnection.U_PWD);
						SettingUtils.removeSettingProp(context, WsConnection.U_PIN_PWD);
						SettingUtils.removeSettingProp(context, WsConnection.U_BAIDU);

						Intent i = new Intent(context, MainmActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					} else {
						// Resetting to 0 means the next mark "90" notification acts again.
						SettingUtils.putIntProp(context, WsConnection.USE_T, 0);
					}
				} else if (value.mark != null && value.mark.equals("80")) {
					// 跳转到首页
					Intent i = new Intent(context, MainmActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else {
					Intent i = new Intent(context, BusinessCallActivity.class);
					// 打开自定义的Activity
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}

			} else {
				Intent i = new Intent(context, MainmActivity.class);
				// Only this not-logged-in path passes the whole notification bundle on to the
				// activity.
				i.putExtras(bundle);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}


		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 把所有的 intent extra 数据拼成字符串
	private static String printBundle(Bundle bundle) {
		// Ints and booleans are read with typed getters because getString returns null for values
		// that are not Strings.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 取出推送附加 JSON 中的 "extras" 字段，没有时返回 null
	private String processCustomMessage(Context context, Bundle bundle) {
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

		String msg = null;
		if (!ExampleUtil.isEmpty(extras)) {
			try {
				JSONObject extrasJson = new JSONObject(extras);
				// The JSONObject constructor throws on text that is not a JSON object, and
				// getString throws on a missing key; both are caught, so msg stays null. Example:
				// {"extras":"abc"} yields "abc".
				msg = extrasJson.getString("extras");
			} catch (JSONException e) {

			}

		}
		return msg;

	}
}
