/*
 * Entry screen with two buttons: login opens MainmActivity and register opens ZhuceActivity. It
 * never finishes itself, so pressing back from either target returns here.
 */
package com.quavavex.tadpole.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quavavex.tadpole.R;

/**
 * 引导页（未登录时进入）：登录或注册
 */
public class WelcomeAct extends BaseActivity implements View.OnClickListener {
	private Button btn_login;
	private Button btn_register;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// The login button's layout id is login, not btn_login, and it must match the case label
		// in onClick.
		btn_login = (Button) findViewById(R.id.login);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			startActivity(new Intent(WelcomeAct.this, MainmActivity.class));
			break;
		case R.id.btn_register:
			startActivity(new Intent(WelcomeAct.this, ZhuceActivity.class));
			break;
		default:
			break;
		}
	}
}
