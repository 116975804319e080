/*
 * Shows a paged list of comments for the orgId passed in the launching intent, with pull-down to
 * reload and pull-up for the next page. receiveMsg sends a MYCOMMENLIST request with pageNo,
 * pageSize and orgId. The handler built in MyMess turns each response into a message for mHandler.
 * mHandler fills the adapter, advances pageNo and ends the pull gesture, so pageNo is the state
 * shared by the refresh listener, the request and the handler.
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
import com.quavavex.tadpole.adapter.MyMoreAdapter;
import com.quavavex.tadpole.bean.MyCommentBean;
import com.quavavex.tadpole.bean.MyCommentResult;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.ws.JsonUtils;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.listener.TaxiChatManagerListener;
import com.quavavex.xmpp.processer.AsyncOpenfireCallHandler;
import com.quavavex.xmpp.processer.BusinessProcesser;
import com.quavavex.xmpp.vo.CallRemoteVO;
import com.quavavex.xmpp.vo.LocalParse;

import java.util.HashMap;
import java.util.Map;

public class MoreCommentActivity extends BaseActivity implements View.OnClickListener{
	ImageView back;
	int orgId;
	private PullToRefreshListView pullList;
	ListView listview;
	private MyMoreAdapter mAdapter;
	public final int GETERROR = 200;
	public final int GETSUCCESS = 100;
	/**
	 * Next page to request: starts at 1, is reset to 1 by a pull-down, and only grows when a page
	 * arrives with at least one item.
	 */
	private int pageNo = 1;
	private int pageSize = 10;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_morecomment);
		// Falls back to 0 when the intent has no orgId extra, and that 0 is still sent with every
		// request.
		orgId=getIntent().getIntExtra("orgId", 0);
		 back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		pullList = (PullToRefreshListView) findViewById(R.id.listvieww);
		listview = pullList.getRefreshableView();
		mAdapter = new MyMoreAdapter(MoreCommentActivity.this);
		listview.setAdapter(mAdapter);
		pullList.setMode(PullToRefreshBase.Mode.BOTH);
		pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Resetting before the request makes the reply take the page-1 path in mHandler,
				// which runs clearItemDatas before adding rows.
				pageNo = 1;
				receiveMsg();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				receiveMsg();
			}

		});
		layout_nodata = (LinearLayout) findViewById(R.id.layout_nodata);
		// MyMess runs first so the completion handler is handed to TaxiChatManagerListener before
		// the first page is requested.
		MyMess();
		receiveMsg();
	}
		public void MyMess(){
			AsyncOpenfireCallHandler handler=new AsyncOpenfireCallHandler() {
				@Override
				public void onComplete(LocalParse response) {
					if (response.getJson() != null) {
						// A reply counts as success only when it parses and carries status 200.
						// Anything else, including missing JSON, becomes message 202, and the
						// progress dialog is closed in every case.
						MyCommentBean result = (MyCommentBean) JsonUtils.parseJsonToBean(
								response.getJson(), MyCommentBean.class);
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

	private void receiveMsg() {
		buildProcessQprocessDialog(15, mHandler);
		CallRemoteVO call = new CallRemoteVO();
		call.setMethod(WsConnection.MYCOMMENLIST);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		map.put("orgId", orgId);
		call.setParamObj(map);
		call.setServerLeader(WsConnection.SEVERNAME);
		BusinessProcesser.sendMessage(call, MoreCommentActivity.this, mHandler);
	}
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9999:
				closeQprogressDialog();
				break;
			case 10002:
				DialogUtils.showToast(MoreCommentActivity.this, "请求超时！请稍后再试！");
				closeQprogressDialog();
				break;
			case 120:
				MyCommentResult result = (MyCommentResult) msg.obj;
				// Example: the first load returns 10 items, so the list is filled and pageNo
				// becomes 2. A later pull-up asks for page 2, and if that page comes back empty,
				// pageNo stays 2.
				if (result != null && result.getList().size() > 0) {
						layout_nodata.setVisibility(View.GONE);
					if (pageNo == 1) {
						mAdapter.clearItemDatas(result.getList());
					}
					mAdapter.addItemDatas(result.getList());
					pageNo += 1;
					
					mHandler.obtainMessage(203).sendToTarget();
				} else {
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
			// Failure also posts 203 so a pending pull gesture is finished.
			case 202:
				mHandler.obtainMessage(203).sendToTarget();
				DialogUtils.showToast(MoreCommentActivity.this, "获取失败！");
				break;
			default:
				break;
			}
		}
	};
}
