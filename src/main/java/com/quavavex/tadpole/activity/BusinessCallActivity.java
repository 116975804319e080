/*
 * Drives the main ordering screen: an AMap view and a list both show nearby businesses, and the
 * user places an order by typed text or a held-to-record voice clip, with a category and an
 * optional tip. Location fixes arrive through activate and onLocationChanged, which store the fix
 * in TadpoleApplication and, on the first fix after entry, start an OrderService business request.
 * The broadcast receiver then swaps in OrderService.mBusList, refreshes the list adapter and
 * rebuilds the markers. listData, markerlsts, sClass and sTip are shared by the list, popup,
 * dialog and submit paths: category filters read from listData, and every marker rebuild destroys
 * the previous markers first. Recording runs through VoiceStart, a one-second counter thread and
 * VoiceStop, and handlers carry timer and thread work back to the main thread.
 */
package com.quavavex.tadpole.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.quavavex.tadpole.R;
import com.quavavex.tadpole.TadpoleApplication;
import com.quavavex.tadpole.adapter.PagerListAdapter;
import com.quavavex.tadpole.adapter.PopAdapter;
import com.quavavex.tadpole.bean.BusinessListBean;
import com.quavavex.tadpole.bean.OrderRequest;
import com.quavavex.tadpole.push.ExampleUtil;
import com.quavavex.tadpole.service.CheckUpateVerionThread;
import com.quavavex.tadpole.service.InitPushThread;
import com.quavavex.tadpole.service.OrderService;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.utils.FileUploader;
import com.quavavex.tadpole.utils.ImageViewUtils;
import com.quavavex.tadpole.utils.SettingUtils;
import com.quavavex.tadpole.view.MyRecorder;
import com.quavavex.tadpole.ws.FileUtils;
import com.quavavex.tadpole.ws.WsConnection;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 生意呼叫界面
 * 
 */
