/*
 * Lists the user's receiving addresses and lets the user delete, edit, add or pick one. The intent
 * extra value selects the mode: 0 is browsing with a back button, and 1 is picking with a confirm
 * button. The callback registered by sendaddress sorts replies by method name. The list reply
 * becomes what 200, a delete reply becomes what 300, and a failure becomes what 500, all posted to
 * mHandler. onResume re-registers that callback and fetches the list again, so edits made in
 * ModifyAddressActivity show up on return. Confirming stores the first checked address in
 * TadpoleApplication.defaultAddress and returns ADDRESS_RESULT.
 */
package com.quavavex.tadpole.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.TadpoleApplication;
import com.quavavex.tadpole.adapter.MyAdapterAddress;
import com.quavavex.tadpole.bean.BeanAddress;
import com.quavavex.tadpole.bean.HttpCallResponse;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.utils.SettingUtils;
import com.quavavex.tadpole.ws.JsonUtils;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.listener.TaxiChatManagerListener;
import com.quavavex.xmpp.processer.AsyncOpenfireCallHandler;
import com.quavavex.xmpp.processer.BusinessProcesser;
import com.quavavex.xmpp.vo.CallRemoteVO;
import com.quavavex.xmpp.vo.LocalParse;
import com.zbq.widget.DelSlideListView;
import com.zbq.widget.ListViewonSingleTapUpListenner;
import com.zbq.widget.OnDeleteListioner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收货地址
 * 
 * 
 */
