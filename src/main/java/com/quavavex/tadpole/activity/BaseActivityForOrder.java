package com.quavavex.tadpole.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.quavavex.tadpole.ws.WsConnection;

/**
 * 订单相关页面的基类：子类在 onCreate 中给 reveiver 赋值，
 * 这里在 onResume 注册（接收 OrderService 的 ATADPOLEACTION 广播），onDestroy 注销
 */
public class BaseActivityForOrder extends BaseActivity {
	protected BroadcastReceiver reveiver;
	private boolean registered = false;

	@Override
	protected void onResume() {
		super.onResume();
		// 订单心跳（OrderService LOGINSTATE）如需启动，放在这里
		if (reveiver != null && !registered) {
			registerReceiver(reveiver, new IntentFilter(WsConnection.ATADPOLEACTION));
			registered = true;
		}
	}

	@Override
	protected void onDestroy() {
		if (registered) {
			unregisterReceiver(reveiver);
			registered = false;
		}
		super.onDestroy();
	}
}
