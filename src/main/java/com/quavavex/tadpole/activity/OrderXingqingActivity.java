/*
 * Loads one order, named by the "orderId" extra of the launching intent, and shows its details.
 * onCreate binds the views, registers a reply callback through TaxiChatManagerListener.ajax, and
 * then sends the GETORDER request, so the callback is in place before the request goes out. The
 * callback parses the reply and posts code 100 (with the result) or 101 to mHandler, a Handler
 * created with the activity, which either fills the screen through showOrderInfo or shows a
 * failure dialog that closes the activity. While rendering, fields such as strPhone, voice_url,
 * invId, sjname, code and byuserId are set, and the click handlers later read them for calling,
 * voice playback and complaints.
 */
package com.quavavex.tadpole.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.Comment;
import com.quavavex.tadpole.bean.MyInfoBean;
import com.quavavex.tadpole.bean.OrderDetial;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.utils.SettingUtils;
import com.quavavex.tadpole.utils.VoiceUtils;
import com.quavavex.tadpole.ws.JsonUtils;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.listener.TaxiChatManagerListener;
import com.quavavex.xmpp.processer.AsyncOpenfireCallHandler;
import com.quavavex.xmpp.processer.BusinessProcesser;
import com.quavavex.xmpp.vo.CallRemoteVO;
import com.quavavex.xmpp.vo.LocalParse;

import java.util.HashMap;
import java.util.Map;

