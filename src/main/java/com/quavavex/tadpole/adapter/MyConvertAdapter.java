/*
 * Binds point-redemption rows from the base list into activity_item_duihuan. Each row shows a
 * status text derived from type, the commodity name, the points spent with a suffix, the creation
 * time and the content.
 */
package com.quavavex.tadpole.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.MyIntegralConvertRequest;

public class MyConvertAdapter extends BaseListAdaper<MyIntegralConvertRequest>{
	Context context;

	public MyConvertAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemview = null;

		try {
			LayoutInflater inflater = this.getLayoutInflater(parent);

			if (convertView == null) {
				itemview = inflater
						.inflate(R.layout.activity_item_duihuan, null);
			} else {
				itemview = convertView;
			}
			MyIntegralConvertRequest rowdata = (MyIntegralConvertRequest) this
					.getItem(position);

			AQuery helper = new AQuery(itemview);
			// Type 1, 2 and 3 map to unprocessed, processed and cancelled. Any other type sets
			// nothing, so a reused row keeps the previous row's status text.
			if(rowdata.getType()==1){
				helper.id(R.id.tv_jinzhan).text("未处理");
			}else if(rowdata.getType()==2){
				helper.id(R.id.tv_jinzhan).text("已处理");
			}else if(rowdata.getType()==3){
				helper.id(R.id.tv_jinzhan).text("已取消");
			}
			
			helper.id(R.id.tv_chanpinh).text(rowdata
					.getCommodityName());

			// A null integral throws here and is caught below, leaving time and content unset for
			// this row.
			helper.id(R.id.tv_dh_name).text(rowdata.getIntegral()
					.toString()+"积分");

			helper.id(R.id.tv_dh_time).text(rowdata.getCreateTime());

			helper.id(R.id.tv_beizhu).text(rowdata.getContent());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemview;
	}

}
