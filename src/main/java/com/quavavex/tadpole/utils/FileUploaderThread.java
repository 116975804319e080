/*
 * Runnable wrapper around FileUploader that reports to a UI Handler. run always sends exactly one
 * Message. Only when upload returns true and the status is 200 does that Message carry what
 * FILE_UPLOADER_MSG, obj set to the id from the constructor, and a Bundle with STATUS true and the
 * server reply under RESPONSE.
 */
package com.quavavex.tadpole.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpStatus;

/**
 * 上传文件到服务器
 * 
 */
public class FileUploaderThread implements Runnable {

	public static final int FILE_UPLOADER_MSG = 1024;
	public static final String STATUS = "status";
	public static final String RESPONSE = "response";

	private String servletUrl;
	private List<File> files;
	private Map<String, String> parmMap;
	private Handler guiHandler;
	private String str_id;

	public FileUploaderThread(String servletUrl, List<File> fileList,
			Map<String, String> parmMap, Handler guihandler,String id) {
		this.servletUrl = servletUrl;
		this.files = fileList;
		this.parmMap = parmMap;
		guiHandler = guihandler;
		str_id = id;
	}
	public void run() {
		FileUploader fileUploader = new FileUploader(servletUrl);
		Bundle bund = new Bundle();// 用于存放文件上传状态及服务端返回结果的Bundle
		Message msg = new Message();
		bund.putBoolean(STATUS, false);
		try {
			boolean status = fileUploader.upload(parmMap, files);
			if (status) {
				bund.putBoolean(STATUS, true);
				bund.putString(RESPONSE, fileUploader.getResponse());
				if (fileUploader.getResult() == HttpStatus.SC_OK) {
					msg.what = FILE_UPLOADER_MSG;
					msg.obj = str_id;
					msg.setData(bund);
					
				}
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		// In every other case the Message keeps what 0, no data and a null obj, so handlers must
		// check what.
		guiHandler.sendMessage(msg);
	}
}
