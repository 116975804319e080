/*
 * Shows and edits the signed-in user's profile: avatar, nickname and gender, with a link to the
 * password screen. Requests go out through BusinessProcesser, and the callback built in ajax()
 * sorts replies by method name, parses them and posts codes 100 to 400 to mHandler, which changes
 * the views on the main thread. Nickname and gender are edited in NickActivity and
 * SexChoiceActivity and come back through onActivityResult as request codes 400 and 300. A new
 * avatar comes from the camera or the gallery, is saved as head3.jpg under img_path and is
 * uploaded by GoSave.
 */
package com.quavavex.tadpole.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.LoginBean;
import com.quavavex.tadpole.bean.LoginResult;
import com.quavavex.tadpole.utils.CircleImageView;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.utils.ImageViewUtils;
import com.quavavex.tadpole.utils.SettingUtils;
import com.quavavex.tadpole.ws.JsonUtils;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.listener.TaxiChatManagerListener;
import com.quavavex.xmpp.processer.AsyncOpenfireCallHandler;
import com.quavavex.xmpp.processer.BusinessProcesser;
import com.quavavex.xmpp.vo.CallRemoteVO;
import com.quavavex.xmpp.vo.LocalParse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class InformationActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back;
	private RelativeLayout nicheng;
	private RelativeLayout rel_sex;
	private RelativeLayout rel_pass;
	private CircleImageView ima_head1;
	private TextView et_nicheng;
	private TextView xbname_value;
	/**
	 * Gender code as the server sends it ("M" or "F"); it is passed to SexChoiceActivity so that
	 * screen opens on the current choice.
	 */
	String sex;
	/**
	 * Directory for the camera file head2.jpg and the saved avatar head3.jpg.
	 */
	String img_path;
	/**
	 * Bitmap from request 3; it is only put into the avatar view once the server confirms the
	 * upload (code 300).
	 */
	Bitmap photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meziliao);

		// The directory is created before any camera or save step writes head2.jpg or head3.jpg
		// into it.
		img_path = WsConnection.HEAD;
		File filee = new File(img_path);
		if (!filee.exists()) {
			filee.mkdirs();
		}
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		nicheng = (RelativeLayout) findViewById(R.id.nicheng);
		nicheng.setOnClickListener(this);
		xbname_value = (TextView) findViewById(R.id.xbname_value);
		rel_sex = (RelativeLayout) findViewById(R.id.rel_sex);
		rel_sex.setOnClickListener(this);
		rel_pass = (RelativeLayout) findViewById(R.id.rel_pass);
		rel_pass.setOnClickListener(this);
		et_nicheng = (TextView) findViewById(R.id.et_nicheng);
		ima_head1 = (CircleImageView) findViewById(R.id.ima_head1);
		ima_head1.setOnClickListener(this);
		// The callback is handed over before getUser_2() sends GETUSER, so the reply has a parser
		// to go to.
		ajax();
		getUser_2();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ajax();
	}

	public void ajax() {
		AsyncOpenfireCallHandler handler = new AsyncOpenfireCallHandler() {

			@Override
			public void onComplete(LocalParse response) {
				// A null body posts 200, the fetch-failure toast, whichever method was called.
				if (response.getJson() != null) {
					if (response.getMethod().equals(WsConnection.GETUSER)) {
						LoginBean bean = (LoginBean) JsonUtils.parseJsonToBean(response.getJson(), LoginBean.class);
						if (bean != null && bean.getStatus() == 200) {
							mHandler.obtainMessage(100, bean.getResult()).sendToTarget();
						} else {
							mHandler.obtainMessage(200).sendToTarget();
						}
					} else if (response.getMethod().equals(WsConnection.UPDATEUSER)) {
						LoginBean bean = (LoginBean) JsonUtils.parseJsonToBean(response.getJson(), LoginBean.class);
						if (bean != null && bean.getStatus() == 200) {
							mHandler.obtainMessage(300).sendToTarget();
						} else {
							mHandler.obtainMessage(400).sendToTarget();
						}
					}
				} else {
					mHandler.obtainMessage(200).sendToTarget();
				}
				// Runs for every reply, so the progress dialog opened in getUser_2() is closed on
				// success and on failure.
				closeQprogressDialog();
			}
		};
		TaxiChatManagerListener.ajax(handler);
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// Only "M" and "F" change the gender label; any other value leaves it as it is but is
			// still stored in sex.
			case 100:
				LoginResult result = (LoginResult) msg.obj;
				ImageViewUtils.setImagefromUrl(InformationActivity.this, result.getHendUrl(), ima_head1);
				et_nicheng.setText(result.getName());
				if (result.getGender().equals("M")) {
					xbname_value.setText("男");
				} else if (result.getGender().equals("F")) {
					xbname_value.setText("女");
				}
				sex = result.getGender();
				break;

			case 200:
				DialogUtils.showToast(InformationActivity.this, "信息获取失败！");
				break;

			case 300:
				ima_head1.setImageBitmap(photo);
				DialogUtils.showToast(InformationActivity.this, "设置成功！");
				break;

			case 400:
				DialogUtils.showToast(InformationActivity.this, "设置失败！");
				break;

			// Codes 9999 and 10002 only close the progress dialog; 10002 also shows a timeout
			// toast.
			case 9999:
				closeQprogressDialog();
				break;

			case 10002:
				DialogUtils.showToast(InformationActivity.this, "请求超时！请稍后再试！");
				closeQprogressDialog();
				break;

			default:
				break;
			}
		};
	};

	public void getUser_2() {
		// mHandler is passed to both the progress dialog and the request, so their messages reach
		// the same switch as the parsed replies.
		buildProcessQprocessDialog(15, mHandler);
		CallRemoteVO call = new CallRemoteVO();
		call.setMethod(WsConnection.GETUSER);
		Map<String, Object> map = new HashMap<String, Object>();
		// The user id comes from the stored settings; the reply is handled by the GETUSER branch
		// of ajax().
		map.put("id", SettingUtils.getSettingPropAsInt(this, WsConnection.U_ID));
		call.setParamObj(map);
		call.setServerLeader(WsConnection.SEVERNAME);
		BusinessProcesser.sendMessage(call, this, mHandler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// The camera wrote its image to this path through EXTRA_OUTPUT in ShowDialog, so
				// no data Intent is read here; the two file names must stay the same.
				File picture = new File(img_path + File.separator + "head2.jpg");
				startPhotoZoomTX(Uri.fromFile(picture));
				break;
			case Activity.RESULT_CANCELED:
				break;

			default:
				break;
			}
			break;
		case 2:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// For a gallery pick the image comes as a content Uri in the result Intent.
				startPhotoZoomTX(data.getData());
				break;
			case Activity.RESULT_CANCELED:
				break;

			default:
				break;
			}
			break;
		case 3:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// Request 3 expects a Bitmap under the "data" extra; a null one stops here with a
				// failure toast, and no upload is made.
				photo = data.getExtras().getParcelable("data");
				if (photo == null) {
					DialogUtils.showToast(InformationActivity.this, "设置失败");
					return;
				}
				String path = img_path + File.separator + "head3.jpg";
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(path);
					// JPEG at quality 100, so the saved file keeps as much of the cropped bitmap
					// as JPEG allows.
					photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} catch (FileNotFoundException e1) {
					DialogUtils.showToast(InformationActivity.this, "设置失败");
				} finally {
					try {
						// the stream stays null when the file could not be opened
						if (out != null) {
							out.flush();
							out.close();
						}
					} catch (IOException e) {
						DialogUtils.showToast(InformationActivity.this, "设置失败");
					}
					// Called from finally, so it runs whether or not the write worked; GoSave
					// itself checks that the file exists before uploading.
					GoSave(path);
				}
				break;
			case Activity.RESULT_CANCELED:
				break;

			default:
				break;
			}
			break;
		case 300:
			if (data != null) {
				String gender = data.getStringExtra("sex");
				// Here any value other than "M" shows the female label, unlike case 100, which
				// only sets it for "F".
				if (gender.equals("M")) {
					xbname_value.setText("男");
				} else {
					xbname_value.setText("女");
				}
				sex = gender;
			}

			break;
		case 400:
			if (data != null) {
				String content = data.getStringExtra("name");
				et_nicheng.setText(content);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Turns the saved image into a string with ImageViewUtils.GetImageStr and sends it as
	 * "hendUrl" in an UPDATEUSER call with the stored user id. The reply goes to the UPDATEUSER
	 * branch of ajax(): 300 shows the new photo, 400 shows a failure toast. A missing file or a
	 * null string ends in a failure toast and no request.
	 */
	private void GoSave(String path) {
		Map<String, Object> map = new HashMap<String, Object>();
		File file = new File(path);
		String images = null;
		if (file.exists()) {
			images = ImageViewUtils.GetImageStr(path);
		}
		if (images != null) {
			map.put("hendUrl", images);
			CallRemoteVO call = new CallRemoteVO();
			call.setMethod(WsConnection.UPDATEUSER);
			map.put("id", SettingUtils.getSettingPropAsInt(this, WsConnection.U_ID));
			call.setParamObj(map);
			call.setServerLeader(WsConnection.SEVERNAME);
			BusinessProcesser.sendMessage(call, this, mHandler);
		} else {
			DialogUtils.showToast(InformationActivity.this, "设置失败");
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.nicheng:
			Intent intent = new Intent(InformationActivity.this, NickActivity.class);
			// The current nickname is passed so NickActivity can open with it; its reply comes
			// back as request 400.
			intent.putExtra("name", et_nicheng.getText().toString());
			startActivityForResult(intent, 400);
			break;
		case R.id.rel_sex:
			Intent it = new Intent(InformationActivity.this, SexChoiceActivity.class);
			it.putExtra("gender", sex);
			startActivityForResult(it, 300);
			break;
		case R.id.rel_pass:
			Intent intentmima = new Intent(InformationActivity.this, ChangepasswordActivity.class);
			startActivity(intentmima);
			break;
		case R.id.ima_head1:
			ShowDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens a bottom-aligned dialog with three buttons: camera (request 1), gallery (request 2)
	 * and cancel. Each button dismisses the dialog after starting its Intent.
	 */
	private void ShowDialog() {
		final Dialog dialog = new Dialog(InformationActivity.this, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.share_item_popupwindows, null);
		layout.setMinimumWidth(10000);
		TextView txt = (TextView) layout.findViewById(R.id.text);
		txt.setText("更改头像");
		Button bt1 = (Button) layout.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) layout.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) layout.findViewById(R.id.item_popupwindows_cancel);
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
				// new File(img_path, "/head2.jpg") gives the same path that request 1 reads back
				// in onActivityResult.
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(img_path, "/head2.jpg")));
				startActivityForResult(getImageByCamera, 1);
				dialog.dismiss();

			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent2 = new Intent(Intent.ACTION_PICK, null);
				intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent2, 2);
				dialog.dismiss();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = -1000;
		wl.gravity = Gravity.BOTTOM;
		// The gravity and offset are set on the window before setContentView and show().
		dialog.onWindowAttributesChanged(wl);
		dialog.setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
