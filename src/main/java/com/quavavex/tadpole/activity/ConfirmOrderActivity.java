/*
 * Order confirmation screen that shows the pending order held in TadpoleApplication.mOrderInfo.
 * The user can pick a payment way, change the delivery address, call the merchant, view its
 * certification, cancel or confirm. Requests go out by starting OrderService with a Bundle whose
 * "Method" entry names the call. Replies arrive as ATADPOLEACTION broadcasts, handled by the
 * receiver built in initBroadcastReceiver, which updates the address text or closes the screen.
 * Closing after a cancel, a confirm timeout or an address-screen timeout also clears mOrderInfo.
 * The back key is swallowed.
 */
package com.quavavex.tadpole.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.TadpoleApplication;
import com.quavavex.tadpole.bean.OrderRequest;
import com.quavavex.tadpole.service.OrderService;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.ws.WsConnection;

public class ConfirmOrderActivity extends BaseActivityForOrder implements  View.OnClickListener {
	Button btn_confirm;
	TextView tv_xiaofei,tips;
	RadioButton rb_onLine, rb_belowLine;// 支付方式
	
	RatingBar rb;
	
	
	/**
	 * Request code passed to startActivityForResult for the address screen and matched again in
	 * onActivityResult.
	 */
	public static final int RESULT_CODE = 0x0;
	private TextView tv_ShanghuName,tv_orderId,tv_attestation,tv_order_money,tv_addressz;
		
	private TextView tv_cancleOrder;
	
	/**
	 * Reused by every cancel confirmation; its Method entry is set to CANCELORDER3 each time.
	 */
	Bundle bundle = new Bundle();

	ImageView img_phone,img_rz;
	RelativeLayout rel_dizhi;
	String strPhone;
	OrderRequest order =null;
	
