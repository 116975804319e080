/*
 * Collects a review of one order, made of three star ratings and a text, and sends it as a COMMENT
 * request with the user id and the order id from the "orderId" extra. The reply callback is
 * registered in onResume and acts only on COMMENT replies. It posts 200 or 500 to mHandler, which
 * closes the screen on success or shows a failure dialog.
 */
package com.quavavex.tadpole.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.HttpBean;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.utils.SettingUtils;
import com.quavavex.tadpole.ws.JsonUtils;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.listener.TaxiChatManagerListener;
import com.quavavex.xmpp.processer.AsyncOpenfireCallHandler;
import com.quavavex.xmpp.processer.BusinessProcesser;
import com.quavavex.xmpp.vo.CallRemoteVO;
import com.quavavex.xmpp.vo.LocalParse;

import java.util.HashMap;
import java.util.Map;

public class OrderAssess extends BaseActivity implements View.OnClickListener{

	ImageView img_back;
	RatingBar rb_bs;
	RatingBar rb_ls;
	RatingBar rb_bq;
	EditText et_asses;
	Button btn_ok;
	
	/**
	 * Stays 0 when the starting intent has no "orderId" extra, and is sent as objectId.
	 */
	int orderId = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderping);
		
		orderId = this.getIntent().getIntExtra("orderId", 0);
		initView();
	}
	
	void initView(){
		img_back = (ImageView)findViewById(R.id.imageView1);
		
		rb_bs = (RatingBar)findViewById(R.id.ratingbar);
		rb_ls = (RatingBar)findViewById(R.id.ratingbar01);
		rb_bq = (RatingBar)findViewById(R.id.ratingbar02);
		
		et_asses = (EditText)findViewById(R.id.ed_text);
		
		btn_ok = (Button)findViewById(R.id.btn);
		btn_ok.setOnClickListener(this);
		
		img_back.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imageView1:
			this.finish();
			break;
        case R.id.btn:
			
        	goComment();
        	
			break;
		}
	}
	
	void goComment(){  
		float iBs = rb_bs.getRating();
		float iLs = rb_ls.getRating();
		float iBq = rb_bq.getRating();
		String ass = et_asses.getText().toString();
		// The review is rejected unless the text is non-empty and each rating is at least 1;
		// ratings of 3, 0.5 and 4 fail because 0.5 is below 1.
		if(ass.equals("") || ass == null || iBs < 1 || iLs < 1 || iBq < 1){
			DialogUtils.showToast(this, "请写全评价信息");
			return;
		}
		
		comment(ass, iBs, iLs, iBq);
		
	}
	
	/**
	 * The float ratings are widened to double and sent unchanged under merchantService,
	 * logisticsService and merchantQuality, together with the text and the stored user id.
	 */
	void comment(String content, double merchantService, double logisticsService, double merchantQuality){  
    	
		CallRemoteVO call = new CallRemoteVO();
        call.setMethod(WsConnection.COMMENT);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", SettingUtils.getSettingPropAsInt(this, WsConnection.U_ID));
        map.put("objectId", orderId);
        map.put("content", content);
        map.put("merchantService", merchantService);
        map.put("logisticsService", logisticsService);
        map.put("merchantQuality", merchantQuality);
        call.setParamObj(map);
        call.setServerLeader(WsConnection.SEVERNAME);
        BusinessProcesser.sendMessage(call, this, mHandler);
    } 
	
	AsyncOpenfireCallHandler handler = new AsyncOpenfireCallHandler() {
		@Override
		public void onComplete(LocalParse response) {
				String strMethod = response.getMethod();

				if (strMethod == null) {
					
					return;

				}

				
				// Replies for any other method are ignored and do not close the progress dialog.
				// For COMMENT, status 200 maps to message 200 and any other status to 500.
				if (strMethod.equals(WsConnection.COMMENT)) {
                    
					
					HttpBean bean = (HttpBean)JsonUtils.parseJsonToBean
							(response.getJson(), HttpBean.class);
					if(bean.getStatus() == 200){
						mHandler.obtainMessage(200).sendToTarget();
					}else{
						 mHandler.obtainMessage(500).sendToTarget();
					}
                    closeQprogressDialog();
				}
			}
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// ajax is called with the same callback on every resume, not just once in onCreate.
		TaxiChatManagerListener.ajax(handler);
	}
	
	/**
	 * The code only posts 200 and 500 here; 9999 and 10002 are handled in the same way as in the
	 * other screens.
	 */
	Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 200:
				DialogUtils.showToast(OrderAssess.this, "评价成功");
				OrderAssess.this.finish();
				break;
			case 500:
				DialogUtils.showConfirmDialogWithCallback(OrderAssess.this, "评价失败",null);
				break;
			case 9999:
				closeQprogressDialog();
				break;
			case 10002:
				DialogUtils.showToast(OrderAssess.this, "请求超时！请稍后再试！");
				closeQprogressDialog();
				break;

			default:
				break;
			}
	
		};
	};

}
