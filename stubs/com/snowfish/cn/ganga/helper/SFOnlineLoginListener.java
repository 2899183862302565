/*
 * Stand-in for the SFOnline channel SDK (sign-in and billing), which is not rebuilt here.
 */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineLoginListener {
	void onLoginSuccess(SFOnlineUser user, Object extra);
	void onLoginFailed(String msg, Object extra);
	void onLogout(Object extra);
}
