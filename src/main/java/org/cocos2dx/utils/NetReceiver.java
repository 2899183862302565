/*
 * Turns each connectivity broadcast into a network-state string and passes it to
 * SystemUtils.netCallback, which the tests show reaching the Lua handle set by addNetFunction.
 */
package org.cocos2dx.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Registered by SystemUtils.init for connectivity changes. Reports "none" when no network is
 * connected, else the active network's type name in lower case ("wifi", "mobile").
 */
public class NetReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = conn.getActiveNetworkInfo();
		// A missing active network and one that exists but is not connected both give "none".
		if (net == null || !net.isConnected()) {
			SystemUtils.netCallback("none");
		}
		else {
			// Locale.ROOT keeps the lower-casing the same under any default locale, so "WIFI"
			// always becomes "wifi".
			SystemUtils.netCallback(net.getTypeName().toLowerCase(Locale.ROOT));
		}
	}
}
