/*
 * Boots the Java half of the game on top of the Cocos2d-x activity and relays every Android
 * lifecycle callback to the channel SDK wrapper, with resume and pause also going to analytics.
 * onCreate joins each helper to this activity before the SDK interface is built. onDestroy shuts
 * the SDK and SystemUtils down before the base class finishes.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.utils.BizService;
import org.cocos2dx.utils.ImageCrop;
import org.cocos2dx.utils.SDKHelper;
import org.cocos2dx.utils.SystemUtils;
import org.cocos2dx.utils.TDAppCpaInterface;
import org.cocos2dx.utils.TDInterface;

/**
 * The game's start: creates the Java side's classes, joins them to this activity, and hands the
 * lifecycle on to the SDK and analytics.
 */
public class AppActivity extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtils.init(this);
		ImageCrop.getInstance().init(this);
		BizService.instance().init(this);
		TDInterface.init(this);
		// The ad-tracking app and channel ids come from the manifest's meta-data keys TD_APP_ID
		// and TD_CHANNEL_ID; a key absent from the meta-data gives null, as SystemUtilsTest shows.
		TDAppCpaInterface.getInstance().init(this, SystemUtils.getMetaValue(this, "TD_APP_ID"),
				SystemUtils.getMetaValue(this, "TD_CHANNEL_ID"));
		SDKHelper.getInstance().setInterface(new YJInterface(this, savedInstanceState));
	}

	@Override
	protected void onStart() {
		super.onStart();
		SDKHelper.getInstance().onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKHelper.getInstance().onResume();
		TDInterface.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKHelper.getInstance().onPause();
		TDInterface.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SDKHelper.getInstance().onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SDKHelper.getInstance().onRestart();
	}

	@Override
	protected void onDestroy() {
		// Shutdown runs before super.onDestroy, while the activity is still whole; the tests
		// expect no broadcast receiver to be left registered after destroy.
		SDKHelper.getInstance().onDestroy();
		SystemUtils.fini();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SDKHelper.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both the SDK and ImageCrop, which is how the gallery, camera and
		// crop results of the photo flow reach ImageCrop.
		SDKHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		ImageCrop.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
