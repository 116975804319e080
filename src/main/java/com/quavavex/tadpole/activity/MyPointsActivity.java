/*
 * Shows the user's points balance and a paged, pull-to-refresh list that switches between two
 * tabs, points records and exchanges. onCreate registers one reply callback through
 * TaxiChatManagerListener.ajax, then requests the balance and the first page of the current tab
 * through BusinessProcesser.sendMessage. The callback turns each reply into a message code on
 * mHandler according to its method name. mHandler, on the main thread, fills the adapters,
 * advances pageNo and ends the refresh. Both tabs share pageNo, pageSize and the no-data layout,
 * so switching tabs resets pageNo to 1 before asking again.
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
import com.quavavex.tadpole.adapter.MyAdapterIntegral;
import com.quavavex.tadpole.adapter.MyConvertAdapter;
import com.quavavex.tadpole.bean.MyDuihuanResult;
import com.quavavex.tadpole.bean.MyIntegralBean;
import com.quavavex.tadpole.bean.MyIntegralConvertBean;
import com.quavavex.tadpole.bean.MyIntegralConvertRequest;
import com.quavavex.tadpole.bean.MyIntegralJLBean;
import com.quavavex.tadpole.bean.MyIntegralJLRequest;
import com.quavavex.tadpole.bean.MyIntegralRequests;
import com.quavavex.tadpole.bean.MyPoinResult;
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

//我的积分
public class MyPointsActivity extends BaseActivity implements
View.OnClickListener {
private TextView tv_jilu;
private TextView tv_duihuan;
private TextView tv_integral;
private ListView mListView;
MyAdapterIntegral mAdapter;
MyConvertAdapter myconvertAdapter;
List<MyIntegralJLRequest> myintejl;
List<MyIntegralConvertRequest> myconver; 
/**
 * Read from the "pay" intent extra, 0 when absent; only the value 1 changes what the back button
 * does.
 */
int pay;
MyIntegralRequests myintegral;//主界面数据
public final int GETERROR = 200;
public final int GETSUCCESS = 100;//数据加载成功
private PullToRefreshListView pullList;
private ImageView back;

/**
 * Next page to request: it starts at 1, pull-down and tab switches reset it to 1, and it grows by
 * one only after a non-empty page arrives, so a failed or empty load asks for the same page again.
 */
private int pageNo = 1;
private int pageSize=10;
private String listMethod = WsConnection.MYINTEGRAL; // 当前标签页的列表：记录或兑换
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_mypoint);
	pay = this.getIntent().getIntExtra("pay", 0);
	back = (ImageView) findViewById(R.id.back);
	back.setOnClickListener(this);
	
	tv_jilu = (TextView) findViewById(R.id.tv_jilu);
	tv_jilu.setOnClickListener(this);
	tv_duihuan = (TextView) findViewById(R.id.tv_duihuan);
	tv_duihuan.setOnClickListener(this);
	tv_integral = (TextView) findViewById(R.id.tv_integral);
	pullList = (PullToRefreshListView)findViewById(R.id.listview);
	mListView = pullList.getRefreshableView();
	layout_nodata = (LinearLayout) findViewById(R.id.layout_nodata);
	mAdapter = new MyAdapterIntegral(this);
	mListView.setAdapter(mAdapter);
	pullList.setMode(PullToRefreshBase.Mode.BOTH);
	pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			pageNo = 1;
			getIntegralList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Pull-up keeps pageNo, which already points one past the last page shown; after pages
			// 1 and 2 have loaded it is 3.
			getIntegralList();
		}
	});
	layout_nodata = (LinearLayout) findViewById(R.id.layout_nodata);
	receiveMsg();
	getIntegral();
	getIntegralList();
	
}


/**
 * Routes replies by method name: GETMYINTE goes to GETSUCCESS, MYINTEGRAL to 300 and MYINTEGRALCON
 * to 400, each carrying the parsed result. A status other than 200 becomes 150, and a reply
 * without JSON becomes 201. Replies with no method are dropped, and JSON replies with any other
 * method post nothing. The progress dialog is closed after every reply that has a method.
 */
