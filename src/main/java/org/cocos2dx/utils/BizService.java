/*
 * Keeps a lazily created singleton that fetches upload signatures over HTTP and owns one COSClient
 * for object storage. getSign and getSignOnce each parse the first response line from a URL as
 * JSON. They return its "multi_signature" or "once_signature" field, or null when the line or
 * field is absent or the request fails. init builds the client on its first call and later calls
 * keep it.
 */
package org.cocos2dx.utils;

import android.content.Context;
import android.util.Log;

import com.tencent.cos.COSClient;
import com.tencent.cos.COSConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class BizService {

	private static BizService bizService;
	/**
	 * Lock for instance(). Every call takes it, so only one instance is ever created across
	 * threads.
	 */
	private static byte[] syncObj = new byte[0];
	private COSConfig config;
	/**
	 * Stays null until init has run.
	 */
	public  COSClient cosClient;

	/**
	 * init uses these values to build the client, passing region as the config endpoint.
	 */
	public String appid = "YOUR_COS_APP_ID";
    public String bucket = "qyzcos";
	public String region = "sh";
	
	private BizService()
	{	
		
	}
	
	public static BizService instance()
	{
		synchronized(syncObj)
		{
			if (bizService == null)
			{
				bizService = new BizService();
			}
			return bizService;
		}
	}
	
	public String getSign(String luaUrl)
	{
		Log.v("XIAO","luaUrl ="+luaUrl);
		String cgi=luaUrl;

		Log.v("XIAO","cgi ="+cgi);		

		String sign=null;
		try {
			Log.v("XIAO","1");
			// Blocking network I/O runs on the calling thread, and Android rejects it on the main
			// thread.
			URL url = new URL(luaUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			InputStream inputStream = urlConnection
					.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			// Only the first line is parsed, so a JSON body spread over several lines fails to
			// parse and yields null.
			String request_return = bufferedReader.readLine();
			if (request_return==null){
				return null;
			}
			JSONObject json = new JSONObject(request_return);
	
			if (json.has("multi_signature")) {
				sign = json.getString("multi_signature");
			} else {
				sign = null;
			}
			Log.v("XIAO","json fields="+json.length());
			Log.v("XIAO","sign obtained="+(sign != null));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sign;
	}

	public String getSignOnce(String onceUrl)
	{
		String onceSign=null;
		try {
			URL url = new URL(onceUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			InputStream inputStream = urlConnection
					.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			String request_return = bufferedReader.readLine();
			if (request_return==null){
				return null;
			}
			JSONObject json = new JSONObject(request_return);

			if (json.has("once_signature")) {
				onceSign = json.getString("once_signature");
			} else {
				onceSign = null;
			}
			Log.v("XIAO","json fields="+json.length());
			Log.w("XIAO","onceSign obtained="+(onceSign != null));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return onceSign;
	}
	
	public void init(Context context)
	{
		// The lock on the instance lets concurrent first calls create only one client. The Context
		// from the first call is the one given to it.
		synchronized(this)
		{
			if (cosClient == null)
			{
				config = new COSConfig();
				config.setEndPoint(region); //config的region
				cosClient = new COSClient(context,appid, config, "xxxx6852");
			}
		}
	}

}
