/*
 * Login screen whose button sends a LOGIN call built from a fixed phone, password and type, with
 * no Handler for the reply. The callback passed to TaxiChatManagerListener.ajax in onCreate only
 * prints each response, so nothing on screen changes after a login.
 */
package com.quavavex.tadpole.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.listener.TaxiChatManagerListener;
import com.quavavex.xmpp.processer.AsyncOpenfireCallHandler;
import com.quavavex.xmpp.processer.BusinessProcesser;
import com.quavavex.xmpp.vo.CallRemoteVO;
import com.quavavex.xmpp.vo.LocalParse;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	Button login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		AsyncOpenfireCallHandler handler = new AsyncOpenfireCallHandler() {

			@Override
			public void onComplete(LocalParse response) {
				System.out.println("response==" + response);
			}
		};
		TaxiChatManagerListener.ajax(handler);
	}

	@Override
	public void onClick(View v) {
		// Each click builds a new call, so repeated clicks send repeated requests.
		CallRemoteVO call = new CallRemoteVO();
		call.setMethod(WsConnection.LOGIN);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", "13000000000");
		map.put("password", "PASSWORD_PLACEHOLDER");
		map.put("type", "1");
		call.setParamObj(map);
		call.setServerLeader(WsConnection.SEVERNAME);
		// null is passed where InformationActivity passes its Handler, so no progress dialog or
		// timeout message can be posted back to this screen.
		BusinessProcesser.sendMessage(call, this, null);
	}
}
