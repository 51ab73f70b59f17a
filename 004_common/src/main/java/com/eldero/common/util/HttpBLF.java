/*
 * Sends simple HTTP GET and POST requests with a map of string parameters and returns the response
 * body as a string. Both senders first call splitUrlAndParams to split the base URL from any query
 * string and merge URL-encoded parameters into it. They then open an HttpURLConnection and pass
 * its input stream to readStreamToString, which decodes it as UTF-8. Failures are logged and
 * turned into return values rather than thrown: sendGet yields "error", and sendPost yields an
 * empty string.
 */
package com.eldero.common.util;

import com.eldero.common.util.log.LogWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

@Deprecated
public class HttpBLF {
	/**
	 * 通过 URL 发送HTTP GET请求 并 获取响应
	 * @param urlString 请求地址
	 * @param params 请求参数
	 * @return 返回响应内容 返回异常: "error"
	 */
	public String sendGet(String urlString, Map<String, String> params){
		// splitUrlAndParams returns null when it fails. The urls[0] access below then throws
		// inside the try, so the call ends with the "error" result.
		String[] urls = splitUrlAndParams(urlString, params);
		String retJson = "";
		String url = "";
		try {
			url = urls[0]; 
			// Only a non-empty parameter string adds '?', so a URL with no query and no params is
			// requested unchanged.
			if (!"".equals(urls[1])) {
				url = url + "?" + urls[1];
			}
			LogWriter.debug("发送地址：" + url);
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("GET"); 
			connection.setDoOutput(true); 
			connection.setDoInput(true); 
			// Reading the response message sends the request. A status of 400 or above makes
			// getInputStream throw, which also goes to the catch block.
			String message = connection.getResponseMessage(); 
			LogWriter.debug("POST result = " + message);
			InputStream urlStream = connection.getInputStream(); 
			retJson = readStreamToString(urlStream, "utf-8"); 
			urlStream.close(); 
			return retJson;
		} catch (Exception e) {
			LogWriter.error("接收的URL "+url+" 不正确, 发送失败!");
			LogWriter.error("[setMerpHome] error：", e);
			return "error";
		}
	}
	
	/**
	 * 通过 URL 发送HTTP POST请求 返回响应内容
	 * @param urlString 请求地址
	 * @param params 请求参数
	 * @return 响应内容 失败时返回空字符串
	 */
	public String sendPost(String urlString, Map<String, String> params) {
		if (urlString == null || urlString.equals("")) {
			return "";
		}
		String[] urls = splitUrlAndParams(urlString, params);
		String retJson = "";
		String url = "";
		try {
			url = urls[0]; 
			LogWriter.debug("发送地址：" + url);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			// The merged parameter string, including any query taken from the URL, becomes the
			// request body. The URL is opened without its query.
			out.write(urls[1].getBytes("utf-8"));
			out.flush();
			out.close();
			
			String message = conn.getResponseMessage(); 
			LogWriter.debug("发送 = " + message);
			InputStream urlStream = conn.getInputStream();
			retJson = readStreamToString(urlStream, "utf-8"); 
			urlStream.close(); 
			return retJson; 
		} catch (Exception e) {
			LogWriter.error("接收的URL "+url+" 不正确, 发送失败!");
			LogWriter.debug(e);
			return "";
		}
	}
	
	/**
	 * 将URL与参数分离，并且将参数处理为URl参数的格式
	 * @param urlString 请求地址
	 * @param params 请求参数
	 * @return [地址, 参数串]，出错时返回 null
	 */
	private String[] splitUrlAndParams(String urlString, Map<String, String> params) {
		try {
			String[] arrSplit={"",""};
			// A URL with more than one '?' splits into more than two parts and overflows the
			// two-slot array, so the method returns null.
			String[] parts = urlString.split("\\?");
			for (int i = 0; i < parts.length; i++) {
				arrSplit[i] = parts[i];
			}
			StringBuffer sb = new StringBuffer();
			for(Map.Entry<String, String> entry: params.entrySet()){
				String name = entry.getKey().toString();
				sb.append(name);
				sb.append("=");
				String value = entry.getValue().toString();
				try {
					value = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				sb.append(value);
				sb.append("&");
			}
			if ("".equals(arrSplit[1])) {
				if (sb.length() > 0) {
					sb = sb.deleteCharAt(sb.length()-1);
				}
			} else {
				sb.append(arrSplit[1]);
			}
			arrSplit[1] = sb.toString();
			return arrSplit; 
		} catch (Exception e) {
			return null;
		}
	}

	  /**
	   * 从输入流获取String
	   * @param is 输入流
	   * @param encode 编码
	   * @return
	   */
	  private String readStreamToString(InputStream is, final String encode) {
	    String temp = "";
	    try{
	      StringBuffer buf = new StringBuffer();
	      InputStreamReader isr = new InputStreamReader(is, encode);
	      Reader in = new BufferedReader(isr);  
	      int i; 
	      // Reads one char at a time until -1. Any IOException, including an unsupported encoding
	      // name, makes the method return the empty temp value.
	      while((i = in.read()) > -1)  
	      {  
	        buf.append((char)i);  
	      }  
	      in.close();  
	      String ret = buf.toString();  
	      buf.delete(0, buf.length());  
	      return ret;
	    } catch (IOException e) {
	    	LogWriter.error("convertStreamToString Error:", e);
	    }
	    return temp;
	  }
}
