/*
 * Binds message rows from the base list into item_listxiaoxi, showing title and creation date, and
 * reuses convertView when one is offered.
 */
package com.quavavex.tadpole.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.MyMessRequeslt;

public class MyAdapterNews extends BaseListAdaper<MyMessRequeslt> {
	Context context;

	public MyAdapterNews(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemview = null;

		// Exceptions are printed and swallowed. The returned view may be partly filled, or null if
		// inflation failed.
		try {
			LayoutInflater inflater = this.getLayoutInflater(parent);

			if (convertView == null) {
				itemview = inflater.inflate(R.layout.item_listxiaoxi, null);
			} else {
				itemview = convertView;
			}
			// Reads from the base class list; getItem gives null when that list is empty.
			MyMessRequeslt rowdata = (MyMessRequeslt) this.getItem(position);

			AQuery helper = new AQuery(itemview);

			helper.id(R.id.tv_xiangqing).text(rowdata.getTitle());
			helper.id(R.id.tv_time).text(rowdata.getCreateDate());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemview;
	}

}
