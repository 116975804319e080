/*
 * Shows a list of businesses, each with an image loaded from its URL, its distance, name, address
 * and a five-star rating bar. It uses the view-holder pattern: child views are looked up once when
 * a row is inflated and are reused through the view's tag after that. setList replaces the backing
 * list and asks the list to redraw.
 */
package com.quavavex.tadpole.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.BusinessListBean;
import com.quavavex.tadpole.utils.ImageViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PagerListAdapter extends BaseAdapter {
	
	/**
	 * This initial empty list is replaced by the constructor's argument, so getCount depends on
	 * the caller passing a non-null list.
	 */
	List<BusinessListBean> list=new ArrayList<BusinessListBean>();
	Context context;
	LayoutInflater mInflater;
	
	public PagerListAdapter(Context context,List<BusinessListBean> list){
		this.context=context;
		this.list=list;
		mInflater=LayoutInflater.from(context);
	}

	public List<BusinessListBean> getList() {
		return list;
	}

	public void setList(List<BusinessListBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row's id is just its position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// findViewById runs only when a new row is inflated. Recycled rows get their views back
		// from the holder stored in the tag.
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.pager_list_item, null);
			holder=new ViewHolder();
			holder.img=(ImageView) convertView.findViewById(R.id.img_head);
			holder.tv_distance=(TextView) convertView.findViewById(R.id.tv_juli_number);
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_dianming);
			holder.tv_address=(TextView) convertView.findViewById(R.id.tv_address);
			holder.rb=(RatingBar) convertView.findViewById(R.id.rb01);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		
		// An empty list skips binding entirely.
		if(list.size()>0){
			BusinessListBean bean=list.get(position);
			
			ImageViewUtils.setImagefromUrl(context, bean.getUrl(), holder.img);
			// Appending "" turns the distance into a string before it is set as the text.
			holder.tv_distance.setText(bean.getKm()+"");
			holder.tv_name.setText(bean.getName());
			holder.tv_address.setText(bean.getAddress());
			double basic=bean.getBasic();
			// A step of 0.5 across 5 stars lets the bar show the score in half-star steps.
			holder.rb.setStepSize((float) 0.5);  //设置刻度步长
			holder.rb.setNumStars(5);   //设置最大刻度
			holder.rb.setRating((float)basic);//评分具体分数
			
			
		}
		
		
		return convertView;
	}
	
	public class ViewHolder{
		private ImageView img;
		private TextView tv_name;
		private TextView tv_distance;
		private TextView tv_address;
		private RatingBar rb;
	}

}
