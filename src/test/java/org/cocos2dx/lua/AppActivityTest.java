/*
 * Launches the activity under Robolectric and checks the SDK init answer that Lua receives. It
 * then checks that pause and resume are relayed to the channel SDK and to analytics. The recording
 * lists on the bridge, the SDK helper and the analytics agent are static, so they are cleared
 * before each test.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.tendcloud.tenddata.TCAgent;

import java.util.Arrays;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.SDKHelper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start and the SDK init, as Lua meets them once Android has launched the game. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	@Before
	public void clear() {
		Cocos2dxLuaJavaBridge.calls.clear();
		SFOnlineHelper.calls.clear();
		TCAgent.events.clear();
	}

	@Test
	public void startJoinsEveryClassAndInitReachesLua() throws Exception {
		// setup() runs create, start and resume, so analytics has already seen one onResume before
		// the pause below.
		ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();

		// The handle is registered before the init message so the answer has a place to go; it
		// arrives under key 5.
		SDKHelper.callbackLua(5);
		SDKHelper.onReceiveMsg("{\"event\":\"init\"}");
		// Idling the main looper runs anything the SDK posted there before the bridge is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, Cocos2dxLuaJavaBridge.calls.size());
		Map.Entry<Integer, String> call = Cocos2dxLuaJavaBridge.calls.get(0);
		assertEquals(5, (int) call.getKey());
		JSONObject init = new JSONObject(call.getValue());
		assertEquals("init", init.getString("event"));
		assertEquals(0, init.getInt("state"));
		assertEquals(0, init.getInt("isSupportSwitch"));
		assertEquals(0, init.getInt("isSupportUserCenter"));
		assertEquals("D74620B09C2CD765", init.getString("sdkChannelId"));
		assertEquals(1, init.getInt("secondChannelId"));

		game.pause().resume();
		// The SDK check uses containsAll because the SDK may record other calls too; analytics
		// must match exactly: the resume from setup, then this pause and resume.
		assertTrue(SFOnlineHelper.calls.containsAll(Arrays.asList(Arrays.asList("onPause"), Arrays.asList("onResume"))));
		assertEquals(Arrays.asList(Arrays.asList("onResume"), Arrays.asList("onPause"), Arrays.asList("onResume")),
				TCAgent.events);
	}
}
