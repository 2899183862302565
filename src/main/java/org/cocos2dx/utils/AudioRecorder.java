/*
 * Records microphone audio into an MPEG-4/AAC file per user id under the app's files directory,
 * keeping all state in static fields shared by every call. startRecord builds a new MediaRecorder
 * through initRecorderEnv and starts it. While it records, getRecordDB samples its amplitude;
 * stopRecord then stops and releases it and returns the file path. getRecordDuration reads the
 * length of the file at the last path, and only one recording can run at a time.
 */
package org.cocos2dx.utils;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressLint("InlinedApi")
public class AudioRecorder 
{
	/**
	 * Set by initRecorderEnv and cleared by stopRecord. startRecord refuses to start while it is
	 * non-null.
	 */
	public static MediaRecorder sRecorder = null;
	public static Boolean sIsRecording = false;
    public static String sSavePath = "";
    public static int sRecordDuration = 0;
    public static int sLuaFunction = 0;
    
    /**
     * Amplitude divisor used by getRecordDB.
     */
    private static int BASE = 600;
	
    public static boolean checkCanRecord()
    {
		boolean ret = true;
		MediaRecorder mr = null;
		try {
			// Builds a recorder that is configured but never prepared or started. Any Exception
			// during setup counts as no recording permission, and the recorder is released in
			// every case.
			mr = new MediaRecorder();
			mr.setAudioSource(MediaRecorder.AudioSource.MIC);
			mr.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mr.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		    ret = true;
		} catch (Exception e) {
			ret = false;
		} catch (Throwable e) {
			// non-Exception failures do not count as missing permission
			ret = true;
		} finally 
		{
			if (mr != null) 
			{
				mr.release();
			}
		}
		return ret;
	}
    
    public static int getRecordDB()
    {
    	int db = 0;
    	if (sRecorder != null 
    		&& true == sIsRecording)
    	{
    		// Integer division means a peak below 1200 gives ration 0 or 1 and therefore 0 dB. A
    		// peak of 6000 gives 6000 / 600 = 10, so 20 * log10(10) = 20.
    		int ration = sRecorder.getMaxAmplitude() / BASE;
    		if(ration > 1)  
            {  
    			db = (int) (20 * Math.log10(ration));  
            }
    	}
    	
    	return db;
    }
    
    public static int getRecordDuration()
    {
    	int duration = 0;
    	MediaPlayer mediaPlayer = new MediaPlayer();
    	try
    	{
    		mediaPlayer.setDataSource(sSavePath);
	        mediaPlayer.prepare();
	        // Milliseconds are truncated to whole seconds, and the result stays 0 if the file
	        // cannot be read.
	        duration = mediaPlayer.getDuration() / 1000;
    	}catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		}catch (IllegalStateException e1) {
			e1.printStackTrace();
		}catch (IOException e1) {
			e1.printStackTrace();
		}finally {
			mediaPlayer.release();
		}
    	Log.v("coco2dx", "get record duration, duration time is " + duration);
    	return duration;
    }
    
    public static boolean initRecorderEnv(int uid)
    {
    	boolean ret = false;
    	
    	sIsRecording = false;
    	
		String path = Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath() + "/record";
		if(!SystemUtils.createDirectory(path))
		{
			Log.v("coco2dx","create path error. " + path);
			return ret;
		}
		// One file per uid, overwritten by each new recording for that uid: uid 7 writes to
		// record/self_7.mp4.
		sSavePath = path + String.format("/self_%d.mp4", uid);
		// 实例化一个MediaRecorder的引用
		try {
			sRecorder = new MediaRecorder();
			// 设置音频源为麦克风
			sRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 设置输出格式
			sRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			// 设置音频编码
			sRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			// 设置输出文件
			sRecorder.setOutputFile(sSavePath);
			ret = true;
		} catch (Exception e) {
			
		}
		if (ret) 
		{
			Log.v("cocos2dx", "android init media recorder envirement success!");
		}else 
		{
			Log.v("recorder", "init media recorder error.");
			sSavePath = "";
			sIsRecording = false;
			sRecorder.release();
			sRecorder = null;
		}
    	return ret;
    }
    
	public static boolean startRecord(int uid) throws IllegalStateException, IOException
	{	
		boolean ret = false;
		// Refuses while a recorder exists, so stopRecord must run before the next start.
		if(sRecorder != null || true == sIsRecording)
		{
			Log.v("cocos2dx", "start record,andorid is recording");
			return ret;
		}
		
		if(false == initRecorderEnv(uid))
		{
			return ret;
		}
		
		// 默认为可录音状态
		sIsRecording = true;
		// 准备录制工作,记得要在录前准备工作. 
		sRecorder.prepare();
		// 开始录制音频
		sRecorder.start();
		Log.v("cocos2dx", "android start record");
		ret = true;
		return ret;
	}
	
	public static String stopRecord()
	{
		String ret = "";
		if (false == sIsRecording) 
		{
			Log.v("cocos2dx", "stop record, android is not recording");
			return ret;
		}
		
		if(null == sRecorder)
		{
			Log.v("coco2dx", "stop record, recorder is null");
			return ret;
		}
		
		try
		{
			// If stop throws, the finally block still resets the flag and releases the recorder,
			// and an empty string is returned instead of the path.
			sRecorder.stop();
			ret = sSavePath;
		}catch (Exception e) 
		{
			Log.v("coco2dx", "stop record, exception");
			return ret;
		}finally {
			sIsRecording = false;
			sRecorder.release();
			sRecorder = null;
		}
		
		Log.v("coco2dx", "stop record,success.return path:" + sSavePath);
		return ret;  
	}
}
