/*
 * Records voice through the device's MediaRecorder and checks start, level, stop and length, with
 * the Microphone shadow returning whatever level the test sets. A recording's file is
 * record/self_<id>.mp4 under the app's files folder, and only one recording runs at a time.
 */
package org.cocos2dx.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaRecorder;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/** Voice recording, its level and its length. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioRecorderTest.Microphone.class)
public class AudioRecorderTest {
	/** The device's microphone, at the level a test sets. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Static so the test can set it without reaching the shadow instance; every
		 * getMaxAmplitude call reads it.
		 */
		static int level;

		@Implementation
		protected int getMaxAmplitude() {
			return level;
		}
	}

	@Test
	public void recordsMeasuresAndStops() throws Exception {
		AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		String path = game.getFilesDir().getAbsolutePath() + "/record/self_7.mp4";

		assertTrue(AudioRecorder.checkCanRecord());
		// Stopping with nothing recording gives the empty string.
		assertEquals("", AudioRecorder.stopRecord());
		assertTrue(AudioRecorder.startRecord(7));
		// A second start while a recording is running fails.
		assertFalse(AudioRecorder.startRecord(8));
		Microphone.level = 6000;
		// Level 6000 gives 20, and 1199 gives 0.
		assertEquals(20, AudioRecorder.getRecordDB());
		Microphone.level = 1199;
		assertEquals(0, AudioRecorder.getRecordDB());
		assertEquals(path, AudioRecorder.stopRecord());
		assertEquals("", AudioRecorder.stopRecord());

		// The player shadow reports 2500 ms for the file; getRecordDuration gives whole seconds,
		// here 2.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2500, 0));
		assertEquals(2, AudioRecorder.getRecordDuration());

		// The same id can be recorded again after stop and gives the same path.
		assertTrue(AudioRecorder.startRecord(7));
		assertEquals(path, AudioRecorder.stopRecord());
	}
}
