/*
 * Small HttpURLConnection helpers that send a form-encoded parameter map by GET or POST. Both
 * return the body of a 200 reply as one string, or null on any other code or error.
 * urlParamsFormat builds the key=value&… string that both use.
 */
package com.syrevo.newad.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * 网络基础工具类
 * 
 */
public class HttpUtil {

	/**
	 * 以GET方式请求某个地址，参数为key=value的键值对形式。该方式适合于参数比较少的场景
	 * 
	 * @param url
	 *            地址
	 * @param params
	 *            参数键值对
	 * @return 返回结果
	 */
	public static String httpGet(String url,Map<String, String> params) {
		// Declared outside the try so the finally block can release the connection and the reader
		// whether the call succeeds or fails.
		HttpURLConnection connection = null;
		InputStreamReader reader = null;
		String result = null;
		try {
			String param = "";
			if(params != null) {
				param = urlParamsFormat(params, "UTF-8");
			}
			// The "?" is added even when param is empty, so a null map gives a URL ending in "?".
			String fullUrl = url + "?" +param;
			LogUtil.i("the GET request fullUrl is [" + fullUrl+"]");
			URL requestUrl = new URL(fullUrl);
			// openConnection() 为URL类的父类URLConnection中定义的方法，返回URLConnection类实例
			connection = (HttpURLConnection) requestUrl.openConnection();
			// 设置通用的请求属性
			connection.setConnectTimeout(30000);
			// Both the connect timeout and the read timeout are 30 s, so one call can block for
			// about a minute.
			connection.setReadTimeout(30000);
			// getResponseCode sends the request; only 200 leads to reading the body.
			int responseCode = connection.getResponseCode();
			// HTTP协议CODE为200表示正常
			if (responseCode == HttpURLConnection.HTTP_OK) {
				reader = new InputStreamReader(connection.getInputStream());
			} else {
				LogUtil.e("get connection failed. the response code is ["
						+ responseCode + "]" + "; url is "+"["+fullUrl+"]" );
				// result is still null here, so any code other than 200 returns null.
				return result;
			}
			BufferedReader st = new BufferedReader(reader);
			StringBuffer buffer = new StringBuffer();
			String line;
			while ((line = st.readLine()) != null) {
				// readLine drops line breaks, so a body of "a\nb" comes back as "ab".
				buffer.append(line);
			}
			result = buffer.toString();
			LogUtil.i("the GET request result is [" + result+"]");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	/**
	 * 以POST方式请求某个地址，参数为key=value的键值对形式。该方式适合于参数比较多的场景
	 * 
	 * @param url 地址
	 * @param params 参数
	 * @return 返回结果
	 */
	public static String httpPost(String url, Map<String, String> params) {
		HttpURLConnection connection = null;
		InputStreamReader reader = null;
		String result = null;
		try {
			LogUtil.i("the POST request url is :["+url+ "]; params is [" + params+"]");
			String param = "";
			if(params != null) {
				param = urlParamsFormat(params, "UTF-8");
			}
			URL requestUrl = new URL(url);
			// 打开和URL之间的连接
			connection = (HttpURLConnection) requestUrl.openConnection();
			// 设置通用的请求属性
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			// 发送POST请求必须设置如下两行
			connection.setDoInput(true);
			// setDoOutput must come before getOutputStream, or the body can't be written.
			connection.setDoOutput(true);
			// 设置请求方式
			connection.setRequestMethod("POST");
			// 设置请求头
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// 设置请求头参数编码
			connection.setRequestProperty("Charset", "utf-8");
			// 获取URLConnection对象对应的输出流
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			// 发送请求参数
			out.writeBytes(param);
			// flush输出流的缓冲
			out.flush();
			// 关闭输出流
			out.close();
			// Reading the code only after the output stream is closed makes sure the whole form
			// body has been sent.
			int responseCode = connection.getResponseCode();
			// HTTP协议CODE为200表示正常
			if (responseCode == HttpURLConnection.HTTP_OK) {
				reader = new InputStreamReader(connection.getInputStream());
			} else {
				LogUtil.e("get connection failed. the response code is["+responseCode + "]; url is ["+url+"]");
				return result;
			}
			BufferedReader st = new BufferedReader(reader);
			StringBuffer buffer = new StringBuffer();
			String line;
			while ((line = st.readLine()) != null) {
				buffer.append(line);
			}
			// As in httpGet, lines are joined with no separators; a null result means a non-200
			// reply or an exception.
			result = buffer.toString();
			LogUtil.i("the POST request result is [" + result+"]");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	/**
	 * 格式化一个名值对，变成如下格式：key=value&key1=value1&ke2=value2...
	 * 
	 * @param params
	 * @param charSet
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String urlParamsFormat(Map<String, String> params, String charSet)
			throws UnsupportedEncodingException {
		// The pair order follows the map's key iteration, which for a HashMap is not fixed.
		StringBuilder stringBuilder = new StringBuilder();
		Iterator<String> iterator = params.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String value = params.get(key);
			// Pairs with an empty or null key or value are left out, so {"a":"1","b":null} gives
			// "a=1".
			if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
				continue;
			}
			// URLEncoder turns a space into "+", so "a b" is sent as "a+b"; the output is plain
			// ASCII, which suits writeBytes in httpPost.
			key = URLEncoder.encode(key, charSet);
			value = URLEncoder.encode(value, charSet);
			if (stringBuilder.length() > 0) {
				stringBuilder.append("&");
			}
			stringBuilder.append(key);
			stringBuilder.append("=");
			stringBuilder.append(value);
		}
		return stringBuilder.toString();
	}
}