	/**
	 * Set to 1 by the online payment button and 2 by the other button. It starts at 1 to match the
	 * button checked in initView.
	 */
	int payWay = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quedan);

		initView();
		initData();
		initBroadcastReceiver();
	}
	
	@Override
	protected void onResume() {
		Bundle bundle = new Bundle();
		
		// Starts OrderService with an empty bundle each time the screen comes to the front, unlike
		// the cancel and confirm calls, which set Method.
		OrderService.startService(this, bundle);
		super.onResume();
	}
	
	void initView(){
		tv_cancleOrder = (TextView) findViewById(R.id.tv_qudan);
		tv_ShanghuName = (TextView) findViewById(R.id.tv_jiye);
		tv_orderId = (TextView) findViewById(R.id.tv_orderId);
		tv_attestation = (TextView) findViewById(R.id.tv_yingye);
		tv_order_money = (TextView) findViewById(R.id.tv_qianshu);
		tv_addressz = (TextView) findViewById(R.id.tv_adressz);
		
		rb_onLine = (RadioButton) findViewById(R.id.payment);
		rb_belowLine = (RadioButton) findViewById(R.id.huofu);

		img_phone = (ImageView)findViewById(R.id.phone);
		rel_dizhi = (RelativeLayout)findViewById(R.id.rel_dizhi);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);

		rb = (RatingBar)findViewById(R.id.ratingbar);
		img_rz=(ImageView)findViewById(R.id.img_rz);

		rb_onLine.setChecked(true);
		rb_belowLine.setChecked(false);
		
		rel_dizhi.setOnClickListener(this);
		img_phone.setOnClickListener(this);
		tv_cancleOrder.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		img_rz.setOnClickListener(this);
		
		// The two buttons are kept exclusive by hand: checking one unchecks the other and sets
		// payWay.
		rb_onLine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					rb_onLine.setChecked(true);
					rb_belowLine.setChecked(false);
					payWay = 1;
				}
			}
		});
		rb_belowLine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					rb_onLine.setChecked(false);
					rb_belowLine.setChecked(true);
					payWay = 2;
				}
			}
		});
	}
	
	void initData(){
		// With no pending order the views keep their layout text and strPhone stays null, so the
		// phone button does nothing.
		order = TadpoleApplication.mOrderInfo;
		if(order!=null){
			strPhone = order.getPhone();
			
			tv_ShanghuName.setText(order.getOrgName());
			double basic = order.getBasic(); 
			// basic is a double narrowed to float for the rating bar.
			rb.setRating((float)basic);
			tv_orderId.setText(order.getCode()+"");
			tv_attestation.setText(order.getAttestation());
			tv_order_money.setText("￥"+order.getMoney());
			if(TadpoleApplication.defaultAddress!=null){
				tv_addressz.setText(TadpoleApplication.defaultAddress.getAddress());
			}else{
				tv_addressz.setText("请输入地址");
			}
			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
		case RESULT_CODE:
			// For type 1 the shared default address is shown; any other type shows the prompt
			// text.
			if(resultCode==ShouAddressActivity.ADDRESS_RESULT)
			{
				int type = data.getIntExtra("type", 0);
				if(type==1)
				{
					tv_addressz.setText(TadpoleApplication.defaultAddress.getAddress());
				}else{
					tv_addressz.setText("请输入地址");
				}
				// A timeOut of 1 from the address screen closes this screen and drops the pending
				// order too.
				if(ShouAddressActivity.timeOut==1){
					finish();
					TadpoleApplication.getInstance();
					TadpoleApplication.mOrderInfo = null;
				}
				
			}
			break;
		}
	}
	
	void initBroadcastReceiver(){
		reveiver = new BroadcastReceiver(){
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				String action = intent.getAction();
				// The Method extra says which request the broadcast answers, and businessCode then
				// decides what happens. Code 2004 after CANCELORDER3 and 2014 after
				// CONFIRMORDERTIMEOUT both close the screen and clear the shared order; other
				// codes are ignored.
				if(action.equals(WsConnection.ATADPOLEACTION)){
					Bundle bundle = intent.getExtras();
					String strMethod = bundle.getString("Method");
					int businessCode = bundle.getInt("businessCode");
					if(strMethod!=null)
					{
						if(strMethod.equals(WsConnection.FINDRECIEVERADDRESSDEF))
						{
							String address = bundle.getString("address");
							if(address!=null)
							{
								tv_addressz.setText(address);
							}
						}else if(strMethod.equals(WsConnection.CANCELORDER3)){
							if(businessCode==2004){
								finish();
								TadpoleApplication.getInstance();
								TadpoleApplication.mOrderInfo = null;
							}
						}else if(strMethod.equals(WsConnection.CONFIRMORDERTIMEOUT)){
							if(businessCode==2014){
								finish();
								TadpoleApplication.getInstance();
								TadpoleApplication.mOrderInfo = null;
							}
						}
					}
				}
			}
		};
	}
	
	void cancleDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ConfirmOrderActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("确认取消订单?");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						bundle.putString("Method", WsConnection.CANCELORDER3);
						OrderService.startService(ConfirmOrderActivity.this, bundle);
						// The progress dialog opens after the service has been started, and
						// onDestroy closes it.
						buildProcessQprocessDialog();
						dialog.dismiss();

					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();	
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.tv_qudan:	
			cancleDialog();
			break;
		case R.id.img_rz://商户认证查看
			if (order == null) {
				break;
			}
			Intent intentrz=new Intent(ConfirmOrderActivity.this,BusinessDetailsActivity.class);
			intentrz.putExtra("id", order.getOrgId());
			startActivity(intentrz);
			break;
		case R.id.rel_dizhi:
			Intent intentAddress = new Intent();
			intentAddress.setClass(ConfirmOrderActivity.this, ShouAddressActivity.class);
			intentAddress.putExtra("value", 1);
			startActivityForResult(intentAddress,RESULT_CODE);
			break;
		case R.id.btn_confirm:
			goConfireOrder();
			break;
		case R.id.phone:
			if(strPhone!=null){
				// Places a call through the CALL action with a tel: URI, only when the order
				// supplied a phone number.
				Intent intent = new Intent("android.intent.action.CALL",Uri.parse("tel:" + strPhone));
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	void goConfireOrder()
	{
		// Confirming needs a default address; without one a toast asks for it and nothing is sent.
		if (TadpoleApplication.defaultAddress == null) {
			DialogUtils.showToast(ConfirmOrderActivity.this,"请填写用户地址");
			return;
		}

		buildProcessQprocessDialog();

		Bundle bundle = new Bundle();
		bundle.putString("Method", WsConnection.CONFIRMORDER);
		// The payWay from the radio buttons goes with the confirm request, for example 2 after the
		// second button was picked.
		bundle.putInt("payWay", payWay);
		OrderService.startService(this, bundle);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only for the back key, which consumes it so the activity is not closed.
		// Other keys return false without calling super.
		return keyCode == KeyEvent.KEYCODE_BACK;
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog still open from a cancel or confirm request.
		closeQprogressDialog();
	}
}
