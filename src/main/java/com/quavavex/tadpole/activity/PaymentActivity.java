/*
 * Payment confirmation screen: reads a serialized order from the extra "order" and shows its
 * number and amount. On confirm it opens PayWayActivity, passing only the order id under
 * "orderId". Back just finishes.
 */
package com.quavavex.tadpole.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.MyOrderRequest;

/**
 * 订单支付：显示订单号和金额，去支付进入支付方式选择
 */
public class PaymentActivity extends BaseActivity implements View.OnClickListener {
	private ImageView img_back;
	private TextView tv_dinghao;
	private TextView tv_jine;
	private Button btn_ok;
	MyOrderRequest order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		// Both the text setup below and onClick dereference order, so this extra is required.
		order = (MyOrderRequest) getIntent().getSerializableExtra("order");
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_dinghao = (TextView) findViewById(R.id.tv_dinghao);
		tv_jine = (TextView) findViewById(R.id.tv_jine);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		img_back.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		tv_dinghao.setText(order.getCode());
		// The amount uses Java's default double formatting, so 12.5 shows as ￥12.5 and 12 shows as
		// ￥12.0.
		tv_jine.setText("￥" + order.getMoney());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_ok:
			Intent intent = new Intent(PaymentActivity.this, PayWayActivity.class);
			intent.putExtra("orderId", order.getOrderId());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
