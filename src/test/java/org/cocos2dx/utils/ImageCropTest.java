/*
 * Runs the head-photo flow started by SystemUtils.openPhoto or ImageCrop.openCamera. A pick or
 * camera request comes first, then a crop request, then a saved JPEG and a report to Lua. Each
 * result is delivered through the shadow activity, which calls AppActivity.onActivityResult and so
 * reaches ImageCrop. The crop's answer is a 120-pixel PNG written where the crop intent asked, and
 * the saved head photo must be a 75 by 75 JPEG.
 */
package org.cocos2dx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * A head photo from the gallery or the camera, cropped and saved. The gallery,
 * camera and crop are the device's: the test answers them with the image file they would write.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageCropTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private AppActivity game;
	private ShadowActivity device;
	private String dir;

	@Before
	public void start() {
		Cocos2dxLuaJavaBridge.calls.clear();
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		device = shadowOf(game);
		dir = folder.getRoot().getPath();
	}

	/**
	 * Writes a red PNG of size by size pixels, creating missing parent folders first so an output
	 * path in a new folder can be written.
	 */
	private static void writeImage(File file, int size) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Answers the crop that the flow started, as the device's crop activity would. */
	private void cropAnswers() throws Exception {
		// The crop must be the next request started for a result; its EXTRA_OUTPUT Uri names the
		// file the crop would write.
		Intent crop = device.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeImage(new File(output.getPath()), 120);
		// The result carries no data intent, so ImageCrop has to take the crop from the output
		// file it asked for.
		device.receiveResult(crop, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertHeadPhoto(File saved) throws Exception {
		byte[] jpeg = Files.readAllBytes(saved.toPath());
		// Every JPEG starts with 0xFF 0xD8, so the saved file is a JPEG even though the picked and
		// cropped images are PNGs.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// Whatever size goes in, 40 picked or 60 shot and then 120 cropped, the head photo comes
		// out 75 by 75.
		assertEquals(75, photo.getWidth());
		assertEquals(75, photo.getHeight());
	}

	/** The device's media scanner, which the camera intent's file output is handed to. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void pickedPhotoIsCroppedSavedAndReported() throws Exception {
		// openPhoto takes Lua handle 3, a folder ending in a slash, the file name and 80; the
		// photo is saved at folder plus name.
		SystemUtils.openPhoto(3, dir + "/", "head.jpg", 80);
		Intent pick = device.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		File gallery = folder.newFile("gallery.png");
		writeImage(gallery, 40);
		// The pick answers with the gallery file's Uri as its data, and ImageCrop then starts the
		// crop.
		device.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
		cropAnswers();

		assertHeadPhoto(new File(dir, "head.jpg"));
		// Exactly one report reaches Lua: the saved path, on handle 3.
		assertEquals(Arrays.asList(new SimpleEntry<>(3, dir + "/head.jpg")), Cocos2dxLuaJavaBridge.calls);
	}

	/** The device's media store, which fails to give a bitmap for a Uri it cannot open. */
	@Implements(MediaStore.Images.Media.class)
	public static class DeviceMediaStore {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
			try (InputStream in = resolver.openInputStream(uri)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	@Test
	@Config(shadows = DeviceMediaStore.class)
	public void unopenablePickOrMissingFolderSavesAndReportsNothing() throws Exception {
		SystemUtils.openPhoto(3, dir + "/", "head.jpg", 80);
		Intent pick = device.getNextStartedActivityForResult().intent;
		File removed = new File(dir, "removed.png");
		device.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(removed)));
		// A pick that cannot be read starts no crop.
		assertNull(device.getNextStartedActivityForResult());

		// With a folder that does not exist, the crop still runs, but nothing is saved and Lua
		// hears nothing.
		SystemUtils.openPhoto(3, dir + "/gone/", "head.jpg", 80);
		pick = device.getNextStartedActivityForResult().intent;
		File gallery = folder.newFile("gallery.png");
		writeImage(gallery, 40);
		device.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
		cropAnswers();
		assertFalse(new File(dir, "gone/head.jpg").exists());
		assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
	}

	@Test
	public void cancelledPickEndsTheFlowAndCameraPhotoIsSaved() throws Exception {
		SystemUtils.openPhoto(3, dir + "/", "head.jpg", 80);
		// A cancelled pick starts no crop, saves nothing and reports nothing.
		device.receiveResult(device.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(device.getNextStartedActivityForResult());
		assertFalse(new File(dir, "head.jpg").exists());
		assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());

		ProviderInfo media = new ProviderInfo();
		// The scanner is registered under the media store's authority so the camera flow's calls
		// to that provider are answered.
		media.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(MediaScanner.class).create(media);
		// openCamera takes no handle: it reports to handle 3 from the last openPhoto and saves
		// temp.jpg in that call's folder.
		ImageCrop.openCamera();
		Intent camera = device.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The camera's shot goes to the EXTRA_OUTPUT file, and a null data intent is enough for
		// the flow to go on.
		writeImage(new File(shot.getPath()), 60);
		device.receiveResult(camera, Activity.RESULT_OK, null);
		cropAnswers();

		assertHeadPhoto(new File(dir, "temp.jpg"));
		assertEquals(Arrays.asList(new SimpleEntry<>(3, dir + "/temp.jpg")), Cocos2dxLuaJavaBridge.calls);
	}
}
