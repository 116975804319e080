/*
 * Callback that receives each parsed server response from TaxiChatManagerListener.
 */
package com.quavavex.xmpp.processer;

import com.quavavex.xmpp.vo.LocalParse;

public interface AsyncOpenfireCallHandler {

    public void onComplete(LocalParse data);
}
