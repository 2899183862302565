/*
 * Connects the game's script layer to the SFOnline channel SDK. JSON messages arriving in
 * onReceiveMsg are dispatched by their "event" field to the init, login, pay, logout, role-data
 * and exit handlers. SDK results come back through the init, login and pay listeners, and each is
 * passed as a JSON string to SDKHelper.getInstance().onCallback. init registers this object as
 * both the init listener (onResponse) and the login listener, so login results arrive only after
 * it has run. For one channel id, the chosen login kind is kept in the "Cocos2dxPrefsFile"
 * preferences under "sdkLoginType" so later logins skip the choice dialog, and activity lifecycle
 * calls are forwarded to SFOnlineHelper.
 */
package org.cocos2dx.lua;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.snowfish.cn.ganga.base.IUtils;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.utils.SDKHelper;
import org.cocos2dx.utils.SDKInterface;
import org.json.JSONException;
import org.json.JSONObject;

public class YJInterface extends SDKInterface implements 
SFOnlineInitListener, SFOnlineLoginListener {
	private String _tag = "YJInterface";
    /**
     * Channel user id of the last successful login. It stays empty until then and is compared on
     * each new login to tell a fresh login from an account switch.
     */
    private String _userId = "";
	/**
	 * Login kind picked for the current attempt, "qq" or "weixin". It is written to preferences
	 * only after a successful login on the channel below.
	 */
	private String _loginType = "";
	/**
	 * Only this channel gets the login choice dialog and the remembered login kind. It is compared
	 * case-insensitively against the SDK's channel id.
	 */
	private final String _ysdkChannelId = "D74620B09C2CD765";
	
	public YJInterface(Cocos2dxActivity activity, Bundle bundle)
	{
		super(activity);
	}
	
	private void showLoginDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("登录方式");
		// Item 0 is preselected, but onClick runs only when the player taps an item, so login
		// starts only after a pick. Index 0 maps to the "Login" call and any other index maps to
		// "Loginwx".
		builder.setSingleChoiceItems(new String[]{"QQ登录", "微信登录"}, 0, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0){
					_loginType = "qq";
					SFOnlineHelper.login(activity, "Login");
				}else {
					_loginType = "weixin";
					SFOnlineHelper.login(activity, "Loginwx");
				}
				dialog.dismiss();
			}
					});
		builder.show();
	}
	
	@Override
	protected void doPay(JSONObject data)
	{
		try{
			// Price is read as an int and multiplied by 100 before it goes to the SDK, so price 6
			// becomes 600. A missing or mistyped field throws JSONException before pay is called,
			// and then no pay callback is sent.
			SFOnlineHelper.pay(activity, data.getInt("price") * 100, data.getString("productName"), data.getInt("buyNum"), 
					data.getString("extension"), data.getString("payNotifyUrl"), new SFOnlinePayResultListener() {
						
						@Override
						public void onSuccess(String msg) {
							JSONObject result = new JSONObject();
							try {
								result.put("event", "pay");
								// State 0 reports success to the script layer; onFailed below
								// reports state 1.
								result.put("state", 0);
								SDKHelper.getInstance().onCallback(result.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onOderNo(String orderNo) {
                            // The order number is only logged and is not forwarded to the script
                            // layer.
                            Log.d(_tag, "订单号:" + orderNo);
						}

						@Override
						public void onFailed(String msg) {
							JSONObject result = new JSONObject();
							try {
								result.put("event", "pay");
								result.put("state", 1);
								SDKHelper.getInstance().onCallback(result.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void exitGame()
	{
		// Brings the home screen to the front and then kills this process outright. Nothing runs
		// after killProcess, so any cleanup must happen before exitGame is called.
		Intent i = new Intent(Intent.ACTION_MAIN);
    	i.addCategory(Intent.CATEGORY_HOME);
    	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
    	activity.startActivity(i);
    	android.os.Process.killProcess(android.os.Process.myPid());			
	}
	
	@Override
	protected void init()
	{
		// Registers this object for init results, which arrive in onResponse. It also registers
		// for login events, which arrive in onLoginSuccess, onLoginFailed and onLogout.
		SFOnlineHelper.onCreate(activity, this);
		SFOnlineHelper.setLoginListener(activity, this);
	}
	
	@Override
	protected void logout()
	{
		SFOnlineHelper.logout(activity, "LoginOut");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
	}
	
	@Override
	protected void onBackKeyClicked() 
	{
		// The SDK may show its own exit dialog, and onSDKExit quits only when isExit is true.
		// onNoExiterProvide falls back to a local confirm dialog whose cancel button just
		// dismisses it.
		SFOnlineHelper.exit(activity, new SFOnlineExitListener() {

			@Override
			public void onSDKExit(boolean isExit) {
				if (isExit) {
					exitGame();
				}
			}

			@Override
			public void onNoExiterProvide() {
				new AlertDialog.Builder(activity)
					.setTitle("退出游戏")
					.setMessage("您确定要退出游戏么?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							exitGame();
						}
						
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
						
					})
					.show();
			}

		});
	}
	
	@Override
	protected void onDestroy() 
	{
		SFOnlineHelper.onDestroy(activity);
	}
	
	@Override
	public void onLoginFailed(String msg, Object extra) {
		// On the remembered-login channel, a failed login clears the saved kind so the next
		// showLogin opens the choice dialog again. commit writes synchronously.
		if (IUtils.getChannelId(activity).equalsIgnoreCase(_ysdkChannelId)) {
			SharedPreferences.Editor editor = activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
			editor.putString("sdkLoginType", "");
			editor.commit();
		}
		
		JSONObject result = new JSONObject();
		try {
			result.put("event", "login");
			result.put("state", 1);
			SDKHelper.getInstance().onCallback(result.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoginSuccess(SFOnlineUser user, Object extra) {
		JSONObject result = new JSONObject();
		try {
			String appId = user.getProductCode();
			String sdkChannelId = user.getChannelId();
			String sdkUserId = user.getChannelUserId();
			String sdkToken = user.getToken();
			
			// A first login (empty _userId), or the same user again, reports "login". A different
			// id reports "switch": previous "u1" followed by "u2" gives switch. _userId is
			// overwritten afterwards in both cases.
			if (_userId.equals("") || _userId.equals(sdkUserId)) {
				result.put("event", "login");
			}else {
				result.put("event", "switch");
			}
			_userId = sdkUserId;
			
			result.put("state", 0);
			result.put("uid", sdkUserId);
			result.put("userName", sdkUserId);
			result.put("token", sdkToken);
			result.put("appId", appId);
			result.put("sdkChannelId", sdkChannelId);

			SDKHelper.getInstance().onCallback(result.toString());
			// The login kind is saved only after the callback has been sent, and only on that
			// channel.
			if (sdkChannelId.equalsIgnoreCase(_ysdkChannelId)) {
				SharedPreferences.Editor editor = activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
				editor.putString("sdkLoginType", _loginType);
				editor.commit();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void onLogout(Object extra) {
		// Clears the saved kind as onLoginFailed does and reports logout. It then reopens login at
		// once, which on that channel shows the choice dialog.
		if (IUtils.getChannelId(activity).equalsIgnoreCase(_ysdkChannelId)) {
			SharedPreferences.Editor editor = activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
			editor.putString("sdkLoginType", "");
			editor.commit();
		}
		
		JSONObject result = new JSONObject();
		try {
			result.put("event", "logout");
			SDKHelper.getInstance().onCallback(result.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		showLogin();
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		
	}
	
	@Override
	protected void onPause() 
	{
		SFOnlineHelper.onPause(activity);
	}

	@Override
	public void onReceiveMsg(String msg) {
		try{
			// Unknown events are ignored, and a missing "event" field or malformed JSON ends in
			// the catch with nothing dispatched. "switch" and "logout" both just log out; the
			// later "switch" report comes from onLoginSuccess comparing user ids.
			JSONObject jsonObject = new JSONObject(msg);
			String event = jsonObject.getString("event");
			
			if (event.equals("init")) {
				init();
			}else if (event.equals("login")) {
				showLogin();
			}else if (event.equals("pay")) {
				doPay(jsonObject);
			}else if (event.equals("showUserCenter")) {
				showUserCenter();
			}else if (event.equals("switch")) {
				logout();
			}else if (event.equals("logout")) {
				logout();
			}else if (event.equals("putPlayerData")) {
				putPlayerData(jsonObject);
			}else if (event.equals("setToolbarVisible")) {
				setToolbarVisible(jsonObject);
			}else if (event.equals("back")) {
				onBackKeyClicked();
			}else if (event.equals("exit")) {
				exitGame();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResponse(String type, String resStr) {
		JSONObject result = new JSONObject();
		try {
			// Only "success" and "fail" produce a callback, and any other type is dropped. On
			// success, switch and user center are reported as unsupported (0), along with the
			// channel id and a middle channel id read from manifest metadata.
			if (type.equalsIgnoreCase("success")){
				result.put("event", "init");
                result.put("state", 0);
                result.put("isSupportSwitch", 0);
				result.put("isSupportUserCenter", 0);
				result.put("sdkChannelId", IUtils.getChannelId(activity));
				result.put("secondChannelId", IUtils.getMetaDataInt(activity, "com.snowfish.chnl.middle.id"));
				SDKHelper.getInstance().onCallback(result.toString());
			}else if (type.equalsIgnoreCase("fail")){
				result.put("event", "init");
				result.put("state", 1);
				SDKHelper.getInstance().onCallback(result.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() 
	{
		SFOnlineHelper.onRestart(activity);
	}

	@Override
	protected void onResume() 
	{
		SFOnlineHelper.onResume(activity);
	}

	@Override
	protected void onStart() 
	{
		
	}

	@Override
	protected void onStop() 
	{
		SFOnlineHelper.onStop(activity);
	}
	
	@Override
	protected void putPlayerData(JSONObject data)
	{
		try {
			// dataType 1 is ignored, and 2, 3 and 4 send "createrole", "enterServer" and
			// "levelup". Any other value builds extra but sends nothing. Every listed field must
			// be present, otherwise JSONException aborts before any SDK call.
			int dataType = data.getInt("dataType");
			if (dataType == 1){
				
				return;
			}
			
			JSONObject extra = new JSONObject();
			extra.put("roleId", data.getString("roleID"));
			extra.put("roleName", data.getString("roleName"));
			// Level and money are read as ints and sent as strings, so 12 becomes "12".
			extra.put("roleLevel", String.valueOf(data.getInt("roleLevel")));
			extra.put("zoneId", data.getString("serverID"));
			extra.put("zoneName", data.getString("serverName"));
			extra.put("balance", String.valueOf(data.getInt("moneyNum")));
			extra.put("vip", data.getString("vipLevel"));
			extra.put("partyName", data.getString("gangName"));
			extra.put("roleCTime", data.getString("roleCTime"));
			extra.put("roleLevelMTime", data.getString("curTime"));
			//createrole 				玩家创建角色
			//enterServer 				玩家进入服务器
			//levelup 					玩家提升等级
			if (dataType == 2){
				SFOnlineHelper.setData(activity, "createrole", extra.toString());
			}else if (dataType == 3){
			    // Entering a server also sets role data directly, before the generic setData call.
			    SFOnlineHelper.setRoleData(activity,
                        data.getString("roleID"), data.getString("roleName"), String.valueOf(data.getInt("roleLevel")),
                        data.getString("serverID"), data.getString("serverName"));
				SFOnlineHelper.setData(activity, "enterServer", extra.toString());
			}else if (dataType == 4){
				SFOnlineHelper.setData(activity, "levelup", extra.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	protected void setToolbarVisible(JSONObject data)
	{
		
	}
	
	@Override
	protected void showLogin()
	{
		// A saved kind of "" opens the choice dialog, and "qq" or "weixin" logs in directly with
		// that kind. Any other saved value does nothing, while other channels always use the plain
		// "Login" call.
		if (IUtils.getChannelId(activity).equalsIgnoreCase(_ysdkChannelId)) {
			SharedPreferences sp = activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
			String loginType = sp.getString("sdkLoginType", "");
			
			if (loginType.equalsIgnoreCase("")) {
				showLoginDialog();
			}else if(loginType.equalsIgnoreCase("qq")) {
				_loginType = "qq";
				SFOnlineHelper.login(activity, "Login");
			}else if(loginType.equalsIgnoreCase("weixin")) {
				_loginType = "weixin";
				SFOnlineHelper.login(activity, "Loginwx");
			}
		}else {
			SFOnlineHelper.login(activity, "Login");
		}
	}
	
	@Override
	protected void showUserCenter()
	{
		
	}
}
