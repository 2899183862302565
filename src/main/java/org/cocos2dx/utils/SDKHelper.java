/*
 * Connects the Lua side to one pluggable SDKInterface object and keeps platform and channel
 * strings for Lua to read. Messages from any thread go through onReceiveMsg into a Handler that
 * runs the interface's onReceiveMsg on the thread that created the helper. Results go the other
 * way through onCallback, which queues a CallbackRunnable on the interface activity's GL thread to
 * call the Lua function stored by callbackLua. The lifecycle and activity-result methods forward
 * to the interface and log and return while none is set, so getInstance and setInterface should
 * come first.
 */
package org.cocos2dx.utils;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class SDKHelper {
	private  static SDKHelper instance = null;
	/**
	 * -1 means no Lua function is registered, and CallbackRunnable then does nothing.
	 */
	private static int mLuaCallbak = -1;
	/**
	 * Default values are returned until setPlatform or setChannelID replace them.
	 */
	private static String mPlatform = "dj";
	private static String mChannelID = "10000";
	/**
	 * Runs on the Looper of the thread that built SDKHelper; a message that arrives while no
	 * interface is set is dropped.
	 */
	static class SDKHelperHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if(interfaceInstance == null)
			{
				Log.v("cocos2dx", "handleMessage sdk interface instance is null ,now return");
				return;
			}
			interfaceInstance.onReceiveMsg((String)msg.obj);
		}
	}
	/**
	 * Stays null until getInstance first builds the helper, and onReceiveMsg drops messages until
	 * then.
	 */
	private static SDKHelperHandler handler = null;
	private static SDKInterface interfaceInstance = null;
	static public void  callbackLua(int id)
	{
		mLuaCallbak = id;
	}
	
	static public String getChannelID()
	{
		return mChannelID;
	}
	static public SDKHelper getInstance()
	{
		if(instance == null)
		{
			instance = new SDKHelper();
		}
		return instance;
	}
	
	static public String getPlatform()
	{
		return mPlatform;
	}
	
	/**
	 * Static, so it can be called before the helper exists; the string rides in Message.obj and is
	 * cast back in handleMessage.
	 */
	static public void onReceiveMsg(String msg)
	{
		Message tmp_msg = new Message();
		tmp_msg.obj = msg;
		if(null != handler){
			 handler.sendMessage(tmp_msg);
		}
	}

	static public void  setChannelID(String id)
	{
		mChannelID = id;
	}
	static public void  setPlatform(String platform)
	{
		mPlatform = platform;
	}
	
	/**
	 * The no-argument Handler constructor needs a Looper on the current thread, so getInstance
	 * must first be called on such a thread.
	 */
	SDKHelper()
	{
		// 消息由创建SDKHelper的线程上的Handler处理
		handler = new SDKHelperHandler();
	}
	/**
	 * Runs on the GL thread and reads mLuaCallbak then, so the latest registered id receives the
	 * result.
	 */
	class CallbackRunnable implements Runnable
	{
		private String _result;
		public CallbackRunnable(String result) {
			_result = result;
		}
		@Override
		public void run() {
			if(-1 != mLuaCallbak)
			{
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaCallbak , _result);
			}	
		}

	}
	/**
	 * Needs the interface's activity to reach the GL thread; with no interface or activity, the
	 * result is dropped.
	 */
	public void onCallback(String params)
	{
		if(interfaceInstance == null || interfaceInstance.activity == null)
		{
			Log.v("cocos2dx", "onCallback sdk interface instance is null ,now return");
			return;
		}
		interfaceInstance.activity.runOnGLThread(new CallbackRunnable(params));
	}
	public void init()
	{
		if(interfaceInstance == null)
		{
			Log.v("cocos2dx", "init sdk interface instance is null ,now return");
			return;
		}
		interfaceInstance.init();
	}
	public void setInterface(SDKInterface interf)
	{
		interfaceInstance = interf;
	}
	/**
	 * This and the methods below forward one call to the interface, or log and return when none is
	 * set.
	 */
	public void onPause()
	{
		if(interfaceInstance == null)
		{
			Log.v("cocos2dx", "onPause sdk interface instance is null ,now return");
			return;
		}
		interfaceInstance.onPause();
	}
	public void onResume()
	{
		if(interfaceInstance == null)
		{
			Log.v("cocos2dx", "onResume sdk interface instance is null ,now return");
			return;
		}
		interfaceInstance.onResume();
	}
	public void onStart()
	{
		if(interfaceInstance == null)
		{
			Log.v("cocos2dx", "onStart sdk interface instance is null ,now return");
			return;
		}
		interfaceInstance.onStart();
	}
	public void onNewIntent(Intent intent)
	{
		if(interfaceInstance == null)
		{
			Log.v("cocos2dx", "onNewIntent sdk interface instance is null ,now return");
			return;
		}
		interfaceInstance.onNewIntent(intent);
	}
	public void onStop()
	{
		if(interfaceInstance == null)
		{
			Log.v("cocos2dx", "onStop sdk interface instance is null ,now return");
			return;
		}
		interfaceInstance.onStop();
	}
	public void onDestroy()
	{
		if(interfaceInstance == null)
		{
			Log.v("cocos2dx", "onDestroy sdk interface instance is null ,now return");
			return;
		}
		interfaceInstance.onDestroy();
	}
	public void onRestart()
	{
		if(interfaceInstance == null)
		{
			Log.v("cocos2dx", "onRestart sdk interface instance is null ,now return");
			return;
		}
		interfaceInstance.onRestart();
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(interfaceInstance == null)
		{
			Log.v("cocos2dx", "onActivityResult sdk interface instance is null ,now return");
			return;
		}
		interfaceInstance.onActivityResult(requestCode, resultCode, data);
	}
}
