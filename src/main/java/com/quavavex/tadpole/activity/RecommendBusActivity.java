/*
 * Lists recommended businesses near the user's current location and opens a detail screen for a
 * tapped entry. onCreate builds the list over an empty adapter and, if a location is known, sends
 * a FINDKMBUSINESS request with longitude and latitude through BusinessProcesser. Replies are
 * handled by the AsyncOpenfireCallHandler that onResume passes to TaxiChatManagerListener.ajax.
 * That callback parses the reply and posts code 100, 200 or 300 to mHandler, which updates the
 * adapter or shows a toast. listData is shared by the reply callback, the adapter refresh and item
 * clicks.
 */
package com.quavavex.tadpole.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.TadpoleApplication;
import com.quavavex.tadpole.adapter.PagerListAdapter;
import com.quavavex.tadpole.bean.BusinessBean;
import com.quavavex.tadpole.bean.BusinessListBean;
import com.quavavex.tadpole.utils.DialogUtils;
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

public class RecommendBusActivity extends BaseActivity implements View.OnClickListener {

	ImageView img_left;
	ListView listview;
	PagerListAdapter adapter = null;

	public List<BusinessListBean> listData = new ArrayList<BusinessListBean>();
	/**
	 * Turns the reply into a message code instead of touching views, so all UI work happens in
	 * mHandler. Business code 2001 posts 100, and 2003 stores the result list and posts 200. An
	 * unparsable reply or a status other than 200 posts 300, and any other business code posts
	 * nothing. The progress dialog is closed in every case.
	 */
	AsyncOpenfireCallHandler handler = new AsyncOpenfireCallHandler() {
		public void onComplete(LocalParse response) {
			BusinessBean bean = (BusinessBean) JsonUtils.parseJsonToBean(response.getJson(), BusinessBean.class);
			if (bean != null && bean.getStatus() == 200) {
				switch (bean.getBusinessCode()) {
				case 2001:
					
					mHandler.obtainMessage(100).sendToTarget();
					break;
				case 2003:
					// The list is replaced rather than filled, so the adapter only sees it once
					// code 200 hands it over.
					listData = bean.getResult();
					mHandler.obtainMessage(200).sendToTarget();
				default:
					break;
				}
			} else {
				mHandler.obtainMessage(300).sendToTarget();
			}

			closeQprogressDialog();
		}
	};
	
	/**
	 * Codes 100, 200 and 300 come from the reply callback. 9999 and 10002 are not posted in this
	 * file; they arrive through the progress dialog or BusinessProcesser, which both receive
	 * mHandler. 10002 shows a timeout toast.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				
				DialogUtils.showToast(RecommendBusActivity.this, "您所在的地区暂未开通此项服务!");
				
				break;
			case 200:
				// The adapter is given the new list before notifyDataSetChanged, so the ListView
				// redraws from the same list that item clicks index into.
				adapter.setList(listData);
				adapter.notifyDataSetChanged();
				break;
			case 300:
				DialogUtils.showToast(RecommendBusActivity.this, "获取失败");
				break;
			case 9999:
				closeQprogressDialog();
				break;
			case 10002:
				DialogUtils.showToast(RecommendBusActivity.this, "请求超时！请稍后再试！");
				closeQprogressDialog();
				break;
			}
		};
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_recommend_business);
		initView();
		findKMBusiness();
	}

	void initView() {
		img_left = (ImageView) findViewById(R.id.back);
		listview = (ListView) findViewById(R.id.pager_list);
		adapter = new PagerListAdapter(this, listData);
		listview.setAdapter(adapter);
		img_left.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the clicked row position and indexes listData directly, so it must match
				// the list last given to the adapter.
				BusinessListBean bean = listData.get(arg2);
				Intent intent = new Intent();
				intent.setClass(RecommendBusActivity.this, BusinessDetailsActivity.class);
				intent.putExtra("id", bean.getId());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		finish();
	}

	public void findKMBusiness() {
		// With no known location, no request is sent and no dialog is shown, so the list stays
		// empty.
		if(TadpoleApplication.mALocation !=null){
		buildProcessQprocessDialog(15, mHandler);
		CallRemoteVO call = new CallRemoteVO();
		call.setMethod(WsConnection.FINDKMBUSINESS);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("longitude", TadpoleApplication.mALocation.getLongitude());
		map.put("latitude", TadpoleApplication.mALocation.getLatitude());
		call.setParamObj(map);
		call.setServerLeader(WsConnection.SEVERNAME);
		BusinessProcesser.sendMessage(call, this, mHandler);
		}
	}

	@Override
	protected void onResume() {
		// Registering in onResume re-registers the callback each time the screen returns, for
		// example after the detail screen closes.
		TaxiChatManagerListener.ajax(handler);
		super.onResume();
	}
}
