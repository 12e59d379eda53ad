package com.velvonia.clockwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.velvonia.clockwidget.activity.ClockConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * Starts the app in Robolectric as a launcher would: adds a widget, opens its configuration,
 * picks the free ladybug clock and saves the config screen and the widget's first frame as PNG
 * files under target/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	@Test
	public void start() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		AppWidgetManager widgetMgr = AppWidgetManager.getInstance(app);

		// the launcher: a home activity on top, and the clock service reachable by bind
		ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
		homeFilter.addCategory(Intent.CATEGORY_HOME);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, homeFilter);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = home;
		shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
		PendulamClockWidgetService service = Robolectric.buildService(PendulamClockWidgetService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, PendulamClockWidgetService.class), service.onBind(null));

		// a new widget: bound, enabled and updated
		int wid = shadowOf(widgetMgr).createWidget(PendulumClockWidgetProvider.class, R.layout.pendulamclock);
		PendulumClockWidgetProvider provider = new PendulumClockWidgetProvider();
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{wid}));
		shadowOf(Looper.getMainLooper()).idle();

		// its configuration screen
		ActivityController<ClockConfigActivity> config = Robolectric.buildActivity(ClockConfigActivity.class,
				new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
						.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid)).setup();
		Activity activity = config.get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(R.id.clockpager);
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.getWindow().getDecorView();
		save(draw(screen), "config-screen.png");

		// pick the ladybug clock, free for everyone
		pager.findViewWithTag(0).findViewById(R.id.clockAction).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		config.destroy();

		ImageView frame = null;
		for(int i = 0; i < 100 && frame == null; i++)
		{
			Thread.sleep(50);
			View view = shadowOf(widgetMgr).getViewFor(wid);
			ImageView canvasView = (ImageView) view.findViewById(R.id.ClockCanvasView);
			if(canvasView.getDrawable() instanceof BitmapDrawable)
				frame = canvasView;
		}
		service.cleanMemory();
		if(frame == null)
			throw new AssertionError("no frame reached the widget");
		save(((BitmapDrawable) frame.getDrawable()).getBitmap(), "widget-frame.png");
	}

	private static Bitmap draw(View view)
	{
		Bitmap img = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(img));
		return img;
	}

	private static void save(Bitmap img, String name) throws Exception
	{
		File file = new File("target", name);
		try(FileOutputStream out = new FileOutputStream(file))
		{
			img.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file.getAbsolutePath());
	}
}