void receiveMsg() {
	AsyncOpenfireCallHandler handler = new AsyncOpenfireCallHandler() {

		@Override
		public void onComplete(LocalParse response) {
			String strMethod = response.getMethod();

			if (strMethod == null) {

				return;

			}
		
			if (response.getJson() != null) {

				if (response.getMethod().equals(WsConnection.GETMYINTE)) 

				{
					MyIntegralBean bean = (MyIntegralBean) JsonUtils.parseJsonToBean
					(response.getJson(),MyIntegralBean.class);
					if (bean.getStatus() == 200) {
						mHandler.obtainMessage
						(GETSUCCESS, bean.getResult()).sendToTarget();
					}else {
						mHandler.obtainMessage
						(150, bean.getResult()).sendToTarget();
				}
					
				}else if (response.getMethod().equals(WsConnection.MYINTEGRAL)) 
				{
					MyIntegralJLBean bean = (MyIntegralJLBean) JsonUtils.parseJsonToBean
					(response.getJson(),MyIntegralJLBean.class);
					if (bean.getStatus() == 200) {
						mHandler.obtainMessage
						(300, bean.getResult()).sendToTarget();
					}else {
						mHandler.obtainMessage
						(150, bean.getResult()).sendToTarget();
				}
					
				}else if (response.getMethod().equals(WsConnection.MYINTEGRALCON)) 
				{
					MyIntegralConvertBean bean = (MyIntegralConvertBean) JsonUtils.parseJsonToBean
					(response.getJson(),MyIntegralConvertBean.class);
					if (bean.getStatus() == 200) {
						mHandler.obtainMessage
						(400, bean.getResult()).sendToTarget();
					}else {
						mHandler.obtainMessage
						(150, bean.getResult()).sendToTarget();
				}
					
				}

			}else {

				mHandler.obtainMessage(201).sendToTarget();

			}

			closeQprogressDialog();

		}

	};

	TaxiChatManagerListener.ajax(handler);

} 




//获取用户积分
private void getIntegral() {

	// pageNo and pageSize are sent here too, but the GETSUCCESS branch only reads getAccount and
	// never changes pageNo.
	CallRemoteVO call = new CallRemoteVO();
	call.setMethod(WsConnection.GETMYINTE);
	Map<String, Object> map = new HashMap<String, Object>();
	map.put("userId", SettingUtils.getSettingPropAsInt(this, WsConnection.U_ID));
	map.put("pageNo", pageNo);
	map.put("pageSize", pageSize);
	call.setParamObj(map);
	call.setServerLeader(WsConnection.SEVERNAME);
	BusinessProcesser.sendMessage(call, this, mHandler);
}
//获取用户积分记录
private void getIntegralList() {   
	// listMethod decides whether the records list or the exchange list is fetched; the progress
	// dialog is given mHandler.
	buildProcessQprocessDialog(15, mHandler);
	CallRemoteVO call = new CallRemoteVO();
	call.setMethod(listMethod);
	Map<String, Object> map = new HashMap<String, Object>();
	map.put("userId", SettingUtils.getSettingPropAsInt(this, WsConnection.U_ID));
	map.put("pageNo", pageNo);
	map.put("pageSize", pageSize);
	call.setParamObj(map);
	call.setServerLeader(WsConnection.SEVERNAME);
	BusinessProcesser.sendMessage(call, this, mHandler);
}

@Override
public void onClick(View v) {
	Intent intent;
	switch (v.getId()) {
	case R.id.back:
		if(pay == 1){
			intent = new Intent(this, MyCenterActivity.class);
			startActivity(intent);
			finish();
		}else{
			finish();
		}
		
		break;
	
		
	case R.id.tv_jilu:
		
		tv_jilu.setBackgroundResource(R.drawable.wei01);
		tv_jilu.setTextColor(getResources().getColor(R.color.white));
		tv_duihuan.setBackgroundResource(R.drawable.yi02);
		tv_duihuan.setTextColor(getResources().getColor(R.color.protocolor));
		// Resetting paging and installing a fresh adapter means the next reply, for page 1, fills
		// an empty list for this tab.
		pageNo=1;
		listMethod = WsConnection.MYINTEGRAL;
		mAdapter = new MyAdapterIntegral(this);
		mListView.setAdapter(mAdapter);
		getIntegralList();
		break;
	case R.id.tv_duihuan:
		tv_jilu.setBackgroundResource(R.drawable.wei02);
		tv_jilu.setTextColor(getResources().getColor(R.color.protocolor));
		tv_duihuan.setBackgroundResource(R.drawable.yi01);
		tv_duihuan.setTextColor(getResources().getColor(R.color.white));
		pageNo=1;
		// Later pull refreshes go through getIntegralList, which reads listMethod, so they keep
		// asking for exchanges until the records tab is chosen.
		listMethod = WsConnection.MYINTEGRALCON;
		myconvertAdapter = new MyConvertAdapter(this);
		mListView.setAdapter(myconvertAdapter);
		buildProcessQprocessDialog(15, mHandler);
		CallRemoteVO call = new CallRemoteVO();
		call.setMethod(WsConnection.MYINTEGRALCON);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", SettingUtils.getSettingPropAsInt(this, WsConnection.U_ID));
		map.put("pageNo", pageNo);
		map.put("pageSize", pageSize);
		call.setParamObj(map);
		call.setServerLeader(WsConnection.SEVERNAME);
		BusinessProcesser.sendMessage(call, this, mHandler);
		break;    
	default:
		break;
	}

}

