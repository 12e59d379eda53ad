package com.velvonia.clockwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velvonia.clockwidget.activity.ClockConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric as a launcher would: adds a widget, opens its configuration,
 * picks the free ladybug clock and saves the config screen and the widget's first frame as PNG
 * files under target/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest
{
	@Test
	public void start() throws Exception
	{
		// a new widget, enabled and updated with the clock service reachable
		bindableService(true);
		// addWidget also puts a launcher task on top, as a real home screen would be.
		int wid = addWidget();
		PendulumClockWidgetProvider provider = new PendulumClockWidgetProvider();
		// ENABLED comes before UPDATE, the order the system sends them for a first widget.
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{wid}));
		// This runs what the broadcasts posted to the main looper before the screen opens.
		idle();

		// its configuration screen, on the page of the ladybug clock, free for everyone
		ActivityController<ClockConfigActivity> config = openConfig(wid);
		Activity activity = config.get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.clockpager);
		// false skips the scroll animation, so page 2 is current after one idle.
		pager.setCurrentItem(2, false);
		idle();
		View screen = activity.getWindow().getDecorView();
		// setup has laid out the decor view, so its size is the window's.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		save(shot, "config-screen.png");

		// Tag 0 marks the ladybug page, and its action button picks the clock.
		pager.findViewWithTag(0).findViewById(R.id.clockAction).performClick();
		idle();
		config.destroy();
		// null accepts any first frame, waiting up to 5 s.
		save(waitForFrame(wid, null), "widget-frame.png");
	}

	private static void save(Bitmap img, String name) throws Exception
	{
		// The target directory must already exist, because FileOutputStream does not create it.
		File file = new File("target", name);
		try(FileOutputStream out = new FileOutputStream(file))
		{
			// PNG is lossless, so the quality of 100 is ignored.
			img.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file.getAbsolutePath());
	}
}