public class ShouAddressActivity extends BaseActivity implements
		View.OnClickListener, OnDeleteListioner, ActionSheet.OnActionSheetSelected,
		ListViewonSingleTapUpListenner, DialogInterface.OnCancelListener {
	private ImageView back; // 返回
	private TextView tv_xinzeng; // 新增
	private DelSlideListView mListView;
	private MyAdapterAddress mAdapter;
	/**
	 * Replaced as a whole on each fetch. Item clicks, deletes and toComfireAct all index into it
	 * by list position.
	 */
	private List<BeanAddress> mDatas = new ArrayList<BeanAddress>(); // 数据源
	private Button btn_ok; // 确定
	/**
	 * Result code returned to the caller when an address has been confirmed in picking mode.
	 */
	public static final int ADDRESS_RESULT = 100;
	AsyncOpenfireCallHandler handler;

	/**
	 * Mode from the value extra: 0 is browsing, 1 is picking. It decides which buttons show and
	 * whether back or confirm respond.
	 */
	int value = 0;
	/**
	 * Server id of the last clicked or deleted address; remove() sends it as objectId.
	 */
	int objId;// 获取到点击的项id

	/**
	 * Value received by onDelete. It is later passed to List.remove(int), so it is used as a list
	 * position.
	 */
	int delID = 0;// 要删除的ID
	/**
	 * Static flag set to 1 when a CONFIRMORDERTIMEOUT reply arrives; nothing in this class resets
	 * it.
	 */
	public static int timeOut = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shippingaddress);
		value = getIntent().getIntExtra("value", 0);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		tv_xinzeng = (TextView) findViewById(R.id.tv_xinzeng);
		tv_xinzeng.setOnClickListener(this);
		initView();
		// Registers the reply callback here; the first list fetch happens in onResume, which runs
		// after onCreate.
		sendaddress();

	}

	/** 返回信息回调 **/
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			// msg.obj is cast to a list for every message, but only case 200 reads it.
			List<BeanAddress> data = (List<BeanAddress>) msg.obj;
			switch (what) {
			case 200: // 获取地址成功！

				// The adapter is cleared and then given the new list, which keeps it and mDatas
				// pointing at the same list.
				mAdapter.clearData();
				mDatas = data;

				mAdapter.setmDatas(mDatas);
				break;
			case 9999:// 关闭对话框
				closeQprogressDialog();
				break;
			case 10002:// 链接超时
				DialogUtils.showToast(ShouAddressActivity.this, "请求超时！请稍后再试！");
				closeQprogressDialog();
				break;
			case 300:// 删除地址成功！
				// def was copied from the deleted address; if it was the default, the app-wide
				// default address is cleared too.
				if (def == 1) {
					TadpoleApplication.defaultAddress = null;
				}
				mListView.deleteItem();
				mAdapter.notifyDataSetChanged();
				DialogUtils.showToast(ShouAddressActivity.this, "删除地址成功");
				// Fetches the list again so the display matches the server after a delete.
				sendData();

				break;

			case 500: // 请求失败！
				ToastShow(ShouAddressActivity.this, "加载数据失败");
				break;

			}
		}

	};

	void sendData() {
		// A stored user id of 0 means no user is logged in, so no fetch is sent.
		if (SettingUtils.getSettingPropAsInt(ShouAddressActivity.this,
				WsConnection.U_ID) == 0) {
			return;
		}
		CallRemoteVO call = new CallRemoteVO();
		call.setMethod(WsConnection.FINDRECIEVERADDRESS);
		Map<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("userId", SettingUtils.getSettingPropAsInt(
				ShouAddressActivity.this, WsConnection.U_ID));
		call.setParamObj(queryMap);
		call.setServerLeader(WsConnection.SEVERNAME);
		BusinessProcesser.sendMessage(call, ShouAddressActivity.this, mHandler);
	}

	void sendaddress() {
		handler = new AsyncOpenfireCallHandler() {
			@Override
			public void onComplete(LocalParse response) {
				System.out.println("");

				// Replies that carry no method name, or a method not listed here, are ignored.
				String strMethod = response.getMethod();
				if (strMethod != null) {
					if (strMethod.equals(WsConnection.CONFIRMORDERTIMEOUT)) {
						timeOut = 1;
					} else if (strMethod
							.equals(WsConnection.FINDRECIEVERADDRESS)) {
						HttpCallResponse respon = (HttpCallResponse) JsonUtils
								.parseJsonToBean(response.getJson(),
										HttpCallResponse.class);
						if (respon != null && respon.getStatus() == 200) {
							mHandler.obtainMessage(200, respon.getResult())
									.sendToTarget();
						} else {
							mHandler.obtainMessage(500).sendToTarget();
						}
					}

					else if (strMethod.equals(WsConnection.REMOVE)) {
						HttpCallResponse respon = (HttpCallResponse) JsonUtils
								.parseJsonToBean(response.getJson(),
										HttpCallResponse.class);
						if (respon != null && respon.getStatus() == 200) {
							mHandler.obtainMessage(300, respon.getResult())
									.sendToTarget();
						} else {
							mHandler.obtainMessage(500).sendToTarget();
						}
						// Only the delete branch closes the progress dialog, because only remove()
						// opens one.
						closeQprogressDialog();
					}
				}
			}
		};
		TaxiChatManagerListener.ajax(handler);
	}

	private void initView() {
		mListView = (DelSlideListView) findViewById(R.id.id_listvieww);
		mAdapter = new MyAdapterAddress(this, ShouAddressActivity.this, mDatas);
		mListView.setAdapter(mAdapter);
		mListView.setDeleteListioner(this);
		mListView.setSingleTapUpListenner(this);
		mAdapter.setOnDeleteListioner(this);
		btn_ok = (Button) findViewById(R.id.btn_queren);
		btn_ok.setOnClickListener(this);

		// Any value other than 0 or 1 leaves both buttons as the layout defines them and never
		// calls setValue.
		switch (value) {
		case 0:
			btn_ok.setVisibility(View.GONE);
			back.setVisibility(View.VISIBLE);
			mAdapter.setValue(value);
			break;
		case 1:
			back.setVisibility(View.GONE);
			btn_ok.setVisibility(View.VISIBLE);
			mAdapter.setValue(value);
			break;

		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position indexes mDatas directly, so the list must match what the adapter
				// shows.
				BeanAddress address = mDatas.get(position);
				objId = address.getId();// 获取到对应的ID

				Intent intent = new Intent();
				intent.setClass(ShouAddressActivity.this,
						ModifyAddressActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("objectId", objId);
				// The address object is passed along with its id and type 1, so
				// ModifyAddressActivity opens with the existing data.
				intent.putExtra("object", address);// 把对象放进去
				startActivity(intent);

			}
		});

	}

	@Override
	public void onSingleTapUp() {

	}

	@Override
	public boolean isCandelete(int position) {
		return true;
	}

	@Override
	public void onDelete(int ID) {
		delID = ID;
		// Only records the value and shows the action sheet. The real deletion waits for
		// onClick(int) with index 0.
		ActionSheet.showSheet(this, this, this);
	}

	/**
	 * Default flag of the address being deleted, set in onClick(int) and read by the what 300
	 * case.
	 */
	public static int def;

	@Override
	public void onBack() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// In picking mode the back image is hidden and a tap does nothing, so the user has to
			// confirm instead.
			if (value == 0) {
				finish();
			}
			break;
		case R.id.tv_xinzeng:
			Intent intent = new Intent(ShouAddressActivity.this,
					ModifyAddressActivity.class);
			// Starts the editor with no extras, which opens it for a new address.
			startActivity(intent);
			break;
		case R.id.btn_queren:
			if (value == 1) {
				toComfireAct();
			}

			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same callback object from sendaddress is registered again before the fetch, so the
		// reply is caught.
		TaxiChatManagerListener.ajax(handler);
		sendData();
		mAdapter.notifyDataSetChanged();
	}

	void toComfireAct() {
		int size = 0;
		int type = 0;
		HashMap<Integer, Boolean> map = mAdapter.getStates();
		for (int i = 0; i < mDatas.size(); i++) {
			// Takes the first checked position. For example, if only index 2 is checked,
			// mDatas.get(2) becomes the default address and type is 1.
			if (map.get(i)) {
				size = 1;
				BeanAddress add = mDatas.get(i);
				if (add != null) {
					TadpoleApplication.defaultAddress = add;
					type = 1;
					break;
				}
			}
		}

		// size stays 0 only when no position is checked; in that case a prompt is shown and the
		// screen stays open.
		if (size == 0) {
			createDia("请选择收获地址");
		} else {
			Intent intent = new Intent();
			intent.putExtra("type", type);
			setResult(ADDRESS_RESULT, intent);
			finish();
		}
	}

	@Override
	public void onCancel(DialogInterface arg0) {

	}

	@Override
	public void onClick(int index) {
		switch (index) {
		case 0:
			// 删除确认
			BeanAddress gone = mDatas.remove(delID);
			objId = gone.getId();
			def = gone.getDef();
			mListView.deleteItem();
			mAdapter.notifyDataSetChanged();
			// Sends the REMOVE request for the id saved in objId.
			remove();
			break;
		}
	}

	/** 删除地址 **/
	public void remove() {
		// The progress dialog opened here is closed when the REMOVE reply arrives.
		buildProcessQprocessDialog(15, mHandler);
		CallRemoteVO call = new CallRemoteVO();
		call.setMethod(WsConnection.REMOVE);
		Map<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("objectId", objId);
		call.setParamObj(queryMap);
		call.setServerLeader(WsConnection.SEVERNAME);
		BusinessProcesser.sendMessage(call, this, mHandler);
	}

}
