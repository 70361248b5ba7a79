/*
 * Reports whether the device has a hardware menu key; it assumes one below Ice Cream Sandwich and
 * asks ViewConfiguration from API 14 on.
 */
package com.drarerex.android.eso.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.ViewConfiguration;

public class DeviceUtils {

	public static boolean hasPermanentMenuKey(Context context) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return hasPermanentMenuKeyTargetApi14(context);
		}
		
		return true;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static boolean hasPermanentMenuKeyTargetApi14(Context context) {
		return ViewConfiguration.get(context).hasPermanentMenuKey();
	}
}
