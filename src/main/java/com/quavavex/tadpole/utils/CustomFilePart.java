/*
 * A multipart file part whose Content-Disposition header writes the file name in a chosen charset,
 * UTF-8 unless setDefEncode changes it, while the field name is always written as ASCII bytes.
 */
package com.quavavex.tadpole.utils;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.util.EncodingUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文件名按指定字符集写入头部（中文文件名不乱码）
 */
public class CustomFilePart extends FilePart {
	private String defEncode = "UTF-8";

	public CustomFilePart(String filename, File file) throws FileNotFoundException {
		super(filename, file);
	}

	public void setDefEncode(String defEncode) {
		this.defEncode = defEncode;
	}

	@Override
	protected void sendDispositionHeader(OutputStream out) throws IOException {
		out.write(CONTENT_DISPOSITION_BYTES);
		out.write(QUOTE_BYTES);
		out.write(EncodingUtil.getAsciiBytes(getName()));
		out.write(QUOTE_BYTES);
		// When the source has no file name, the header ends right after the quoted field name.
		String filename = getSource().getFileName();
		if (filename != null) {
			out.write(EncodingUtil.getAsciiBytes(FILE_NAME));
			out.write(QUOTE_BYTES);
			out.write(EncodingUtil.getBytes(filename, defEncode));
			out.write(QUOTE_BYTES);
		}
	}
}
