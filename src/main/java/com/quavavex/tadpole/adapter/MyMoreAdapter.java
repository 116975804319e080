/*
 * List adapter for merchant comments: each row shows the author, the time, the merchant service
 * score as a rating, and the text. Items and the inflater come from BaseListAdaper.
 */
package com.quavavex.tadpole.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.Comment;

/**
 * 商家评论列表的行
 */
public class MyMoreAdapter extends BaseListAdaper<Comment> {
	Context context;

	public MyMoreAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemview = null;
		// Any failure while binding is printed and swallowed; the view returned is whatever was
		// obtained before the failure, which may be null.
		try {
			LayoutInflater inflater = this.getLayoutInflater(parent);
			if (convertView == null) {
				itemview = inflater.inflate(R.layout.business_detail_item, null);
			} else {
				itemview = convertView;
			}
			Comment rowdata = (Comment) getItem(position);
			AQuery helper = new AQuery(itemview);
			/*评论人*/
			helper.id(R.id.tv_nick).text(rowdata.getName());
			/*时间*/
			helper.id(R.id.tv_date).text(rowdata.getCreateTime());
			/*商家服务评分*/
			helper.id(R.id.ratingbar).rating(rowdata.getMerchantService());
			/*评论内容*/
			helper.id(R.id.tv_neirong).text(rowdata.getContent());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemview;
	}
}
