/*
 * Thin File wrappers. The results of mkdirs, createNewFile and delete are ignored, so callers get
 * a File back either way.
 */
package com.quavavex.tadpole.ws;

import java.io.File;
import java.io.IOException;

/**
 * SD 卡文件操作，参数均为完整路径
 */
public class FileUtils {

	public boolean IsFileExists(String path) {
		return new File(path).exists();
	}

	public File CreateSDDir(String path) {
		File dir = new File(path);
		dir.mkdirs();
		return dir;
	}

	public File CreateSDFile(String path) throws IOException {
		File file = new File(path);
		// Throws IOException if the parent directory is missing; an existing file is kept as it
		// is.
		file.createNewFile();
		return file;
	}

	public static void delFile(File file) {
		file.delete();
	}
}
