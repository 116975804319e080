/*
 * A constant table shared across the app. It holds the business node's XMPP address and login
 * password, an order broadcast action, method names sent to the business node, HTTP endpoints
 * under SystemConfig.HOST, SharedPreferences keys and storage paths. Each method-name constant's
 * value equals its own name, so the text sent in a request is the identifier itself.
 */
package com.quavavex.tadpole.ws;

import android.os.Environment;

import com.quavavex.xmpp.SystemConfig;

/**
 * 业务节点的方法名、HTTP 地址、本地设置的键和文件路径
 */
public class WsConnection {

	// 业务节点（XMPP 账号）
	public static final String SEVERNAME = "business@" + SystemConfig.XMPP_YU;
	// 所有用户登录 XMPP 的共用密码
	public static final String LOGIN_OPENFIRE_PASSWORD = "tadpole-openfire";

	// 订单广播
	public static final String ATADPOLEACTION = "com.quavavex.tadpole.ATADPOLEACTION";

	// 账号
	public static final String LOGIN = "LOGIN";
	/**
	 * These strings are sent verbatim, so changing a value changes the method the node receives,
	 * not just a local name.
	 */
	public static final String REGISTER = "REGISTER";
	public static final String GETUSER = "GETUSER";
	public static final String UPDATEUSER = "UPDATEUSER";
	public static final String UPDATEUSERPWD = "UPDATEUSERPWD";
	public static final String EXIT = "EXIT";
	public static final String LOGINSTATE = "LOGINSTATE";
	// 分类、小费、商家
	public static final String FINDSORT = "FINDSORT";
	public static final String FINDTIP = "FINDTIP";
	public static final String FINDKMBUSINESS = "FINDKMBUSINESS";
	public static final String GETORGINFO = "GETORGINFO";
	public static final String MYCOMMENLIST = "MYCOMMENLIST";
	// 收货地址
	public static final String FINDRECIEVERADDRESSDEF = "FINDRECIEVERADDRESSDEF";
	public static final String FINDRECIEVERADDRESS = "FINDRECIEVERADDRESS";
	public static final String RECIEVERADDRESS = "RECIEVERADDRESS";
	public static final String REMOVE = "REMOVE";
	// 下单
	public static final String SUBMITORDER = "SUBMITORDER";
	public static final String CANCELORDER1 = "CANCELORDER1";
	public static final String CANCELORDER2 = "CANCELORDER2";
	public static final String CANCELORDER3 = "CANCELORDER3";
	public static final String CONFIRMORDER = "CONFIRMORDER";
	public static final String FINDBUYERSORDERSETP = "FINDBUYERSORDERSETP";
	// 服务器推送
	public static final String ACCEPTORDER = "ACCEPTORDER";
	public static final String INPUTPRICE = "INPUTPRICE";
	public static final String SUBMITORDERTIMEOUT = "SUBMITORDERTIMEOUT";
	public static final String CONFIRMORDERTIMEOUT = "CONFIRMORDERTIMEOUT";
	// 订单
	public static final String MYORDER = "MYORDER";
	public static final String ORDERSTATE = "ORDERSTATE";
	public static final String ORDEREJECTION = "ORDEREJECTION";
	public static final String GETORDER = "GETORDER";
	public static final String PAYMENT = "PAYMENT";
	public static final String COMMENT = "COMMENT";
	public static final String COMPLAIN = "COMPLAIN";
	// 积分、消息、退款、反馈、版本
	public static final String GETMYINTE = "GETMYINTE";
	public static final String MYINTEGRAL = "MYINTEGRAL";
	public static final String MYINTEGRALCON = "MYINTEGRALCON";
	public static final String MESSAGE = "MESSAGE";
	public static final String FINDMYREFUND = "FINDMYREFUND";
	public static final String GETREFUNDACCOUNT = "GETREFUNDACCOUNT";
	public static final String UPDATEREFUNDACCOUNT = "UPDATEREFUNDACCOUNT";
	public static final String FEEDBACK = "FEEDBACK";
	public static final String VERSION = "VERSION";

	// HTTP
	public static final String CHECK_VERION = SystemConfig.HOST + "checkVersion?";
	/**
	 * These three end in "?", so HttpCaller appends a GET query directly. PUSH_COMMIT has no "?",
	 * so a GET to it would put "&" before the query.
	 */
	public static final String SEND_CODE = SystemConfig.HOST + "sendCode?";
	public static final String VERIFY_CODE = SystemConfig.HOST + "verifyCode?";
	public static final String PUSH_COMMIT = SystemConfig.HOST + "pushCommit";

	// 本地设置
	public static final String U_ID = "U_ID";
	/**
	 * Keys into SettingUtils' single preference file. Ints and strings share one key space there,
	 * so each key must always be used with the same type.
	 */
	public static final String U_PHONE = "U_PHONE";
	public static final String U_PWD = "U_PWD";
	public static final String U_PIN_PWD = "U_PIN_PWD";
	public static final String U_YZM = "U_YZM";
	public static final String U_BAIDU = "U_BAIDU";
	public static final String KFTELL = "KFTELL";
	public static final String JG_T = "JG_T";
	public static final String USE_T = "USE_T";

	// 文件
	public static final String SD_PATH = Environment.getExternalStorageDirectory() + "/";
	/**
	 * SD_PATH is computed once, when the class loads, and already ends with "/". MyRecorder adds
	 * another "/", and File collapses the double slash.
	 */
	public static final String VOICE_CANCHE = "myvoice";
	public static final String VOICE_NAME = "voice.amr";
	/**
	 * HEAD is joined without an extra separator, giving <external storage>/tadpole/head.
	 */
	public static final String HEAD = SD_PATH + "tadpole/head";
}
