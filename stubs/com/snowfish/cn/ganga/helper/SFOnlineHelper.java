/*
 * Stand-in for the SFOnline channel SDK (sign-in and billing), which is not rebuilt here. No
 * sign-in or billing service runs: login gives only the account a test's own call signed in, pay
 * is unpaid unless a test's own call set it to pay, and exit has no exit flow of its own. The
 * calls the game makes are kept in order, with their arguments, for a test to read.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SFOnlineHelper {
	public static final List<List<Object>> calls = new ArrayList<>();
	private static SFOnlineLoginListener loginListener = null;
	private static SFOnlineUser signedIn = null;
	private static boolean paying = false;

	/** A test's own call: the account that the next logins give, or null for none. */
	public static void signIn(SFOnlineUser user) {
		signedIn = user;
	}

	/** A test's own call: whether the next payments are paid. */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	private static void keep(Object... call) {
		calls.add(Arrays.asList(call));
	}

	public static void onCreate(Activity activity, SFOnlineInitListener listener) {
		keep("onCreate");
		listener.onResponse("success", "");
	}

	public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
		loginListener = listener;
	}

	public static void login(Context context, Object customParams) {
		keep("login", customParams);
		if (signedIn == null) {
			loginListener.onLoginFailed("no account signed in", customParams);
		} else {
			loginListener.onLoginSuccess(signedIn, customParams);
		}
	}

	public static void logout(Context context, Object customParams) {
		keep("logout", customParams);
		loginListener.onLogout(customParams);
	}

	public static void pay(Context context, int unitPrice, String itemName, int count,
			String callBackInfo, String callBackUrl, SFOnlinePayResultListener listener) {
		keep("pay", unitPrice, itemName, count, callBackInfo, callBackUrl);
		if (paying) {
			listener.onSuccess("paid");
		} else {
			listener.onFailed("unpaid");
		}
	}

	public static void exit(Activity activity, SFOnlineExitListener listener) {
		keep("exit");
		listener.onNoExiterProvide();
	}

	public static void setData(Context context, String key, String value) {
		keep("setData", key, value);
	}

	public static void setRoleData(Context context, String roleId, String roleName, String roleLevel,
			String zoneId, String zoneName) {
		keep("setRoleData", roleId, roleName, roleLevel, zoneId, zoneName);
	}

	public static void onPause(Activity activity) {
		keep("onPause");
	}

	public static void onResume(Activity activity) {
		keep("onResume");
	}

	public static void onStop(Activity activity) {
		keep("onStop");
	}

	public static void onRestart(Activity activity) {
		keep("onRestart");
	}

	public static void onDestroy(Activity activity) {
		keep("onDestroy");
	}
}
