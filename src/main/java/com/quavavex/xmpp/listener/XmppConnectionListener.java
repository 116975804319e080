/*
 * Translates Smack connection events into StateManager flags. Closing or a failed reconnect clears
 * both the XMPP and login flags, a successful reconnect or authentication sets both, and a plain
 * connect marks the link up but not logged in. Each event causes two observer notifications: the
 * XMPP one with no tag, followed by "userLogin".
 */
package com.quavavex.xmpp.listener;

import com.quavavex.xmpp.StateManager;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

public class XmppConnectionListener implements ConnectionListener {


    @Override
    public void connectionClosed() {

        System.out.println("connectionClosedOnError");
        StateManager.getInstance().setXmmpConnentState(false);
        StateManager.getInstance().setUserLogin(false);
    }

    @Override
    public void connectionClosedOnError(Exception exception) {

        System.out.println("connectionClosedOnError");
        StateManager.getInstance().setXmmpConnentState(false);
        StateManager.getInstance().setUserLogin(false);
    }

    /**
     * No state change while waiting to reconnect; the flags stay as the preceding close event left
     * them.
     */
    @Override
    public void reconnectingIn(int seconds) {

    }

    @Override
    public void reconnectionFailed(Exception exception) {

        StateManager.getInstance().setXmmpConnentState(false);
        StateManager.getInstance().setUserLogin(false);
    }

    @Override
    public void reconnectionSuccessful() {

        StateManager.getInstance().setXmmpConnentState(true);
        StateManager.getInstance().setUserLogin(true);
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        StateManager.getInstance().setXmmpConnentState(true);
        StateManager.getInstance().setUserLogin(true);
    }

    @Override
    public void connected(XMPPConnection connection) {
        StateManager.getInstance().setXmmpConnentState(true);
        StateManager.getInstance().setUserLogin(false);
    }
}
