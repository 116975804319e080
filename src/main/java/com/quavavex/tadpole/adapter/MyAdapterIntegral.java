/*
 * Binds point-record rows from the base list into item_listpoints, showing content, creation time
 * and the point amount with a points suffix. It reuses convertView when one is offered.
 */
package com.quavavex.tadpole.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.MyIntegralJLRequest;

public class MyAdapterIntegral extends BaseListAdaper<MyIntegralJLRequest>{
	Context context;

	public MyAdapterIntegral(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemview = null;

		// Each field has toString called on it, so a null field throws. Any exception is printed,
		// and the view is returned as far as it was filled; it is null if inflation itself failed.
		try {
			LayoutInflater inflater = this.getLayoutInflater(parent);

			if (convertView == null) {
				itemview = inflater.inflate(R.layout.item_listpoints, null);
			} else {
				itemview = convertView;
			}
			MyIntegralJLRequest rowdata = (MyIntegralJLRequest) this
					.getItem(position);

			// AQuery wraps the row so that each id(...).text(...) chain finds a child view and
			// sets its text.
			AQuery helper = new AQuery(itemview);

			helper.id(R.id.tv_contents).text(rowdata.getContent()
					.toString());
			helper.id(R.id.tv_times).text(rowdata.getCreateTime()
					.toString());

			helper.id(R.id.tv_poin).text(rowdata.getIntegral()
					.toString()+"积分");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemview;
	}

}
