/*
 * Merchant detail screen: onCreate shows a progress dialog with a 15 second timeout, then asks
 * OrderService for the merchant's info directly. The answer comes back as an ATADPOLEACTION
 * broadcast. The receiver, registered by the base class on resume, closes the dialog and fills the
 * views. If no answer arrives first, message 10002 reaches mHandler, which shows a toast and
 * closes the dialog.
 */
package com.quavavex.tadpole.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.BusinessDetailResult;
import com.quavavex.tadpole.bean.MyInfoRequest;
import com.quavavex.tadpole.service.OrderService;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.utils.ImageViewUtils;
import com.quavavex.tadpole.ws.WsConnection;

/**
 * 商家详情：extra "id" 为商家（组织）id，经 OrderService 查询 GETORGINFO，结果由广播带回
 */
public class BusinessDetailsActivity extends BaseActivityForOrder implements View.OnClickListener {
	private ImageView back;
	private ImageView img_bus;
	private TextView tv_shanghu;
	private RatingBar ratingbar;
	private TextView tv_shuliang;
	private TextView tv_qiangdan;
	private TextView tv_pinglun;
	private TextView tv_jiage;
	private TextView tv_more_comment;
	int orgId;

	/**
	 * Only message 10002 is handled; it is sent by the timer started with
	 * buildProcessQprocessDialog(15, mHandler), and any other message is ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 请求超时
			case 10002:
				DialogUtils.showToast(BusinessDetailsActivity.this, "请求超时！请稍后再试！");
				closeQprogressDialog();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business);
		// A missing extra gives orgId 0, which is still sent in the request and passed on to the
		// comment screen.
		orgId = getIntent().getIntExtra("id", 0);
		back = (ImageView) findViewById(R.id.back);
		img_bus = (ImageView) findViewById(R.id.img_bus);
		tv_shanghu = (TextView) findViewById(R.id.tv_shanghu);
		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		tv_shuliang = (TextView) findViewById(R.id.tv_shuliang);
		tv_qiangdan = (TextView) findViewById(R.id.tv_qiangdan);
		tv_pinglun = (TextView) findViewById(R.id.tv_pinglun);
		tv_jiage = (TextView) findViewById(R.id.tv_jiage);
		tv_more_comment = (TextView) findViewById(R.id.tv_more_comment);
		back.setOnClickListener(this);
		tv_more_comment.setOnClickListener(this);

		reveiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				// Broadcasts carrying any other method are ignored, so the dialog stays up for
				// them.
				if (WsConnection.GETORGINFO.equals(bundle.getString("Method"))) {
					closeQprogressDialog();
					BusinessDetailResult result = (BusinessDetailResult) bundle.getSerializable("object");
					showInfo(result.getResult());
				}
			}
		};

		// 查询商家信息（不经 OrderService.startService，以免替换它记下的订单页面）
		buildProcessQprocessDialog(15, mHandler);
		Intent intent = new Intent(this, OrderService.class);
		intent.putExtra("Method", WsConnection.GETORGINFO);
		intent.putExtra("id", orgId);
		startService(intent);
	}

	void showInfo(MyInfoRequest info) {
		// A null result leaves the views as laid out; the receiver has already closed the dialog.
		if (info == null) {
			return;
		}
		ImageViewUtils.setImagefromUrl(this, info.getUrl(), img_bus);
		tv_shanghu.setText(info.getName());
		// Without a score the rating bar keeps its current value instead of showing zero.
		if (info.getBasic() != null) {
			ratingbar.setRating(info.getBasic().floatValue());
		}
		tv_shuliang.setText("交易单数：" + info.getExists());
		tv_qiangdan.setText("抢单数量：" + info.getRobSingular());
		tv_pinglun.setText("好评率：" + info.getPositiveRatio());
		tv_jiage.setText("交易额度：" + info.getBillboard());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_more_comment:
			Intent intent = new Intent(BusinessDetailsActivity.this, MoreCommentActivity.class);
			// The comment screen receives the same id under the key orgId.
			intent.putExtra("orgId", orgId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
