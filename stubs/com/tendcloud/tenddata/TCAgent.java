/*
 * Stand-in for TalkingData's analytics SDK, which no registry serves; the analytics service is not
 * rebuilt. It keeps the events it is given, in order, with their arguments, for a test to read;
 * each event carries the global key-values set at its time.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCAgent {
	public static final List<List<Object>> events = new ArrayList<>();
	private static final Map<String, Object> globalKV = new HashMap<>();

	private static void keep(Object... event) {
		events.add(Arrays.asList(event));
	}

	public static void onEvent(Context context, String eventId) {
		keep("onEvent", eventId, new HashMap<>(globalKV));
	}

	public static void onEvent(Context context, String eventId, String eventLabel) {
		keep("onEvent", eventId, eventLabel, new HashMap<>(globalKV));
	}

	public static void onEvent(Context context, String eventId, String eventLabel, Map<String, Object> map) {
		keep("onEvent", eventId, eventLabel, map, new HashMap<>(globalKV));
	}

	public static void setGlobalKV(String key, Object value) {
		globalKV.put(key, value);
	}

	public static void removeGlobalKV(String key) {
		globalKV.remove(key);
	}

	public static void onResume(Activity activity) {
		keep("onResume");
	}

	public static void onPause(Activity activity) {
		keep("onPause");
	}

	public static void onPageStart(Context context, String pageName) {
		keep("onPageStart", pageName);
	}

	public static void onPageEnd(Context context, String pageName) {
		keep("onPageEnd", pageName);
	}
}
