/*
 * An Android screen that waits for businesses to answer an order call. It shows the user's
 * position on an AMap map and counts down 180 seconds on the main thread. A Timer thread posts a
 * tick to mHandler every second. When the countdown ends, a re-call panel with three tip buttons
 * appears. A broadcast receiver reacts to WsConnection method names: it closes the screen on
 * cancellation, shows the accepting business on code 2007, and restarts the countdown after a
 * resubmission. Order, tip and location state are shared through static fields of
 * TadpoleApplication, which this screen both reads and writes.
 */
package com.quavavex.tadpole.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.quavavex.tadpole.R;
import com.quavavex.tadpole.TadpoleApplication;
import com.quavavex.tadpole.bean.BusinessListBean;
import com.quavavex.tadpole.bean.OrderRequest;
import com.quavavex.tadpole.service.OrderService;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.utils.ImageViewUtils;
import com.quavavex.tadpole.ws.WsConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RushOrderActicity extends BaseActivityForOrder implements View.OnClickListener, LocationSource,
		AMapLocationListener, AMap.OnMapLoadedListener {
	/**
	 * Taken once from mapView in initMap; the null check there keeps setUpMap from running twice.
	 */
	private AMap aMap;
	private MapView mapView;

	private TextView tv_left, tv_right, tv_title;
	private ImageView img_url, img_phone, img_right;
	private TextView tv_shanghuName;
	private RatingBar rb_info;
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged ignores fixes while this is
	 * null.
	 */
	private LocationSource.OnLocationChangedListener mListener = null;
	private LocationManagerProxy mAMapLocationManager = null;
	/**
	 * The single location marker; addMarkerToMap destroys the previous one before adding, so this
	 * code never leaves two on the map.
	 */
	private Marker marker = null;

	private RelativeLayout re_orderInfo = null;
	private RelativeLayout re_repeat = null;
	private Button btn_tip1, btn_tip2, btn_tip3, btn_repeat;
	private TextView tv_dTime;
	/**
	 * Tip choices read by index 0 to 2 in the touch listeners, so those listeners rely on
	 * showRepeatView having first assigned a three-entry list.
	 */
	public List<BusinessListBean> strTip = new ArrayList<BusinessListBean>();
	/**
	 * Selected tip; until a tip button is released it is a fresh empty bean, and its id is what
	 * the re-call button sends.
	 */
	public BusinessListBean sTip = new BusinessListBean();
	/**
	 * Seconds left, decremented on the Timer thread and read on the main thread when a 4000
	 * message is handled.
	 */
	public int D_TIME = 180;
	/**
	 * Set to 2 by the re-call button, so a later expiry opens BusinessCallActivity instead of only
	 * showing the re-call panel again.
	 */
	int count = 1;
	/**
	 * Runs on the main thread: 3000 copies tip names to the buttons, 4000 redraws or ends the
	 * countdown, 9999 closes the progress dialog.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3000:
				if (strTip.size() == 3) {
					btn_tip1.setText(strTip.get(0).getName());
					btn_tip2.setText(strTip.get(1).getName());
					btn_tip3.setText(strTip.get(2).getName());
				}

				break;

			case 4000:
				if (D_TIME > 0) {
					// Example: D_TIME 125 gives minute 2 and Second 5, shown as 2分5秒.
					int minute = D_TIME / 60;
					int Second = D_TIME % 60;
					tv_dTime.setText(minute + "分" + Second + "秒");
				} else {
					// Reached once D_TIME is 0; the value is read when the message is handled, not
					// when it was posted.
					if (count == 2) {
						Intent ent = new Intent();
						ent.setClass(RushOrderActicity.this, BusinessCallActivity.class);
						startActivity(ent);
						finish();
					}
					showRepeatView();
					// Stopping and nulling the timer ends further 4000 ticks and lets beaginTime
					// start a new countdown later.
					cancleTime();

				}
				break;
			case 9999:
				closeQprogressDialog();
				break;

			}
		}

	};
	/**
	 * Null means no countdown is running; beaginTime and cancleTime both use this as their guard.
	 */
	Timer time = null;
	/**
	 * Filled by initInfoView from the order; the phone icon does nothing while it is null.
	 */
	String strPhone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rush_order);
		initView();
		initMap();

		// The MapView must get the activity's onCreate before it is shown; the matching resume,
		// pause, save and destroy calls follow below.
		mapView.onCreate(savedInstanceState);
		initBroadcastReceiver();

		// The countdown starts as soon as the screen is created, before any server message
		// arrives.
		beaginTime();

		// Stores this activity in the application object so other code can reach the live screen.
		TadpoleApplication.getInstance().act = this;

	}

	void initView() {
		tv_left = (TextView) findViewById(R.id.include_title_tv_left);
		tv_left.setOnClickListener(this);
		tv_right = (TextView) findViewById(R.id.include_title_tv_right);
		tv_title = (TextView) findViewById(R.id.include_title_tv);

		re_orderInfo = (RelativeLayout) findViewById(R.id.re_orderInfo);
		tv_right.setText("取消呼叫");
		tv_right.setTextColor(getResources().getColor(R.color.tv_hui));
		tv_title.setText("");
		img_url = (ImageView) findViewById(R.id.img_info_head);
		tv_shanghuName = (TextView) findViewById(R.id.tv_info_shanghuName);
		rb_info = (RatingBar) findViewById(R.id.rb_map);
		img_phone = (ImageView) findViewById(R.id.img_phone);
		img_right = (ImageView) findViewById(R.id.img_info_right);
		img_right.setOnClickListener(this);
		img_phone.setOnClickListener(this);
		re_repeat = (RelativeLayout) findViewById(R.id.re_submit);
		btn_tip1 = (Button) findViewById(R.id.btn_tip1);
		btn_tip2 = (Button) findViewById(R.id.btn_tip2);
		btn_tip3 = (Button) findViewById(R.id.btn_tip3);
		btn_repeat = (Button) findViewById(R.id.btn_repeat);
		tv_dTime = (TextView) findViewById(R.id.tv_dTime);

		// Both panels start hidden, so only the map and the countdown are visible at first.
		re_orderInfo.setVisibility(View.GONE);
		re_repeat.setVisibility(View.GONE);

		tv_right.setOnClickListener(this);
		btn_repeat.setOnClickListener(this);

		initTouch();

	}

	/**
	 * Resets D_TIME to 180 only when no timer is running, so a repeated call does not restart an
	 * active countdown. The first tick fires at once (delay 0) and then every 1000 ms, with the
	 * tick posted before the decrement.
	 */
	void beaginTime() {
		if (time == null) {
			D_TIME = 180;// 秒
			tv_dTime.setVisibility(View.VISIBLE);
			time = new Timer();
			time.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					mHandler.obtainMessage(4000).sendToTarget();
					if (D_TIME > 0) {
						D_TIME--;
					}
				}
			}, 0, 1000);
		}
	}

	void cancleTime() {
		if (time != null) {
			// Hides the countdown text together with stopping the timer, so a stale value is never
			// left on screen.
			tv_dTime.setVisibility(View.GONE);
			time.cancel();
			time = null;
		}
	}

	/**
	 * 无响应，显示重新呼叫界面
	 */
	void showRepeatView() {
		// Does nothing unless the application holds exactly three tips, the count the three
		// buttons need.
		if (TadpoleApplication.mListTip != null && TadpoleApplication.mListTip.size() == 3) {
			// Plain assignment, so strTip and TadpoleApplication.mListTip refer to the same list
			// object.
			strTip = TadpoleApplication.mListTip;

			if (re_orderInfo.isShown()) {
				re_orderInfo.setVisibility(View.GONE);
			}
			if (!re_repeat.isShown()) {
				re_repeat.setVisibility(View.VISIBLE);
			}
			tv_left.setText("推荐商家");
			// The marker is destroyed and rebuilt at the saved location so the info window below
			// is attached to a fresh marker.
			if (marker != null) {
				marker.hideInfoWindow();
				marker.destroy();
			}
			if (TadpoleApplication.mALocation != null) {
				addMarkerToMap(TadpoleApplication.mALocation);
			}

			if (marker != null) {
				marker.setTitle("无响应请重新呼叫");

				marker.setSnippet("");
				marker.showInfoWindow();
			}
			// Button text is filled through the handler as a posted message rather than directly
			// here.
			mHandler.obtainMessage(3000).sendToTarget();
		}

	}

	/**
	 * 抢单成功
	 */
	void showRushBusView() {

		if (re_repeat.isShown()) {
			re_repeat.setVisibility(View.GONE);
		}
		if (!re_orderInfo.isShown()) {
			re_orderInfo.setVisibility(View.VISIBLE);
		}

		initInfoView();
		tv_left.setText("推荐商家");

	}

	/**
	 * Each listener returns false, so normal click handling still runs after the selection and
	 * styling on ACTION_UP.
	 */
	void initTouch() {
		btn_tip1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					sTip = strTip.get(0);
					btn_tip1.setBackgroundResource(R.drawable.bg_xiaofei_selected);
					btn_tip1.setTextColor(getResources().getColor(R.color.map_greed));
					btn_tip2.setBackgroundResource(R.drawable.bg_xiaofei_defult);
					btn_tip2.setTextColor(getResources().getColor(R.color.map_black));
					btn_tip3.setBackgroundResource(R.drawable.bg_xiaofei_defult);
					btn_tip3.setTextColor(getResources().getColor(R.color.map_black));
					break;
				default:
					break;

				}
				return false;
			}
		});

		btn_tip2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					sTip = strTip.get(1);
					btn_tip2.setBackgroundResource(R.drawable.bg_xiaofei_selected);
					btn_tip2.setTextColor(getResources().getColor(R.color.map_greed));
					btn_tip1.setBackgroundResource(R.drawable.bg_xiaofei_defult);
					btn_tip1.setTextColor(getResources().getColor(R.color.map_black));
					btn_tip3.setBackgroundResource(R.drawable.bg_xiaofei_defult);
					btn_tip3.setTextColor(getResources().getColor(R.color.map_black));
					break;
				default:
					break;

				}
				return false;
			}
		});

		btn_tip3.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					sTip = strTip.get(2);
					btn_tip3.setBackgroundResource(R.drawable.bg_xiaofei_selected);
					btn_tip3.setTextColor(getResources().getColor(R.color.map_greed));
					btn_tip2.setBackgroundResource(R.drawable.bg_xiaofei_defult);
					btn_tip2.setTextColor(getResources().getColor(R.color.map_black));
					btn_tip1.setBackgroundResource(R.drawable.bg_xiaofei_defult);
					btn_tip1.setTextColor(getResources().getColor(R.color.map_black));

					break;
				default:
					break;

				}
				return false;
			}
		});
	}

	void initBroadcastReceiver() {
		// Assigns the inherited reveiver field; this method only builds the receiver.
		reveiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(WsConnection.ATADPOLEACTION)) {
					Bundle bundle = intent.getExtras();
					String strMethod = bundle.getString("Method");
					// Bundle.getInt returns 0 when the key is absent, so a message without a code
					// matches none of the code cases.
					int businessCode = bundle.getInt("businessCode");

					if (strMethod != null) {
						if (strMethod.equals(WsConnection.CANCELORDER1)) {
							// Both cancel methods close the screen and stop the countdown.
							finish();
							cancleTime();
						} else if (strMethod.equals(WsConnection.CANCELORDER2)) {
							finish();
							cancleTime();

						} else if (strMethod.equals(WsConnection.ACCEPTORDER)) {
							// Code 2007 swaps the re-call panel for the business info panel and
							// stops the countdown.
							if (businessCode == 2007) {// 抢单成功
								if (re_repeat.isShown()) {
									re_repeat.setVisibility(View.GONE);
								}
								if (!re_orderInfo.isShown()) {
									re_orderInfo.setVisibility(View.VISIBLE);
								}

								initInfoView();

								cancleTime();
								tv_left.setText("推荐商家");
							}

						} else if (strMethod.equals(WsConnection.SUBMITORDERTIMEOUT)) {
							// 超时不做处理
						} else if (strMethod.equals(WsConnection.SUBMITORDER)) {
							switch (businessCode) {
							case 2000:

								// Code 2000 hides both panels, labels the marker with the
								// notified-business count, and starts a new countdown.
								if (TadpoleApplication.mListTip != null && TadpoleApplication.mListTip.size() == 3) {
									if (re_orderInfo.isShown()) {
										re_orderInfo.setVisibility(View.GONE);
									}
									if (re_repeat.isShown()) {
										re_repeat.setVisibility(View.GONE);
									}

									tv_left.setText("推荐商家");
									if (TadpoleApplication.mOrderInfo != null && marker != null) {
										int notificationCount = TadpoleApplication.mOrderInfo.getNotificationCount();
										marker.setTitle("已通知" + notificationCount + "个商家");
										marker.setSnippet("请等待3分钟");
										marker.showInfoWindow();
									}
									beaginTime();
								}

								break;

							}

						} else if (strMethod.equals(WsConnection.SUBMITORDER)) {

							switch (businessCode) {
							case 2010:
								finish();
								break;

							}

						}
					}
				}

			}
		};
	}

	/**
	 * 显示接单商家信息
	 */
	void initInfoView() {
		// Reads the accepted order from the application; with no order the panel keeps its
		// previous contents.
		OrderRequest order = TadpoleApplication.getmOrderInfo();
		if (order != null) {
			ImageViewUtils.setImagefromUrl(getApplicationContext(), order.getUrl(), img_url);
			tv_shanghuName.setText(order.getOrgName());

			double busic = order.getBasic();
			// Rating is shown on 5 stars with half-star steps, taken from the order's basic value.
			rb_info.setStepSize((float) 0.5);
			rb_info.setNumStars(5);
			rb_info.setRating((float) busic);
			strPhone = order.getPhone();
			if (marker != null) {

				// The waiting message in the marker window is hidden once a business is shown.
				marker.hideInfoWindow();
			}

		}

	}

	void initMap() {
		mapView = (MapView) findViewById(R.id.map);
		// getMap is called only while aMap is null.
		if (aMap == null) {
			aMap = mapView.getMap();

			/*
			 * 隐藏缩放按钮
			 */
			aMap.getUiSettings().setZoomControlsEnabled(false);

			setUpMap();
		}
	}

	void setUpMap() {

		aMap.setMyLocationRotateAngle(180);// 定位图标旋转180度
		// Registering this as the location source makes the map call activate and later deliver
		// fixes to onLocationChanged.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setOnMapLoadedListener(this);

		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 定位一次，且将视角移动到地图中心点。

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();

		// Extras decide the starting panel: step 1 with state 1 shows re-call, step 2 with state
		// -1 shows the accepted business. Missing ints read as 0, so neither panel opens.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			int step = bundle.getInt("step");
			int state = bundle.getInt("state");
			if (step == 1 && (state == 1)) {
				showRepeatView();
			} else if (step == 2) {
				if (state == -1) {
					showRushBusView();
				}
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown and closes any progress dialog so no tick or dialog outlives the
		// activity.
		mapView.onDestroy();
		closeQprogressDialog();
		cancleTime();
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onMapLoaded() {
		// Sets a zoom of 15 once the map has loaded, before any location fix arrives.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

		System.out.println("");
	}

	/**
	 * Builds a flat, draggable marker with a fixed drawable at the fix's latitude and longitude.
	 */
	private void addMarkerToMap(AMapLocation aLocation) {
		if (marker != null) {
			marker.destroy();
		}
		LatLng la = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(la);
		markerOption.perspective(true);
		markerOption.draggable(true);
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
				R.drawable.local_03)));
		markerOption.setFlat(true);
		marker = aMap.addMarker(markerOption);

	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Each fix draws the marker, saves location and address to the application, and sets the
		// marker text from the order's step and state. It then centres the camera at zoom 15 and
		// calls deactivate, so one fix is handled per activation.
		if (mListener != null && aLocation != null) {
			addMarkerToMap(aLocation);
			TadpoleApplication.mALocation = aLocation;// 保存当前定位
			TadpoleApplication.mAddressName = aLocation.getAddress();

			if (TadpoleApplication.mOrderInfo != null) {
				int notificationCount = TadpoleApplication.mOrderInfo.getNotificationCount();
				if (marker != null) {
					int step = TadpoleApplication.mOrderInfo.getStep();
					int state = TadpoleApplication.mOrderInfo.getState();
					// Step 1 with state 0 shows the waiting text with the notified count; step 1
					// with state 1 shows the re-call panel.
					if (step == 1 && state == 0) {
						marker.setTitle("已通知" + notificationCount + "个商家");
						marker.setSnippet("请等待3分钟");
						marker.showInfoWindow();
					} else if (step == 1 && state == 1) {
						marker.hideInfoWindow();
						showRepeatView();
					} else if (step == 1 && (state == 1)) {
						marker.hideInfoWindow();
					}
				}
			}

			// Aligns the location icon's rotation with the camera's current bearing.
			float bearing = aMap.getCameraPosition().bearing;
			aMap.setMyLocationRotateAngle(bearing);
			// 移动到当前定位点
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(aLocation.getLatitude(),
					aLocation.getLongitude())));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

			deactivate();
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// Requests "lbs" updates every 2000 ms or 2 m; the null guard keeps a second manager
			// from being created.
			mAMapLocationManager.requestLocationUpdates("lbs", 2000, 2, this);
		}
	}

	@Override
	public void deactivate() {
		// Clears the listener first, then stops and destroys the manager, which is nulled so
		// activate can create a new one.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.img_info_right:
			// Business details open only once an order exists, using its org id.
			if (TadpoleApplication.mOrderInfo != null) {
				int ido = TadpoleApplication.mOrderInfo.getOrgId();
				Intent intent = new Intent();
				intent.putExtra("id", ido);
				intent.setClass(this, BusinessDetailsActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.img_phone:// 拨打商家电话
			if (strPhone != null) {
				createKefuDia();
			}
			break;
		case R.id.btn_repeat:// 重新呼叫
			// Only acts while the re-call panel is visible; it sends a SUBMITORDER with time 2 and
			// the chosen tip id, and it needs mOrderInfo to be non-null.
			if (re_repeat.isShown()) {
				count = 2;
				Bundle bundle = new Bundle();
				TadpoleApplication.mOrderInfo.setTip(sTip.getId());
				bundle.putInt("time", 2);
				bundle.putString("Method", WsConnection.SUBMITORDER);
				OrderService.startService(RushOrderActicity.this, bundle);
			}

			break;
		case R.id.include_title_tv_left:// 推荐商家
			// Recommendations need a saved location; otherwise a toast is shown.
			if (TadpoleApplication.mALocation != null) {
				Intent tuijian = new Intent();
				tuijian.setClass(this, RecommendBusActivity.class);
				startActivity(tuijian);
			} else {
				DialogUtils.showToast(this, "未定位到当前地址");
			}
			break;
		case R.id.include_title_tv_right:// 取消呼叫
			cancleDialog();
			break;

		}
	}

	void cancleDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage("确认取消订单?");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				buildProcessQprocessDialog();
				// CANCELORDER1 is sent while no business info is shown and CANCELORDER2 once it
				// is. Only the first path also passes mHandler with 15 to the progress dialog.
				if (!re_orderInfo.isShown()) {
					buildProcessQprocessDialog(15, mHandler);
					Bundle bundle = new Bundle();
					bundle.putString("Method", WsConnection.CANCELORDER1);
					OrderService.startService(RushOrderActicity.this, bundle);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("Method", WsConnection.CANCELORDER2);
					OrderService.startService(RushOrderActicity.this, bundle);
				}

				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows the back key, so only the title buttons leave this screen; other keys return
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return true;
		}
		return false;
	}

	/**
	 * 拨打电话
	 */
	void createKefuDia() {
		// Confirms before dialing strPhone through the inherited call method.
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setMessage("确定拨打电话？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				call(strPhone);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

}
