/*
 * Shows the signed-in user's orders in two tabs, unfinished (stage 1) and finished (stage 2),
 * loading them page by page with pull-down and pull-up gestures. MyOrder sends a remote call
 * through BusinessProcesser with mHandler. The reply reaches the AsyncOpenfireCallHandler that
 * onResume registers, which parses the JSON and posts numbered messages to mHandler. mHandler then
 * updates the adapter, the empty-state layout and the pull animation on the UI thread. The static
 * stage, pageNo and the static mBRefresh flag are shared by the tab clicks, the refresh paths and
 * the reply handling.
 */
package com.quavavex.tadpole.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavex.tadpole.R;
import com.quavavex.tadpole.adapter.MyOrderAdapter;
import com.quavavex.tadpole.bean.HttpBean;
import com.quavavex.tadpole.bean.MyOrderBean;
import com.quavavex.tadpole.bean.MyOrderList;
import com.quavavex.tadpole.bean.MyOrderRequest;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.utils.SettingUtils;
import com.quavavex.tadpole.ws.JsonUtils;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.listener.TaxiChatManagerListener;
import com.quavavex.xmpp.processer.AsyncOpenfireCallHandler;
import com.quavavex.xmpp.processer.BusinessProcesser;
import com.quavavex.xmpp.vo.CallRemoteVO;
import com.quavavex.xmpp.vo.LocalParse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的订单页面
 */
