/*
 * Runs an XMPP login (type 1) or registration (type 2) with the first two array entries as
 * credentials. It then posts the Boolean result to the handler, with what 0 for login and 1 for
 * registration.
 */
package com.quavavex.tadpole.service;

import android.os.Handler;

import com.quavavex.xmpp.XmppConnectionManager;

public class OpenfireThread extends Thread {
	public Handler mHandler = null;
	int type = 0;
	String[] mArray = null;
	public int len =0;
	boolean flag = false;
	public OpenfireThread(Handler h,int t,String[] janmeArray) {
		super();
		this.mHandler = h;
		this.type = t;
		this.mArray = janmeArray;
		len = 0;
		len = this.mArray.length;
		flag = false;
	}
	@Override
	public void run() {
		super.run();
		switch (type) {
		case 1:
			// With fewer than two entries no login is tried and false is posted.
			if(len>= 2){
				flag  = XmppConnectionManager.getInstance().login(this.mArray[0], this.mArray[1]);
			}
			if (mHandler != null) {
				mHandler.obtainMessage(0, flag).sendToTarget();
			}
			
			break;
		case 2:
			flag = XmppConnectionManager.getInstance().registerOpenfire(this.mArray[0], this.mArray[1]);
			if (mHandler != null) {
				mHandler.obtainMessage(1, flag).sendToTarget();
			}
			break;
		default:
			break;
		}
	}
}
