/*
 * Application subclass that starts the JPush push SDK when the process starts and holds state
 * shared across screens: the current order, location, default address, business lists and address
 * name. Activities read and write the public static fields directly, so a value stays set across
 * screens until some screen replaces or nulls it. Activities are tracked with addActivity and
 * removeActivity so that exit can finish every one still open.
 */
package com.quavavex.tadpole;

import android.app.Activity;
import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.quavavex.tadpole.bean.BeanAddress;
import com.quavavex.tadpole.bean.BusinessListBean;
import com.quavavex.tadpole.bean.OrderRequest;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TadpoleApplication extends Application
{
	/**
	 * Set in onCreate; getInstance creates an instance itself only while this is still null.
	 */
	private static TadpoleApplication mInstance = null;
	public static OrderRequest mOrderInfo = null;
	
	public static OrderRequest getmOrderInfo() {
		return mOrderInfo;
	}

	public static void setmOrderInfo(OrderRequest mOrderInfos) {
		mOrderInfo = mOrderInfos;
	}

	public static AMapLocation mALocation = null;
	public static BeanAddress defaultAddress = null;
	public static List<BusinessListBean> mListClass = null;
	public static List<BusinessListBean> mListClass2 = null;
	public static List<BusinessListBean> mListTip = null;
	public static String mAddressName = null;
	public static boolean mBIntentResume = false;
	private List<Activity> activityList = new LinkedList<Activity>();
	public Activity act = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		
    		mInstance = this;
    		JPushInterface.setDebugMode(false);//关闭极光推送的调试模式
    		JPushInterface.init(this);//初始化极光推送SDK;

	}

    /**
     * @return 返回当前独一无二的应用程序
     */
    public static TadpoleApplication getInstance(){
        if(mInstance == null){
            mInstance = new TadpoleApplication();
        }
        return mInstance;
    }

    /** 把要显示的activity加入集合 */
    public void addActivity(Activity activity){
        activityList.add(activity);
    }

    /** 页面销毁时移出集合 */
    public void removeActivity(Activity activity){
        // Removes every copy of the activity, so one that was added twice still leaves the list in
        // a single call.
        activityList.removeAll(Collections.singleton(activity));
    }
    
    /** 退出程序 */
    public void exit(){
        // Finishes every activity still in the list; each leaves it when destroyed.
        for(Activity activity : activityList){
            activity.finish();
        }
    }
}
