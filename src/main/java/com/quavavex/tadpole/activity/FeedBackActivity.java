/*
 * Lets a user type feedback of at most 300 characters and send it to the server. onCreate first
 * wires the views and a text watcher, then registers a completion callback through
 * TaxiChatManagerListener. The submit button sends a FEEDBACK call through BusinessProcesser.
 * Outcomes reach mHandler as message codes: 100 shows success and closes the screen, 200 shows
 * failure, and 10002 and 9999 close the progress dialog. flag is shared by the watcher and the
 * click handler and blocks submission after an edit that went over the limit.
 */
package com.quavavex.tadpole.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.LoginBean;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.utils.SettingUtils;
import com.quavavex.tadpole.view.CustomDialog;
import com.quavavex.tadpole.ws.JsonUtils;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.listener.TaxiChatManagerListener;
import com.quavavex.xmpp.processer.AsyncOpenfireCallHandler;
import com.quavavex.xmpp.processer.BusinessProcesser;
import com.quavavex.xmpp.vo.CallRemoteVO;
import com.quavavex.xmpp.vo.LocalParse;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	Button button;
	EditText content;
	private ImageView back;
	TextView tv_number;
	/**
	 * Cleared when an edit pushes the text over length, and set again on the next text change.
	 */
	boolean flag = true;
	int length = 300; // length max can input

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		init();
		ajax();
	}

	/**
	 * The callback counts a reply as success only when its JSON parses to a LoginBean with status
	 * 200. Null JSON, a failed parse or any other status all post 200. The progress dialog is
	 * closed in every case.
	 */
	public void ajax() {
		AsyncOpenfireCallHandler net = new AsyncOpenfireCallHandler() {
			@Override
			public void onComplete(LocalParse localParse) {
				if (localParse.getJson() != null) {
					LoginBean result = (LoginBean) JsonUtils.parseJsonToBean(
							localParse.getJson(), LoginBean.class);
					if (result != null && result.getStatus() == 200) {

						mHandler.obtainMessage(100).sendToTarget();
					} else {

						mHandler.obtainMessage(200).sendToTarget();
					}
				} else {

					mHandler.obtainMessage(200).sendToTarget();
				}
				closeQprogressDialog();
			}
		};
		TaxiChatManagerListener.ajax(net);

	}

	/**
	 * Only 100 closes the activity; 10002 also shows a timeout toast, and 9999 just closes the
	 * progress dialog.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				DialogUtils.showToast(FeedBackActivity.this, "反馈失败！");
				break;
			case 100:
				DialogUtils.showToast(FeedBackActivity.this, "反馈成功！");
				finish();
				break;
			case 10002:
				DialogUtils.showToast(FeedBackActivity.this, "请求超时！请稍后再试！");
				closeQprogressDialog();
				break;
			case 9999:
				closeQprogressDialog();
				break;
			}
		}

	};

	private void init() {
		back = (ImageView) this.findViewById(R.id.back);
		back.setOnClickListener(this);

		content = (EditText) this.findViewById(R.id.content);
		button = (Button) this.findViewById(R.id.button);
		button.setOnClickListener(this);
		tv_number = (TextView) this.findViewById(R.id.tv_number);
		// The counter starts at the full allowance and is then rewritten after each change as
		// length minus the current text length.
		tv_number.setText("300");

		/** set max input**/
		content.addTextChangedListener(new TextWatcher() {
			private int con = 0;
			int selectionEnd = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The first assignment is overwritten at once, so con always ends up as the whole
				// text length.
				con = before + count;
				con = content.length();
				flag = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: with length 300 and the text grown to 305 with the cursor at 305, the
				// range 300..305 is deleted, which removes the 5 extra characters just before the
				// cursor.
				if (con > length) {
					DialogUtils.showToast(getApplicationContext(),
							"你输入的字数已经超过了限制！");
					selectionEnd = content.getSelectionEnd();
					flag = false;
					s.delete(selectionEnd - (con - length), selectionEnd);
				} else {
					tv_number.setText((length - con) + "");
				}

			}

		});

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			// Leaving with unsent text asks for confirmation first, while an empty box closes at
			// once.
			if (content.getText() != null
					&& !content.getText().toString().equals("")) {

				showConfirmDialog(this);
			} else {
				finish();
			}
			break;
		case R.id.button:
			if (content.getText() == null
					|| content.getText().toString().equals("")) {
				DialogUtils.showToast(this, "反馈内容不能为空！");
			} else {
				// flag is false only when the most recent edit went over the limit.
				if (!flag) {
					DialogUtils.showToast(getApplicationContext(),
							"你输入的字数已经超过了限制！");
				} else {
					buildProcessQprocessDialog(15, mHandler);
					CallRemoteVO call_fd = new CallRemoteVO();
					call_fd.setMethod(WsConnection.FEEDBACK);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("feedback", content.getText().toString());
					// userId is read as an int from the stored settings under WsConnection.U_ID.
					map.put("userId",
							SettingUtils.getSettingPropAsInt(FeedBackActivity.this,
									WsConnection.U_ID));
					call_fd.setParamObj(map);
					call_fd.setServerLeader(WsConnection.SEVERNAME);
					// The outcome is not handled here; success or failure is reported later
					// through mHandler.
					BusinessProcesser.sendMessage(call_fd, this, mHandler);

				}
			}
			break;

		}

	}

	/**
	 * The positive button dismisses the dialog and finishes the activity, which discards the text.
	 * The negative button only dismisses it and leaves the editor as it was.
	 */
	public void showConfirmDialog(Context cx) {

		CustomDialog.Builder builder = new CustomDialog.Builder(cx);
		builder.setMessage("是否放弃反馈！");
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		builder.create().show();
	}

}