@SuppressLint("ResourceAsColor")
public class MyOrderActivity extends BaseActivity implements
		View.OnClickListener {

	public final int GETERROR = 200;
	public final int GETSUCCESS = 100;
	/**
	 * When false, the next onResume skips reloading once and sets this back to true, so the list
	 * and page keep their state.
	 */
	public static boolean mBRefresh = true;
	/** 1：未完成，2：已完成 */
	public static int stage = 1;
	Button img_refresh;
	private ImageView back;
	private TextView tv_weiwan, tv_wancheng;
	private PullToRefreshListView pullList;
	private ListView listView;
	private MyOrderAdapter mAdapter;
	/**
	 * The next page to request. It starts at 1 and rises by one only after a non-empty page
	 * arrives, so after pages 1 and 2 load it is 3.
	 */
	private int pageNo = 1;// 1为默认加载
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_myorder);

		// An intent with a "stage" extra of any value opens the finished tab. Because stage is
		// static, without the extra it keeps whatever value an earlier instance left.
		if (this.getIntent() != null
				&& this.getIntent().getStringExtra("stage") != null) {
			stage = 2;
		}
		// With a "forward" extra, the back button opens MyCenterActivity before this screen
		// finishes.
		if (this.getIntent() != null
				&& this.getIntent().getStringExtra("forward") != null) {
			forward = 1;
		}
		initView();
	}

	private void initView() {

		back = (ImageView) findViewById(R.id.back);
		img_refresh = (Button) findViewById(R.id.img_refresh);
		img_refresh.setOnClickListener(this);
		back.setOnClickListener(this);
		tv_weiwan = (TextView) findViewById(R.id.tv_weiwan);
		tv_weiwan.setOnClickListener(this);
		tv_wancheng = (TextView) findViewById(R.id.tv_wancheng);
		tv_wancheng.setOnClickListener(this);
		pullList = (PullToRefreshListView) findViewById(R.id.listview);
		listView = pullList.getRefreshableView();

		mAdapter = new MyOrderAdapter(this);
		listView.setAdapter(mAdapter);
		// BOTH enables pulling down to reload from the first page and pulling up to fetch the next
		// page.
		pullList.setMode(PullToRefreshBase.Mode.BOTH);

		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Reset to the first page so the reply handler swaps the list out instead of
				// appending.
				pageNo = 1;
				MyOrder();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// pageNo already points past the last loaded page, so this requests the following
				// one.
				MyOrder();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("------>", position + "");
				MyOrderRequest myorderinfo = (MyOrderRequest) parent
						.getAdapter().getItem(position);
				Intent intent = new Intent(MyOrderActivity.this,
						OrderXingqingActivity.class);
				// The detail screen gets only the order id and looks the order up itself.
				intent.putExtra("orderId", myorderinfo.getOrderId());
				startActivity(intent);
			}
		});
		layout_nodata = (LinearLayout) findViewById(R.id.layout_nodata);
	}

	@Override
	public void onClick(View view) {
		List<MyOrderRequest> result = new ArrayList<MyOrderRequest>();
		if (mAdapter.getCount() > 0) {
			result = mAdapter.getItemdatas();
		}
		switch (view.getId()) {

		case R.id.back:

			if (forward == 1) {
				Intent intent = new Intent(this, MyCenterActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		// Reloads the current tab from page 1 without changing stage.
		case R.id.img_refresh:

			if (mAdapter.getCount() > 0) {
				result = mAdapter.getItemdatas();
			}
			mAdapter.clearItemDatas(result);
			pageNo = 1;
			MyOrder();

			break;
		// Restyles both tabs so the unfinished one looks selected, then reloads stage 1 from page
		// 1.
		case R.id.tv_weiwan:

			tv_weiwan.setBackgroundResource(R.drawable.wei01);
			tv_weiwan.setTextColor(getResources().getColor(R.color.white));
			tv_wancheng.setBackgroundResource(R.drawable.yi02);
			tv_wancheng
					.setTextColor(getResources().getColor(R.color.protocolor));

			mAdapter.clearItemDatas(result);
			pageNo = 1;
			stage = 1;
			MyOrder();

			break;
		// Mirror of the unfinished tab: selects finished and reloads stage 2 from page 1.
		case R.id.tv_wancheng:

			tv_weiwan.setBackgroundResource(R.drawable.wei02);
			tv_weiwan.setTextColor(getResources().getColor(
					R.color.protocolor));
			tv_wancheng.setBackgroundResource(R.drawable.yi01);
			tv_wancheng
					.setTextColor(getResources().getColor(R.color.white));

			mAdapter.clearItemDatas(result);

			stage = 2;
			pageNo = 1;
			MyOrder();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();

	}

	/**
	 * 我的订单 MyOrderBean
	 */
	private void MyOrder() {
		// Opens a progress dialog tied to mHandler, then sends the paged order query. The reply
		// comes back asynchronously through handler, not as a return value.
		buildProcessQprocessDialog(15, mHandler);
		CallRemoteVO call = new CallRemoteVO();
		call.setMethod(WsConnection.MYORDER);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId",
				SettingUtils.getSettingPropAsInt(this, WsConnection.U_ID));
		map.put("stage", stage);
		// type is always 1 here. pageSize is fixed at 10.
		map.put("type", 1);
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		call.setParamObj(map);
		call.setServerLeader(WsConnection.SEVERNAME);
		BusinessProcesser.sendMessage(call, this, mHandler);

	}

	/**
	 * Message codes are 120 (page loaded), 202 (load failed), 203 (refresh the list and end the
	 * pull animation), 9999 (close the dialog), 10002 (timeout), 500 (order-state call failed) and
	 * 900 (order-state result).
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 120:

					MyOrderList result = (MyOrderList) msg.obj;

					if (result != null && result.getList().size() > 0) {
						layout_nodata.setVisibility(View.GONE);
						mAdapter.setStage(stage);
						// On page 1 the list is replaced; later pages are appended.
						if (pageNo == 1) {
							mAdapter.clearItemDatas(result.getList());
						}
						mAdapter.addItemDatas(result.getList());

						// Advance only on a non-empty page, so an empty pull-up asks for the same
						// page again next time.
						pageNo++;

						mHandler.obtainMessage(203).sendToTarget();

					} else {
						mHandler.obtainMessage(203).sendToTarget();

						// The empty view appears only when the server reports zero orders in
						// total. An empty later page leaves the loaded rows visible.
						if (result != null && result.getTotalCount()==0) {
							layout_nodata.setVisibility(View.VISIBLE);
						}
					}

					break;
				case 202:
					mHandler.obtainMessage(203).sendToTarget();
					DialogUtils.showToast(MyOrderActivity.this, "获取失败！");
					break;
				case 203:
					if (pullList != null) {
						mAdapter.notifyDataSetChanged();
						pullList.onRefreshComplete();
					}
					break;
				case 9999:
					closeQprogressDialog();
					break;
				// Ends the pull animation as well, since no 203 follows a timeout.
				case 10002:
					DialogUtils.showToast(MyOrderActivity.this, "请求超时！请稍后再试！");
					closeQprogressDialog();
					pullList.onRefreshComplete();
					break;
				case 500:
					DialogUtils.showToast(MyOrderActivity.this, "处理失败！");
					break;
				// An order-state reply has already set stage. For stage 2 the finished tab is
				// restyled and reloaded from page 1; for stage 1 only the toast is shown.
				case 900:
					String ms = (String) msg.obj;
					if (ms != null) {
						DialogUtils.showToast(MyOrderActivity.this, ms);
					}
					if (stage == 2) {
						List<MyOrderRequest> resultList = new ArrayList<MyOrderRequest>();
						if (mAdapter.getCount() > 0) {
							resultList = mAdapter.getItemdatas();
						}
						tv_weiwan.setBackgroundResource(R.drawable.wei02);
						tv_weiwan.setTextColor(getResources().getColor(R.color.protocolor));
						tv_wancheng.setBackgroundResource(R.drawable.yi01);
						tv_wancheng.setTextColor(getResources().getColor(R.color.white));
						mAdapter.clearItemDatas(resultList);
						pageNo = 1;
						MyOrder();
					}

					break;
				default:
					break;
			}
		}

	};

	/**
	 * Receives every remote reply routed to this screen and dispatches on the method name. It runs
	 * off the UI thread's flow, so it only posts messages and never touches views directly.
	 */
	AsyncOpenfireCallHandler handler = new AsyncOpenfireCallHandler() {

		@Override
		public void onComplete(LocalParse parse) {

			String strMethod = parse.getMethod();
			closeQprogressDialog();

			if (strMethod != null) {

				if (strMethod.equals(WsConnection.MYORDER)) {
					if (parse.getJson() != null) {

						MyOrderBean bean = (MyOrderBean) JsonUtils
								.parseJsonToBean(parse.getJson(),
										MyOrderBean.class);
						// Only status 200 counts as success. A missing body, a parse failure or
						// any other status all map to 202.
						if (bean != null && bean.getStatus() == 200) {

							Message msg = new Message();
							msg.obj = bean.getResult();
							msg.what = 120;
							mHandler.sendMessage(msg);
						} else {
							mHandler.obtainMessage(202).sendToTarget();
						}
					} else {

						mHandler.obtainMessage(202).sendToTarget();
					}

				} else if (strMethod.equals(WsConnection.ORDERSTATE)) {

					HttpBean bean = (HttpBean) JsonUtils.parseJsonToBean(
							parse.getJson(), HttpBean.class);
					if (bean != null && bean.getStatus() == 200) {
						// 业务码 2020 时切到未完成，否则切到已完成
						if (bean.getBusinessCode() == 2020) {
							stage = 1;
						} else {
							stage = 2;
						}

						// The server's message travels in msg.obj so case 900 can toast it before
						// deciding whether to reload.
						mHandler.obtainMessage(900, bean.getMessage())
								.sendToTarget();
					} else {
						mHandler.obtainMessage(500).sendToTarget();
					}

				}
				closeQprogressDialog();
			}
		}
	};

	/**
	 * Shows content in a dialog whose confirm button reloads the current tab from page 1.
	 */
	public void createDiaOrder(String content) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(content);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				List<MyOrderRequest> result = new ArrayList<MyOrderRequest>();
				if (mAdapter.getCount() > 0) {
					result = mAdapter.getItemdatas();
				}
				mAdapter.clearItemDatas(result);
				pageNo = 1;
				MyOrder();
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * 1 when opened with a "forward" extra; read by the back button.
	 */
	public int forward = 0;

	@Override
	protected void onResume() {
		super.onResume();

		// Registers handler on every resume so remote replies are delivered to this visible
		// instance.
		TaxiChatManagerListener.ajax(handler);
		if (mBRefresh == false) {

			mBRefresh = true;

		} else {
			// Checked again here because stage may have changed while the screen was paused.
			// Either branch reloads from page 1, and stage 2 also restyles the tabs to match.
			if (this.getIntent() != null
					&& this.getIntent().getStringExtra("stage") != null) {
				stage = 2;
			}
			if (stage == 2) {
				List<MyOrderRequest> result = new ArrayList<MyOrderRequest>();
				if (mAdapter.getCount() > 0) {
					result = mAdapter.getItemdatas();
				}

				tv_weiwan.setBackgroundResource(R.drawable.wei02);
				tv_weiwan.setTextColor(getResources().getColor(R.color.protocolor));
				tv_wancheng.setBackgroundResource(R.drawable.yi01);
				tv_wancheng.setTextColor(getResources().getColor(R.color.white));

				mAdapter.clearItemDatas(result);
				pageNo = 1;
				MyOrder();
			} else {
				pageNo = 1;
				MyOrder();
			}
		}

	}
}
