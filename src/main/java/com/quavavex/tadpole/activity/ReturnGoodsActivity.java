/*
 * Lists the current user's refund records in a pull-to-refresh list, ten per page. ajax()
 * registers a callback that parses replies as MyTuiKuanBean and posts what 120 with the result or
 * 202 on failure, while get() sends the paged FINDMYREFUND request. mHandler appends each page to
 * TuiKuanAdapter, advances pageNo and posts 203, which redraws the list and ends the pull
 * animation. Pulling down resets to page 1 so that the next reply replaces the items, and pulling
 * up asks for the page after the last one loaded.
 */
package com.quavavex.tadpole.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavex.tadpole.R;
import com.quavavex.tadpole.adapter.TuiKuanAdapter;
import com.quavavex.tadpole.bean.MyTuiKuanBean;
import com.quavavex.tadpole.bean.MyTuiKuanResult;
import com.quavavex.tadpole.bean.MyTuiqianResult;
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

public class ReturnGoodsActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView back;
	List<MyTuiKuanResult> result;

	public final int GETERROR = 200;
	public final int GETSUCCESS = 100;

	private ListView listview;
	private PullToRefreshListView pullList;
	/**
	 * Next page to request; starts at 1 and advances only after a non-empty page arrives, so a
	 * failed or empty load asks for the same page again on the next pull-up.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	private TextView refundaccount;

	TuiKuanAdapter tukuanAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuiqian);
		pullList = (PullToRefreshListView) findViewById(R.id.listview);
		listview = pullList.getRefreshableView();
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		refundaccount = (TextView) findViewById(R.id.refundaccount);
		refundaccount.setOnClickListener(this);
		tukuanAdapter = new TuiKuanAdapter(this);
		listview.setAdapter(tukuanAdapter);
		ajax();
		get();
		// BOTH enables pull-down refresh and pull-up load-more through the listener below.
		pullList.setMode(PullToRefreshBase.Mode.BOTH);
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting to 1 makes the handler clear the adapter before adding the reply's
				// items.
				pageNo = 1;
				get();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				get();
			}

		});
		layout_nodata = (LinearLayout) findViewById(R.id.layout_nodata);

	}

	// 分页获取退款列表
	private void get() {
		buildProcessQprocessDialog(15, mHandler);
		CallRemoteVO call = new CallRemoteVO();
		call.setMethod(WsConnection.FINDMYREFUND);
		Map<String, Object> map = new HashMap<String, Object>();
		// The user id is read from stored settings under WsConnection.U_ID.
		map.put("userId", SettingUtils.getSettingPropAsInt(this,
				WsConnection.U_ID));
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		call.setParamObj(map);
		call.setServerLeader(WsConnection.SEVERNAME);
		BusinessProcesser.sendMessage(call, ReturnGoodsActivity.this, mHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.refundaccount:
			Intent intent = new Intent(this, RefundAccountActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 120:
				MyTuiqianResult result = (MyTuiqianResult) msg.obj;
				if (null != result && result.getList().size() > 0) {
					layout_nodata.setVisibility(View.GONE);
					// Example: after pages 1 and 2 pageNo is 3; a pull-down sets it to 1, the
					// reply clears and refills the adapter, and pageNo becomes 2.
					if (pageNo == 1) {
						tukuanAdapter.clearItemDatas(result.getList());
					}
					tukuanAdapter.addItemDatas(result.getList());
					pageNo++;
					mHandler.obtainMessage(203).sendToTarget();
				} else {
					// 203 is posted even when nothing arrived, so the pull animation still ends.
					mHandler.obtainMessage(203).sendToTarget();
					// The no-data view is shown only when totalCount is 0, so an empty later page
					// keeps the items already shown.
					if (result != null && result.getTotalCount() == 0) {
						layout_nodata.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 202:
				// Failure also ends the refresh animation through 203 before the toast.
				mHandler.obtainMessage(203).sendToTarget();
				DialogUtils.showToast(ReturnGoodsActivity.this, "获取失败！");
				break;
			case 203:
				// Redrawing after the adapter changes, then ending the pull, keeps the list and
				// the indicator in step.
				if (null != pullList) {
					tukuanAdapter.notifyDataSetChanged();
					pullList.onRefreshComplete();
				}
				break;
			case 9999:
				closeQprogressDialog();
				break;
			// 9999 and 10002 only close the progress dialog, with 10002 also showing a timeout
			// toast.
			case 10002:
				DialogUtils.showToast(ReturnGoodsActivity.this, "请求超时！请稍后再试！");
				closeQprogressDialog();
				break;
			}

		}
	};

	// 注册退款列表结果的回调
	private void ajax() {

		AsyncOpenfireCallHandler handler = new AsyncOpenfireCallHandler() {

			@Override
			public void onComplete(LocalParse res) {
				if (res.getJson() != null) {
					MyTuiKuanBean bean = (MyTuiKuanBean) JsonUtils
							.parseJsonToBean(res.getJson(), MyTuiKuanBean.class);
					if (bean != null && bean.getStatus() == 200) {
						// The page result rides in msg.obj under what 120, which the handler casts
						// to MyTuiqianResult.
						Message msg = new Message();
						msg.obj = bean.getResult();
						msg.what = 120;
						mHandler.sendMessage(msg);
						msg.obj = bean.getResult();
					} else {
						mHandler.obtainMessage(202).sendToTarget();
					}
				} else {
					mHandler.obtainMessage(202).sendToTarget();
				}
				// Closed after posting, whether the reply parsed or not.
				closeQprogressDialog();
			}
		};
		TaxiChatManagerListener.ajax(handler);
	}

	protected void onRestart() {
		// The result callback is registered again each time the activity returns from being
		// stopped.
		ajax();
		super.onRestart();
	}
}
