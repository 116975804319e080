/*
 * Screen for filing a complaint about an order. onCreate reads the order id, order code, name and
 * the id of the user complained about from the starting Intent, shows the code and name, and
 * registers a reply callback through ajax. Tapping save checks that the text is not empty and is
 * at most 150 characters. It then sends a COMPLAIN call with the content, type 1, the current user
 * id, the complained-about user id and the order id as objectId. The callback maps a status 200
 * reply to code 100, which shows a success toast and closes the screen, and anything else to 200,
 * which shows a failure toast.
 */
package com.quavavex.tadpole.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
 * @see 投诉页面
 * 
 */
public class ComplainActivity extends BaseActivity implements View.OnClickListener {
  private ImageView back;
  Button button;
  EditText content;
  TextView num,tv_mingcheng;
  int orderId;
  String code,sjname;
  int byuserId; // 被投诉ID
  private int type=1;
  
  /**
   * Code 9999 only closes the progress dialog; 10002 closes it and also shows a timeout toast.
   */
  Handler mHandler = new Handler(){
    @Override
    public void handleMessage(Message msg)
    {
      switch(msg.what)
      {
        case 100:
          DialogUtils.showToast(ComplainActivity.this, "投诉成功！");
          finish();
          break;
        case 200:
          DialogUtils.showToast(ComplainActivity.this, "投诉失败！");
          break;
        case 9999:
          closeQprogressDialog();
          break;
        case 10002:
          DialogUtils.showToast(ComplainActivity.this, "请求超时！请稍后再试！");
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
		setContentView(R.layout.activity_complain);

    back = (ImageView) findViewById(R.id.back);
    back.setOnClickListener(this);
    
    num = (TextView)findViewById(R.id.num);
    tv_mingcheng = (TextView)findViewById(R.id.tv_mingcheng);
    content = (EditText)findViewById(R.id.content);
    button = (Button)findViewById(R.id.btn_baocun);
    button.setOnClickListener(this);
    // Missing id extras default to 0. When the code or name extra is absent, its view keeps its
    // layout text.
    orderId = getIntent().getIntExtra("orderId", 0); // 当前订单ID
    code = getIntent().getStringExtra("code");
    if(code!=null){
      num.setText(code);
    }
    sjname = getIntent().getStringExtra("sjname");
    if(sjname!=null){
      tv_mingcheng.setText(sjname);
    }
    byuserId = getIntent().getIntExtra("byuserId", 0); // 被投诉ID
    ajax(); 
  }
  
  private void ajax(){
    AsyncOpenfireCallHandler handler = new AsyncOpenfireCallHandler()
    {
      @Override
      public void onComplete(LocalParse response){
        if(response.getJson()!= null){
            LoginBean bean = (LoginBean) JsonUtils.parseJsonToBean(response.getJson(), LoginBean.class);
            // A null JSON body, a bean that fails to parse and a non-200 status all count as
            // failure.
            if(bean!=null && bean.getStatus() == 200){
              mHandler.obtainMessage(100).sendToTarget(); //投诉成功
            }else{
              mHandler.obtainMessage(200).sendToTarget(); //投诉失败
            }
        }else{
         mHandler.obtainMessage(200).sendToTarget(); //投诉失败
        }
        closeQprogressDialog();
      }
    };
    TaxiChatManagerListener.ajax(handler);
  }
  
  @Override
  public void onClick(View v){
    switch(v.getId())
    {
      case R.id.back:
        finish();
        break;
      case R.id.btn_baocun:
        if(content.getText() != null && !content.getText().toString().equals("")){
          // length counts characters, so 150 passes and 151 is rejected before any dialog opens or
          // request is sent.
          if(content.getText().length()>150){
            DialogUtils.showToast(this,"投诉内容不能超过150字符！");
            break;
          }
          buildProcessQprocessDialog(15, mHandler);
          
          CallRemoteVO call = new CallRemoteVO();
          call.setMethod(WsConnection.COMPLAIN);
          Map<String, Object> map = new HashMap<String, Object>();
          map.put("content",content.getText().toString());
          map.put("type",1);
          map.put("userId",SettingUtils.getSettingPropAsInt(this, WsConnection.U_ID));// 当前登录用户ID
          map.put("byUserId",byuserId);
          map.put("objectId",orderId);
          call.setParamObj(map);
          call.setServerLeader(WsConnection.SEVERNAME);
          BusinessProcesser.sendMessage(call,this, mHandler);
        }else{
          DialogUtils.showToast(this,"投诉内容不能为空！");
          break;
        }
        break;
      default:
        break;
    }
  }

 
}
