/*
 * Lists the user's messages page by page, with pull-down to reload from page 1 and pull-up to load
 * the next page. init wires the views once in onCreate. onResume resets pageNo, hands a fresh
 * completion handler to TaxiChatManagerListener through MyMess, and then requests the MESSAGE list
 * for the stored U_ID. The completion handler turns each response into a message for mHandler,
 * which fills the adapter, advances pageNo and ends the refresh gesture.
 */
package com.quavavex.tadpole.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quavavex.tadpole.R;
import com.quavavex.tadpole.adapter.MyAdapterNews;
import com.quavavex.tadpole.bean.MyMessBean;
import com.quavavex.tadpole.bean.MyMessResult;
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

public class MyMessageActivity extends BaseActivity implements
		View.OnClickListener {
	
	private ListView lv_message;
     private ImageView back;
	private MyAdapterNews mAdapter;
	public final int GETERROR = 200;
	public final int GETSUCCESS = 100;
	private PullToRefreshListView pullList;
	/**
	 * Next page to request. It is reset to 1 on pull-down and in onResume, and advanced only when
	 * a page with items arrives.
	 */
	private int pageNo = 1;
	private int pageSize = 10;
	
	private void init() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		pullList = (PullToRefreshListView) findViewById(R.id.id_listview);
		lv_message = pullList.getRefreshableView();
		mAdapter = new MyAdapterNews(MyMessageActivity.this);
		lv_message.setAdapter(mAdapter);
		pullList.setMode(PullToRefreshBase.Mode.BOTH);
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Resetting first makes the reply take the page-1 path in mHandler, which runs
				// clearItemDatas before adding the list.
				pageNo = 1;
				receiveMsg();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				receiveMsg();
			}

		}); 
		layout_nodata = (LinearLayout) findViewById(R.id.layout_nodata);
	}
	public void MyMess(){
		AsyncOpenfireCallHandler handler=new AsyncOpenfireCallHandler() {
			@Override
			public void onComplete(LocalParse response) {
				if (response.getJson() != null) {
					MyMessBean result = (MyMessBean) JsonUtils.parseJsonToBean(
							response.getJson(), MyMessBean.class);
					// Only parsed JSON with status 200 becomes message 120; every other outcome
					// becomes 202.
					if (result!= null && result.getStatus() == 200) {
						Message msg = new Message();
						msg.obj = result.getResult();
						msg.what = 120; 
						mHandler.sendMessage(msg); 
					} else {
						mHandler.obtainMessage(202).sendToTarget();
					}
				} else {
					mHandler.obtainMessage(202).sendToTarget();
				}
				closeQprogressDialog();
			}
		};
		TaxiChatManagerListener.ajax(handler);
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9999:
				closeQprogressDialog();
				break;
			case 10002:
				DialogUtils.showToast(MyMessageActivity.this, "请求超时！请稍后再试！");
				closeQprogressDialog();
				break;
			case 120:
				MyMessResult result = (MyMessResult) msg.obj;
				// Example: with pageSize 10, a first page of 10 items fills the list and sets
				// pageNo to 2, so the next pull-up asks for page 2.
				if (result != null && result.getList().size() > 0) {
						layout_nodata.setVisibility(View.GONE);
					if (pageNo == 1) {
						mAdapter.clearItemDatas(result.getList());
					}
					mAdapter.addItemDatas(result.getList());
					pageNo += 1;
					
					mHandler.obtainMessage(203).sendToTarget();
				} else {
					// An empty or null result still posts 203 to stop the spinner. The no-data
					// layout is shown only when the total count is 0.
					mHandler.obtainMessage(203).sendToTarget();
					if (result != null && result.getTotalCount() == 0) {
						layout_nodata.setVisibility(View.VISIBLE);
					} 
				}
				break;
			case 203:
				if (pullList != null) {
					mAdapter.notifyDataSetChanged();
					pullList.onRefreshComplete();
				}
				break;
			case 202:
				// Posting 203 on failure as well keeps a pull gesture from staying open.
				mHandler.obtainMessage(203).sendToTarget();
				DialogUtils.showToast(MyMessageActivity.this, "获取失败！");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mynews);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen always restarts at page 1, so the list is rebuilt rather than
		// extended.
		pageNo =1 ;
		// MyMess runs before receiveMsg so the completion handler is handed over before the
		// request is sent.
		MyMess();
		receiveMsg();
	}

	private void receiveMsg() {
		buildProcessQprocessDialog(15, mHandler);
		CallRemoteVO call = new CallRemoteVO();
		call.setMethod(WsConnection.MESSAGE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		map.put("userId",SettingUtils.getSettingPropAsInt(MyMessageActivity.this, WsConnection.U_ID));
		call.setParamObj(map);
		call.setServerLeader(WsConnection.SEVERNAME);
		BusinessProcesser.sendMessage(call, MyMessageActivity.this, mHandler);
	}
}
