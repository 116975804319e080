/*
 * Recursively zips a file or directory tree into one archive. The two-argument zip opens the
 * output and starts the recursion with an empty base. The recursive zip adds a folder entry for
 * each directory and a file entry for each file, and writeFile copies the bytes one at a time.
 * Exceptions are printed and swallowed, so callers get no sign of failure.
 */
package com.quavavex.tadpole.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 生成压缩文件
 * 
 */
public class ZipFileU {

	public static void zip(File inputFile, String zipFileName) {
		try {
			
			String BASE = zipFileName;
			FileOutputStream out = new FileOutputStream( new String(BASE.getBytes("UTF-8")));
			ZipOutputStream zOut = new ZipOutputStream(out);
			System.out.println("\u0479\ufffd\ufffd-->\ufffd\ufffd\u02bc");
			zip(zOut, inputFile, "");
			System.out.println("\u0479\ufffd\ufffd-->\ufffd\ufffd\ufffd\ufffd");
			zOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param zOut 压缩流
	 * @param file 当前的文件或文件夹
	 * @param base 当前的文件或文件夹的路径
	 */
	public static void zip(ZipOutputStream zOut, File file,String base) {
		try {
			if (file.isDirectory()) {
				File[] fl = file.listFiles();
				zOut.putNextEntry(new ZipEntry(base + "/"));

				System.out.println("\u013f\u00bc\ufffd\ufffd:" + file.getName() + "|\ufffd\ufffd\ufffd\ufffdZIP\ufffd\ufffd\u013f:" + base
						+ "/");
				// For example, zipping folder d holding a.txt and sub/b.txt yields the entries
				// "/", "a.txt", "sub/" and "sub/b.txt", because the top-level base is empty.
				base = base.length() == 0 ? "" : base + "/";
				for (int i = 0; i < fl.length; i++) {
					zip(zOut, fl[i], base + fl[i].getName());
				}
			} else {
				// Base is the empty literal only at the top level, when a single file is zipped,
				// so that file's own name is used.
				base = base == "" ? file.getName() : base;
				zOut.putNextEntry(new ZipEntry(base));
				System.out.println("\ufffd\u013c\ufffd\ufffd\ufffd:" + file.getName() + "|\ufffd\ufffd\ufffd\ufffdZIP\ufffd\ufffd\u013f:" + base);
				writeFile(zOut, file);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void writeFile(ZipOutputStream zOut, File file) throws IOException {
		System.out.println("\ufffd\ufffd\u02bc\u0479\ufffd\ufffd" + file.getName());
		FileInputStream in = new FileInputStream(file);
		try {
			int len = -1;
			while ((len = in.read()) != -1) {
				zOut.write(len);
			}
			System.out.println("\u0479\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd" + file.getName());
		} finally {
			in.close();
		}
	}
}
