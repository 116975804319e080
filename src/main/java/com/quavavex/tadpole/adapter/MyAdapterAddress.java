/*
 * Shows addresses, one row each, with name (marked when it is the default), phone and address,
 * plus a radio button for picking one and a delete action. Which radio is checked is kept in the
 * states map by position, so the choice survives row view reuse. The value field decides whether
 * the radios are shown. Delete sends a remove request through the messaging layer with the
 * activity as receiver. Rows are read from mDatas, not from the base class list.
 */
package com.quavavex.tadpole.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.activity.ShouAddressActivity;
import com.quavavex.tadpole.bean.BeanAddress;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.processer.BusinessProcesser;
import com.quavavex.xmpp.vo.CallRemoteVO;
import com.zbq.widget.OnDeleteListioner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAdapterAddress extends BaseListAdaper<BeanAddress>{
	private Button curDel_btn;
	private ShouAddressActivity mActivity;
	private float ux;
	private float x;
	private List<BeanAddress> mDatas;
	private LayoutInflater mInflater;
	private Context mContext;
	BeanAddress rowdata = null;
	private boolean delete = false;
	private OnDeleteListioner mOnDeleteListioner;
	ViewHolder holder = null;
	ShouAddressActivity activity;
	/**
	 * Maps position to checked. getView fills in unseen positions as false, and a radio click sets
	 * only the clicked position true.
	 */
	HashMap<Integer, Boolean> states = new HashMap<Integer, Boolean>();
	
	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setOnDeleteListioner(
			OnDeleteListioner mOnDeleteListioner) {
		this.mOnDeleteListioner = mOnDeleteListioner;
	}

	public MyAdapterAddress(ShouAddressActivity activity,Context mcontext, List<BeanAddress> datas) {
		this.mContext = mcontext;
		this.mInflater = LayoutInflater.from(mcontext);
		this.mDatas = datas;

		this.activity = activity;
	}
	int value = 0;

	public int getValue() {
		return value;
	}

	/**
	 * Zero hides the radio in every row and any positive value shows it; a negative value leaves a
	 * reused view's visibility as it was. Notifying redraws all rows.
	 */
	public void setValue(int value) {
		this.value = value;
		notifyDataSetChanged();
	}

	/**
	 * Empties the list given to the constructor in place, so the caller's list is emptied too,
	 * then notifies through setmDatas.
	 */
	public void clearData(){
		mDatas.clear();
		this.setmDatas(mDatas);
	}
	public List<BeanAddress> getmDatas() {
		return mDatas;
	}
	public HashMap<Integer, Boolean> getStates() {
		return states;
	}
	public void setmDatas(List<BeanAddress> mDatas) {
		this.mDatas = mDatas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) { 
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The ViewHolder is stored as the view's tag, so findViewById runs only once per inflated
		// row.
		if (convertView == null)
		{

			convertView = mInflater.inflate(R.layout.item_listview, parent,false);
			holder = new ViewHolder();

			holder.mTitle = (TextView) convertView.findViewById(R.id.id_title);
			holder.mDesc = (TextView) convertView.findViewById(R.id.id_desc);
			holder.mTime = (TextView) convertView.findViewById(R.id.id_time);
			holder.rb = (RadioButton) convertView.findViewById(R.id.radio0);
			holder.delete_action=(TextView) convertView.findViewById(R.id.delete_action);
			convertView.setTag(holder);
		} 
		else 

		{

			holder = (ViewHolder) convertView.getTag();
		}
		

		final BeanAddress bean = mDatas.get(position);

		String str = null;
		// def 1 appends the default-address marker to the name; 0 or any other value leaves the
		// name as it is.
		switch (bean.getDef()) {
		case 1:
			str = "(默认地址)";
			break;
		case 0:
			str = null;
			break;
		}
		String title = bean.getName();
		if ( str != null) {
			title += str;
		}

		holder.mTitle.setText(title);
		holder.mDesc.setText(bean.getPhone());
		holder.mTime.setText(bean.getAddress());

		if (value == 0) {
			holder.rb.setVisibility(View.GONE);
		} else if (value > 0) {
			holder.rb.setVisibility(View.VISIBLE);
		}
		holder.rb.setOnClickListener(new View.OnClickListener() { 
			
			@Override
			public void onClick(View arg0) {
				
				// Resets every known position to false before marking this one, so at most one
				// stays checked. For example, {0:true, 2:false} becomes {0:false, 2:true} after
				// clicking position 2. The notify then redraws the radios.
				for (Integer key : states.keySet()) {  
					states.put(key, false);  
				}  

				states.put(position, true);
				

				notifyDataSetChanged();
			}
		});


		// Captures this row's bean, so the request carries the id of the row bound when the
		// listener was set.
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				remove(bean.getId(),bean.getDef());
				
			}
		};
		holder.delete_action.setOnClickListener(mOnClickListener);
		boolean res = false;
		// Unseen positions get a false entry, so the click handler's reset loop also covers them.
		if (states.get(position) == null || states.get(position) == false) {
			res = false;
			states.put(position, false);

		}
		else {
			res = true;
		}


		holder.rb.setChecked(res);

		return convertView;
	}

	private class ViewHolder {
		TextView mTitle,mDesc, mTime,delete_action;
		RadioButton rb;


	}
	/**
	 * Stores def in the activity's static field before sending. The request is a REMOVE call whose
	 * only parameter is objectId, addressed to the configured server name.
	 */
	public void remove(int objId,int def){
		ShouAddressActivity.def=def;
		CallRemoteVO call =new CallRemoteVO();
		call.setMethod(WsConnection.REMOVE);
		Map<String,Object > map=new HashMap<String, Object>();
		map.put("objectId",objId);
		call.setParamObj(map);
		call.setServerLeader(WsConnection.SEVERNAME);
		BusinessProcesser.sendMessage(call, activity,null);
		
		
	}



}
