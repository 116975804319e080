/*
 * Decodes a Base64 string and writes the bytes to a file, replacing any existing content.
 */
package com.quavavex.tadpole.utils.edcoder;

import android.util.Base64;

import java.io.FileOutputStream;

public class BASE64Encoder {
	/**
	 * Base64 字符串解码后写入文件
	 */
	public static void decoderBase64File(String base64Code, String savePath) throws Exception {
		byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
		FileOutputStream out = new FileOutputStream(savePath);
		out.write(buffer);
		out.close();
	}
}
