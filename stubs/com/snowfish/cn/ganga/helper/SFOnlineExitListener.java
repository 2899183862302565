/*
 * Stand-in for the SFOnline channel SDK (sign-in and billing), which is not rebuilt here.
 */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener {
	void onSDKExit(boolean isExit);
	void onNoExiterProvide();
}
