/*
 * Stand-in for the SFOnline channel SDK (sign-in and billing), which is not rebuilt here.
 */
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
	void onSuccess(String msg);
	void onFailed(String msg);
	void onOderNo(String orderNo);
}
