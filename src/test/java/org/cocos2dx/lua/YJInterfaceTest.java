/*
 * Drives the channel SDK through JSON messages as Lua sends them, and checks the calls made on the
 * SDK helper and the JSON answers posted to Lua's handle. Each test starts from a fresh activity
 * with handle 9 registered and init already done. The recorders are cleared afterwards, so only
 * the test's own traffic is checked. Messages go through send, which idles the main looper so
 * posted work finishes before any assertion. Login shows a dialog whose chosen item selects the
 * SDK login call; the tests click that item through the dialog shadow.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.SDKHelper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** The channel SDK's messages from Lua, and what reaches Lua's handle. */
@RunWith(RobolectricTestRunner.class)
public class YJInterfaceTest {
	/**
	 * The signed-in user the SDK hands back; its uid, token, app id and channel id reappear in the
	 * login answer.
	 */
	private static final SFOnlineUser ANN = new SFOnlineUser("app1", "D74620B09C2CD765", "ann", "t1");
	private AppActivity game;

	@Before
	public void start() {
		Cocos2dxLuaJavaBridge.calls.clear();
		SFOnlineHelper.calls.clear();
		// The SDK's sign-in and paying state are static, so they are reset here: login fails and
		// pay reports unpaid until a test says otherwise.
		SFOnlineHelper.signIn(null);
		SFOnlineHelper.setPaying(false);
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		SDKHelper.callbackLua(9);
		// Init runs here so every test starts with an initialised SDK; its answer and SDK calls
		// are cleared just after.
		send("{\"event\":\"init\"}");
		Cocos2dxLuaJavaBridge.calls.clear();
		SFOnlineHelper.calls.clear();
	}

