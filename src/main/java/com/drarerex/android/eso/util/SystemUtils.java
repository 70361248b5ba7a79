package com.drarerex.android.eso.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class SystemUtils {

	public static boolean isAppOnForeground(Context context) {
		return isAppOnForeground(context, context.getPackageName());
	}
	
	/**
	 * Only the top activity of the most recent task is checked. An empty package name or an empty
	 * task list gives false.
	 */
	public static boolean isAppOnForeground(Context context, String appPackage) {
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
	    
	    ActivityManager.RunningTaskInfo runningTaskInfo = tasks.isEmpty() ? null : tasks.get(0);
	    
	    return runningTaskInfo != null && !TextUtils.isEmpty(appPackage) ? appPackage.equals(runningTaskInfo.topActivity.getPackageName()) : false;
	}

}
