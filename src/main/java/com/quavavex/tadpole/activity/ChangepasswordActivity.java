/*
 * Screen for changing the logged-in user's password. onCreate registers a reply callback with
 * TaxiChatManagerListener through Gosave. Tapping save checks the three fields and then sends an
 * UPDATEUSERPWD call holding the old password, the new password and the stored user id. The
 * callback turns the server reply into a message code, and mHandler shows it as a toast: 100 for
 * success, which also closes the screen, 201 for a wrong old password and 200 for any other
 * failure. mHandler is also passed to the progress dialog and the sender; code 9999 closes the
 * dialog, and 10002 closes it and reports a timeout.
 */
package com.quavavex.tadpole.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quavavex.tadpole.R;
import com.quavavex.tadpole.bean.LoginBean;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.utils.SettingUtils;
import com.quavavex.tadpole.ws.JsonUtils;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.listener.TaxiChatManagerListener;
import com.quavavex.xmpp.processer.AsyncOpenfireCallHandler;
import com.quavavex.xmpp.processer.BusinessProcesser;
import com.quavavex.xmpp.vo.CallRemoteVO;
import com.quavavex.xmpp.vo.LocalParse;

import java.util.HashMap;
import java.util.Map;

/**
 * @see 修改密码
 * 
 */
public class ChangepasswordActivity extends BaseActivity implements View.OnClickListener {
  private ImageView back;
  private Button btn_baocun;
  private EditText et_oldmima,et_newpass,et_querenmima;
  /**
   * Created on the thread that builds the activity, so the network callback posts codes here
   * instead of touching views itself.
   */
  Handler mHandler = new Handler(){
    @Override
    public void handleMessage(Message msg)
    {
      switch(msg.what)
      {
        case 100:
          DialogUtils.showToast(ChangepasswordActivity.this, "修改成功！");
          finish();
          break;
        case 200:
          DialogUtils.showToast(ChangepasswordActivity.this, "修改失败！");
          break;
        case 201://原密码不正确
          DialogUtils.showToast(ChangepasswordActivity.this, "原密码不正确！");
          break;
        case 9999:
          closeQprogressDialog();
          break;
        case 10002:
          DialogUtils.showToast(ChangepasswordActivity.this, "请求超时！请稍后再试！");
          closeQprogressDialog();
          break;
        default :
          break;
      }
    }
  };
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);

    back = (ImageView) findViewById(R.id.back);
    back.setOnClickListener(this);
    btn_baocun = (Button) findViewById(R.id.btn_baocun);
    btn_baocun.setOnClickListener(this);
    
    et_oldmima = (EditText)findViewById(R.id.et_oldmima);
    et_newpass = (EditText)findViewById(R.id.et_newpass);
    et_querenmima = (EditText)findViewById(R.id.et_querenmima);
    
    // Registers the reply callback once, before the user can tap save.
    Gosave();
  }
  
  public void Gosave(){
    
    AsyncOpenfireCallHandler handler = new AsyncOpenfireCallHandler()
    {
      @Override
      public void onComplete(LocalParse response){
        if(response.getJson()!= null){
            // A reply with status 200 is a success unless businessCode is 1005, which means the
            // old password did not match. A null body, a null bean or any other status becomes
            // code 200.
            LoginBean bean = (LoginBean) JsonUtils.parseJsonToBean(response.getJson(), LoginBean.class);
            if(bean != null && bean.getStatus() == 200){
              if(bean.getBusinessCode() == 1005){//原密码不正确
                mHandler.obtainMessage(201).sendToTarget();
              }else{
                mHandler.obtainMessage(100).sendToTarget();
              }
              
            }else{
              mHandler.obtainMessage(200).sendToTarget();
            }
        }else{
          mHandler.obtainMessage(200).sendToTarget();
        }
        closeQprogressDialog();
      }
    };
    TaxiChatManagerListener.ajax(handler);
  }
  
  @Override
  public void onClick(View v)
  {
    switch(v.getId())
    {
      case R.id.back:
        finish();
        break;
      case R.id.btn_baocun:
        // The checks run in order, and each break stops the send: empty old, new or confirm field,
        // then a mismatch. For example, new "abc" with confirm "abd" shows the mismatch toast and
        // sends nothing.
        if(et_oldmima.getText().toString().equals("")){
          DialogUtils.showToast(this,"原密码不能为空！");
          break;
        }
        if(et_newpass.getText().toString().equals("")){
          DialogUtils.showToast(this,"新密码不能为空！");
          break;
        } 
        if(et_querenmima.getText().toString().equals("")){
          DialogUtils.showToast(this,"确认密码不能为空！");
          break;
        }
        if(!et_newpass.getText().toString().equals(et_querenmima.getText().toString())){
          DialogUtils.showToast(this,"两次密码输入不一致!");
          break;
        }
        buildProcessQprocessDialog(15, mHandler);
        CallRemoteVO call = new CallRemoteVO();
        call.setMethod(WsConnection.UPDATEUSERPWD);
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("oldPassword",et_oldmima.getText().toString());
        map.put("password",et_newpass.getText().toString());
        // The user id is read from stored settings under U_ID and sent as an int.
        map.put("id",SettingUtils.getSettingPropAsInt(this, WsConnection.U_ID));
        call.setParamObj(map);
        call.setServerLeader(WsConnection.SEVERNAME);
        BusinessProcesser.sendMessage(call,this, mHandler);
  
      break;
    }
  }
}
