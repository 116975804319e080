/*
 * Sends a remote call to the server as a chat message carrying a RequestPacketExtension. With no
 * network it only shows a toast. With no authenticated session it starts an OpenfireThread login
 * and delays the send until that thread ends. The handler, if given, gets message 9999 in both of
 * these cases.
 */
package com.quavavex.xmpp.processer;

import android.content.Context;
import android.os.Handler;

import com.quavavex.tadpole.service.OpenfireThread;
import com.quavavex.tadpole.utils.DialogUtils;
import com.quavavex.tadpole.utils.SettingUtils;
import com.quavavex.tadpole.ws.JsonUtils;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.StateManager;
import com.quavavex.xmpp.XmppConnectionManager;
import com.quavavex.xmpp.provider.RequestPacketExtension;
import com.quavavex.xmpp.vo.CallRemoteVO;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;

public class BusinessProcesser {

    public static void sendMessage(CallRemoteVO call, Context context,Handler mHandler) {

        //判断网络链接情况
        if (StateManager.getAPNType(context) == -1) {
            DialogUtils.showToast(context, "网络连接异常，请检查网络!");
            if (mHandler != null) mHandler.obtainMessage(9999).sendToTarget();
        } else {
            OpenfireThread loginThread = null;
            // checkConnection also raises StateManager's reconnect request, so observers are
            // notified in addition to this login thread being started.
            if (!XmppConnectionManager.getInstance().checkConnection()) {
                String userName = SettingUtils.getSettingPropAsString(context, WsConnection.U_PHONE);
                String psString = WsConnection.LOGIN_OPENFIRE_PASSWORD;
                String[] uInfo = {userName,psString};
                loginThread = new OpenfireThread(null, 1, uInfo);
                loginThread.start();
                if (mHandler != null) {
                    mHandler.obtainMessage(9999).sendToTarget();
                }
            }
            //创建请求扩展
            RequestPacketExtension rpe = new RequestPacketExtension();
            rpe.setElementName("orderBuniess");
            rpe.setNamespace("http://order.td.com");
            // Stays null when the call has no parameters, so the request then carries a null
            // "json" property.
            String json = null;
            if(call.getParamObj()!=null){
                json = JsonUtils.buildJsonContentWithMap(call.getParamObj());
            }
            Map<String, Object> map = new HashMap<>();
            map.put("method", call.getMethod());
            map.put("json", json);
            rpe.setProperties(map);

            //组装消息
            Message tomessage = new Message();
            tomessage.setBody(" ");
            tomessage.setType(Message.Type.chat);
            tomessage.setTo(call.getServerLeader());
            tomessage.addExtension(rpe);
            // Sends at once when the session was already authenticated; the result of sendMessage
            // is ignored.
            if (loginThread == null) {
                XmppConnectionManager.getInstance().sendMessage(tomessage);
            } else {
                // 连接断开时，等重新登录完成再发
                final OpenfireThread login = loginThread;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // join waits only for the login thread to finish, not for it to
                            // succeed. If login failed, sendMessage returns false and raises
                            // another reconnect request, and an interrupt drops the message.
                            login.join();
                        } catch (InterruptedException e) {
                            return;
                        }
                        XmppConnectionManager.getInstance().sendMessage(tomessage);
                    }
                }.start();
            }
        }
    }

}
