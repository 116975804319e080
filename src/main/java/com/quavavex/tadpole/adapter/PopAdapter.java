/*
 * Backs a popup list of business names, drawing the row whose position equals selection in one
 * colour and every other row in another. A selection of -1, the initial value, matches no row, so
 * nothing is highlighted. Changing either the list or the selection triggers notifyDataSetChanged,
 * so the rows are redrawn with the new highlight.
 */
package com.quavavex.tadpole.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.BusinessListBean;

import java.util.List;

public class PopAdapter extends BaseAdapter {

	List<BusinessListBean> bList;
	
	Context context;
	
	/**
	 * Holds a row position, with -1 meaning no row; it is compared directly with position in
	 * getView.
	 */
	int selection=-1;
	
	public PopAdapter(Context context,List<BusinessListBean> bList){
		this.context=context;
		this.bList=bList;
	}
	

	public List<BusinessListBean> getbList() {
		return bList;
	}


	public void setbList(List<BusinessListBean> bList) {
		this.bList = bList;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return bList.size();
	}

	@Override
	public Object getItem(int position) {
		return bList.get(position);
	}
	
	public int getSelection() {
		return selection;
	}

	public void setSelection(int selection) {
		this.selection = selection;
		notifyDataSetChanged();
	}

	
	/**
	 * 通过position获取单个值
	 */
	public BusinessListBean getSingleData(int selection){
		// Indexes bList directly, so a selection outside the list, including -1, throws
		// IndexOutOfBoundsException.
		BusinessListBean bean=bList.get(selection);
		return bean;
	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.pop_list_item, null);
			tv=(TextView) convertView.findViewById(R.id.pop_tv);
			// The TextView itself is stored as the tag, so recycled rows skip the findViewById
			// lookup.
			convertView.setTag(tv);
		}else{
			tv=(TextView) convertView.getTag();
		}
		
		tv.setText(bList.get(position).getName());
		
		// Both branches set a colour, so a recycled row never keeps a highlight from an earlier
		// position.
		if(selection==position){
			tv.setTextColor(context.getResources().getColor(R.color.map_greed));
		}else{
			tv.setTextColor(context.getResources().getColor(R.color.map_black));
		}
		return convertView;
	}

}