	private static void send(String msg) {
		SDKHelper.onReceiveMsg(msg);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What reached Lua's handle since the last call, and forgets it. */
	private static List<JSONObject> lua() throws Exception {
		List<JSONObject> got = new ArrayList<>();
		for (Map.Entry<Integer, String> call : Cocos2dxLuaJavaBridge.calls) {
			// Every answer must go to handle 9, the one registered in start.
			assertEquals(9, (int) call.getKey());
			got.add(new JSONObject(call.getValue()));
		}
		Cocos2dxLuaJavaBridge.calls.clear();
		return got;
	}

	private static AlertDialog chooseLogin(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Item 0 gives the SDK call "Login" and item 1 gives "Loginwx", as the recorded calls
		// below show.
		shadowOf(dialog).clickOnItem(which);
		return dialog;
	}

	@Test
	public void loginChoosesRemembersAndTellsSwitch() throws Exception {
		SFOnlineHelper.signIn(ANN);
		send("{\"event\":\"login\"}");
		// Choosing item 1 both logs in and is remembered for the next login, as the second step
		// shows.
		chooseLogin(1);
		assertEquals(Arrays.asList("login", "Loginwx"), SFOnlineHelper.calls.get(0));
		JSONObject login = lua().get(0);
		assertEquals("login", login.getString("event"));
		assertEquals(0, login.getInt("state"));
		assertEquals("ann", login.getString("uid"));
		assertEquals("ann", login.getString("userName"));
		assertEquals("t1", login.getString("token"));
		assertEquals("app1", login.getString("appId"));
		assertEquals("D74620B09C2CD765", login.getString("sdkChannelId"));

		// The remembered choice skips the dialog; another user is a switch.
		ShadowAlertDialog.reset();
		SFOnlineHelper.signIn(new SFOnlineUser("app1", "D74620B09C2CD765", "bob", "t2"));
		send("{\"event\":\"login\"}");
		// No dialog appears because the remembered choice is used; the reset above keeps the
		// earlier dialog from being mistaken for a new one.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("login", "Loginwx"), SFOnlineHelper.calls.get(1));
		// bob is not the user from the first login, so the answer is "switch" rather than "login".
		assertEquals("switch", lua().get(0).getString("event"));

		// A failed login reports state 1 and forgets the choice, so the dialog comes back.
		SFOnlineHelper.signIn(null);
		send("{\"event\":\"login\"}");
		JSONObject failed = lua().get(0);
		assertEquals("login", failed.getString("event"));
		assertEquals(1, failed.getInt("state"));
		send("{\"event\":\"login\"}");
		chooseLogin(0);
		// Choosing item 0 now makes the plain "Login" the latest SDK call.
		assertEquals(Arrays.asList("login", "Login"), SFOnlineHelper.calls.get(SFOnlineHelper.calls.size() - 1));
	}

	@Test
	public void logoutAndSwitchReportLogoutAndStartANewLogin() throws Exception {
		SFOnlineHelper.signIn(ANN);
		// logout and switch both answer with a "logout" event and both reopen the login dialog;
		// choosing item 0 then gives a "login" answer because ANN is still signed in.
		for (String event : new String[]{"logout", "switch"}) {
			send("{\"event\":\"" + event + "\"}");
			assertEquals("logout", lua().get(0).getString("event"));
			chooseLogin(0);
			assertEquals("login", lua().get(0).getString("event"));
		}
	}

	@Test
	public void payGivesHundredthsAndReportsPaidOrNot() throws Exception {
		String pay = "{\"event\":\"pay\",\"price\":6,\"productName\":\"gems\",\"buyNum\":1,"
				+ "\"extension\":\"x\",\"payNotifyUrl\":\"http://127.0.0.1/notify\"}";
		send(pay);
		// The price reaches the SDK in hundredths: price 6 becomes 600; product name, count,
		// extension and notify URL pass through in that order.
		assertEquals(Arrays.asList("pay", 600, "gems", 1, "x", "http://127.0.0.1/notify"), SFOnlineHelper.calls.get(0));
		// While the SDK reports not paying, the answer has state 1.
		assertEquals(1, lua().get(0).getInt("state"));

		SFOnlineHelper.setPaying(true);
		send(pay);
		JSONObject paid = lua().get(0);
		assertEquals("pay", paid.getString("event"));
		assertEquals(0, paid.getInt("state"));

		SFOnlineHelper.calls.clear();
		// A pay message with only a price reaches neither the SDK nor Lua.
		send("{\"event\":\"pay\",\"price\":6}");
		assertTrue(SFOnlineHelper.calls.isEmpty());
		assertTrue(lua().isEmpty());
	}

	@Test
	public void playerDataReachesTheSdkByType() throws Exception {
		String role = "\"roleID\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":3,\"serverID\":\"s1\","
				+ "\"serverName\":\"One\",\"moneyNum\":50,\"vipLevel\":\"2\",\"gangName\":\"g\","
				+ "\"roleCTime\":\"100\",\"curTime\":\"200\"}";
		// dataType 1 to 4 map in turn to setData "createrole", setRoleData, setData "enterServer"
		// and setData "levelup".
		for (int type = 1; type <= 4; type++) {
			send("{\"event\":\"putPlayerData\",\"dataType\":" + type + "," + role);
		}
		List<List<Object>> calls = SFOnlineHelper.calls;
		assertEquals(4, calls.size());
		assertEquals(Arrays.asList("setData", "createrole"), calls.get(0).subList(0, 2));
		// setData carries the role as a JSON string with renamed keys and numbers as strings:
		// roleID becomes roleId, moneyNum 50 becomes balance "50", and curTime "200" is sent as
		// roleLevelMTime.
		JSONObject extra = new JSONObject((String) calls.get(0).get(2));
		assertEquals("r1", extra.getString("roleId"));
		assertEquals("3", extra.getString("roleLevel"));
		assertEquals("50", extra.getString("balance"));
		assertEquals("200", extra.getString("roleLevelMTime"));
		// setRoleData gets the role id, name, level as the string "3", server id and server name,
		// in that order.
		assertEquals(Arrays.asList("setRoleData", "r1", "Ann", "3", "s1", "One"), calls.get(1));
		assertEquals(Arrays.asList("setData", "enterServer"), calls.get(2).subList(0, 2));
		assertEquals(Arrays.asList("setData", "levelup"), calls.get(3).subList(0, 2));
	}

	@Test
	public void backConfirmsThenOpensHomeAndEndsTheProcess() {
		send("{\"event\":\"back\"}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Confirming the back dialog starts the home screen and kills the app's own process; the
		// shadows record both rather than carry them out.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent home = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
