/*
 * Static screen showing the protocol layout; its only behavior is the back image, which finishes
 * the activity and returns to whichever screen opened it.
 */
package com.quavavex.tadpole.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quavavex.tadpole.R;

/**
 * 注册协议
 */
public class ProtocolActivity extends BaseActivity {
	private ImageView img_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
