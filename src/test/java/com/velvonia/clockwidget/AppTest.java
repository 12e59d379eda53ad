package com.velvonia.clockwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.android.vending.billing.StoreBilling;
import com.velvonia.clockwidget.activity.ClockConfigActivity;
import com.velvonia.clockwidget.license.LicenseValidator;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's part for the tests: the home screen on top, the clock service reachable by bind,
 * frames read off the widget, and every clock stopped afterwards.
 */
public abstract class AppTest
{
	/** The class of a clock's update thread. */
	protected static final String CLOCK_THREAD = "com.velvonia.clockwidget.widget.ClockWidget$UpdateThread";

	protected final Application app = RuntimeEnvironment.getApplication();

	protected final AppWidgetManager widgetMgr = AppWidgetManager.getInstance(app);

	protected ServiceController<PendulamClockWidgetService> serviceCtrl;

	/** Makes the clock service bindable; unless created, it comes up only when a test creates it. */
	protected PendulamClockWidgetService bindableService(boolean create)
	{
		// This makes a fresh controller on each call. The latest one is what stopClocks and
		// stopEverything act on.
		serviceCtrl = Robolectric.buildService(PendulamClockWidgetService.class);
		if(create)
			serviceCtrl.create();
		// bindService to this component now delivers this service's binder.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, PendulamClockWidgetService.class), serviceCtrl.get().onBind(null));
		return serviceCtrl.get();
	}

	protected void showHomeScreen()
	{
		// Any package works here. What matters is that it answers MAIN/HOME and is on top, which
		// is what WidgetUtil.isHomeLauncher checks.
		ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = home;
		// This is the only running task, so getRunningTasks(1) reports this launcher.
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}

	/** A new widget of PendulumClockWidgetProvider, bound as the launcher binds it. */
	protected int addWidget()
	{
		showHomeScreen();
		int wid = shadowOf(widgetMgr).createWidget(PendulumClockWidgetProvider.class, R.layout.pendulamclock);
		// This lets whatever creating the widget posted to the main looper run.
		idle();
		return wid;
	}

	/** The configuration screen, opened by the launcher for the widget id. */
	protected static ActivityController<ClockConfigActivity> openConfig(int wid)
	{
		// setup runs create, start and resume, so the pager and its pages exist when this returns.
		return Robolectric.buildActivity(ClockConfigActivity.class, new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid)).setup();
	}

	protected static void idle()
	{
		// This runs only main looper work that is due. Clock threads keep running on their own.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next frame shown by the widget that differs from the given one, waiting up to 5 s. */
	protected Bitmap waitForFrame(int wid, Bitmap previous) throws InterruptedException
	{
		// 100 tries 50 ms apart, about 5 s in all.
		for(int i = 0; i < 100; i++)
		{
			Drawable shown = ((ImageView) shadowOf(widgetMgr).getViewFor(wid).findViewById(R.id.ClockCanvasView)).getDrawable();
			// Frames are compared by identity, so a clock that redraws into the same bitmap never
			// counts as showing a new frame.
			if(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap() != previous)
				return ((BitmapDrawable) shown).getBitmap();
			Thread.sleep(50);
		}
		throw new AssertionError("no new frame reached widget " + wid);
	}

	/** Live threads of the given class, such as a clock's update thread. */
	protected static List<Thread> threads(String className)
	{
		List<Thread> found = new ArrayList<Thread>();
		// Threads are matched by exact class name, so subclasses are not found.
		for(Thread thread : Thread.getAllStackTraces().keySet())
			if(thread.getClass().getName().equals(className) && thread.isAlive())
				found.add(thread);
		return found;
	}

	protected static void awaitEnd(String className) throws InterruptedException
	{
		for(Thread thread : threads(className))
			thread.join(3000);
	}

	/** True when the colour is within a small distance of the expected one, alpha included. */
	protected static boolean near(int color, int expected)
	{
		// Each channel may differ by up to 23, and a difference of 24 fails. For example, red 200
		// against 220 passes, and against 224 fails.
		return Math.abs(Color.alpha(color) - Color.alpha(expected)) < 24 && Math.abs(Color.red(color) - Color.red(expected)) < 24
				&& Math.abs(Color.green(color) - Color.green(expected)) < 24 && Math.abs(Color.blue(color) - Color.blue(expected)) < 24;
	}

	/**
	 * Stops the service's clocks and waits for their threads to end. Some clocks draw every frame
	 * into the one bitmap the widget shows, so a frame is read only once they have stopped.
	 */
	protected void stopClocks() throws InterruptedException
	{
		if(serviceCtrl != null)
			serviceCtrl.get().cleanMemory();
		awaitEnd(CLOCK_THREAD);
	}

	@After
	public void stopEverything() throws InterruptedException
	{
		stopClocks();
		// The service is destroyed only after its clocks have ended.
		if(serviceCtrl != null)
			serviceCtrl.destroy();
		// Ownership is reset so that a purchase in one test does not carry over into the next.
		StoreBilling.setOwned(LicenseValidator.FULL_VERSION, false);
	}
}
