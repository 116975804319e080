/*
 * Shared constants for the app: preference and database field keys, image and archive paths on
 * external storage, and status codes. All fields are public static but not final, so any code can
 * reassign them, and int fields without an initializer start at 0.
 */
package com.quavavex.tadpole.utils;

import android.os.Environment;

public class AppConnection {
	//照片，签名为拍照时保存以前的内容
	public static int CAMERA_SIGN;
	public static String CAMERA_PIC = "camera_pic";
	public static String SIGN_PIC = "sign_pic";
	
	//加载文件是操作成功失败
	public static int INT_CAMERA_OK = 0;//照片拍摄成功
	
	public static int SIGN = 0;//签名保存成功
	
	public static int UPDATE_CHANGE_SIGN;//更改签名
	public static int UPDATE_CHANGE_CANCER;//更改被访者姓名
	public static int UPDATE_TYPE;//更改发病类型
	
	//修改资料中发病时间按钮
	public static String UPDATE_CHANGE_CANCER_STR = "update_cancer";//修改癌症按钮
	
	//SD卡路径
	public static String SD_PATH = Environment.getExternalStorageDirectory()+"/HospatilApp/img";
	/**
	 * Like SD_PATH, this is evaluated once at class load from the external storage directory.
	 * ZIP_PATH is the parent folder of SD_PATH.
	 */
	public static String ZIP_PATH = Environment.getExternalStorageDirectory()+"/HospatilApp/";
	
	//数据库字段的信息
	public static String DB_ID = "db_id";
	public static String DB_NAME = "db_name";
	public static String DB_HOSPITAL = "db_hoapital";
	public static String DB_KESHIPOS = "db_keshipos";
	public static String DB_ZHIWUPOS = "db_zhiwupos";
	public static String DB_ADDRESSPOS = "db_addresspos";
	public static String DB_TOU = "db_tou";
	public static String DB_SIGN = "db_sign";
	public static String DB_FILE = "db_file";
	public static String DB_ZIP = "db_zip";
	public static String DB_ISOK = "db_isok";
	
	
	//保存用户的信息
	public static String USER_NAME = "user_name";
	public static String USER_ID = "user_id";
	public static String USER_ADDRESS = "user_res";
	public static String LOGIN_SECCESS = "success";
	
	
	//保存压缩包后面的随机数
	public static String ZIP_STR_RANDOM = "zip_random";
	
	
	//保存登录状态
	public static String LOGIN_STATE = "login_state";
	
	
}
