/*
 * Stand-in for the SFOnline channel SDK (sign-in and billing), which is not rebuilt here. It reads
 * the channel settings from the manifest's meta-data.
 */
package com.snowfish.cn.ganga.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class IUtils {
	private static Bundle metaData(Context context) {
		try {
			Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return bundle == null ? new Bundle() : bundle;
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	public static String getChannelId(Context context) {
		return metaData(context).getString("com.snowfish.channelid", "");
	}

	public static int getMetaDataInt(Context context, String key) {
		return metaData(context).getInt(key);
	}
}
