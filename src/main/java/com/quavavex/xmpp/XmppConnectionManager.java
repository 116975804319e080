/*
 * Owns the single Smack TCP connection used by the app and wraps connect, login, account creation
 * and sending. The shared configuration is built once in the private constructor. getConnection
 * opens a connection lazily and attaches XmppConnectionListener, which feeds StateManager. login
 * and registerOpenfire always drop the current connection and open a new one, and onLoginSuccess
 * then installs the incoming-message listener and announces presence. Whenever a send or check
 * finds no authenticated session, StateManager's reconnect request is raised so observers can log
 * in again.
 */
package com.quavavex.xmpp;

import com.quavavex.xmpp.listener.TaxiChatManagerListener;
import com.quavavex.xmpp.listener.XmppConnectionListener;
import com.quavavex.xmpp.provider.ResponseProvider;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;

public class XmppConnectionManager {

    private static XmppConnectionManager inst;

    private XMPPTCPConnectionConfiguration configuration;

    private XmppConnectionManager() {
        // Registering the provider lets incoming extensions with this element name and namespace
        // be parsed into ResponsePacketExtension objects, which TaxiChatManagerListener looks for;
        // BusinessProcesser sends requests under the same name and namespace.
        ProviderManager.addExtensionProvider("orderBuniess", "http://order.td.com", new ResponseProvider());

        // TLS is required and initial presence is off, so the user appears available only after
        // onLoginSuccess sends presence explicitly.
        configuration = XMPPTCPConnectionConfiguration.builder().
                setServiceName(SystemConfig.XMPP_YU).setHost(SystemConfig.XMPP_IP).
                setPort(SystemConfig.XMPP_PORT).setKeystoreType("AndroidCAStore")
                .setSendPresence(false).setDebuggerEnabled(false).
                        setCompressionEnabled(true).
                        setSecurityMode(ConnectionConfiguration.SecurityMode.required).build();

    }

    public static XmppConnectionManager getInstance() {
        if (inst == null) {
            inst = new XmppConnectionManager();
        }
        return inst;
    }


    private AbstractXMPPConnection con = null;

    /**
     * True only for an authenticated connection. A connection that is up but not logged in also
     * counts as lost, and the check raises the reconnect request as a side effect.
     */
    public boolean checkConnection() {
        if (con == null || (!con.isAuthenticated())) {
            StateManager.getInstance().setRequireReconnect(true);
            return false;
        }
        return true;
    }

    public void closeConnection() {
        if (con != null && con.isConnected()) {
            con.disconnect();
        }
        // Cleared even when the connection was already down, so the next getConnection builds a
        // fresh connection.
        con = null;
    }


    /**
     * Returns null when connecting fails, because openConnection sets con to null on any
     * exception, so callers must check. The listener is added only to a newly opened connection.
     */
    public AbstractXMPPConnection getConnection() {
        if (con == null) {
            openConnection();
            try {
                if(con!=null){
                    con.addConnectionListener(new XmppConnectionListener());
                }
            } catch (Exception e) {
            }

        }
        return con;
    }


    public boolean login(String user_name, String pass_word) {
        // Closing first means every login runs on a new connection, and the old session and its
        // listeners are discarded.
        closeConnection();
        getConnection();
        if (con != null && con.isConnected() && (!con.isAuthenticated())) {
            try {
                con.login(user_name, pass_word);
                if (con.isAuthenticated()) {
                    onLoginSuccess();
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The account is created on one connection, then login closes it and logs in on another.
     * Returns false on any caught failure or if that login fails.
     */
    public boolean registerOpenfire(String userName, String password) {
        boolean result = false;
        closeConnection();
        getConnection();
        if (con != null && con.isConnected() && (!con.isAuthenticated())) {
            AccountManager accountManager = AccountManager.getInstance(con);
            try {
                accountManager.createAccount(userName, password);
                result = login(userName, password);
            } catch (SmackException.NoResponseException e) {
                e.printStackTrace();
            } catch (XMPPException.XMPPErrorException e) {
                e.printStackTrace();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    public void onLoginSuccess() {
        try {
            con.addAsyncStanzaListener(new TaxiChatManagerListener(), new StanzaTypeFilter(Message.class));
            Presence presence = new Presence(Presence.Type.available);
            con.sendStanza(presence);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Unlike closeConnection, this keeps con, so a later checkConnection sees an unauthenticated
     * connection and asks for a reconnect.
     */
    public void logout() {
        if (con != null) {
            con.disconnect();
        }
    }

    private void openConnection() {
        try {
            con = new XMPPTCPConnection(configuration);
            con.connect();
        } catch (Exception e) {
            e.printStackTrace();
            con = null;
        }
    }


    /**
     * Returns false without a reconnect request when no connection exists at all. A connection
     * that exists but is not authenticated, or any send failure, raises the request.
     */
    public boolean sendMessage(Message msg) {
        try {
            if (con != null && con.isAuthenticated()) {
                con.sendPacket(msg);
                return true;
            } else if (con != null) {
                StateManager.getInstance().setRequireReconnect(true);
            }
            return false;
        } catch (Exception e) {
            StateManager.getInstance().setRequireReconnect(true);
            return false;
        }
    }

    /**
     * Sends whenever a connection object exists, without checking authentication or raising a
     * reconnect request.
     */
    public void sendChatMessage(String messageTo, String messageContent) {
        if (con == null) {
            return;
        }

        try {
            Message message = new Message();
            message.setType(Message.Type.chat);
            message.setTo(messageTo);
            message.setBody(messageContent);
            con.sendPacket(message);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Goes through ChatManager and creates a new chat with an empty listener on each call, so
     * replies are not handled here.
     */
    public void sendTextMsg(String messageTo, String messageContent) {
        if (con == null) {
            return;
        }
        ChatManager chatManager = ChatManager.getInstanceFor(con);
        Chat newchat = chatManager.createChat(messageTo, new ChatMessageListener() {
            @Override
            public void processMessage(Chat chat, Message message) {
            }
        });
        try {
            newchat.sendMessage(messageContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
