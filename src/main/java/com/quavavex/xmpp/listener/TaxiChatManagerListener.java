/*
 * Receives message stanzas from the connection and picks out ResponsePacketExtension payloads.
 * Each one is handed to a single callback as a LocalParse that holds the method, the JSON text and
 * the sender. The callback is static, so setCallBack or ajax on any instance replaces it for all
 * listeners, including the one added by onLoginSuccess.
 */
package com.quavavex.xmpp.listener;

import com.quavavex.xmpp.processer.AsyncOpenfireCallHandler;
import com.quavavex.xmpp.provider.ResponsePacketExtension;
import com.quavavex.xmpp.vo.LocalParse;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Stanza;

public class TaxiChatManagerListener implements StanzaListener{

    private static AsyncOpenfireCallHandler callBack= null; //回传接口

    public AsyncOpenfireCallHandler getCallBack() {
        return callBack;
    }

    public void setCallBack(AsyncOpenfireCallHandler callBack) {
        TaxiChatManagerListener.callBack = callBack;
    }

    /**
     * Reads the same property keys, "method" and "json", that BusinessProcesser puts into its
     * requests.
     */
    protected void processRespond(ResponsePacketExtension formToRespond,String from) {
            final Map<String, Object> pro = formToRespond.getProperties();
            String method = (String)pro.get("method");
            LocalParse parseReal = new LocalParse();
            parseReal.setJson((String)pro.get("json"));
            parseReal.setFrom(from);
            parseReal.setMethod(method);
            callBack.onComplete(parseReal);
    }


    @Override
    public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
        ExtensionElement pe = null;
        List<ExtensionElement> peList = packet.getExtensions();
        Iterator<ExtensionElement> it = peList.iterator();
        // A stanza with several matching extensions triggers one callback per extension, in order.
        while (it.hasNext()) {
            pe = it.next();
            if (pe instanceof ResponsePacketExtension) {
                ResponsePacketExtension respondForm = (ResponsePacketExtension) pe;
                this.processRespond(respondForm, packet.getFrom());
            }
        }
    }

    public static void ajax( AsyncOpenfireCallHandler call){
        callBack = call;
    }



}