public class OrderXingqingActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back, img_phone, img_voice;
	private TextView tv_fenxiang;
	private TextView tv_wancheng;
	private TextView tv_zaixian;
	private TextView tv_dizhiqing;
	private TextView tv_wenzi;
	private TextView tv_content;
	private TextView tv_jiage;
	private TextView tv_dianhua;
	private TextView tv_bName;
	private TextView tv_jinbi;
	private TextView tv_jishu;
	private TextView tv_danhao;
	private TextView tv_riqi;
	private TextView tv_shijian;
	private TextView tv_shushi;
	private TextView tv_shij;
	private TextView tv_shijia;
	private TextView tv_shouj;
	private Button btn_tousu;
	/**
	 * Last order delivered by message 100; it stays null until a successful reply arrives.
	 */
	OrderDetial orderxq;
	/**
	 * Merchant phone taken from getBusPhone in showOrderInfo; it stays null until the order is
	 * rendered and is read when the call dialog is confirmed.
	 */
	String strPhone = null;
	/**
	 * Set only for voice orders (type 2) and passed to voice playback as a string, e.g. 17 becomes
	 * "17".
	 */
	int invId = 0;
	/**
	 * Comes from the intent extra, or 0 when absent; it is sent in the GETORDER request and
	 * forwarded to ComplainActivity.
	 */
	int orderId = 0;
	private Button btn_kefu;
	String phone = null;
	/**
	 * Non-null only for voice orders; a tap on the speaker icon does nothing while it is null.
	 */
	String voice_url = null;
	View viewrtq;
	/**
	 * sjname, code and byuserId are copied from the order in showOrderInfo and forwarded as extras
	 * when the complaint button is tapped.
	 */
	String sjname;
	String code;
	int byuserId = 0;

	TextView tv_pingjiaTitle, tv_bService, tv_logistics_service,
			tv_pingjiaTitle2, tv_pingjia, tv_bQuite;
	RatingBar ratingbar, ratingbar01, ratingbar02;

	private TextView tv_js_title, js_neirong;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderxiangqing);
		orderId = getIntent().getIntExtra("orderId", 0);
		initView();
		// The reply callback is registered before getOrder sends the request.
		receiveMsg();
		getOrder();
	}

	void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		btn_tousu = (Button) findViewById(R.id.btn_tousu);
		btn_tousu.setOnClickListener(this);
		tv_fenxiang = (TextView) findViewById(R.id.tv_fenxiang);
		tv_wancheng = (TextView) findViewById(R.id.tv_wancheng);
		tv_zaixian = (TextView) findViewById(R.id.tv_zaixian);
		tv_dizhiqing = (TextView) findViewById(R.id.tv_dizhiqing);
		tv_wenzi = (TextView) findViewById(R.id.tv_wenzi);
		tv_content = (TextView) findViewById(R.id.tv_shuliang);
		tv_jiage = (TextView) findViewById(R.id.tv_jiage);
		tv_dianhua = (TextView) findViewById(R.id.tv_dianhua);
		tv_jinbi = (TextView) findViewById(R.id.tv_jinbi);
		tv_jishu = (TextView) findViewById(R.id.tv_jishu);
		tv_danhao = (TextView) findViewById(R.id.tv_danhao);
		tv_riqi = (TextView) findViewById(R.id.tv_riqi);
		tv_shijian = (TextView) findViewById(R.id.tv_shijian);
		tv_shushi = (TextView) findViewById(R.id.tv_shushi);
		tv_shij = (TextView) findViewById(R.id.tv_shij);
		tv_shijia = (TextView) findViewById(R.id.tv_shijia);
		tv_shouj = (TextView) findViewById(R.id.tv_shouj);
		tv_bName = (TextView) findViewById(R.id.tv_shangdian);
		img_phone = (ImageView) findViewById(R.id.ima_phone);
		img_voice = (ImageView) findViewById(R.id.ima_speak);
		btn_kefu = (Button) findViewById(R.id.btn_kefu);
		viewrtq = findViewById(R.id.viewrtq);
		btn_kefu.setOnClickListener(this);
		img_phone.setOnClickListener(this);
		img_voice.setOnClickListener(this);

		tv_pingjiaTitle = (TextView) findViewById(R.id.tv_pingjia);
		tv_bService = (TextView) findViewById(R.id.tv_serve);
		tv_logistics_service = (TextView) findViewById(R.id.tv_serve01);
		tv_bQuite = (TextView) findViewById(R.id.tv_serve02);
		tv_pingjiaTitle2 = (TextView) findViewById(R.id.tv_pingj);
		tv_pingjia = (TextView) findViewById(R.id.et_neirong);
		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		ratingbar01 = (RatingBar) findViewById(R.id.ratingbar01);
		ratingbar02 = (RatingBar) findViewById(R.id.ratingbar02);

		tv_js_title = (TextView) findViewById(R.id.tv_js_title);
		js_neirong = (TextView) findViewById(R.id.js_neirong);
	}

	/**
	 * Starts by hiding the rejection block, then branches. With no comment, every rating widget is
	 * hidden, and the rejection reason is shown only for state 4 ("拒收"); state 5 and any other
	 * state leave it hidden. With a comment, the three rating bars and the text are filled, and
	 * their visibility is left as the layout set it.
	 */
	void initCommentView(Comment comment, int state, String rejeContent) {
		tv_js_title.setVisibility(View.GONE);
		js_neirong.setVisibility(View.GONE);
		viewrtq.setVisibility(View.GONE);
		if (comment == null) {
			tv_pingjiaTitle.setVisibility(View.GONE);
			tv_bService.setVisibility(View.GONE);
			tv_logistics_service.setVisibility(View.GONE);
			tv_bQuite.setVisibility(View.GONE);
			tv_pingjiaTitle2.setVisibility(View.GONE);
			tv_pingjia.setVisibility(View.GONE);
			ratingbar.setVisibility(View.GONE);
			ratingbar01.setVisibility(View.GONE);
			ratingbar02.setVisibility(View.GONE);

            // State 5 repeats the hiding already done above, so its result is the same as for any
            // state other than 4.
            if (state == 5) {
				tv_js_title.setVisibility(View.GONE);
				js_neirong.setVisibility(View.GONE);
				viewrtq.setVisibility(View.GONE);
			} else if (state == 4) {
				tv_js_title.setVisibility(View.VISIBLE);
				js_neirong.setVisibility(View.VISIBLE);
				viewrtq.setVisibility(View.VISIBLE);
				js_neirong.setText(rejeContent);
			}

		} else {
			String strPingjia = comment.getContent();
			int bs = comment.getMerchantService();
			int los = comment.getLogisticsService();
			int bq = comment.getMerchantQuality();
			// Integer scores become star ratings, e.g. a merchant service score of 4 shows four
			// stars.
			ratingbar.setRating(bs);
			ratingbar01.setRating(los);
			ratingbar02.setRating(bq);
			tv_pingjia.setText(strPingjia);
		}
	}

	/**
	 * Shows the progress dialog with the value 15 and mHandler, which handles the 10002 and 9999
	 * codes. It then sends GETORDER with the map {orderId} to SEVERNAME. The reply arrives through
	 * the callback from receiveMsg, not as a return value.
	 */
	private void getOrder() {
		buildProcessQprocessDialog(15, mHandler);
		CallRemoteVO call = new CallRemoteVO();
		call.setMethod(WsConnection.GETORDER);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderId", orderId);

		call.setParamObj(map);
		call.setServerLeader(WsConnection.SEVERNAME);
		BusinessProcesser.sendMessage(call, OrderXingqingActivity.this, mHandler);
	}

	private void receiveMsg() {
		AsyncOpenfireCallHandler handler = new AsyncOpenfireCallHandler() {
			@Override
			public void onComplete(LocalParse response) {
				String strMethod = response.getMethod();
				// Only replies whose method is GETORDER are handled here; any other reply passes
				// through without effect.
				if (strMethod != null
						&& strMethod.equals(WsConnection.GETORDER)) {
					if (response.getJson() != null) {
						MyInfoBean bean = (MyInfoBean) JsonUtils.parseJsonToBean(
								response.getJson(), MyInfoBean.class);
						// Status 200 posts 100 with the parsed result. Any other status posts 101,
						// whose payload the handler ignores. A reply with no JSON also posts 101,
						// with no payload.
						if (bean.getStatus() == 200)
							mHandler.obtainMessage(100, bean.getResult()).sendToTarget();
						else
							mHandler.obtainMessage(101, bean.getResult()).sendToTarget();
					} else
						mHandler.obtainMessage(101).sendToTarget();

					// The progress dialog is closed here for GETORDER replies, so case 100 in
					// mHandler does not close it again.
					closeQprogressDialog();
				}
			}
		};
		TaxiChatManagerListener.ajax(handler);
	}

	/**
	 * Modal message with a single confirm button; confirming dismisses it and finishes the
	 * activity, so a failed load leaves this screen.
	 */
	public void createDia2(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(OrderXingqingActivity.this);
		builder.setMessage(message);

		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						OrderXingqingActivity.this.finish();
					}
				});

		builder.create().show();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 100 renders a non-null order; 101 closes the dialog and offers to exit; 10002 shows
			// a timeout toast but keeps the screen open; 9999 only closes the dialog.
			switch (msg.what) {
				case 100:
					orderxq = (OrderDetial) msg.obj;
					if (orderxq != null)
						showOrderInfo(orderxq);
					break;
				case 101:
					closeQprogressDialog();
					createDia2("数据加载失败，请退出后重试。");
					break;
				case 10002://请求超时
					DialogUtils.showToast(OrderXingqingActivity.this, "请求超时！请稍后再试！");
					closeQprogressDialog();
					break;
				case 9999://关闭圈圈
					closeQprogressDialog();
					break;
			}
		};
	};

	/**
	 * Maps the numeric codes of the order to display labels; a state or pay way outside the listed
	 * cases leaves its TextView unchanged.
	 */
	void showOrderInfo(OrderDetial info) {
		if (info == null)
			return;

		sjname = info.getOrgName();
		code = info.getCode();
		byuserId = info.getBuyUserId();

		// For example, state 3 shows "已完成" and state 5 shows "订单取消".
		int state = info.getState();
		switch (state) {
            case 1:
                tv_wancheng.setText("未发货");
                break;
            case 2:
                tv_wancheng.setText("已发货");
                break;
            case 3:
                tv_wancheng.setText("已完成");
                break;
            case 4:
                tv_wancheng.setText("拒收");
                break;
            case 5:
                tv_wancheng.setText("订单取消");
                break;
		}
		phone = info.getBusPhone();
		int payState = info.getPayState();
		int payWay = info.getPayWay();
		// The paid or unpaid suffix is appended only for online payment. For example, payWay 1
		// with payState 2 gives "在线支付(已支付)", while payWay 2 always shows "货到付款" without the
		// suffix.
		String payText = "";
		if (payState == 1)
			payText = "(未支付)";
		else if (payState == 2)
			payText = "(已支付)";
		switch (payWay) {
            case 1:
                tv_zaixian.setText("在线支付" + payText);
                break;
            case 2:
                tv_zaixian.setText("货到付款");
                break;
		}
		tv_dizhiqing.setText(info.getRecieverAddress());
		int type = info.getType();
		// Type 1 shows the written content and hides the speaker icon. Type 2 keeps the icon,
		// clears the content text and stores voice_url and invId for playback.
		switch (type) {
            case 1:
                tv_wenzi.setText("文字");
                tv_content.setText(info.getContent());
                img_voice.setVisibility(View.GONE);
                break;
            case 2:
                voice_url = info.getVoice_url();
                tv_wenzi.setText("语音");
                tv_content.setText("");
                invId = info.getInvId();
                break;
		}
		double money = info.getMoney();
		// Plain string concatenation of a double, so 12.5 shows "￥12.5" and 12 shows "￥12.0"; the
		// integer tip shows as, e.g., "￥3".
		tv_jiage.setText("￥" + money);
		String bName = info.getOrgName();
		tv_bName.setText(bName);
		strPhone = info.getBusPhone();
		tv_dianhua.setText(strPhone);
		int tip = info.getTip();
		tv_jinbi.setText("￥" + tip);
		int jifen = info.getIntegral();
		tv_jishu.setText(jifen + "分");
		// This local holds the same value already stored in the field at the top of the method.
		String code = info.getCode();
		tv_danhao.setText(code);
		String strpredictime = info.getPredictArrTime();
		tv_riqi.setText(strpredictime);
		String createTime = info.getCreateTime();
		tv_shijian.setText(createTime);
		String grabTime = info.getGrabTime();
		tv_shushi.setText(grabTime);
		String confirmTime = info.getConfirmTime();
		tv_shij.setText(confirmTime);
		String shipTime = info.getShipmentsTime();
		tv_shijia.setText(shipTime);
		String signTime = info.getSignTime();
		tv_shouj.setText(signTime);

		Comment comment = info.getComment();
		// The order state is passed again so that the rejection reason can be shown for rejected
		// orders without a comment.
		initCommentView(comment, info.getState(), info.getRejectionContent());
	}

	@Override
	public void onClick(View arg0) {
		// Back clears MyOrderActivity.mBRefresh before finishing. The phone icon asks for
		// confirmation before calling the merchant. The speaker icon plays only once a voice URL
		// is known. The complaint button opens ComplainActivity with four order values.
		switch (arg0.getId()) {
		case R.id.back:
			MyOrderActivity.mBRefresh = false;
			finish();
			break;
		case R.id.ima_phone:// 打电话
			createKefuDia2();
			break;
		case R.id.ima_speak:// 播放语音
			if (voice_url != null)
				VoiceUtils.getInstence().PlayingVoice(this, voice_url,
						invId + "");
			break;
		case R.id.btn_tousu:// 投诉
			Intent intent = new Intent(this, ComplainActivity.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("sjname", sjname);
			intent.putExtra("code", code);
			intent.putExtra("byuserId", byuserId);
			startActivity(intent);
			break;
		case R.id.btn_kefu:// 客服中心
			createKefuDia();
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		MyOrderActivity.mBRefresh = false;
		finish();
		super.onBackPressed();
	}

	/**
	 * On confirm, the customer service number is read from the KFTELL setting at click time and
	 * passed to call.
	 */
	void createKefuDia() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setMessage("叫客服来帮忙");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String kefu = SettingUtils.getSettingPropAsString(
						OrderXingqingActivity.this,
						WsConnection.KFTELL);
				call(kefu);
				dialog.dismiss();

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
	/**
	 * On confirm, strPhone is read at click time, so the merchant number of the rendered order is
	 * used.
	 */
	void createKefuDia2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setMessage("确定拨打电话？");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				call(strPhone);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
}