public class BusinessCallActivity extends BaseActivityForOrder implements
		View.OnClickListener, LocationSource, AMapLocationListener, AMap.OnMapLoadedListener, AMap.OnMarkerDragListener,
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter{
	
	ImageView img_class;
	ImageView img_voice;
	ImageView img_person;
	/**
	 * Static, so the value is shared by every instance of this activity; initMap resets it to 0
	 * and the map and list tabs in onClick switch it.
	 */
	public static int BMapORList = 0;// 0 map,// 1 list
	/**
	 * Chooses which check goSubmit applies (non-blank text or an existing recording) and is sent
	 * along in the order bundle; the voice key in onClick toggles it.
	 */
	public static int BTextORVoice = 0;// 0 文本,// 1 语音
	public static boolean isUsed = false;
	/**
	 * onLocationChanged requests nearby businesses only while this is true and clears it at once;
	 * switching to the list tab sets it again, so the next fix re-queries.
	 */
	boolean begin = true;// 是否是进入当前界面第一次刷新附近美团

	TextView tv_title;
	private LinearLayout view_map, view_list;
	private TextView tv_map, tv_list;
	private ListView lv_list;
	PagerListAdapter adapter = null;
	PopupWindow window;// 类别选择弹出框
	/**
	 * Camera zoom applied when the map loads, on every location fix and after every business
	 * refresh, so the user's own zoom is reset each time.
	 */
	float zoom=15;
	/**
	 * Rebound, not copied, to OrderService.mBusList on business code 2003; getSelectedList(0)
	 * hands out this same list object.
	 */
	public List<BusinessListBean> listData = new ArrayList<BusinessListBean>();// 附近美团
																				// 列表
	
	public List<BusinessListBean> strClass = new ArrayList<BusinessListBean>();// 类别(弹出窗口)
	public List<BusinessListBean> strClassDia=new ArrayList<BusinessListBean>();//类别（对话框）
	public List<BusinessListBean> strTip = new ArrayList<BusinessListBean>();// 小费
	/**
	 * Null means no tip; the tip buttons toggle it among the strTip entries, and goSubmit sends
	 * its value or 0.
	 */
	public BusinessListBean sTip = new BusinessListBean();// 选中的小费
	/**
	 * An id of 0 stands for "all" or no pick, and goSubmit refuses to place an order while it is
	 * 0.
	 */
	public BusinessListBean sClass = new BusinessListBean();//选中的类别
	EditText et_inputMsg;//文本下单
	private static int RECORD_NO = 0;// 不在录音
	private static int RECORD_ING = 1;// 正在录音
	private static int RECODE_ED = 2;// 完成录音
	/**
	 * Moves from RECORD_NO to RECORD_ING in VoiceStart, to RECODE_ED on release or at the time
	 * limit, and back to RECORD_NO when the clip is shorter than MIX_TIME; the counter thread
	 * loops only while it is RECORD_ING.
	 */
	private static int RECODE_STATE = 0;// 录音的状态

	/**
	 * Whole seconds counted by ImageThread, reset to 0 at the start of each recording and compared
	 * with MIX_TIME and MAX_TIME.
	 */
	private static float recodeTime = 0.0f;// 录音的时长
	private static boolean playState = false;// 播放状态

	/**
	 * Set true only after a recording of at least MIX_TIME seconds; it gates both playback and
	 * voice submission, and goSubmit clears it after sending.
	 */
	private static boolean mBVoiceExits = false;// 标志位 音频是否存在
	private static int MAX_TIME = 20;// 最长录制时间，单位秒，0为无时间限制
	private static int MIX_TIME = 1;// 最短录制时间，单位秒

	ImageView img_voice_quan;
	private Thread timeThread = null;// 录音 线程
	private TextView dialog_tv;
	private Dialog dialog;//正在录音的对话框
	private MyRecorder recorder;
	private SharedPreferences sp;
	private MediaPlayer media;
	private TextView tv_player;//播放录音
	Button btn_tip1, btn_tip2, btn_tip3;//下单界面语音小费值
	private ProgressBar bar;
	private Thread barThread;//loading 对话框线程
	private Button bntRecord;//按住说话
	Button btn_voice_sublit;//下单界面提交按钮
	PopAdapter pAdapter;//呼叫美团类别adater(弹窗中)
	/**
	 * True between onResume and onPause; static, so it reflects the last instance to change it.
	 */
	public static boolean finish=true;//界面是否处于前台

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, which is why this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		JPushInterface.init(this);
		setContentView(R.layout.activity_buiness_call);
		//后台检测升级
		try {
			// Any failure while reading the version or starting the update check is swallowed so
			// that the rest of setup still runs.
			String verion = getVersionName();
			CheckUpateVerionThread check = new CheckUpateVerionThread(this,verion);
			check.start();
		} catch (Exception e) {
			
		}
		initPush();
		initBroadcastReceiver();
		initView();
		// mapView is assigned inside initMap, so initMap has to run before mapView.onCreate below.
		initMap();
		// 此方法必须调用
		mapView.onCreate(savedInstanceState);
		initVoice();
	}
	
	/*
	 * 初始化推送
	 */
	private void initPush(){
		// Registers a push alias only when the stored setting is missing or "no". The alias is the
		// ExampleUtil.getImei value with "X" appended, and it is posted as message 1000 to
		// mhandler so that the first attempt and the 60-second retry in mAliasCallback share one
		// path.
		if ( SettingUtils.getSettingPropAsString(BusinessCallActivity.this, WsConnection.U_BAIDU) == null
				|| SettingUtils.getSettingPropAsString(BusinessCallActivity.this, WsConnection.U_BAIDU).equals("no") ) {
			String alias = ExampleUtil.getImei(BusinessCallActivity.this, "")+"X";
			mhandler.obtainMessage(1000, alias).sendToTarget();
		}
	}

	/**
	 * 广播接收
	 */
	void initBroadcastReceiver() {
		// The receiver acts only on ATADPOLEACTION intents and reads the OrderService method name
		// and business code from the extras; it is kept in reveiver.
		reveiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(WsConnection.ATADPOLEACTION)) {
					Bundle bundle = intent.getExtras();
					String strMethod = bundle.getString("Method");
					int businessCode = bundle.getInt(
							"businessCode");/* 业务状态码 */
					if (strMethod != null) {
						if (strMethod.equals(WsConnection.FINDKMBUSINESS)) {//找美团
							switch (businessCode) {
							// For the business search, 2001 shows the no-service toast and the
							// empty view while leaving the current list and markers as they were.
							case 2001:
								DialogUtils.showToast(BusinessCallActivity.this, "您所在的地区暂未开通此项服务");
								layout_nodata.setVisibility(View.VISIBLE);
								break;
							case 2003:
								// For 2003, listData is rebound to the new result so later filters
								// use it; old markers are destroyed before new ones are added so
								// none are left doubled, and the camera recenters on the stored
								// fix, which onLocationChanged sets before it sends the request.
								List<BusinessListBean> busList = OrderService.mBusList;
								layout_nodata.setVisibility(View.GONE);
								listData = busList;
								adapter.setList(busList);
								// 重新查询后先去掉上一次的标注，如同分类筛选时
								if(markerlsts!=null){
									for(Marker marker:markerlsts){
										marker.destroy();
									}
								}
								addMarkersToMap(busList);
								aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(TadpoleApplication.mALocation
												.getLatitude(),
												TadpoleApplication.mALocation.getLongitude())));
								aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
								break;
							default:
								break;
							}
						}
						else if(strMethod.equals(WsConnection.SUBMITORDER)){
							// For a submitted order, only code 2001 closes the progress dialog
							// that goSubmit opened; other codes leave it up until onPause.
							if(businessCode==2001){//关闭进度对话框
								closeQprogressDialog();
							}
						}
					}
				}
			}
		};
	}
	
	/**
	 * 初始化控件
	 */
	void initView() {
		tv_title = (TextView) findViewById(R.id.include_title_tv);
		tv_title.setText("小蝌蚪");
		layout_nodata=(LinearLayout) findViewById(R.id.layout_nodata);
		tv_map = (TextView) this.findViewById(R.id.tv_map);
		tv_list = (TextView) this.findViewById(R.id.tv_list);
		img_voice = (ImageView) findViewById(R.id.img_voice1);
		img_person = (ImageView) findViewById(R.id.include_title_img);//个人
		img_class = (ImageView) findViewById(R.id.include_title_img_right);//生意类别
		et_inputMsg=(EditText) findViewById(R.id.et_inputmsg);//文本下单
		btn_tip1 = (Button) findViewById(R.id.btn_tip1);
		btn_tip2 = (Button) findViewById(R.id.btn_tip2);
		btn_tip3 = (Button) findViewById(R.id.btn_tip3);
		btn_voice_sublit=(Button)findViewById(R.id.btn_voice_submit);//提交按钮
		view_map = (LinearLayout) this.findViewById(R.id.linear_map);
		view_list = (LinearLayout) this.findViewById(R.id.linear_list);
		lv_list = (ListView) this.findViewById(R.id.pager_list);
		// Both branches bind the adapter to listData; only whether the empty-data view is shown
		// differs.
		if (listData.isEmpty() || listData.size() < 0) {
			layout_nodata.setVisibility(View.VISIBLE);
			adapter = new PagerListAdapter(this, listData);
			lv_list.setAdapter(adapter);
		}
		else{
			layout_nodata.setVisibility(View.GONE);
			adapter = new PagerListAdapter(this, listData);
			lv_list.setAdapter(adapter);
		}
		tv_list.setOnClickListener(this);
		tv_map.setOnClickListener(this);
		img_voice.setOnClickListener(this);
		img_class.setOnClickListener(this);
		btn_voice_sublit.setOnClickListener(this);
		img_person.setOnClickListener(this);

		// strClass and strTip point at the application's lists rather than copies. The tip buttons
		// take labels only when exactly three tips exist; otherwise they keep their layout text.
		strClass=TadpoleApplication.mListClass;
		pAdapter=new PopAdapter(this,strClass);
		strTip = TadpoleApplication.mListTip;
		if (strTip.size() == 3) {
			btn_tip1.setText(strTip.get(0).getName());
			btn_tip2.setText(strTip.get(1).getName());
			btn_tip3.setText(strTip.get(2).getName());
		}
		initTouch();
		// Reads the bean through the adapter, so the position follows whatever filtered list is
		// showing, and opens BusinessDetailsActivity with its id.
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BusinessListBean bean = (BusinessListBean) adapter.getItem(position);
				Intent intent=new Intent();
				intent.setClass(BusinessCallActivity.this, BusinessDetailsActivity.class);
				intent.putExtra("id", bean.getId());
				startActivity(intent);
			}
		});
	}
	
	/**touch 监听事件
	 */
	void initTouch() {
		// Each tip button acts on ACTION_UP: tapping the selected tip sets sTip to null and
		// restores its style, while tapping another selects it and resets the other two. For
		// example, with tip 1 selected, tapping tip 2 makes sTip strTip.get(1), turns tip 2 green
		// and tip 1 and tip 3 default. Returning false leaves the touch unconsumed.
		btn_tip1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					if (sTip!=null && sTip.equals(strTip.get(0))) {
						btn_tip1.setBackgroundResource(R.drawable.bg_xiaofei_defult);
						btn_tip1.setTextColor(getResources().getColor(R.color.map_black));
						sTip=null;
					} else {
						sTip=strTip.get(0);
						btn_tip1.setBackgroundResource(R.drawable.bg_xiaofei_selected);
						btn_tip1.setTextColor(getResources().getColor(R.color.map_greed));
						btn_tip2.setBackgroundResource(R.drawable.bg_xiaofei_defult);
						btn_tip2.setTextColor(getResources().getColor(R.color.map_black));
						btn_tip3.setBackgroundResource(R.drawable.bg_xiaofei_defult);
						btn_tip3.setTextColor(getResources().getColor(R.color.map_black));
					}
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
					if (sTip!=null && sTip.equals(strTip.get(1))) {
						btn_tip2.setBackgroundResource(R.drawable.bg_xiaofei_defult);
						btn_tip2.setTextColor(getResources().getColor(R.color.map_black));
						sTip=null;
					} else {
						sTip=strTip.get(1);
						btn_tip2.setBackgroundResource(R.drawable.bg_xiaofei_selected);
						btn_tip2.setTextColor(getResources().getColor(R.color.map_greed));
						btn_tip1.setBackgroundResource(R.drawable.bg_xiaofei_defult);
						btn_tip1.setTextColor(getResources().getColor(R.color.map_black));
						btn_tip3.setBackgroundResource(R.drawable.bg_xiaofei_defult);
						btn_tip3.setTextColor(getResources().getColor(R.color.map_black));
					}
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
					if (sTip!=null && sTip.equals(strTip.get(2))) {
						btn_tip3.setBackgroundResource(R.drawable.bg_xiaofei_defult);
						btn_tip3.setTextColor(getResources().getColor(R.color.map_black));
						sTip=null;
					} else {
						sTip=strTip.get(2);
						btn_tip3.setBackgroundResource(R.drawable.bg_xiaofei_selected);
						btn_tip3.setTextColor(getResources().getColor(R.color.map_greed));
						btn_tip2.setBackgroundResource(R.drawable.bg_xiaofei_defult);
						btn_tip2.setTextColor(getResources().getColor(R.color.map_black));
						btn_tip1.setBackgroundResource(R.drawable.bg_xiaofei_defult);
						btn_tip1.setTextColor(getResources().getColor(R.color.map_black));
					}
					break;
				}
				return false;
			}
		});
	}

	void initMap() {
		mapView = (MapView) view_map.findViewById(R.id.map);

		// The null check lets map configuration and listener registration happen only once even if
		// initMap runs again.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.getUiSettings().setZoomControlsEnabled(false);
			mUiSettings = aMap.getUiSettings();
			setUpMap();// 进行地图配置
			aMap.setLocationSource(this);// 设置定位监听
			// Runs after setUpMap, so this true replaces the false that setUpMap set.
			mUiSettings.setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		}
		BMapORList=0;
	}
	
	/**
	 * Mirrors the position chosen in the popup; -1 means the "all" entry.
	 */
	int selection = -1;/* 默认选择分类为全部 */
	/**
	 * Written by the category dialog's item taps and read by its confirm button to rebuild
	 * markers; the popup handlers use local lists of the same name instead.
	 */
	List<BusinessListBean> selectedList =new ArrayList<BusinessListBean>() ;/* 被选择的项 */

	void showPopWindows(Context context, View paren) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View popWindow = layoutInflater.inflate(R.layout.popwindow_list, null);

		// A focusable 350 by 400 pixel popup; a background drawable must be set for touches
		// outside it to dismiss it.
		window = new PopupWindow(popWindow, 350, 400, true);

		window.setFocusable(true);
		window.setTouchable(true); // 设置popupwindow可点击
		window.setOutsideTouchable(true); // 设置popupwindow外部可点击
		window.setBackgroundDrawable(new BitmapDrawable()); // 设置 popupwindow外部可点击

		// Any touch on the popup's root view closes it; returning false still lets the touch reach
		// the view.
		popWindow.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (window.isShowing()) {
					window.dismiss();
				}
				return false;
			}
		});
		if (window.isShowing()) {
			window.dismiss();
		} else {
			ListView popList = (ListView) popWindow
					.findViewById(R.id.window_list);
			final TextView btn_all = (TextView) popWindow
					.findViewById(R.id.btn_all);
			popList.setAdapter(pAdapter);
			pAdapter.setbList(strClass);
			// The "all" label is shown green while the adapter has no selected row.
			if (pAdapter.getSelection()==-1) {
				btn_all.setTextColor(getResources().getColor(
						R.color.map_greed));
			}
			btn_all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// "All" sets sClass to id 0, clears the row selection and shows the whole of
					// listData; each old marker's info window is hidden and the marker destroyed
					// before the new set is added.
					sClass.setId(0);
					pAdapter.setSelection(-1);
					btn_all.setTextColor(getResources().getColor(
							R.color.map_greed));
					List<BusinessListBean> selectedList = getSelectedList(0);
					if (selectedList.isEmpty() || selectedList.size() < 0) {
						layout_nodata.setVisibility(View.VISIBLE);
					} else {
						layout_nodata.setVisibility(View.GONE);
					}
					adapter.setList(selectedList);
					if(markerlsts!=null){
						for(int i=0;i<markerlsts.size();i++){
							Marker marker=markerlsts.get(i);
							marker.hideInfoWindow();
							marker.destroy();
						}
					}
					addMarkersToMap(selectedList);
					window.dismiss();
				}
			});
			popList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A row tap greys out the "all" label and filters by the chosen entry's id,
					// then rebuilds markers the same way as "all".
					btn_all.setTextColor(getResources().getColor(
							R.color.beijinghui));
					pAdapter.setSelection(position);
					selection = position;
					// sClass becomes the list entry itself. The dialog path copies the id
					// and name into a new bean instead.
					sClass=strClass.get(position);
					int id1 = sClass.getId();
					List<BusinessListBean> selectedList = getSelectedList(id1);
					if (selectedList.isEmpty() || selectedList.size() < 0) {
						layout_nodata.setVisibility(View.VISIBLE);
					} else {
						layout_nodata.setVisibility(View.GONE);
					}
					adapter.setList(selectedList);
					if(markerlsts!=null){
						for(int i=0;i<markerlsts.size();i++){
							Marker marker=markerlsts.get(i);
							marker.hideInfoWindow();
							marker.destroy();
						}
					}
					addMarkersToMap(selectedList);
					window.dismiss();
				}
			});

			// The background is swapped for bg_pop just before the popup is shown below the anchor
			// view at offset 0,0.
			window.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_pop));
			window.showAsDropDown(paren, 0, 0);
		}
	}
	
	public void showDialogCllassify(){
		// Opened by goSubmit(0). A row tap copies the entry's id and name into a new sClass and
		// filters the list at once, but markers change only on confirm, which then calls
		// goSubmit(1) to place the order. Confirming without a tap keeps the previous sClass, and
		// cancelling closes the dialog without undoing the filter or sClass.
		final Dialog builder = new Dialog(this, R.style.Translucent_NoTitle);   
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View  popWindow = layoutInflater.inflate(R.layout.dialog_classify, null);
		builder.setContentView(popWindow);
		ListView lv=(ListView) popWindow.findViewById(R.id.window_list2);
		Button btnQueren=(Button) popWindow.findViewById(R.id.btn_queren);
		Button btnQuxiao=(Button) popWindow.findViewById(R.id.btn_quxiao);
		lv.setAdapter(pAdapter);
		pAdapter.setbList(strClass);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				pAdapter.setSelection(position);
				List<BusinessListBean> list = TadpoleApplication.mListClass;
				sClass=new BusinessListBean();
				sClass.setId(list.get(position).getId());
				sClass.setName(list.get(position).getName());
				int id=sClass.getId();
				selectedList = getSelectedList(id);
				adapter.setList(selectedList);
			}
		});
		btnQueren.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(markerlsts!=null){
					for(int i=0;i<markerlsts.size();i++){
						Marker marker=markerlsts.get(i);
						marker.hideInfoWindow();
						marker.destroy();
					}
				}
				addMarkersToMap(selectedList);
				goSubmit(1);
				builder.cancel();
			}
		});
		btnQuxiao.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder.cancel();
			}
		});
		builder.show();
	}
	
	boolean mExitApp=false;//退出程序标记
	//按两次推出程序
	Timer   time = new Timer();  
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			DialogUtils.showToast(this, "再按一次退出程序!");
			if (window != null && window.isShowing()) {
				window.dismiss();
			}
			// A second back press within 2000 ms stops OrderService and exits. The first press
			// sets mExitApp and schedules a Timer task that clears it on the Timer thread; the
			// toast appears on every press, and the method returns false for every key.
			if(!mExitApp){
			mExitApp=true;
			TimerTask task=new TimerTask(){   
				                               
			    public void run() {   
			    	mExitApp=false;   
			    }   
			   };   
			   time.schedule(task, 2000);   
			}else {
				//停止服务并退出程序
				OrderService.stopService(this);
				ExitApp();
			}
		}
		return false;
	}
	
	/**
	 * 根据类别得到分类的美团
	 * @param id  0：全部
	 */
	List<BusinessListBean> getSelectedList(int id){
		List<BusinessListBean> selectedList;
		// Id 0 returns listData itself, not a copy; any other id builds a new list of entries
		// whose sortId matches. With sort ids [3, 5, 3], id 3 gives the first and third entries,
		// and id 7 gives an empty list, which callers show as no data.
		if (id == 0) {
			selectedList = listData;
		} else {
			selectedList = new ArrayList<BusinessListBean>();
			for (int i = 0; i < listData
					.size(); i++) {
				if (listData.get(i)
						.getSortId() == id) {
					selectedList.add(listData.get(i));
				}
			}
		}
		return selectedList;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_map:// 地图
			// The map tab acts only while the list is showing: it swaps tab colours and view
			// visibility.
			if (BMapORList != 0) {
				BMapORList = 0;
				tv_map.setTextColor(getResources().getColor(R.color.map_greed));
				tv_list.setTextColor(getResources().getColor(R.color.map_black));
				view_map.setVisibility(View.VISIBLE);
				view_list.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_list:// 列表

			// Setting begin here makes the next location fix request nearby businesses again.
			if (BMapORList != 1) {
				BMapORList = 1;
				begin=true;
				tv_list.setTextColor(getResources().getColor(R.color.map_greed));
				tv_map.setTextColor(getResources().getColor(R.color.map_black));
				view_list.setVisibility(View.VISIBLE);
				view_map.setVisibility(View.GONE);
			}
			break;
		case R.id.img_voice1:// 语音键
			// The mode switch follows whether the text field is visible, and the field is cleared
			// both ways so text from one mode is not sent in the other.
			if(et_inputMsg.isShown()){
				BTextORVoice=1;
				img_voice.setImageResource(R.drawable.ic_keyboard);
				et_inputMsg.setVisibility(View.GONE);
				et_inputMsg.setText("");
				bntRecord.setVisibility(View.VISIBLE);
			}
			else{//切换为键盘
				BTextORVoice=0;
				img_voice.setImageResource(R.drawable.bg_voice_default);
				et_inputMsg.setVisibility(View.VISIBLE);
				et_inputMsg.setText("");
				bntRecord.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_voice_submit:// 提交键
			goSubmit(0);
			break;
		case R.id.include_title_img://个人
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			startActivity(new Intent(this,MyCenterActivity.class));
			break;
		case R.id.include_title_img_right:// 生意类别
			// The category icon toggles the popup; the popup is built only when strClass is
			// non-null and is given the application context.
			if (window != null && window.isShowing()) {
				window.dismiss();
			} else {
				if (strClass != null) {
					showPopWindows(getApplicationContext(), view);
				}
			}
		default:
			break;
		}
	}
	
	/**
	 * 下单
	 */
	void goSubmit(int type){
		// A stored user id of 0 is treated as not logged in. Each mode is then checked: text must
		// be non-blank, and voice needs a kept recording. Type 1 submits directly; any other type
		// opens the category dialog, whose confirm comes back here with type 1 and repeats these
		// checks.
		if(SettingUtils.getSettingPropAsInt(this,WsConnection.U_ID)==0){
			createDia("用户未登录，请重新登录。");
		}
		else{
			switch (BTextORVoice) {
			case 0:// 文本
				if(et_inputMsg.getText().toString().trim().equals("")){
					createDia("请输入下单信息。");
					return;
				}
				break;
			case 1:// 语音
				if(!mBVoiceExits){
					createDia("未检测到语音内容。");
					return;
				}
				break;
			}
			//type为1时直接下单，否则弹出类别选择窗口
			if(type==1){
				if(sClass.getId()==0){
					createDia("请先选择分类再下单");
				}
				else{
					// Nothing is sent unless a location fix has been stored; in that case the call
					// ends with no message.
					if(TadpoleApplication.mALocation!=null && sClass!=null){
						OrderRequest info=new OrderRequest();
						info.setLatitude(TadpoleApplication.mALocation
								.getLatitude());
						info.setLongitude(TadpoleApplication.mALocation
								.getLongitude());
						info.setGrabUserId((SettingUtils
								.getSettingPropAsInt(this, WsConnection.U_ID)));
						info.setContent(et_inputMsg.getText().toString());
						info.setSortId(sClass.getId());
						// The selected tip's value is sent, or 0 when no tip button is selected.
						if(sTip!=null){
							info.setTip(sTip.getValue());
						}
						else{//自定义小费为0
							info.setTip(0);
						}
						TadpoleApplication.setmOrderInfo(info);
						// In voice mode the recording at the WsConnection path is encoded through
						// FileUploader.image2String into voice_url, and myvoice/voice.amr under
						// external storage is then deleted.
						String path = WsConnection.SD_PATH+ "/" + WsConnection.VOICE_CANCHE+"/"
								+ WsConnection.VOICE_NAME;
						if(BTextORVoice==1){
							// If encoding the recording fails, the order is abandoned and the user
							// is told that no recording was found.
							try {
								info.setVoice_url(FileUploader.image2String(path));
								File file = new File(Environment.getExternalStorageDirectory(), "myvoice/voice.amr");
								FileUtils.delFile(file);
							} catch (Exception e) {
								e.printStackTrace();
								createDia("未检测到语音内容。");
								return;
							}
						}
						// The service receives the method name, the order stored in
						// TadpoleApplication and the input mode. After that the input, the
						// recording flag, the player colour and the tip are reset, and a progress
						// dialog opens until a 2001 reply or onPause closes it.
						Bundle bundle=new Bundle();
						bundle.putString("Method", WsConnection.SUBMITORDER);
						bundle.putSerializable("orderInfo", TadpoleApplication.getmOrderInfo());
						bundle.putInt("BTextORVoice", BTextORVoice);
						OrderService.startService(this, bundle);
						et_inputMsg.setText("");
						mBVoiceExits = false;
						tv_player.setTextColor(Color.RED);
						if(sTip!=null){
							sTip.setTip(0);
						}
						buildProcessQprocessDialog();//创建进度对话框
					}
				}
			}
			else{
				showDialogCllassify();
			}
			
		}
	}
	
	
	/*****************************************************************地图******************************************/
	
	private MapView mapView;
	private UiSettings mUiSettings;
	private AMap aMap;
	private LocationManagerProxy mAMapLocationManager;
	private Marker marker;
	private LocationSource.OnLocationChangedListener mListener;
	
	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// The map starts at zoom 4 until onMapLoaded or a location fix moves it to the zoom field.
		// Marker, drag, load and info-window events are all routed to this activity, and the
		// location style's fill alpha of 0 and stroke width of 0 hide the accuracy circle.
		aMap.setMyLocationRotateAngle(180);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式
		aMap.moveCamera(CameraUpdateFactory.zoomTo(4));
		aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		// 自定义系统定位蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.checkbox_unchecked));
		// 设置圆形的填充颜色
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 180));
		// 自定义精度范围的圆形边框宽度
		myLocationStyle.strokeWidth(0);
		// 将自定义的 myLocationStyle 对象添加到地图上
		aMap.setMyLocationStyle(myLocationStyle);
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		
	}
	
	
	/**
	 * Markers from the last non-empty addMarkersToMap call, in the same order as the bean list
	 * passed in; the refresh and filter paths destroy them before each rebuild.
	 */
	List<Marker> markerlsts=null;
	/**
	 * 往地图上添加标注
	 */
	private void addMarkersToMap(List<BusinessListBean> bList) {
		// Null or empty input returns early and leaves markerlsts pointing at the previous
		// markers.
		if(bList==null || bList.size()==0){
			return;
		}
		ArrayList<MarkerOptions> markerOptionlst= new ArrayList<MarkerOptions>();
		for (int i = 0; i < bList.size(); i++) {
			String title;
			String snippet;
			title = bList.get(i).getName();
			snippet = bList.get(i).getAddress();
			LatLng la = new LatLng(bList.get(i).getLatitude(),
					bList.get(i).getLongitude());
			MarkerOptions markerOption = new MarkerOptions();
			markerOption.position(la);
			markerOption.title(title).snippet(snippet);
			markerOption.perspective(true);
			markerOption.draggable(true);
			markerOption
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
							.decodeResource(getResources(),
									R.drawable.ic_map_bloc)));
			markerOption.setFlat(true);
			markerOptionlst.add(markerOption);
		}
		// Each marker is paired with its bean by index through setObject, and render and
		// onInfoWindowClick read that bean back.
		List<Marker> markerlst = aMap.addMarkers(markerOptionlst, true);
		markerlsts=markerlst;
		for (int i = 0; i < markerlst.size(); i++) {
			BusinessListBean bean=bList.get(i);
			Marker marker= markerlst.get(i);
			marker.setObject(bean);
		}
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Marks the screen as in the foreground and resets the step of any stored order to 0; the
		// MapView must receive each lifecycle call forwarded here.
		finish=true;
		//恢复刷新标志
		if(TadpoleApplication.mOrderInfo!=null){
			TadpoleApplication.mOrderInfo.setStep(0);
		}
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Closing the progress dialog here means leaving the screen does not strand it.
		closeQprogressDialog();//关闭处理对话框，防止按home键时无关闭
		finish=false;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Cancels the back-press timer and the recording animation timer; a cancelled Timer cannot
		// take new tasks.
		time.cancel();
		cancleVoiceTime();
	}

	/**
	 * These android.location callbacks are left empty; fixes are handled in the AMapLocation
	 * overload below.
	 */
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

	/**
	 * 往地图上添加当前地址marker
	 */
	private void addMarkerToMap(AMapLocation aLocation) {
		// Only one current-location marker exists at a time. Its title "当前位置" is what
		// getInfoWindow and onInfoWindowClick use to tell it apart from business markers, and its
		// info window opens at once.
		if (marker != null) {
			marker.destroy();
		}
		String title = "当前位置";
		String snippet = aLocation.getAddress();
		LatLng la = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(la);
		markerOption.title(title).snippet(snippet);
		markerOption.perspective(true);
		markerOption.draggable(true);
		markerOption.icon(BitmapDescriptorFactory
				.fromBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.local_03)));
		markerOption.setFlat(true);
		marker = aMap.addMarker(markerOption);
		marker.setTitle(title);
		marker.setSnippet(snippet);
		marker.showInfoWindow();
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes are ignored after deactivate (null listener) or when null. The order is: feed the
		// location layer, replace the position marker, rotate the dot to the camera bearing, store
		// the fix and address, then recenter at this.zoom, because the local zoom hides the field.
		// The first fix while begin is true also requests nearby businesses.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			addMarkerToMap(aLocation);//地图上添加当前位置
			float bearing = aMap.getCameraPosition().bearing;
			float zoom = aMap.getCameraPosition().zoom;
			aMap.setMyLocationRotateAngle(bearing);// 设置小蓝点旋转角度
			TadpoleApplication.mALocation=aLocation;//保存当前定位
			TadpoleApplication.mAddressName=aLocation.getAddress();
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng( TadpoleApplication.mALocation.getLatitude(),
							TadpoleApplication.mALocation.getLongitude())));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(this.zoom));
			
			if(begin){
				begin=false;
				Bundle bundle=new Bundle();
				bundle.putString("Method", WsConnection.FINDKMBUSINESS);
				OrderService.startService(this, bundle);
			}
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Location updates are requested only when this call creates the manager; a manager that
		// already exists is reused as it is.
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// 参数依次为定位provider、时间间隔（毫秒）、距离间隔（米）、定位监听者
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 20000, 20, this);
		}
	}

	@Override
	public void deactivate() {
		// Removing updates, destroying the manager and nulling it lets the next activate build a
		// new one and request updates again.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	/**
	 * 当用户绑定信息窗时，监听返回代理view(此方法与getInfoContents方法实现二选一即可)。
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		// The current-location marker gets null so the map keeps its own handling; business
		// markers get custom_info_contents filled by render.
		View infoWindow = null;
		if (!marker.getTitle().equals("当前位置")) {
			infoWindow = getLayoutInflater().inflate(
					R.layout.custom_info_contents, null);
			render(marker, infoWindow);
		}
		return infoWindow;
	}

	public void render(Marker marker, View view) {
		// Reads the bean attached in addMarkersToMap and leaves the view untouched without one.
		// The badge image is loaded from the bean's URL, the name is drawn green at size 15, and
		// the stars show basic on a 5-star bar with half-star steps; a null name blanks the title
		// and skips the stars.
		BusinessListBean bean=(BusinessListBean) marker.getObject();
		if(bean!=null){
			String url=bean.getUrl();
			double basic=bean.getBasic();
			String strTitle = bean.getName();
		ImageView imageView = ((ImageView) view.findViewById(R.id.badge));
		ImageViewUtils.setImagefromUrl(this, url, imageView);
		TextView titleUi = ((TextView) view.findViewById(R.id.title));
		if (strTitle != null) {
			SpannableString titleText = new SpannableString(strTitle);
			titleText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.map_greed)), 0,
					titleText.length(), 0);
			titleUi.setTextSize(15);
			titleUi.setText(titleText);
			// 编写自定义infowindow的星星
			RatingBar rb_map = ((RatingBar) view.findViewById(R.id.rb_map));
			rb_map.setStepSize(0.5f);
			rb_map.setNumStars(5);
			rb_map.setRating((float) basic);
		} else {
			titleUi.setText("");
		}
		}
	}

	/**
	 * 监听点击infowindow窗口事件回调
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Opens the details screen only for business markers that carry a bean, passing its id.
		if (!marker.getTitle().equals("当前位置")) {
			BusinessListBean bean=(BusinessListBean) marker.getObject();
			if(bean!=null){
				int id=bean.getId();
				Intent intent=new Intent();
				intent.putExtra("id", id);
				intent.setClass(this, BusinessDetailsActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * 监听点击marker事件回调
	 */
	@Override
	public boolean onMarkerClick(Marker clickedMarker) {
		// Returning false keeps the map's default click handling, which includes showing the info
		// window.
		if (clickedMarker.equals(marker)) {
			
		}
		return false;
		// return true:不弹出气泡
	}

	/**
	 * 监听拖动marker时事件回调
	 */
	@Override
	public void onMarkerDrag(Marker draggedMarker) {
	}

	/**
	 * 监听拖动marker结束事件回调
	 */
	@Override
	public void onMarkerDragEnd(Marker draggedMarker) {
	}

	/**
	 * 监听开始拖动marker事件回调
	 */
	@Override
	public void onMarkerDragStart(Marker draggedMarker) {
	}

	/**
	 * 监听amap地图加载成功事件回调
	 */
	@Override
	public void onMapLoaded() {
		// Moves from the start-up zoom of 4 to the zoom field once the map has loaded.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
		System.out.println("");
	}

	/**
	 * 当你想自定义infoWindow样式时，你可以提供getInfoContents(Marker)方法的实现来获取 用户定义的infoWindow view。
	 */
	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here leaves getInfoWindow as the only source of custom views.
		return null;
	}
	/*****************************************************************地图                      end******************************************/
	/*****************************************************************语音******************************************/
	void initVoice() {
		bntRecord= (Button) findViewById(R.id.bntRecord);
		tv_player = (TextView) findViewById(R.id.tv_media_player);
		// Starts with no recording; red text means nothing can be played, blue means a clip is
		// ready.
		mBVoiceExits = false;
		tv_player.setTextColor(Color.rgb(255, 0, 0));
		bntRecord.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Press starts a recording and release stops it; dragging more than 100 pixels
				// above the button's top also stops it. Returning false leaves the touch
				// unconsumed.
				case MotionEvent.ACTION_DOWN:
					VoiceStart();
					// Pressing discards any earlier recording. Red means nothing is playable and
					// blue means a recording can be played and submitted.
					mBVoiceExits = false;
					tv_player.setTextColor(Color.rgb(255, 0, 0));
					break;
				case MotionEvent.ACTION_UP:
					VoiceStop();
					break;
				case MotionEvent.ACTION_MOVE:
					if (event.getY() < -100) {
						VoiceStop();
					}
					break;
				default:
					break;
				}
				return false;
			}

		});

		tv_player.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Playback needs a kept recording. The first click creates a player and plays the
				// file, and its completion listener clears playState and releases it; a click
				// during playback stops and releases it, and when it has already finished only the
				// flag is cleared.
				if (mBVoiceExits) {
					if (!playState) {
						media = new MediaPlayer();
						File file = new File(WsConnection.SD_PATH + "/" + WsConnection.VOICE_CANCHE+"/"
								+ WsConnection.VOICE_NAME);
						try {
							media.setDataSource(file.getAbsolutePath());
							media.prepare();
							media.start();
							playState = true;
							media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									if (playState) {
										playState = false;
									}
									mp.release();
								}
							});

						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						if (media.isPlaying()) {
							media.stop();
							media.release();
							playState = false;
						} else {
							playState = false;
						}
					}
				}
			}
		});

	}

	



	private void VoiceStart() {
		// The state check stops a second recorder from starting while one runs; the dialog and its
		// animation timer start before the recorder, then the seconds counter.
		if (RECODE_STATE != RECORD_ING) {
			recorder = new MyRecorder("voice");// 新建录音器
			RECODE_STATE = RECORD_ING;
			showVoiceDialog();
			recorder.start();
			myThread();
		}

	}

	private void VoiceStop() {
		// Acts only while recording: the dialog closes, the recorder and animation stop, and the
		// length is checked. Released after 0.6 s, the counter is still 0, below MIX_TIME, so the
		// clip is rejected; released after 3.2 s, it reads 3 and the clip is kept. The player
		// below only sets its data source and is released at once.
		if (RECODE_STATE == RECORD_ING) {
			RECODE_STATE = RECODE_ED;
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			recorder.stop();
			cancleVoiceTime();

			if (recodeTime < MIX_TIME) {
				createDia("录音失败！\n 录音时间过短。");
				bntRecord.setText("按住说话");
				RECODE_STATE = RECORD_NO;
			} else {
				mBVoiceExits = true;
				tv_player.setTextColor(Color.rgb(0, 0, 255));
				bntRecord.setText("按住说话");
				MediaPlayer player = new MediaPlayer();
				File file = new File(Environment.getExternalStorageDirectory(), "myvoice/voice.amr");
				try {
					player.setDataSource(file.getAbsolutePath());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				player.release();
			}
		}
	}

	/**
	 * 创建录音界面
	 */
	private void showVoiceDialog() {
		// Each recording gets a fresh dialog, and img_voice_quan and dialog_tv are repointed at
		// its views before the animation timer starts.
		dialog = new Dialog(this, R.style.Transparent);
	    dialog.setContentView(R.layout.talk_layout);
		img_voice_quan = (ImageView) dialog.findViewById(R.id.img_quan);
		dialog_tv = (TextView) dialog.findViewById(R.id.talk_tv);
		dialog.show();
		voiceThread();
	}

	private void myThread() {
		timeThread = new Thread(ImageThread);
		timeThread.start();
	}

	// 计时器
	private Runnable ImageThread = new Runnable() {
		@Override
		public void run() {
			// Runs off the main thread and reaches the UI only through imgHandle: message 17 after
			// each one-second sleep while recording, and message 16 once recodeTime reaches
			// MAX_TIME, repeated until the handler changes the state.
			recodeTime = 0.0f;
			while (RECODE_STATE == RECORD_ING) {
				if (recodeTime >= MAX_TIME && MAX_TIME != 0) {
					imgHandle.sendEmptyMessage(16);
				} else {
					try {
						Thread.sleep(1000);
						recodeTime += 1;
						if (RECODE_STATE == RECORD_ING) {
							imgHandle.sendEmptyMessage(17);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Created with the activity's fields, so it handles messages on the main thread, where
		// views may be changed.
		Handler imgHandle = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 16:
					// At the time limit the clip is marked as kept before the length check, then
					// the recorder and animation stop as in VoiceStop.
					if (RECODE_STATE == RECORD_ING) {
						RECODE_STATE = RECODE_ED;
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						// When the time limit ends a recording, it is kept as a release would keep it.
						mBVoiceExits = true;
						tv_player.setTextColor(Color.rgb(0, 0, 255));
						recorder.stop();
						cancleVoiceTime();

						if (recodeTime < MIX_TIME) {
							createDia("录音失败！\n 录音时间过短。");
							bntRecord.setText("按住说话");
							RECODE_STATE = RECORD_NO;
							cancleVoiceTime();
						} else {
							bntRecord.setText("按住说话");
						}
					}
					break;
				case 17:

					bntRecord.setText("正在录音");
					// The countdown shows in the last five seconds: with MAX_TIME 20 and
					// recodeTime 17, num is 3 and the text reads "录音剩余时间3S".
					if (recodeTime > MAX_TIME - 5) {
						float num = MAX_TIME - recodeTime;
						dialog_tv.setVisibility(View.VISIBLE);
						dialog_tv.setText("录音剩余时间" + (int) num + "S");
					}
					break;
				case 1000:
					JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
					break;
				default:
					break;
				}
			}
		};
	};

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Code 0 starts InitPushThread with the stored user id and the alias; code 6002
			// reposts message 1000 after 60000 ms, but only while connected; other codes are
			// dropped.
			switch (code) {
			case 0:
				// 设置别名成功
				new InitPushThread(BusinessCallActivity.this,
						SettingUtils.getSettingPropAsInt(BusinessCallActivity.this, WsConnection.U_ID), alias).start();
				break;
			case 6002:
				// 超时，60秒后重试
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mhandler.sendMessageDelayed(
							mhandler.obtainMessage(1000, alias),
							1000 * 60);
				}
				break;
			default:
				break;
			}
		}
	};

	public Handler mhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1000:
				// Sends the alias carried in the message with null tags, and mAliasCallback
				// receives the result.
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;
			}
		}
	};



	Timer time_voice = null;

	void voiceThread() {
		// One animation timer per recording: it posts message 100 at once and then every 1500 ms,
		// because the Timer thread cannot touch views itself.
		if (time_voice == null) {
			time_voice = new Timer();
			time_voice.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					mHandle.obtainMessage(100).sendToTarget();
				}
			}, 0, 1500);
		}
	}

	void cancleVoiceTime() {
		// Cancelling and nulling the timer lets voiceThread create a new one for the next
		// recording.
		if (time_voice != null) {
			time_voice.cancel();
			time_voice = null;
		}
	}

	Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				setDialogImage();
				break;
			default:
				break;
			}
		}
	};

	void setDialogImage() {
		// Alpha and scale run together for 1500 ms, the same as the timer period, so each tick
		// starts a fresh pulse on the ring image.
		Animation alpha = AnimationUtils
				.loadAnimation(this, R.anim.alpha_anim);
		Animation scale = AnimationUtils
				.loadAnimation(this, R.anim.scale_anim);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(alpha);
		set.addAnimation(scale);
		set.setDuration(1500);
		set.setRepeatMode(Animation.REVERSE);
		img_voice_quan.startAnimation(set);
	}

}
