/*
 * Calls SystemUtils's static entry points as Lua would, against a set-up activity. It checks their
 * effects on Robolectric's shadows and on the Lua bridge recording. It covers the clipboard,
 * network reports, folders, device facts, brightness, URLs and vibration. It ends by silencing
 * callbacks and destroying the activity. The controller is kept so that last test can drive the
 * lifecycle through to destroy.
 */
package org.cocos2dx.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

/** SystemUtils, the way Lua calls it. */
@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ActivityController<AppActivity> controller;
	private AppActivity game;

	@Before
	public void start() {
		Cocos2dxLuaJavaBridge.calls.clear();
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		game = controller.get();
	}

	private void connectivityChanges(NetworkInfo active) {
		// Sets the active network on the shadow manager, then broadcasts the change so the
		// registered NetReceiver runs; idling the looper delivers it.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
		game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void copyToClipboardTrims() {
		// The leading spaces and the trailing newline are trimmed before the text is copied.
		SystemUtils.copyToClipboard("  abc\n");
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("abc", clipboard.getText().toString());
	}

	@Test
	public void networkChangesReachLua() {
		// Registers Lua handle 6 for network changes; each broadcast below then posts the new
		// state there.
		SystemUtils.addNetFunction(6);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The shadow's type name is set by hand to "WIFI", which NetReceiver lower-cases to
		// "wifi".
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		connectivityChanges(wifi);
		assertEquals("wifi", SystemUtils.getNetState());
		assertTrue(SystemUtils.isNetConnected());
		// null means no active network, reported as "none".
		connectivityChanges(null);
		assertEquals("none", SystemUtils.getNetState());
		assertFalse(SystemUtils.isNetConnected());
		assertEquals(Arrays.asList(new SimpleEntry<>(6, "wifi"), new SimpleEntry<>(6, "none")), Cocos2dxLuaJavaBridge.calls);
	}

	@Test
	public void createDirectoryAndDeleteAllButOneFile() throws Exception {
		String dir = folder.getRoot() + "/heads/";
		assertTrue(SystemUtils.createDirectory(dir));
		// A second call on a folder that already exists still returns true.
		assertTrue(SystemUtils.createDirectory(dir));
		for (String name : new String[]{"1.png", "2.png", "keep.png"}) {
			assertTrue(new File(dir, name).createNewFile());
		}
		// Every file except keep.png is deleted, and the folder itself stays.
		SystemUtils.deleteAllFilesExceptFile(dir, "keep.png");
		assertArrayEquals(new String[]{"keep.png"}, new File(dir).list());
	}

	@Test
	public void deviceFacts() {
		TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// With no telephony device id, getDeviceId falls back to Settings.Secure.ANDROID_ID; once
		// a device id exists, it is returned instead.
		shadowOf(telephony).setDeviceId(null);
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "android-7");
		assertEquals("android-7", SystemUtils.getDeviceId());
		shadowOf(telephony).setDeviceId("imei-7");
		assertEquals("imei-7", SystemUtils.getDeviceId());

		shadowOf(telephony).setSimOperatorName("CMCC");
		assertEquals("CMCC", SystemUtils.getSimOperatorName());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// An unmounted card gives the empty string rather than a path.
		assertEquals("", SystemUtils.getSDCardPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), SystemUtils.getSDCardPath());

		assertEquals("YOUR_TD_APP_ID", SystemUtils.getMetaValue(game, "TD_APP_ID"));
		assertNull(SystemUtils.getMetaValue(game, "com.snowfish.chnl.middle.id"));
	}

	@Test
	public void screenBrightnessIsWrittenAndRead() {
		SystemUtils.setScreenBrightness(100);
		SystemUtils.setScreenBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		// Brightness and its mode read back exactly as written.
		assertEquals(100, SystemUtils.getScreenBrightness());
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, SystemUtils.getScreenBrightnessMode());
	}

	@Test
	public void openUrlStartsAView() {
		SystemUtils.openUrl("https://example.org/news");
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/news", view.getDataString());
	}

	@Test
	public void vibrateOnPatternAndTime() {
		ShadowVibrator vibrator = shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE));
		SystemUtils.vibrateOnPattern(new long[]{0, 200, 100}, true);
		assertArrayEquals(new long[]{0, 200, 100}, vibrator.getPattern());
		// The repeat flag true becomes repeat index 1 in the vibrator call.
		assertEquals(1, vibrator.getRepeat());
		SystemUtils.vibrateOnTime(3);
		// vibrateOnTime takes seconds: 3 becomes 3000 ms.
		assertEquals(3000, vibrator.getMilliseconds());
	}

	@Test
	public void stopSomeCallBackAndFiniSilenceResults() {
		// An upload whose sign URL is not a URL still reports its failure, exactly once.
		SystemUtils.upload(4, "/head/1.jpg", "missing.jpg", "not a url");
		assertEquals(1, Cocos2dxLuaJavaBridge.calls.size());
		SystemUtils.openPhoto(3, "/heads/", "1.jpg", 80);
		// After stopSomeCallBack the download below reports nothing, and ImageCrop.onImageSaved is
		// 0 even though openPhoto ran before it.
		SystemUtils.stopSomeCallBack();
		SystemUtils.download(0, "/head/1.jpg", "missing.jpg");
		assertEquals(1, Cocos2dxLuaJavaBridge.calls.size());
		assertEquals(0, ImageCrop.onImageSaved);

		// Destroy runs SystemUtils.fini through AppActivity.onDestroy, and afterwards no broadcast
		// receiver is registered.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(game.getApplication()).getRegisteredReceivers().isEmpty());
	}
}
