/*
 * Relays order requests from the app's screens to a remote server and turns the server's replies
 * into screen changes or broadcasts. A caller starts the service with a Bundle whose "Method"
 * string picks a request. onStart dispatches to a builder method, which fills a CallRemoteVO
 * parameter map and hands it to BusinessProcesser.sendMessage. Replies reach the
 * AsyncOpenfireCallHandler that onCreate and onStart register with TaxiChatManagerListener.
 * onComplete parses each reply's JSON, updates shared order state in TadpoleApplication and the
 * static mBusList, and then either broadcasts on ATADPOLEACTION or posts a code to mHandler, which
 * opens an activity. The static myAct holds the last activity passed to startService or
 * stopService, and some replies finish it.
 */
package com.quavavex.tadpole.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.quavavex.tadpole.TadpoleApplication;
import com.quavavex.tadpole.activity.BusinessCallActivity;
import com.quavavex.tadpole.activity.ConfirmOrderActivity;
import com.quavavex.tadpole.activity.MyOrderActivity;
import com.quavavex.tadpole.activity.PaymentActivity;
import com.quavavex.tadpole.activity.RushOrderActicity;
import com.quavavex.tadpole.bean.BusinessBean;
import com.quavavex.tadpole.bean.BusinessDetailResult;
import com.quavavex.tadpole.bean.BusinessListBean;
import com.quavavex.tadpole.bean.MyOrderRequest;
import com.quavavex.tadpole.bean.OrderBean;
import com.quavavex.tadpole.bean.OrderRequest;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.utils.SettingUtils;
import com.quavavex.tadpole.view.QProgressDialog;
import com.quavavex.tadpole.ws.JsonUtils;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.listener.TaxiChatManagerListener;
import com.quavavex.xmpp.processer.AsyncOpenfireCallHandler;
import com.quavavex.xmpp.processer.BusinessProcesser;
import com.quavavex.xmpp.vo.CallRemoteVO;
import com.quavavex.xmpp.vo.LocalParse;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderService extends Service{
	public static OrderService instance = null; 
	/**
	 * Lazily creates the shared instance on the first call; synchronized so that two threads
	 * making the first call at once cannot each construct one.
	 */
	public static synchronized OrderService getInstance() {
		if (instance == null) instance = new OrderService();
		return instance; 
	}
	
	/**
	 * Looks up actName as a class in the package "com.quavavex.tadpole.activity" of this app.
	 * Returns true only when the package manager resolves it.
	 */
	public static boolean exisAct(Context ctx, String actName) {
        Intent intent = new Intent();   
        // The activity package is prefixed to actName, so actName must be a simple class name such
        // as "MyOrderActivity"; resolveActivity returns null when the app declares no activity
        // with that name.
        intent.setClassName(ctx, "com.quavavex.tadpole.activity." + actName);   	
        ResolveInfo resolveInfo = ctx.getPackageManager().resolveActivity(intent, 0);   
        
        return (resolveInfo!=null);
	}
	/**
	 * Set by startService and stopService; the reply handler finishes this activity after
	 * INPUTPRICE code 2010 and after CONFIRMORDER codes 2012 and 2017.
	 */
	private static Activity myAct; 
	public static void startService(Context ctx, Bundle b) {
		// The cast requires ctx to be an Activity; any other Context throws ClassCastException
		// here, before the service is started.
		myAct = (Activity)ctx; 
		Intent sI = new Intent(); 
        sI.setClass(myAct, OrderService.class);
        // The bundle must carry a "Method" string for onStart to pick a request; without it the
        // start does nothing.
        sI.putExtras(b); 
        ctx.startService(sI); 
	}	
	
	public static void stopService(Context ctx) { 
		myAct = (Activity)ctx; 
		Intent sI = new Intent(); 
        sI.setClass(myAct , OrderService.class);
        ctx.stopService(sI); 
	}	
	//获取商家组的集合
	public static List<BusinessListBean> mBusList;
	/**
	 * Application context set in onCreate, so it outlives any single activity; every sendMessage
	 * call and the 2001 toast use it.
	 */
	Context mContext;
	/**
	 * 出现异常后重复发送订单请求
	 */
	public int time = 0 ;
	protected QProgressDialog qProgressDialog; //进度条
	
	/**
	 * 说明：维持心跳得状态
	 * m_loginState=1登录
	 * m_loginState=2注销
	 */
	public int m_loginState = 0;
	
	/**
	 * 下单对象
	 */
	public OrderRequest serviceOInfo = null;
		
	/**
	 * Returning null allows only started use through startService; binding to this service gets no
	 * interface.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
		@Override
		public void onCreate() {
			super.onCreate();
	        mContext = getApplicationContext() ;
	        // Registers the reply callback, so server replies are delivered to handler.onComplete
	        // below.
	        TaxiChatManagerListener.ajax(handler) ;
		}
		@Override
		public void onStart(Intent intent, int startId) {
			super.onStart(intent, startId);
			TaxiChatManagerListener.ajax(handler);
			// The system may restart a service with a null intent; a missing intent, extras bundle
			// or "Method" value makes this start a no-op.
			if(intent!=null){
	            Bundle myBun = intent.getExtras();
				if (myBun!=null) {
					String strMethod = myBun.getString("Method");
					if (strMethod!=null)	{
						if (strMethod.equals(WsConnection.LOGINSTATE)) { //维持心跳
						int status=myBun.getInt(WsConnection.LOGINSTATE);
						// Only positive status values go on; sendStatus then also drops a status
						// equal to the one already held.
						if (status>0){
								// 向服务器报告状态						
								sendStatus(status);
							}
						}
						else if (strMethod.equals(WsConnection.SUBMITORDER)) { //判断是否重复发送订单，time不为0是重复发，time为0是首次下单
							// "time" picks the path: nonzero resends the order stored in
							// TadpoleApplication, and zero reads a new OrderRequest from
							// "orderInfo". The SUBMITORDER reply reads the same field, so time 0
							// with code 2000 opens RushOrderActicity, while time 2 only broadcasts
							// SUBMITORDER with 2000.
							time = myBun.getInt("time");	
							if(time!=0) {
								submitOrder();
							}else {
								serviceOInfo = (OrderRequest)intent.getSerializableExtra("orderInfo");
								// Defaults to 0, the text order, when the extra is missing.
								int BTextORVoice =intent.getIntExtra("BTextORVoice", 0);
								submitOrder(BTextORVoice);
							}
						}else if(strMethod.equals(WsConnection.FINDKMBUSINESS)){
							findKMBusiness();
						}else if(strMethod.equals(WsConnection.FINDTIP)){
							findTip();
						}else if(strMethod.equals(WsConnection.FINDSORT)){
							findSort();
						}else if(strMethod.equals(WsConnection.CANCELORDER1)){//点击取消按钮
							cancelOrder1();
						}else if(strMethod.equals(WsConnection.CANCELORDER2)){//抢单页面取消
							cancelOrder2();
						}else if(strMethod.equals(WsConnection.CANCELORDER3)){//点击取消按钮
							cancelOrder3();
						}else if(strMethod.equals(WsConnection.FINDRECIEVERADDRESS)){
							findRecieverAddress();
						}else if(strMethod.equals(WsConnection.CONFIRMORDER)){
							// Stored in the field before sending because the 2012 reply in
							// mHandler reads OrderService.this.payWay to choose the next screen.
							payWay = myBun.getInt("payWay");
							confirmOrder(payWay);
						}else if(strMethod.equals(WsConnection.GETORGINFO)){
							// Defaults to 0 when the extra is missing; the value is sent as orgId
							// unchanged.
							int id = intent.getIntExtra("id", 0);
							getOrgInfo(id);
						}
					}
				}
			}
		}
		/**
		 * 说明：维持心跳
		 */
		void sendStatus(int status) {
			// Only a change of status sends anything. Example: status 1 while holding 0 stores 1,
			// then sends the login state and queries the order step; a second 1 does nothing; a
			// later 2 sends only the login state. Other values are stored but send nothing.
			if (status!=m_loginState) {
				m_loginState=status;
				switch (m_loginState) {
				case 1:
					sendLoginStatus();
					getOrderStatus();
					break;
				case 2:
					sendLoginStatus();
					break;
				}
			}
		}
		
		/**
		 * @Description: 获取购买者订单状态
		 */
		public void getOrderStatus() {
			// With a stored user id of 0 nothing is sent; the reply is handled in the
			// FINDBUYERSORDERSETP branch of onComplete.
			int userid = SettingUtils.getSettingPropAsInt(this, WsConnection.U_ID);
			if (userid!=0) {
				CallRemoteVO  call = new CallRemoteVO();
				call.setMethod(WsConnection.FINDBUYERSORDERSETP);  
				Map<String,Object> map = new HashMap<String,Object>();  
				map.put("userId", SettingUtils.getSettingPropAsInt(this, WsConnection.U_ID));
				call.setParamObj(map);
				call.setServerLeader(WsConnection.SEVERNAME);//服务器命名
				BusinessProcesser.sendMessage(call, mContext, null) ;   // 发送到服务器
			}
		}
		
		/**
		 * @Description：发送用户登录状态
		 */
		public void sendLoginStatus() {
			int id = SettingUtils.getSettingPropAsInt(this, WsConnection.U_ID);
			if (id!=0) {
				CallRemoteVO  call = new CallRemoteVO();
				call.setMethod(WsConnection.LOGINSTATE);  
				Map<String,Object> map = new HashMap<String,Object>();  
				map.put("id", SettingUtils.getSettingPropAsInt(this, WsConnection.U_ID));
				// Sends the value sendStatus has just stored, so m_loginState must be assigned
				// before this call.
				map.put("loginState", this.m_loginState);
				call.setParamObj(map);
				call.setServerLeader(WsConnection.SEVERNAME);//服务器命名
				BusinessProcesser.sendMessage(call, mContext, null) ;   // 发送到服务器
			}
		}
		
		/**
		 * Last payment way from a CONFIRMORDER start; the 2012 handler leads to PaymentActivity
		 * only when this is 1.
		 */
		int payWay = 0;
		/**
		 * 下单(文字语音的下单)
		 */
		void submitOrder(int BTextORVoice) {
			// Nothing is sent or shown when serviceOInfo is null, for example when the "orderInfo"
			// extra was missing.
			if (serviceOInfo!=null) {
				CallRemoteVO  call = new CallRemoteVO();
				call.setMethod(WsConnection.SUBMITORDER);  
				Map<String,Object> map = new HashMap<String,Object>();  
				map.put("invUserId", serviceOInfo.getGrabUserId());
				map.put("longitude", serviceOInfo.getLongitude());
				map.put("latitude", serviceOInfo.getLatitude());
				map.put("tip", serviceOInfo.getTip());
				map.put("sortId", serviceOInfo.getSortId());
				// The address comes from the app-wide mAddressName, not from the request object.
				map.put("address", TadpoleApplication.mAddressName);

				// 0 adds the text content and 1 adds voice_url; any other value sends the order
				// with neither field.
				switch (BTextORVoice) {
				case 0:
					//文字的下单
					map.put("content", serviceOInfo.getContent());
					break;

				case 1:
					//语音的下单
					map.put("voice_url", serviceOInfo.getVoice_url());
					break;
				}
				call.setParamObj(map);
				call.setServerLeader(WsConnection.SEVERNAME);//服务器命名
				// No reply Handler is passed; the SUBMITORDER branch of onComplete handles the
				// answer, using time to pick the next step.
				BusinessProcesser.sendMessage(call, mContext, null) ;   // 发送到服务器
				
				// The toast appears as soon as the request is handed off, before any reply
				// arrives.
				DialogUtils.showToast(this, "订单已发送");
			}
		}
		/**
		 * 点击确定地址确认购买者支付方式
		 */
		void confirmOrder(int payWay){
			// Needs a current order in TadpoleApplication; defaultAddress is dereferenced as well,
			// so it must be set before a CONFIRMORDER start.
			if(TadpoleApplication.mOrderInfo!=null){
				CallRemoteVO  call = new CallRemoteVO();
				call.setMethod(WsConnection.CONFIRMORDER);  
				Map<String,Object> map = new HashMap<String,Object>();  
				map.put("orderId", TadpoleApplication.mOrderInfo.getOrderId());
				map.put("recieverAddressId", TadpoleApplication.defaultAddress.getId());
				map.put("payWay", payWay);
				call.setParamObj(map);
				call.setServerLeader(WsConnection.SEVERNAME);//服务器命名
				BusinessProcesser.sendMessage(call, mContext, null) ;   // 发送到服务器
			}
		}
		void findRecieverAddress(){
			int userId = SettingUtils.getSettingPropAsInt(this, WsConnection.U_ID);
			// Only a positive stored user id is sent; 0 or a negative id skips the request.
			if(userId>0){
				CallRemoteVO  call = new CallRemoteVO();
				call.setMethod(WsConnection.FINDRECIEVERADDRESS);  
				Map<String,Object> map = new HashMap<String,Object>();  
				map.put("userId", userId);
				call.setParamObj(map);
				call.setServerLeader(WsConnection.SEVERNAME);//服务器命名
				BusinessProcesser.sendMessage(call, mContext, null) ;   // 发送到服务器
			}
		}
		
		/**
		 * 重复下单
		 */
		void submitOrder() {
			// A resend uses the order saved by an earlier SUBMITORDER 2000 reply and sends its id
			// as invId with the current location. It sends no sortId or content, and it needs
			// mALocation to be non-null.
			serviceOInfo = TadpoleApplication.getmOrderInfo();
			if (serviceOInfo!=null) {
				CallRemoteVO  call = new CallRemoteVO();
				call.setMethod(WsConnection.SUBMITORDER);  
				Map<String,Object> map = new HashMap<String,Object>();  
				map.put("invId", serviceOInfo.getOrderId());
				map.put("longitude", TadpoleApplication.mALocation.getLongitude());
				map.put("latitude", TadpoleApplication.mALocation.getLatitude());
				map.put("tip", serviceOInfo.getTip());
				map.put("address", TadpoleApplication.mAddressName);
				call.setParamObj(map);
				
				call.setServerLeader(WsConnection.SEVERNAME);//服务器命名
				// Unlike a first submission, this passes mHandler to sendMessage.
				BusinessProcesser.sendMessage(call, mContext, mHandler) ;   // 发送到服务器
				// Prints the values just sent to standard output.
				System.out.println(""+serviceOInfo.getOrderId()+"==="+
							TadpoleApplication.mALocation.getLongitude()+
							"==="+TadpoleApplication.mALocation.getLatitude()+
							"==="+serviceOInfo.getTip()+
							"===" +TadpoleApplication.mAddressName);
				DialogUtils.showToast(this, "重复订单已发送");
			}
		}
		void getOrgInfo(int id){
			CallRemoteVO  call = new CallRemoteVO();
			call.setMethod(WsConnection.GETORGINFO);  
			Map<String,Object> map = new HashMap<String,Object>();  
			map.put("orgId", id);
			call.setParamObj(map);
			call.setServerLeader(WsConnection.SEVERNAME);//服务器命名
			BusinessProcesser.sendMessage(call, mContext, null) ;
		}
		
		/**
		 * 说明：跳转到Activty根据Intent
		 * @param cls
		 */
		public void startActivity(@SuppressWarnings("rawtypes") Class cls, Bundle b){
			
			// This app-wide flag is set before every launch made from this service.
			TadpoleApplication.mBIntentResume=true;
			
			Intent intent=new Intent();
			intent.setClass(this, cls);
			if(b!=null)intent.putExtras(b);										
			// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-activity
			// context such as a service.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		
		
		/**
		 * 发送广播激活activity
		*/
		public void sendBroast(String Method,int business){
			// Receivers registered for ATADPOLEACTION read "Method" and "businessCode" to tell
			// which reply arrived and with which result.
			Intent intent = new Intent();  
	    	intent.setAction(WsConnection.ATADPOLEACTION);  
	    	Bundle bundle = new Bundle();  
	    	bundle.putString("Method", Method);
	    	bundle.putInt("businessCode", business);  
	    	intent.putExtras(bundle);  
	    	sendBroadcast(intent);  // 发送广播
		}
		
		/**
		 * 发送广播激活activity
		 */
		public void sendBroast(String Method,Object obj){
			Intent intent = new Intent();  
		       	 intent.setAction(WsConnection.ATADPOLEACTION);  
		     Bundle bundle = new Bundle();  
		     bundle.putString("Method", Method);  
		     // The cast throws ClassCastException if obj is not Serializable; receivers read the
		     // value under "object".
		     bundle.putSerializable("object", (Serializable) obj);
		     intent.putExtras(bundle);  
		     sendBroadcast(intent);  // 发送广播
		}
		
		/**
		 * 查找用户查询分类接口
		 */
		public void findSort() {
			CallRemoteVO  call = new CallRemoteVO();
			call.setMethod(WsConnection.FINDSORT);  
			Map<String,Object> map = new HashMap<String,Object>();  
			// The map stays empty because this query takes no arguments; its 3001 reply replaces
			// mBusList.
			call.setParamObj(map);
			call.setServerLeader(WsConnection.SEVERNAME);//服务器命名
			BusinessProcesser.sendMessage(call, mContext, null) ;   // 发送到服务器
		}
		
		/**
		 * 查找用户小费选择接口
		 */
		public void findTip() {
			CallRemoteVO  call = new CallRemoteVO();
			call.setMethod(WsConnection.FINDTIP);  
			Map<String,Object> map = new HashMap<String,Object>();  
			call.setParamObj(map);
			call.setServerLeader(WsConnection.SEVERNAME);//服务器命名
			BusinessProcesser.sendMessage(call, mContext, null) ;   // 发送到服务器
		}
		
		/**
		 * 查找用户区域商家接口
		 */
		public void findKMBusiness() {
			// The request is skipped silently while no location is known.
			if(TadpoleApplication.mALocation != null) {
				CallRemoteVO  call = new CallRemoteVO();
				call.setMethod(WsConnection.FINDKMBUSINESS);  
				Map<String,Object> map = new HashMap<String,Object>();  
				map.put("longitude", TadpoleApplication.mALocation.getLongitude());
				map.put("latitude", TadpoleApplication.mALocation.getLatitude());
				call.setParamObj(map);
				call.setServerLeader(WsConnection.SEVERNAME);//服务器命名
				BusinessProcesser.sendMessage(call, mContext, null) ;   // 发送到服务器
			}
		}
		
		/**
		 * 点击取消按钮
		 */
		public  void cancelOrder1() {
			// Requires TadpoleApplication.mOrderInfo to be non-null; a 2004 reply replaces the
			// stored order and broadcasts CANCELORDER1.
			int orderId = TadpoleApplication.mOrderInfo.getOrderId();
				CallRemoteVO  call = new CallRemoteVO();
				call.setMethod(WsConnection.CANCELORDER1); 
				Map<String,Object> map = new HashMap<String,Object>();  
				map.put("invId", orderId);
				call.setParamObj(map);
				call.setServerLeader(WsConnection.SEVERNAME);//服务器命名
				BusinessProcesser.sendMessage(call, mContext, mHandler) ;   // 发送到服务器
		}
		
		/**
		 * 抢单页面点击取消
		 */
		public void cancelOrder2() {
			CallRemoteVO  call = new CallRemoteVO();
			call.setMethod(WsConnection.CANCELORDER2);
			Map<String,Object> map = new HashMap<String,Object>();  
			map.put("invId",TadpoleApplication.mOrderInfo.getOrderId());
			call.setParamObj(map);
			call.setServerLeader(WsConnection.SEVERNAME);//服务器命名
			BusinessProcesser.sendMessage(call, mContext, null) ;   // 发送到服务器
		}
		
		/**
		 * 给服务费页面配送员点击取消
		 */
		public void cancelOrder3() {
			CallRemoteVO  call = new CallRemoteVO();
			call.setMethod(WsConnection.CANCELORDER3);
			Map<String,Object> map = new HashMap<String,Object>();  
			// The id is sent under "orderId" here, where the other two cancel requests use
			// "invId".
			map.put("orderId", TadpoleApplication.mOrderInfo.getOrderId());
			call.setParamObj(map);
			call.setServerLeader(WsConnection.SEVERNAME);//服务器命名
			BusinessProcesser.sendMessage(call, mContext, null) ;   // 发送到服务器
		}
		
		 /**
		  * Turns numeric codes posted by onComplete into activity launches. The no-argument
		  * Handler binds to the looper of the thread that creates the service, which is the main
		  * thread. msg.obj is a Bundle for codes 5000 to 5002 and an OrderRequest for 2012.
		  */
		 public Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// bundle starts as null, so codes 2000, 2010 and 6000 launch without extras;
					// codes 5000 to 5002 replace it with the Bundle in msg.obj.
					Bundle bundle = null;
					switch (msg.what) {
						case 2000:
							startActivity(RushOrderActicity.class, bundle);
						break;
						
						case 2012:
							// Requests the service stop, then still launches the next screen
							// within this same call.
							stopSelf();
							// Example: payWay 1 with an OrderRequest in msg.obj opens
							// PaymentActivity with a MyOrderRequest that uses the order id for
							// both orderId and id, plus confirm=1. payWay 1 with a null obj, or
							// any other payWay, opens MyOrderActivity with forward "1".
							if(OrderService.this.payWay==1){
								Bundle b = new Bundle();
								OrderRequest order = (OrderRequest)msg.obj;
								if(order!=null){
									MyOrderRequest mOrder = new MyOrderRequest();
									mOrder.setOrderId(order.getOrderId());
									mOrder.setId(order.getOrderId());
									mOrder.setCode(order.getCode());
									mOrder.setMoney(order.getMoney());
									
									b.putSerializable("order", mOrder);
									b.putInt("confirm", 1);
									startActivity(PaymentActivity.class, b);
								}else{
									b.putString("forward", "1");
									startActivity(MyOrderActivity.class, b);
								}
							}else{
								Bundle b = new Bundle();
								b.putString("forward", "1");
								startActivity(MyOrderActivity.class, b);
							}
							break;
						case 9999:
							// Code 9999 becomes a CANCELORDER1 broadcast instead of opening a
							// screen.
							sendBroast(WsConnection.CANCELORDER1,9999);
							break;
							
						case 2001://区域没有开通此服务
							DialogUtils.showToast(mContext, "您所在的地区暂未开通此项服务!");
							break;
							
						case 2010:
							startActivity(ConfirmOrderActivity.class, bundle);
							break;
						
						case 5000:
							bundle = (Bundle)msg.obj;
							startActivity(RushOrderActicity.class, bundle);
							break;
						case 5001:
							bundle = (Bundle)msg.obj;
							startActivity(RushOrderActicity.class, bundle);
							break;
						case 5002:
							bundle = (Bundle)msg.obj;
							startActivity(ConfirmOrderActivity.class, bundle);
							break;
							
						case 6000:
							startActivity(BusinessCallActivity.class, bundle);
							break;
							
						case 7000:
							// 7000 passes an empty Bundle while 2017 passes null; startActivity
							// adds extras only when the bundle is non-null.
							startActivity(BusinessCallActivity.class, new Bundle());
							break;
							
						case 2017:
							startActivity(BusinessCallActivity.class, null);
							break;
					}
				}
		}; 
		
		//异步请求数据返回的数据processer
		AsyncOpenfireCallHandler handler = new AsyncOpenfireCallHandler() {
			@Override
			public void onComplete(LocalParse newReport)   {
				// Prints every reply to standard output before dispatching on its method.
				System.out.println(newReport);
				String strMethod= newReport.getMethod();
				if (strMethod!=null)	{
					if (strMethod.equals(WsConnection.FINDKMBUSINESS)) {
						BusinessBean bb = (BusinessBean)JsonUtils.parseJsonToBean(newReport.getJson(), BusinessBean.class);
						if(bb.getStatus() == 200) {/**调用成功*/    
							int returnCode = bb.getBusinessCode();
							switch (returnCode) {
							case 2003:
								List<BusinessListBean> bList = bb.getResult();
								/**
								 * 从网络获取数据
								 */
								mBusList = bList;
								
								// mBusList is written before the broadcast so receivers can read
								// the new list when they handle it.
								sendBroast(WsConnection.FINDKMBUSINESS, bb.getBusinessCode());
								break;
							case 2001://区域没有开通此服务
								// 2001 broadcasts without touching mBusList, so the previous list
								// stays in place.
								sendBroast(WsConnection.FINDKMBUSINESS, bb.getBusinessCode());
								break;
							}
						}
					}else if(strMethod.equals(WsConnection.FINDSORT)) {
						BusinessBean bb = (BusinessBean)JsonUtils.parseJsonToBean(newReport.getJson(), BusinessBean.class);
						if(bb.getStatus() == 200) {/**调用成功*/
							int returnCode = bb.getBusinessCode();
							switch (returnCode) {
							/**
							 * 分类查询成功
							 */
							case 3001:
								List<BusinessListBean> bList = bb.getResult();
								/**
								 * 从网络获取数据
								 */
								mBusList = bList;
								
								sendBroast(WsConnection.FINDSORT, bb.getBusinessCode());
								break;
							}
						}
					}else if(strMethod.equals(WsConnection.FINDTIP)) {
						BusinessBean bb = (BusinessBean)JsonUtils.parseJsonToBean(newReport.getJson(), BusinessBean.class);
						if(bb.getStatus() == 200) {/**调用成功*/
							int returnCode = bb.getBusinessCode();
							switch (returnCode) {
							/**
							 * 小费查询成功
							 */
							case 3000:
								 bb.getResult();
								
								// Only code 3000 is broadcast; receivers get no tip data from this
								// branch.
								sendBroast(WsConnection.FINDTIP, bb.getBusinessCode());
								break;
							}
						}
					}else if(strMethod.equals(WsConnection.FINDBUYERSORDERSETP)) {
						OrderBean ob = (OrderBean)JsonUtils.parseJsonToBean(newReport.getJson(), OrderBean.class);
						if(ob.getStatus() == 200) {
							int returnCode = ob.getBusinessCode();
							// For 2015 the order result is only read for its remaining time, then
							// 7000 is posted, which opens BusinessCallActivity.
							if (returnCode==2015){
								OrderRequest orderBean =ob.getResult();
								
								orderBean.getTimeOut();//剩余时间
								
								mHandler.obtainMessage(7000).sendToTarget();
							} else {
							// Compares the server's step and state with the local order, using a
							// blank OrderRequest if there is none. Example: server step 2 with
							// local step 1 stores the order and broadcasts ACCEPTORDER 2007.
							// Server step 3 with local step 1 stores it, finishes the current
							// activity and posts 5002. Same step with a different state stores it;
							// same step and state does nothing.
							boolean updateOrderInfo = false; 
							boolean gotoorderinfo = false;
							OrderRequest oBean = ob.getResult();
							OrderRequest myInfo = TadpoleApplication.mOrderInfo; 
							if (myInfo==null) myInfo = new OrderRequest(); 
							int oStep = oBean.getStep();
							int mStep = myInfo.getStep();
							int oState = oBean.getState();
							int mState = myInfo.getState(); 
							if (oStep!=mStep) {
								if ((oStep==2)&&(mStep==1)) {
									updateOrderInfo = true;
								} else
									gotoorderinfo = true;
							} else if (oState!=mState)  
								updateOrderInfo = true; 

							if (updateOrderInfo) {
								TadpoleApplication.mOrderInfo =  oBean; 
								sendBroast(WsConnection.ACCEPTORDER,2007);
							}
							else if (gotoorderinfo) {
								TadpoleApplication.mOrderInfo =  oBean; 
								// 转到 订单执行页
								Bundle b = new Bundle();
								b.putInt("step", oStep);
								b.putInt("state", oState);
								// Steps 1 and 2 both post 5001 to open RushOrderActicity; any
								// other step stores the order but opens nothing.
								switch (oStep) {
								case 1:
									mHandler.obtainMessage(5001, b).sendToTarget();
									break;
								case 2:
									mHandler.obtainMessage(5001, b).sendToTarget();
									break;

								case 3:
									// Requires TadpoleApplication's act to be set; it is finished
									// before ConfirmOrderActivity opens.
									TadpoleApplication.getInstance().act.finish();//关闭当前的Activity
									mHandler.obtainMessage(5002, b).sendToTarget();
									break;
								}
							}
							}
						}
					}else if(strMethod.equals(WsConnection.SUBMITORDER)) {//下单
						OrderBean bb = (OrderBean)JsonUtils.parseJsonToBean(newReport.getJson(), OrderBean.class);
						if(bb.getStatus() == 200) {/**调用成功*/
							int returnCode = bb.getBusinessCode();
							switch (returnCode) {
							case 2000:
								OrderRequest oInfo = bb.getResult(); 
								TadpoleApplication.setmOrderInfo(oInfo); 
								// time holds the value from the last SUBMITORDER start, so a first
								// order opens the waiting screen while a resend only broadcasts.
								if (time==0)
								mHandler.obtainMessage(2000).sendToTarget();//去等待界面
								else
								sendBroast(WsConnection.SUBMITORDER,bb.getBusinessCode());
								break;
								
							case 2001:
								// 2001 shows the toast through mHandler and also broadcasts the
								// code to listening screens.
								mHandler.obtainMessage(2001).sendToTarget(); 
								sendBroast(WsConnection.SUBMITORDER,bb.getBusinessCode());
								break;
							}
						}
					}else if(strMethod.equals(WsConnection.ACCEPTORDER)) {//配送员抢单完成
						OrderBean bb = (OrderBean)JsonUtils.parseJsonToBean(newReport.getJson(), OrderBean.class);
						if(bb.getStatus() == 200) {/**调用成功*/
							int returnCode = bb.getBusinessCode();
							switch (returnCode) {
							case 2007:
								OrderRequest oInfo = bb.getResult(); 
								TadpoleApplication.setmOrderInfo(oInfo);
								sendBroast(WsConnection.ACCEPTORDER,bb.getBusinessCode());
								break;
							}
						}
					}else if(strMethod.equals(WsConnection.CANCELORDER1)) {
						/**
						 * 等待页点击取消
						 */
						OrderBean bb = (OrderBean)JsonUtils.parseJsonToBean(newReport.getJson(), OrderBean.class);
						if(bb.getStatus() == 200) {/**调用成功*/
							int returnCode = bb.getBusinessCode();
							switch (returnCode) {
							case 2004:
								
								OrderRequest oInfo = bb.getResult(); 
								TadpoleApplication.setmOrderInfo(oInfo);
								sendBroast(WsConnection.CANCELORDER1,bb.getBusinessCode());
								break;
							}
						}
					}else if(strMethod.equals(WsConnection.CANCELORDER2)) {
						/**
						 * 抢单页面点击取消
						 */
						OrderBean bb = (OrderBean)JsonUtils.parseJsonToBean(newReport.getJson(), OrderBean.class);
						if(bb.getStatus() == 200) {/**调用成功*/
							int returnCode = bb.getBusinessCode();
							switch (returnCode) {
							case 2004:
								
								OrderRequest oInfo = bb.getResult(); 
								TadpoleApplication.setmOrderInfo(oInfo);
								sendBroast(WsConnection.CANCELORDER2,bb.getBusinessCode());
								break;
							}
						}
					}else if(strMethod.equals(WsConnection.CANCELORDER3)) {
						/**
						 *服务费页点击取消
						 */
						OrderBean bb = (OrderBean)JsonUtils.parseJsonToBean(newReport.getJson(), OrderBean.class);
						if(bb.getStatus() == 200) {/**调用成功*/
							int returnCode = bb.getBusinessCode();
							switch (returnCode) {
							case 2004:
								
								OrderRequest oInfo = bb.getResult(); 
								TadpoleApplication.setmOrderInfo(oInfo);
								sendBroast(WsConnection.CANCELORDER3,bb.getBusinessCode());
								break;
							}
						}
					}else if(strMethod.equals(WsConnection.SUBMITORDERTIMEOUT)) {//返回订单超时异常
						OrderBean bb = (OrderBean)JsonUtils.parseJsonToBean(newReport.getJson(), OrderBean.class);
						if(bb.getStatus() == 200) {/**调用成功*/
							int returnCode = bb.getBusinessCode();
							switch (returnCode) {
							case 2014:
								OrderRequest oInfo = bb.getResult(); 
								TadpoleApplication.setmOrderInfo(oInfo); 
								sendBroast(WsConnection.SUBMITORDERTIMEOUT, bb.getBusinessCode());
								break;
							}
						}
					}else if(strMethod.equals(WsConnection.CONFIRMORDERTIMEOUT)) {//返回抢单异常
						OrderBean bb = (OrderBean)JsonUtils.parseJsonToBean(newReport.getJson(), OrderBean.class);
						if(bb.getStatus() == 200) {/**调用成功*/
							int returnCode = bb.getBusinessCode();
							switch (returnCode) {
							case 2014:
								OrderRequest oInfo = bb.getResult(); 
								TadpoleApplication.setmOrderInfo(oInfo); 
								sendBroast(WsConnection.CONFIRMORDERTIMEOUT, bb.getBusinessCode());
								break;
							}
						}
					}else if(strMethod.equals(WsConnection.INPUTPRICE)) {
						/**
						 * 配送员输入支持费
						 */
						OrderBean bb = (OrderBean)JsonUtils.parseJsonToBean(newReport.getJson(), OrderBean.class);
						if(bb.getStatus() == 200) {/**调用成功*/
							int returnCode = bb.getBusinessCode();
							switch (returnCode) {
							case 2010:
								OrderRequest oInfo = bb.getResult(); 
								TadpoleApplication.setmOrderInfo(oInfo);
								// Finishes the activity from the last startService call, then
								// posts 2010, which opens ConfirmOrderActivity.
								myAct.finish();//关闭服务费页面
								mHandler.obtainMessage(returnCode).sendToTarget();
								break;
							}
						}
					}else if(strMethod.equals(WsConnection.CONFIRMORDER)){
						OrderBean bb = (OrderBean)JsonUtils.parseJsonToBean(newReport.getJson(), OrderBean.class);
						if(bb.getStatus() == 200) {
							int returnCode = bb.getBusinessCode();
							switch (returnCode) {
							case 2012:
								OrderRequest oInfo = bb.getResult(); 
								// Clears the app-wide order first; the reply's order still travels
								// in msg.obj to the 2012 handler.
								TadpoleApplication.getInstance().mOrderInfo = null;
								myAct.finish();//关闭服务费页面
								mHandler.obtainMessage(returnCode,oInfo).sendToTarget();
								break;
							case 2017:
								TadpoleApplication.getInstance().mOrderInfo = null;
								myAct.finish();//关闭服务费页面
								mHandler.obtainMessage(returnCode).sendToTarget();
								break;
							}
						}
					}else if(strMethod.equals(WsConnection.GETORGINFO)){
						BusinessDetailResult bean = (BusinessDetailResult)JsonUtils.parseJsonToBean(newReport.getJson(), BusinessDetailResult.class);
						if(bean.getStatus() == 200){
							// The whole bean is broadcast under "object" through the Serializable
							// overload, so BusinessDetailResult must be Serializable.
							sendBroast(WsConnection.GETORGINFO,bean);
						}
					}
				}

			}
		};
}
