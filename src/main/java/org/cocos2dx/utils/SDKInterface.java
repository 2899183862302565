/*
 * Abstract base for a platform SDK. SDKHelper holds one instance, forwards messages, init,
 * lifecycle events and activity results to it, and reads its activity to run Lua callbacks on the
 * GL thread.
 */
package org.cocos2dx.utils;

import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

public abstract class SDKInterface {
	/**
	 * SDKHelper.onCallback uses this activity's GL thread, so a null activity makes every Lua
	 * callback drop.
	 */
	protected Cocos2dxActivity activity = null;
	public SDKInterface(Cocos2dxActivity _activity)
	{
		activity = _activity;
	}
	/**
	 * SDKHelper calls this on its Handler's thread with the string passed to
	 * SDKHelper.onReceiveMsg.
	 */
	abstract public void onReceiveMsg(String msg);
	abstract protected void init();
	abstract protected void onPause();
	abstract protected void onResume();
	abstract protected void showLogin();
	abstract protected void showUserCenter();
	abstract protected void exitGame();
	abstract protected void logout();
	/**
	 * The JSONObject parameters of this and the later methods carry their arguments as JSON
	 * fields.
	 */
	abstract protected void doPay(JSONObject params);
	abstract protected void onStart();
	abstract protected void onStop();
	abstract protected void onNewIntent(Intent intent);
	abstract protected void onDestroy();
	abstract protected void onRestart();
	abstract protected void onBackKeyClicked();
	abstract protected void putPlayerData(JSONObject params);
	abstract protected void setToolbarVisible(JSONObject params);
	abstract protected void onActivityResult(int requestCode, int resultCode, Intent data);
}
