/*
 * Checks that analytics calls made from Lua reach the analytics agent with their JSON maps parsed
 * and the global keys attached. It also checks that the ad-tracking helper passes its calls, and
 * the manifest ids, on to its SDK. Creating the activity in start runs onCreate's init calls,
 * which is how the ad-tracking init with the manifest ids gets into the recording.
 */
package org.cocos2dx.utils;

import static org.junit.Assert.assertEquals;

import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.tendcloud.tenddata.TCAgent;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Analytics and ad-tracking events, the way Lua sends them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@Before
	public void start() {
		TCAgent.events.clear();
		TalkingDataAppCpa.events.clear();
		// Only create runs, not resume, so no onResume enters the analytics recording and the
		// expected list starts at the first event.
		Robolectric.buildActivity(AppActivity.class).create();
	}

	@Test
	public void eventsAndPagesReachAnalyticsWithTheGlobalKeys() {
		TDInterface.setGlobalStringMap("server", "s1");
		TDInterface.onEventByEventStringMap("shop", "open", "{\"item\":\"gem\"}");
		// After the removal the second event carries an empty global map, while the first carried
		// server s1.
		TDInterface.removeGlobalKey("server");
		// The int map's value arrives as the number 3, not the string "3".
		TDInterface.onEventByEventIntMap("fight", "win", "{\"level\":3}");
		TDInterface.onEventByEventId("quit");
		TDInterface.onPageStart("bag");
		TDInterface.onPageEnd("bag");

		Map<String, Object> item = new HashMap<>();
		item.put("item", "gem");
		Map<String, Object> level = new HashMap<>();
		level.put("level", 3);
		Map<String, Object> none = Collections.emptyMap();
		assertEquals(Arrays.asList(
				Arrays.asList("onEvent", "shop", "open", item, Collections.singletonMap("server", "s1")),
				Arrays.asList("onEvent", "fight", "win", level, none),
				Arrays.asList("onEvent", "quit", none),
				Arrays.asList("onPageStart", "bag"),
				Arrays.asList("onPageEnd", "bag")), TCAgent.events);
	}

	@Test
	public void adTrackingGetsTheManifestIdsAndEvents() {
		TDAppCpaInterface.onRegister("u1");
		TDAppCpaInterface.onLogin("u1");
		TDAppCpaInterface.onCreateRole("Ann");
		TDAppCpaInterface.onPay("{\"userId\":\"u1\",\"orderId\":\"o1\",\"amount\":600,\"currency\":\"CNY\",\"payType\":\"card\"}");
		// A pay lacking orderId, currency and payType records nothing; of the two custom events
		// only 3 is recorded, so 11 is dropped.
		TDAppCpaInterface.onPay("{\"userId\":\"u1\",\"amount\":600}");
		TDAppCpaInterface.onCustEvent(3);
		TDAppCpaInterface.onCustEvent(11);

		assertEquals(Arrays.asList(
				Arrays.asList("init", "YOUR_TD_APP_ID", "YOUR_TD_CHANNEL_ID"),
				Arrays.asList("onRegister", "u1"),
				Arrays.asList("onLogin", "u1"),
				Arrays.asList("onCreateRole", "Ann"),
				Arrays.asList("onPay", "u1", "o1", 600, "CNY", "card"),
				Arrays.asList("onCustEvent3")), TalkingDataAppCpa.events);
	}
}
