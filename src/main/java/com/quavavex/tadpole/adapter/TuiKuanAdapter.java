/*
 * Binds refund records into list rows. Each row shows the order code, amount, refund state,
 * application time, refund method, account, account name and pay way. The numeric codes for state,
 * refund type and pay way are turned into text labels. Binding goes through an AQuery helper on
 * either a recycled view or a newly inflated one.
 */
package com.quavavex.tadpole.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.MyTuiKuanResult;

public class TuiKuanAdapter extends BaseListAdaper<MyTuiKuanResult> {

	Context context;

	public TuiKuanAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemview = null;
		try {
			LayoutInflater inflater = this.getLayoutInflater(parent);
			if (convertView == null) {
				itemview = inflater.inflate(R.layout.activity_tuikuan, null);
			} else {
				itemview = convertView;
			}
			// getItem returns a plain object, so it is cast back to the refund type.
			MyTuiKuanResult rowdata=(MyTuiKuanResult) getItem(position);
			AQuery helper=new AQuery(itemview);
			/*编号*/
			helper.id(R.id.tv_danhaoo).text(rowdata.getCode());
			/*金额*/
			helper.id(R.id.tv_qianshuu).text("￥"+rowdata.getMoney().toString());
			/*状态*/
			if(rowdata.getState()==1){
				helper.id(R.id.tv_zhuangtai).text("未到款");
			}else if(rowdata.getState()==2){
				helper.id(R.id.tv_zhuangtai).text("已到款");
			}else if(rowdata.getState()==3){
				helper.id(R.id.tv_zhuangtai).text("审核未通过");
			}
			
			
			/*申请时间*/
			helper.id(R.id.tv_time).text(rowdata.getCreateDate());
			/*方式*/
			if(rowdata.getRefundType()==1){
				helper.id(R.id.tv_fangshi).text("支付宝");
			}else if(rowdata.getRefundType()==2){
				helper.id(R.id.tv_fangshi).text("微信");
			}
			/*账号*/
			helper.id(R.id.tv_number).text(rowdata.getRefundAccount());
			/*账户名称*/
			helper.id(R.id.tv_names).text(rowdata.getRefundName());
			/*支付方式*/
			if(rowdata.getPayWay()==1){
				helper.id(R.id.tv_line).text("在线支付");
			}else if(rowdata.getPayWay()==2){
				helper.id(R.id.tv_line).text("货到付款");
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return itemview;
	}

}
