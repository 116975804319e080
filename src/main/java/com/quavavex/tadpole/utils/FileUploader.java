/*
 * Uploads form fields and files to one URL as a multipart POST with Apache Commons HttpClient, and
 * Base64-encodes image files. The Map overload turns each entry into a NameValuePair and delegates
 * to the List overload. That overload builds one StringPart per field and one CustomFilePart per
 * non-null file, sends them, and keeps the HTTP status in result and, only on 200, the body in
 * response. Callers read both through getResult and getResponse after upload returns.
 */
package com.quavavex.tadpole.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

/**
 * 上传文件到服务器
 */
@SuppressWarnings("deprecation")
public class FileUploader {

	  private String servletUrl;
	  private String response;
	  /**
	   * Status of the most recent upload; 0 before any upload.
	   */
	  int result;
	  
	  private String DEF_ENCODE="UTF-8";

	  public FileUploader(String servletUrl)  
	  {
	    this.servletUrl=servletUrl;
	  }
	  public boolean upload(Map<String, String> parmMap, List<File> fileList)   throws Exception
	  {
	    List<NameValuePair> list=new ArrayList<NameValuePair>();
	    if (parmMap!=null&&parmMap.size()>0)
	    {
	      Iterator<String> iter = parmMap.keySet().iterator();
	      while (iter.hasNext())  
	      {
	        String name=iter.next();
	        list.add(new NameValuePair(name, parmMap.get(name)));
	      }
	    }
	    return upload(list, fileList);
	  }
	  
	  public boolean upload(List<NameValuePair> parmList,List<File> fileList)  
	    throws Exception
	  {
	    PostMethod filePost = new PostMethod(servletUrl);
	    try  
	    {
	      Part[] parts =
	              new Part[(parmList == null ? 0 : parmList.size()) +
	                      (fileList == null ? 0 : fileList.size())];
	      int c=0;
	      if (parmList!=null&&parmList.size()>0)
	      {
	        for(NameValuePair parmPair:parmList)
	        {
	          StringPart part=new StringPart(parmPair.getName(), parmPair.getValue());
	          part.setCharSet(DEF_ENCODE);
	          parts[c++]=part;
	        }
	      }
	      if (fileList!=null&&fileList.size()>0)
	      {
	        for(File localFile:fileList)
	        {
	          if (localFile!=null)
	          {
	            CustomFilePart customFilePart =
	              new CustomFilePart(localFile.getName(), localFile);
	            customFilePart.setDefEncode(DEF_ENCODE);
	            parts[c++]=customFilePart;
	          }
	        }
	      }
	      MultipartRequestEntity multipartRequestEntity =
	              new MultipartRequestEntity(parts, filePost.getParams());
	      filePost.setRequestEntity(multipartRequestEntity);
	      HttpClient client = new HttpClient();
	      HttpConnectionManagerParams connection = client.getHttpConnectionManager().getParams();
	      // Only the connect timeout is set here, 5000 ms; no read timeout is configured.
	      connection.setConnectionTimeout(5000);
	      result = client.executeMethod(filePost);
	      // A non-200 status is only printed and upload still returns true, so callers must check
	      // the status through getResult.
	      if (result == HttpStatus.SC_OK)  
	      {
	        System.out.println("Upload File OK");
	        // On a non-200 status, response keeps its earlier value, which is null for a new
	        // instance.
	        response=filePost.getResponseBodyAsString();
	      }
	      else
	      {
	        String err="File Upload Error HttpCode="+result;
	        System.out.println(err);
	      }
	    }
	    catch (IOException e)
	    {
	      // IOException is rewrapped, so callers see a plain Exception whose cause is the I/O
	      // error.
	      throw new Exception(e) ;
	    }
	    finally
	    {
	      // Runs on success and on failure, so the connection is always handed back to HttpClient.
	      filePost.releaseConnection();
	    }
	    return true;
	  }
	  
	  public String getResponse()   {  return response; }
	  
	  public int getResult()   {  return result; }
	  
	  /**
	   * 读取Image，转为为Base64位字串符
	   * 
	   * pngFilePath的文件内容为PNG图像，或为其他图像也不解析，直接操作字节码Base64
	   */
	  public static String image2String (String pngFilePath)  throws Exception
	  {
	    // The whole file is read into memory in 1024-byte chunks before encoding.
	    FileInputStream inputFile=new FileInputStream(pngFilePath);
	    ByteArrayOutputStream out=new ByteArrayOutputStream(1024);
	    byte[] temp=new byte[1024];
	    int size=0;
	    while ((size=inputFile.read(temp))!= -1)
	    {
	      out.write(temp, 0, size);
	    }
	    inputFile.close();
	    // Base64.DEFAULT wraps the output with line breaks; a 3072-byte file gives 4096 characters
	    // plus those breaks.
	    String rst=Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	    return rst;
	  }
	}
