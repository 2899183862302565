/*
 * Bridges Lua game code to Android device services and to a COS cloud storage client through
 * static methods that share one stored activity. init stores the activity and registers a
 * connectivity receiver, and fini unregisters it; most activity-bound methods only log or do
 * nothing before init. Results for Lua are posted to the GL thread with stored function handles.
 * One handle is for network changes, and one is shared by all storage requests, so each upload,
 * download or delete replaces the handle that earlier requests and crateDir report to. Device id,
 * operator name and connection checks use the static Cocos2dx context instead.
 */
package org.cocos2dx.utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.CreateDirRequest;
import com.tencent.cos.model.CreateDirResult;
import com.tencent.cos.model.DeleteObjectRequest;
import com.tencent.cos.model.GetObjectRequest;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.ICmdTaskListener;
import com.tencent.cos.task.listener.IDownloadTaskListener;
import com.tencent.cos.task.listener.IUploadTaskListener;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class SystemUtils
{
	/**
	 * Set by init and cleared by fini. The null checks on it in other methods are what make them
	 * do nothing before init.
	 */
	private static Cocos2dxActivity mActivity = null;
	/**
	 * Kept so that fini can unregister the same receiver instance that init registered.
	 */
	private static NetReceiver mNetReceiver = null;
	/**
	 * Lua function handle for network-state changes. netCallback only calls it when it is above
	 * zero, so 0 means no listener.
	 */
	private static int mNetFunction = 0;
	/**
	 * Holds "unknown" until netCallback or setNetState writes a value.
	 */
	private static String mNetState = "unknown";
	/**
	 * Trimmed clipboard text handed to the UI-thread runnable. The runnable reads it when it runs,
	 * so two quick calls can both copy the later text.
	 */
	private static String _cacheStr = "";

	/**
	 * Set by upload, deleteFile and download; crateDir reports to the last one set. Zero disables
	 * every storage callback.
	 */
	private static int mTenXunYunFunction = 0;
	/**
	 * Last storage result: either "SUCCESS" or the message from a failed or cancelled request.
	 */
	private static String mTenXunYunResultStr = "";

	public static void addNetFunction(int pFunction)
	{
		// Replaces any earlier handle; passing 0 stops network callbacks.
		mNetFunction = pFunction;
	}

	public static void copyToClipboard(String pstrText)
	{
		if (mActivity != null) {
			pstrText = pstrText.trim();
			Log.v("SystemUtils", "copyToClipboard copy string: " + pstrText);
			_cacheStr = pstrText;
			// The clipboard is written on the UI thread, so this method returns before the copy
			// happens.
			mActivity.runOnUiThread(new Runnable() {
				public void run()
				{
					@SuppressWarnings("deprecation")
					ClipboardManager clipboard = (ClipboardManager)mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(_cacheStr);
				}
			});
		}
	}
	
	// 创建目录
	public static void crateDir(String cosPath, String SignOnceValue)
	{
		Log.w("XIAO", "创建目录:" + cosPath);
		Log.w("XIAO", "创建目录:" + SignOnceValue);
		// The bucket, the signature and the client all come from the shared BizService instance.
		final BizService bizService = BizService.instance();
		CreateDirRequest createDir = new CreateDirRequest();
		createDir.setBucket(bizService.bucket);
		createDir.setCosPath(cosPath);
		createDir.setBizAttr("文件夹属性");
		// Signed with getSignOnce, as deleteFile is, while upload uses getSign.
		String createDirSign = bizService.getSignOnce(SignOnceValue);
		createDir.setSign(createDirSign);
		// Reports "SUCCESS" or the server message to the Lua function stored by the last upload,
		// download or delete.
		createDir.setListener(new ICmdTaskListener() {
		    @Override
		    public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
		        CreateDirResult result = (CreateDirResult) cosResult;
		        Log.w("XIAO", "目录创建： ret=" + result.code + "; msg=" + result.msg + "ctime = " + result.ctime);	
		       
				mTenXunYunResultStr = "SUCCESS";
				tenXunYunCallBack();    
		    }

		    @Override
		    public void onFailed(COSRequest cosRequest, COSResult cosResult) {
		        Log.w("XIAO", "目录创建失败：ret="+ cosResult.code + "; msg =" + cosResult.msg);  
		        mTenXunYunResultStr = cosResult.msg;
		    	tenXunYunCallBack();    
		    }
		});
		// Results reach Lua only through the listener above; nothing is returned to the caller.
		bizService.cosClient.createDir(createDir);		
	}

	// 创建目录
	public static boolean createDirectory(String cacheDir)
	{
		File dirFile = new File(cacheDir);
		// An existing directory counts as success, because mkdirs returns false when the path
		// already exists.
		if (dirFile.isDirectory() == true) {
			return true;
		}
		return dirFile.mkdirs();	// 按照上面构造的cacheDir中的字符串创建目录
	}


	/**
	 * 删除指定目录下，除指定文件以外的内容
	 * @param dir 指定目录
	 * @param filename 指定文件的文件名
	 */
	public static void deleteAllFilesExceptFile(String dir, String filename)
	{
		File file = new File(dir);
		// listFiles returns null when dir is missing or is not a directory, and then nothing is
		// deleted.
		File[] files = file.listFiles();
		if (files == null) return ;
		for (int i = 0; i < files.length; ++i) {
			File f = files[i];
			String getPath = f.getPath();
			// dir must end with a separator for a match. With dir "/data/cache/" and filename
			// "keep.png", allPath is "/data/cache/keep.png", which equals the kept entry's path.
			// Without the trailing slash nothing matches and every entry is deleted.
			String allPath = dir + filename;
			if (!getPath.equals(allPath)) {
				if (f.exists()) {
					// File.delete does not recurse, so a subdirectory is removed only when it is
					// empty; the result is not checked.
					f.delete();
				}
				Log.w("XIAO1", "getPath:"+getPath);
				Log.w("XIAO1", "allPath:"+allPath);
			} 
			Log.w("XIAO", "getPath:"+getPath);
			Log.w("XIAO", "allPath:"+allPath);
		}

	}

	// 删除指定文件
	public static void deleteFile(final int listener, String cosPath, String sign)
	{
		Log.w("删除XIAO", "cosPath:"+cosPath);
		Log.w("删除XIAO", "url:"+sign);
		// Replaces the shared storage handle, so any earlier request still running reports to this
		// listener from now on.
		mTenXunYunFunction = listener;
		BizService bizService = BizService.instance();
		DeleteObjectRequest delTask = new DeleteObjectRequest();
		delTask.setBucket(bizService.bucket);
		delTask.setCosPath(cosPath);
		String signStr = bizService.getSignOnce(sign);
		delTask.setSign(signStr);
		delTask.setListener(new ICmdTaskListener() {
		@Override
		    public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
		        Log.w("删除XIAO", "code =" + cosResult.code + "; msg =" + cosResult.msg);
				mTenXunYunResultStr = "SUCCESS";
				tenXunYunCallBack();     
		    }

		    @Override
		    public void onFailed(COSRequest cosRequest, COSResult cosResult) {
		        Log.w("删除XIAO", "cancel ="+ cosResult.msg);     
		        mTenXunYunResultStr = cosResult.msg;
		    	tenXunYunCallBack();      
		    }
		});
		bizService.cosClient.deleteObject(delTask);
	}

	// 下载指定文件
	public static  void download(final int listener, String cosPath, String savePath)
	{
		Log.w("XIAO", "cosPath:"+cosPath);
		Log.w("XIAO", "savePath:"+savePath);
		// Uses the same shared handle as deleteFile and upload, so the last caller wins.
		mTenXunYunFunction = listener;
		BizService bizService = BizService.instance();
		// No signature is set here, unlike in upload, deleteFile and crateDir.
		GetObjectRequest getTask = new GetObjectRequest(cosPath, savePath);
		getTask.setBucket(bizService.bucket);
		getTask.setListener(new IDownloadTaskListener() {
		    @Override
		    public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
		        Log.w("XIAO", "code =" + cosResult.code + "; msg =" + cosResult.msg);
		    			        
				mTenXunYunResultStr = "SUCCESS";
				tenXunYunCallBack(); 
		    }

		    @Override
		    public void onFailed(COSRequest cosRequest, COSResult cosResult) {
		        Log.w("XIAO", "code =" + cosResult.code + "; msg =" + cosResult.msg);     
		        mTenXunYunResultStr = cosResult.msg;
		    	tenXunYunCallBack();   
		    }

		    @Override
		    public void onProgress(COSRequest cosRequest, long currentSize, long totalSize) {
		        // The percentage is computed in double: 512 of 2048 bytes logs 25%. Progress is
		        // only logged and never sent to Lua.
		        Log.w("XIAO", "progress =" + (long)(100.0 * currentSize / totalSize) + "%");
		    }

		    @Override
		    public void onCancel(COSRequest cosRequest, COSResult cosResult) {
		        Log.w("XIAO", "cancel =" + cosResult.msg);     
		        // A cancel is reported like a failure, with the server message as the result
		        // string.
		        mTenXunYunResultStr = cosResult.msg;
		    	tenXunYunCallBack();   
		    }

		});
		bizService.cosClient.getObject(getTask);
	}

	public static void fini()
	{
		if (mActivity != null) {
			// Unregisters the receiver that init registered. Calling fini before init does nothing
			// because of the null check.
			mActivity.unregisterReceiver(mNetReceiver);
			mNetReceiver = null;
			mActivity = null;
		}
	}
	
	public static String getDeviceId()
	{
		TelephonyManager tm = (TelephonyManager)Cocos2dxActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// When the telephony id is null, the secure ANDROID_ID setting is used instead.
		String deviceId = tm.getDeviceId();
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(Cocos2dxActivity.getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}

	public static String getDeviceModel()
	{
		return Build.MODEL;
	}
	
	public static String getMetaValue(Context context, String name)
	{
		// Returns null for null input, an unknown package, no meta-data or a missing key. A value
		// stored as a non-string, such as a plain number, also gives null, because
		// Bundle.getString does not convert it.
		if (context == null || name == null)
		{
			return null;
		}
		String value = null;
		try
		{
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = null;
			if (applicationInfo != null)
			{
				bundle = applicationInfo.metaData;
			}
			if (bundle != null)
			{
				value = bundle.getString(name);
			}
		} catch (PackageManager.NameNotFoundException e)
		{
		}

		return value;
	}

	public static String getNetState()
	{
		return mNetState;
	}
	
	public static String getOSVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static String getSDCardPath()
	{
		// Returns "" rather than null when external storage is not mounted, so callers must test
		// for an empty string.
		boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (isSDCardExist) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return "";
	}
	
	public static int getScreenBrightness()
	{
		// 255, the top of the system brightness range, is returned when init has not run or the
		// setting cannot be read.
		int nowBrightnessValue = 255;

		if (mActivity == null) {
			Log.v("SystemUtils", "mActivity is null, please init it.");
		}
		else {
			try {
				nowBrightnessValue = android.provider.Settings.System.getInt(mActivity.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return nowBrightnessValue;
	}
	
	public static int getScreenBrightnessMode()
	{
		// Manual mode is the fallback when init has not run or the read fails.
		int mode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;

		if (mActivity == null) {
			Log.v("SystemUtils", "mActivity is null, please init it.");
		}
		else {
			try {
				mode = android.provider.Settings.System.getInt(mActivity.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mode;
	}
	
	public static String getSimOperatorName()
	{
		TelephonyManager telephonyManager = (TelephonyManager)Cocos2dxActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String simOperatorName = telephonyManager.getSimOperatorName();
		return simOperatorName;
	}
	
	public static void init(Cocos2dxActivity pActivity)
	{
		// Must run before the activity-bound methods are used; pair it with fini to unregister the
		// receiver.
		mActivity = pActivity;
		mNetReceiver = new NetReceiver();
		mActivity.registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static boolean isNetConnected()
	{
		Context context = Cocos2dxActivity.getContext();
		ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);   
		NetworkInfo net = conn.getActiveNetworkInfo();
		// A network that is still connecting also counts as connected.
		if (net != null && net.isConnectedOrConnecting())    
		{
			return true;   
		}
		return false;   
	}

	public static void netCallback(String net)
	{
		mNetState = net;
		// The state is stored even when no listener is set, so getNetState stays current.
		if (mNetFunction > 0 && mActivity != null) {
			mActivity.runOnGLThread(new Runnable() {	    	
				public void run()
				{
					// getNetState is read when the runnable runs, so a later change that arrives
					// first may be the one delivered.
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mNetFunction, SystemUtils.getNetState());
				}
			});
		}
	}
	
	public static void openPhoto(int nOnImageSaved, String pcName, String roleHeadId, int compressQuality)
	{
		Log.v("coco2dx", "the output ur100:"+ nOnImageSaved);
		Log.v("coco2dx", "the output ur100directory:" + pcName );
		Log.v("coco2dx", "the output ur100roleHeadId:" + roleHeadId );
		// Both values are stored on ImageCrop before ImageCrop.openPhoto is called, so that call
		// sees them.
		ImageCrop.onImageSaved = nOnImageSaved;
		ImageCrop.compressQuality = compressQuality;
		ImageCrop.openPhoto(pcName, roleHeadId);		
	}

	public static void openUrl(String pUrl)
	{
		if (mActivity != null) {
			// Without init the URL is ignored. The parsed URI goes to whatever activity handles
			// ACTION_VIEW for it.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pUrl));
			mActivity.startActivity(intent);
		}
	}
	
	public static void setNetState(String netState)
	{
		// Unlike netCallback, this does not notify the Lua listener.
		mNetState = netState;
	}
	
	public static void setScreenBrightness(int brightness)
	{
		if (mActivity == null) {
			Log.v("SystemUtils", "mActivity is null, please init it.");
		}
		else {
			try {
				// Any exception from writing the setting is caught and printed, so the caller gets
				// no sign of failure.
				android.provider.Settings.System.putInt(mActivity.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS, brightness);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void setScreenBrightnessMode(int mode)
	{
		if (mActivity == null) {
			Log.v("SystemUtils", "mActivity is null, please init it.");
		}
		else {
			try {
				// Failures are only printed, as in setScreenBrightness.
				android.provider.Settings.System.putInt(mActivity.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void tenXunYunCallBack()
	{
		// The result is taken now, so two results arriving close together each deliver their own.
		final String resultStr = mTenXunYunResultStr;
		// Nothing is posted when the handle is 0, which stopSomeCallBack sets, or before init.
		if (mTenXunYunFunction > 0 && mActivity != null) {
			mActivity.runOnGLThread(new Runnable() {
				public void run()
				{
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mTenXunYunFunction, resultStr);
				}
			});
			
		}
	}
	
	public static void stopSomeCallBack()
	{
		ImageCrop.onImageSaved = 0;	
		// With this handle at 0, tenXunYunCallBack skips later storage results; the network handle
		// is left untouched.
		mTenXunYunFunction = 0;	
	}
	
	// 文件上传到腾讯云
	public static  void upload(final int listener, String cosPath, String imagePath, String sign)
	{
		Log.v("上传XIAO", "cosPath ="+cosPath);
		Log.v("上传XIAO", "localPath ="+imagePath);
		Log.v("上传XIAO", "url ="+sign);
		// Stored before the request starts, so this upload's results and any later crateDir
		// report here.
		mTenXunYunFunction = listener;
		final BizService bizService = BizService.instance(); 
		PutObjectRequest storeTask = new PutObjectRequest();
		storeTask.setBucket(bizService.bucket);
		storeTask.setCosPath(cosPath);
		storeTask.setSrcPath(imagePath);
		storeTask.setInsertOnly("0");	// 同名文件覆盖
		// upload signs with getSign, while the other storage requests use getSignOnce.
		String storeSign = bizService.getSign(sign);
		Log.v("XIAO", "sign ="+storeSign);
		storeTask.setSign(storeSign);
	
		storeTask.setListener(new IUploadTaskListener() {
		    @Override
		    public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
		        PutObjectResult result = (PutObjectResult) cosResult;
		        Log.v("上传XIAO", " 上传结果： ret=" + result.code + "; msg =" + result.msg + "\n" +
		        				" access_url= " + (result.access_url == null ? "null" : result.access_url + "\n") +
		        				" resource_path= " + (result.resource_path == null ? "null" : result.resource_path + "\n") +
		        				" url= " + (result.url == null ? "null" : result.url));
				mTenXunYunResultStr = "SUCCESS";
				tenXunYunCallBack();     		  
		    }

		    @Override
		    public void onFailed(COSRequest cosRequest, COSResult cosResult) {
		        Log.v("上传XIAO", "上传出错2： ret =" +cosResult.code + "; msg =" + cosResult.msg);  
		        mTenXunYunResultStr = cosResult.msg;
		    	tenXunYunCallBack();     
		    }

		    @Override
		    public void onProgress(COSRequest cosRequest, long currentSize, long totalSize) {
		        Log.v("上传XIAO", "progress ="+ (long)(100.0 * currentSize / totalSize) + "%");
		    }

		    @Override
		    public void onCancel(COSRequest cosRequest, COSResult cosResult) {
		        Log.v("上传XIAO", "上传出错： ret =" +cosResult.code + "; msg =" + cosResult.msg);
		        mTenXunYunResultStr = cosResult.msg;
		    	tenXunYunCallBack();   
		    }
		});
	
		bizService.cosClient.putObject(storeTask);
	}
	
	public static void vibrateOnPattern(long[] pattern, boolean repeat)
	{
		if (mActivity == null) {
			Log.v("SystemUtils", "mActivity is null, please init it.");
		}
		else {
			Vibrator vibrator = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
			// Repeat index 1 makes the pattern loop from its second element after the first pass;
			// -1 plays it once.
			vibrator.vibrate(pattern, repeat ? 1 : -1);
		}
	}
	
	public static void vibrateOnTime(int seconds)
	{
		if (mActivity == null) {
			Log.v("SystemUtils", "mActivity is null, please init it.");
		}
		else {
			Vibrator vibrator = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
			// Converts seconds to milliseconds, so 3 seconds vibrates for 3000 ms.
			vibrator.vibrate(seconds * 1000);
		}
	}
	
}
