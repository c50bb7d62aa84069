/*
 * Asks ActivityManager.getRunningTasks(1) for the most recent task and compares its top activity's
 * package with this app's. With no task info or no top activity it answers false.
 */
package com.ds.suppot;

import java.util.List;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;

public class AppState {

	/** Whether another application's screen is now in front of this one. */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// On newer platform versions this list holds only the caller's own tasks, so there the
		// check may not see other apps.
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (topActivity != null && !topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
