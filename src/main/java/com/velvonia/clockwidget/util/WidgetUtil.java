package com.velvonia.clockwidget.util;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.velvonia.clockwidget.PendulamClockWidgetService;
import com.velvonia.clockwidget.PendulumClockWidgetProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the clocks, the service and the alarm receiver.
 */
public class WidgetUtil
{
	/**
	 * Day labels indexed by Calendar.DAY_OF_WEEK - 1, so Sunday comes first.
	 */
	public static final String[] WEEK_DAYS = new String[]{"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

	public static boolean isWidgetAdded(Context contxt)
	{
		ComponentName cname = new ComponentName(contxt, PendulumClockWidgetProvider.class);
		// Only ids bound to this provider are counted.
		return AppWidgetManager.getInstance(contxt).getAppWidgetIds(cname).length > 0;
	}

	public static boolean isServiceRunning(Context contxt)
	{
		// This reads a static flag of the service, so it reflects this process only.
		return PendulamClockWidgetService.isRunning;
	}

	public static boolean isLollipop()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * True when the task on top belongs to a package that answers MAIN/HOME, that is while the
	 * home screen with the widgets is showing.
	 */
	public static boolean isHomeLauncher(Context contxt)
	{
		ActivityManager actMgr = (ActivityManager) contxt.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the topmost task is asked for, and newer platforms may limit this list to the
		// caller's own tasks.
		List<ActivityManager.RunningTaskInfo> tasks = actMgr.getRunningTasks(1);
		// No task, or a task without a top activity, counts as not home.
		if(tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null)
			return false;

		String topPackage = tasks.get(0).topActivity.getPackageName();
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		// Every app that answers HOME counts, not only the default launcher.
		for(ResolveInfo info : contxt.getPackageManager().queryIntentActivities(home, 0))
		{
			if(info.activityInfo.packageName.equals(topPackage))
				return true;
		}
		return false;
	}

	public static String getDateFormatted(Calendar cal, String pattern)
	{
		// The formatter is built per call, because SimpleDateFormat is not thread-safe. Names
		// follow the device locale.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(cal.getTime());
	}

	/**
	 * One string per character, e.g. "Dec" gives {"D", "e", "c"}.
	 */
	public static String[] toArray(String txt)
	{
		// An empty string gives an empty array. The split is per UTF-16 unit, so a surrogate pair
		// becomes two entries.
		String[] chars = new String[txt.length()];
		for(int i = 0; i < chars.length; i++)
			chars[i] = String.valueOf(txt.charAt(i));
		return chars;
	}
}
