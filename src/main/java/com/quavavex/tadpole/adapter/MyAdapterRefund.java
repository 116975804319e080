/*
 * List adapter for refund rows: each row shows number, amount, state and time from a BeanRefund.
 * Rows are recycled through convertView. The list is held by reference, so changes the caller
 * makes appear after the adapter is notified.
 */
package com.quavavex.tadpole.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.BeanRefund;

import java.util.List;

/**
 * 退款列表的行
 */
public class MyAdapterRefund extends BaseAdapter {
	private List<BeanRefund> mDatas;
	private LayoutInflater mInflater;

	public MyAdapterRefund(Context context, List<BeanRefund> datas) {
		this.mInflater = LayoutInflater.from(context);
		this.mDatas = datas;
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
		// The position doubles as the id, so ids do not stay stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null parent ignores the layout's root layout params.
			convertView = mInflater.inflate(R.layout.item_listtuikuan, null);
		}
		BeanRefund rowdata = mDatas.get(position);
		AQuery helper = new AQuery(convertView);
		/*编号*/
		helper.id(R.id.tv_shuzi).text(rowdata.getShuzi());
		/*金额*/
		helper.id(R.id.tv_yuan).text(rowdata.getYuan());
		/*状态*/
		helper.id(R.id.tv_weidao).text(rowdata.getWeidao());
		/*时间*/
		helper.id(R.id.tv_time).text(rowdata.getTime());
		return convertView;
	}
}