/**
 * Views and adapters change only here on the main thread. This class never posts 9999 or 10002
 * itself; mHandler is also passed to buildProcessQprocessDialog and BusinessProcesser.sendMessage.
 */
private Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) { 
		case 300:
			MyPoinResult result = (MyPoinResult)msg.obj;
			// A non-empty page hides the no-data view, and on page 1 the adapter is cleared first
			// so a reload replaces the rows instead of appending them. For example, a first reply
			// of 10 records clears the list, adds 10 rows and moves pageNo to 2.
			if (result!=null&&result.getList().size()>0){
				layout_nodata.setVisibility(View.GONE);
				if(pageNo==1){
					mAdapter.clearItemDatas(result.getList());
				}
				mAdapter.addItemDatas(result.getList());
				pageNo++;
				mHandler.obtainMessage(203).sendToTarget();
				
			}else {
				// An empty or missing page still ends the refresh but leaves pageNo unchanged. The
				// no-data view appears only when the server reports a total count of 0, so an
				// empty later page keeps the rows already shown.
				mHandler.obtainMessage(203).sendToTarget();
			if(result!=null&& result.getTotalCount()==0){
				layout_nodata.setVisibility(View.VISIBLE);
			}
			}
			break;
			
		case 400:
			
			MyDuihuanResult dR = (MyDuihuanResult)msg.obj;
			// Follows the same paging rules as case 300, applied to the exchange adapter and
			// ending with 204.
			if (dR!=null&&dR.getList().size()>0){
				layout_nodata.setVisibility(View.GONE);
				if(pageNo==1){
					myconvertAdapter.clearItemDatas(dR.getList());
				}
				myconvertAdapter.addItemDatas(dR.getList());
				pageNo++;
				mHandler.obtainMessage(204).sendToTarget();
				
			}else {
				mHandler.obtainMessage(204).sendToTarget();
				if (dR != null && dR.getTotalCount() == 0) {
					layout_nodata.setVisibility(View.VISIBLE);
				} 
			}
			break;
			
		case GETSUCCESS://获取我的积分成功
			myintegral=(MyIntegralRequests)msg.obj;
			if(myintegral!=null){
				tv_integral.setText(myintegral.getAccount().toString());
			}
			
			break;
	
		case 9999:
			closeQprogressDialog();
			break;
		case 10002:
			DialogUtils.showToast(MyPointsActivity.this, "请求超时！请稍后再试！");
			closeQprogressDialog();
			pullList.onRefreshComplete();
			break;
			
			
			
		case 202:
			mHandler.obtainMessage(203).sendToTarget();
			DialogUtils.showToast(MyPointsActivity.this, "获取失败！");
			break;
		case 201:
		// pageNo and the adapters stay unchanged; the callback has already closed the progress
		// dialog for both codes.
		case 150://数据获取失败
			DialogUtils.showToast(MyPointsActivity.this, "数据加载失败!");
			pullList.onRefreshComplete();
			break;
		// 203 redraws the records adapter and 204 the exchange adapter, so each must match the tab
		// that sent the page.
		case 203:
			if(pullList != null){
				mAdapter.notifyDataSetChanged();
				pullList.onRefreshComplete();
			}
			break;
		case 204:
			if(pullList != null){
				myconvertAdapter.notifyDataSetChanged();
				pullList.onRefreshComplete();
			}
			
			break;

		default:
			break;
		}
	}

};
}
