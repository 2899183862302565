/*
 * Stand-in for TalkingData's ad-tracking SDK, which no registry serves; the tracking service is
 * not rebuilt. It keeps the events it is given, in order, with their arguments, for a test to read.
 */
package com.tendcloud.appcpa;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TalkingDataAppCpa {
	public static final List<List<Object>> events = new ArrayList<>();

	private static void keep(Object... event) {
		events.add(Arrays.asList(event));
	}

	public static void init(Context context, String appId, String channelId) {
		keep("init", appId, channelId);
	}

	public static void onRegister(String account) {
		keep("onRegister", account);
	}

	public static void onLogin(String account) {
		keep("onLogin", account);
	}

	public static void onCreateRole(String role) {
		keep("onCreateRole", role);
	}

	public static void onPay(String account, String orderId, int amount, String currency, String payType) {
		keep("onPay", account, orderId, amount, currency, payType);
	}

	public static void onCustEvent1() {
		keep("onCustEvent1");
	}

	public static void onCustEvent2() {
		keep("onCustEvent2");
	}

	public static void onCustEvent3() {
		keep("onCustEvent3");
	}

	public static void onCustEvent4() {
		keep("onCustEvent4");
	}

	public static void onCustEvent5() {
		keep("onCustEvent5");
	}

	public static void onCustEvent6() {
		keep("onCustEvent6");
	}

	public static void onCustEvent7() {
		keep("onCustEvent7");
	}

	public static void onCustEvent8() {
		keep("onCustEvent8");
	}

	public static void onCustEvent9() {
		keep("onCustEvent9");
	}

	public static void onCustEvent10() {
		keep("onCustEvent10");
	}
}
