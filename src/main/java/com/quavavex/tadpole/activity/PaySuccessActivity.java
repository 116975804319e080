/*
 * Shows the points earned by a payment, read from the "integral" extra (0 when absent), and offers
 * three exits: back, the order list or the points page. Any non-null "forward" string extra sets
 * forward to 1, and then back also opens MyOrderActivity with forward "1" before finishing.
 */
package com.quavavex.tadpole.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavavex.tadpole.R;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private TextView tv_pay_points;
	private Button btn_order;
	private Button btn_points;
	int integral;
	/**
	 * Becomes 1 only when a "forward" string extra exists; the extra's content is never read.
	 */
	int forward = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		integral = getIntent().getIntExtra("integral", 0);
		if (getIntent() != null) {
			if (getIntent().getStringExtra("forward") != null) {
				forward = 1;
			}
		}
		init();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.back);
		tv_pay_points = (TextView) findViewById(R.id.tv_pay_points);
		btn_order = (Button) findViewById(R.id.btn_order);
		btn_points = (Button) findViewById(R.id.btn_points);
		back.setOnClickListener(this);
		btn_order.setOnClickListener(this);
		btn_points.setOnClickListener(this);
		// Concatenation with "" turns the int into text, e.g. 30 shows "30".
		tv_pay_points.setText(integral + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (forward == 1) {
				Intent intent=new Intent(PaySuccessActivity.this, MyOrderActivity.class);
				intent.putExtra("forward", "1");
				startActivity(intent);
			}
			finish();
			break;
		case R.id.btn_order:
			Intent intentorder = new Intent(PaySuccessActivity.this,
					MyOrderActivity.class);
			startActivity(intentorder);
			finish();
			break;
		case R.id.btn_points:
			Intent intentpoints = new Intent(PaySuccessActivity.this,
					MyPointsActivity.class);
			// The points page receives an int extra "pay" of 1; this screen finishes after
			// starting it.
			intentpoints.putExtra("pay", 1);
			startActivity(intentpoints);
			finish();
			break;
		default:
			break;
		}

	}
}
