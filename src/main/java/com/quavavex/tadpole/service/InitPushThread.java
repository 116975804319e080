/*
 * Registers this device's push channel with the server and records the outcome. run posts userId,
 * the channel id held in ai and phoneType 1 to WsConnection.PUSH_COMMIT. The callback writes "yes"
 * under the WsConnection.U_BAIDU setting only when the call succeeds with a non-null Response
 * whose status is 200. Every other path writes "no": a null or failed response, a null entity,
 * another status, or an exception in the callback or before sending. So the last completed attempt
 * decides the stored value.
 */
package com.quavavex.tadpole.service;

import android.content.Context;

import com.quavavex.tadpole.bean.Response;
import com.quavavex.tadpole.utils.SettingUtils;
import com.quavavex.tadpole.ws.AsyncHttpCallHandle;
import com.quavavex.tadpole.ws.HttpCallResponse;
import com.quavavex.tadpole.ws.HttpCaller;
import com.quavavex.tadpole.ws.WsConnection;

import java.util.HashMap;
import java.util.Map;

public class InitPushThread extends Thread {
    public Context context = null;
    public Integer userId = 0;
    public String ai = null;

    public InitPushThread(Context mc, Integer userId, String ai) {
        this.context = mc;
        this.userId = userId;
        this.ai = ai;
    }

    @Override
    public void run() {
        super.run();
        try {
            final HttpCaller httpCaller = new HttpCaller(context);

            String url = WsConnection.PUSH_COMMIT;
            Map<String, Object> map = new HashMap<String, Object>();
            // The keys of this map are handed unchanged to sendPostRequest, and phoneType is the
            // constant 1 on every request.
            map.put("userId", userId);
            map.put("channelId", ai);
            map.put("phoneType", 1);
            Class<Response> responseClass = Response.class;

            AsyncHttpCallHandle wscallhanCallHandle = new AsyncHttpCallHandle() {

                @Override
                public void onComplete(HttpCallResponse callresp) {
                    try {
                        if (callresp == null) {
                            SettingUtils.putSettingProp(context, WsConnection.U_BAIDU, "no");
                            return;
                        }

                        if (callresp.isSuccess()) {
                            Response respobj = (Response) callresp
                                    .getResponseEntiy();
                            if (respobj == null) {
                                SettingUtils.putSettingProp(context, WsConnection.U_BAIDU, "no");
                                return;
                            } else {
                                if (respobj.getStatus() == 200) {
                                    // No return follows here, but nothing runs after the if-chain,
                                    // so this branch ends the same way as the early returns.
                                    SettingUtils.putSettingProp(context, WsConnection.U_BAIDU, "yes");
                                } else {
                                    SettingUtils.putSettingProp(context, WsConnection.U_BAIDU, "no");
                                    return;
                                }
                            }
                        }else{
                            SettingUtils.putSettingProp(context, WsConnection.U_BAIDU, "no");
                        }
                    } catch (Exception ex) {
                        SettingUtils.putSettingProp(context, WsConnection.U_BAIDU, "no");
                    }
                }
            };
            httpCaller.sendPostRequest(url, map, responseClass, wscallhanCallHandle);
        } catch (Exception e) {
            SettingUtils.putSettingProp(context, WsConnection.U_BAIDU, "no");
        }
    }
}
