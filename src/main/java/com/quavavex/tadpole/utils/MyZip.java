/*
 * Packs the files directly inside one directory into a new zip archive.
 */
package com.quavavex.tadpole.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class MyZip {
		/**
		 * Writes the children of sourceFilePath to zipFilePath/fileName.zip as flat entries named
		 * by file name, and returns true only when that archive was written. It returns false
		 * without writing when the source is missing, the archive already exists, or listFiles
		 * gives null or nothing, which also covers a source that is a plain file.
		 */
		public static boolean fileToZip(String sourceFilePath,String zipFilePath,String fileName){
			boolean flag = false;
			File sourceFile = new File(sourceFilePath);
			FileInputStream fis = null;
			BufferedInputStream bis = null;
			FileOutputStream fos = null;
			ZipOutputStream zos = null;
			if(sourceFile.exists() == false){
				System.out.println(">>>>>> \ufffd\ufffd\u0479\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\u013f\u00bc\ufffd\ufffd"+sourceFilePath+" \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd. <<<<<<");
			}else{
				try {
					File zipFile = new File(zipFilePath + File.separator + fileName +".zip");
					if(zipFile.exists()){
						System.out.println(">>>>>> " + zipFilePath + " \u013f\u00bc\ufffd\u00b4\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd" + fileName +".zip" + " \ufffd\ufffd\ufffd\ufffd\u013c\ufffd. <<<<<<");
					}else{
						File[] sourceFiles = sourceFile.listFiles();
						if(null == sourceFiles || sourceFiles.length<1){
							System.out.println(">>>>>> \ufffd\ufffd\u0479\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\u013f\u00bc\ufffd\ufffd"+sourceFilePath+" \ufffd\ufffd\ufffd\u6cbb\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd,\ufffd\ufffd\ufffd\ufffd\u0479\ufffd\ufffd. <<<<<<");
						}else{
							 fos = new FileOutputStream(zipFile);
				
							 zos = new ZipOutputStream(new BufferedOutputStream(fos));
							byte[] bufs = new byte[1024*10];
							// Each child is opened as a file, so a subdirectory here makes
							// FileInputStream fail, and that surfaces as a RuntimeException.
							for(int i=0;i<sourceFiles.length;i++){
								//创建ZIP实体，并添加进压缩包
								ZipEntry zipEntry = new ZipEntry(sourceFiles[i].getName());
								zos.putNextEntry(zipEntry);
								//读取待压缩的文件并写进压缩包里
								fis = new FileInputStream(sourceFiles[i]);
								bis = new BufferedInputStream(fis, 1024*10);
								int read = 0;
								// Copies in 10 KB blocks; read gives the number of bytes actually
								// filled.
								while((read=bis.read(bufs, 0, 1024*10)) != -1){
									zos.write(bufs,0,read);
								}
								bis.close();
							}
							flag = true;
						}
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// I/O failures are rethrown unchecked, so callers get a RuntimeException
					// rather than false.
					throw new RuntimeException(e);
				} catch (IOException e) {
					e.printStackTrace();
					throw new RuntimeException(e);
				} finally{
					//关闭流
					try {
						if(null != bis) bis.close();
						// Closing zos writes the archive's central directory; without it the zip
						// file would be incomplete.
						if(null != zos) zos.close();
					} catch (IOException e) {
						e.printStackTrace();
						throw new RuntimeException(e);
					}
				}
			}
			return flag;
		}
}
