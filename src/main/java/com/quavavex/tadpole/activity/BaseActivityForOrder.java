/*
 * Base class for order screens: every resume records this activity as the application's current
 * one and sends OrderService a login-state request with value 1. The receiver is registered at
 * most once, on the first resume after a subclass assigns it. It stays registered until onDestroy,
 * so broadcasts also arrive while the screen is paused.
 */
package com.quavavex.tadpole.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.quavavex.tadpole.TadpoleApplication;
import com.quavavex.tadpole.service.OrderService;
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
		// 订单心跳：OrderService 只在状态变化时上报，登录（1）后查进行中的订单，回到它所在的一步（第3步先关闭当前页 act）
		TadpoleApplication.getInstance().act = this;
		Bundle b = new Bundle();
		b.putString("Method", WsConnection.LOGINSTATE);
		b.putInt(WsConnection.LOGINSTATE, 1);
		OrderService.startService(this, b);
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
