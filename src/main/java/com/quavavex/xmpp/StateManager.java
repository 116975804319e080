/*
 * Holds process-wide connection flags in a lazily created singleton and reports every change
 * through java.util.Observable, so observers learn of network, XMPP, login, Bluetooth, call and
 * reconnect changes from one source. Each setter stores its flag, marks the object changed and
 * notifies with a string tag that tells observers which flag moved. The XMPP and phone setters
 * send no tag. The first time the network comes up, and whenever a reconnect is requested,
 * observers receive "reconnect". getAPNType is a static helper that reads the active network type
 * without touching this state.
 */
package com.quavavex.xmpp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.Observable;

public class StateManager extends Observable{
	
	private static StateManager inst;
	
	private StateManager(){
	}

	public static StateManager getInstance() {
		if (inst == null) {
			inst = new StateManager();
		}
		return inst;
	}

	private boolean netConnectState;// net 连接是否正常
	private boolean xmmpConnentState;// xmmp 连接是否正常
	private boolean userLogin;//用户是否已登录
	private boolean blueToothConnectstate; //蓝牙是否连接
	private boolean phoneState ; //是否正在打电话
	/**
	 * Starts true so the first report of a working network raises a reconnect request exactly
	 * once; setFirstConnect can re-arm it.
	 */
	private boolean isFirstConnect = true;
	private boolean isRequireReconnect;

    public boolean isNetConnectState() {
		return netConnectState;
	}

	public void setNetConnectState(boolean netConnectState) {
		this.netConnectState = netConnectState;
        // Only an up transition consumes the first-connect flag, so a false report before any true
        // one leaves it armed; observers see "reconnect" before "netState".
        if (isFirstConnect && netConnectState) {
            setRequireReconnect(true);
            isFirstConnect = false;
        }
		setChanged();
        notifyObservers("netState");
	}

	public boolean isXmmpConnentState() {
		return xmmpConnentState;
	}

	public void setXmmpConnentState(boolean xmmpConnentState) {
		this.xmmpConnentState = xmmpConnentState;
		setChanged();
		// The argument is null, so observers must read the getters to tell this change apart from
		// setPhoneState.
		notifyObservers();
	}

	public boolean isUserLogin() {
		return userLogin;
	}

	public void setUserLogin(boolean userLogin) {
		this.userLogin = userLogin;
		setChanged();
		notifyObservers("userLogin");

	}



	public boolean isBlueToothConnectstate() {
		return blueToothConnectstate;
	}

	public void setBlueToothConnectstate(boolean blueToothConnectstate) {
		this.blueToothConnectstate = blueToothConnectstate;
		String message = "bluetoothNOConnected";
		if(blueToothConnectstate){
			message = "bluetoothConnected";
		}
		setChanged();
		notifyObservers(message);

	}

	public boolean isPhoneState() {
		return phoneState;
	}

	public void setPhoneState(boolean phoneState) {
		this.phoneState = phoneState;
		setChanged();
		notifyObservers();
	}

    public boolean isFirstConnect() {
        return isFirstConnect;
    }

    public void setFirstConnect(boolean isFirstConnect) {
        this.isFirstConnect = isFirstConnect;
    }


    public boolean isRequireReconnect() {
        return isRequireReconnect;
    }

    public void setRequireReconnect(boolean isRequireReconnect) {
        this.isRequireReconnect = isRequireReconnect;
        // Clearing the flag is silent; only a true value notifies, and it does so on every call,
        // even when the flag is already true.
        if(isRequireReconnect){
            setChanged();
            notifyObservers("reconnect");
        }

    }

    /**
     * Returns -1 with no active network, 1 for Wi-Fi, 3 for mobile whose extra info equals "cmnet"
     * ignoring case, 2 for any other mobile, and -1 for any other type. BusinessProcesser treats
     * -1 as offline.
     */
    public static int getAPNType(Context context) {
        int netType = -1;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = networkInfo.getExtraInfo();
            Log.e("networkInfo.getExtraInfo()", "networkInfo.getExtraInfo() is " + extraInfo);
            if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
                netType = 3;
            } else {
                netType = 2;
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        }
        return netType;
    }
}
