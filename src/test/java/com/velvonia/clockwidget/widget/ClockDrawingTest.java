/*
 * Draws clock models in native graphics mode and checks sample pixels: the dial colour 74 px left
 * of the dial's centre, and the minute hand 50 px out from it. It covers frames pushed to twelve
 * home-screen widgets through the service, and drawing on a caller's canvas or into the clock's
 * own frame after the default zone moves. It also covers a preview view that receives the frames,
 * and frames going to the AppWidgetManager one at a time in the order made. bindableService,
 * showHomeScreen, idle, waitForFrame, stopClocks, threads, near, CLOCK_THREAD and widgetMgr are
 * inherited helpers.
 */
package com.velvonia.clockwidget.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.velvonia.clockwidget.AppTest;
import com.velvonia.clockwidget.PendulamClockWidgetService;
import com.velvonia.clockwidget.PendulumClockWidgetProvider;
import com.velvonia.clockwidget.R;
import com.velvonia.clockwidget.data.WidgetPreference;
import com.velvonia.clockwidget.view.ClockPreviewView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockDrawingTest extends AppTest
{
	/**
	 * ARGB colour each analogue model is expected to paint its minute hand in.
	 */
	static final int MINUTE_HAND = 0xFF1030E0;

	/** Per model 0-11: frame width and height, the dial's top and the dial's colour. */
	static final int[][] MODELS = {
			{160, 310, 30, 0xFFE84A3C}, {160, 330, 40, 0xFF8D6E63}, {160, 290, 40, 0xFFD4AF37},
			{160, 285, 35, 0xFFC0C0C0}, {160, 250, 0, 0xFFF5F5F5}, {160, 250, 0, 0xFFFF8C00},
			{160, 320, 30, 0xFFA0522D}, {160, 160, 0, 0xFF4682B4}, {160, 220, 0, 0xFF9ACD32},
			{160, 190, 0, 0xFF20B2AA}, {300, 160, 10, 0}, {160, 160, 0, 0xFF20B2AA}};

	/**
	 * The clock of the model stands at (x, y) in the image: its dial beside the centre, and the
	 * minute hand 50 px out from the centre at this minute or the one before.
	 */
	static void assertClock(Bitmap img, int model, int x, int y)
	{
		// The centre sits 80 px right of x and 80 px below the dial's top. For model 0 at (0,0)
		// the centre is (80,110), and the dial is sampled at (6,110).
		int centreX = x + 80, centreY = y + MODELS[model][2] + 80;
		assertTrue("dial of model " + model, near(img.getPixel(centreX - 74, centreY), MODELS[model][3]));
		// Models 10 and 11 get only the dial check.
		if(model > 9)
			return;
		int minute = Calendar.getInstance().get(Calendar.MINUTE);
		boolean handSeen = false;
		// Both the current minute and the one before pass, because the minute can roll over
		// between drawing and checking.
		for(int m = minute; m >= minute - 1; m--)
		{
			// Each minute is 6 degrees, and (m + 60) % 60 wraps minute -1 to 59. For minute 15 the
			// angle is 90 degrees, so the hand point is (centreX + 50, centreY); y subtracts the
			// cosine so minute 0 points straight up.
			double angle = Math.toRadians(((m + 60) % 60) * 6);
			handSeen |= near(img.getPixel(centreX + (int) Math.round(50 * Math.sin(angle)),
					centreY - (int) Math.round(50 * Math.cos(angle))), MINUTE_HAND);
		}
		assertTrue("minute hand of model " + model, handSeen);
	}

	@Test
	public void everyModelDrawsFramesToItsWidget() throws Exception
	{
		PendulamClockWidgetService service = bindableService(true);
		showHomeScreen();
		// Twelve widgets with the provider's layout; idle lets their pending setup run before
		// models are assigned.
		int[] ids = shadowOf(widgetMgr).createWidgets(PendulumClockWidgetProvider.class, R.layout.pendulamclock, 12);
		idle();
		for(int model = 0; model < 12; model++)
			WidgetPreference.getInstance(app).setClockType(ids[model], model);
		service.updateWidget(app);

		Bitmap[] frames = new Bitmap[12];
		for(int model = 0; model < 12; model++)
			frames[model] = waitForFrame(ids[model], null);
		// The clock threads are stopped once every widget has a frame, before the checks run.
		stopClocks();
		for(int model = 0; model < 12; model++)
		{
			Bitmap frame = frames[model];
			assertEquals(MODELS[model][0], frame.getWidth());
			assertEquals(MODELS[model][1], frame.getHeight());
			// ClockModel.DIGITAL_CLOCK gets only the size check.
			if(model != ClockModel.DIGITAL_CLOCK)
				assertClock(frame, model, 0, 0);
		}
	}

	@Test
	public void clocksDrawCentredOnTheCallersCanvas()
	{
		// one set draws on the caller's canvas, the other its own frames
		ClockWidget[][] clocks = new ClockWidget[2][];
		// The array order must match MODELS rows 0-8, because assertClock picks the expected
		// values by index.
		for(int set = 0; set < 2; set++)
			clocks[set] = new ClockWidget[]{new LadyBugClock(app, 1), new CuckooClock(app, 1), new GoldenClock(app, 1),
					new SilverClock(app, 1), new WhiteClock(app, 1), new GlassyBlackClock(app, 1),
					new WoodenClock(app, 1), new TrainClock(app, 1), new SeesawClock(app, 1)};
		// the device moves to a zone half an hour on after the clocks were made
		TimeZone zone = TimeZone.getDefault();
		// The zone moves 1800000 ms (30 minutes) on after the clocks were built. assertClock reads
		// the minute in the new zone, so the test passes only if the clocks take the zone at draw
		// time.
		TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + 1800000, "moved"));
		try
		{
			for(int model = 0; model < clocks[0].length; model++)
			{
				Bitmap wallpaper = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
				clocks[0][model].update(System.currentTimeMillis(), 400, 400);
				clocks[0][model].draw(new Canvas(wallpaper));
				// The clock is centred on the 400 x 400 canvas. For model 0 (160 x 310) its origin
				// is (120, 45).
				assertClock(wallpaper, model, (400 - MODELS[model][0]) / 2, (400 - MODELS[model][1]) / 2);
				clocks[1][model].prepareUi();
				clocks[1][model].drawUi();
				// prepareUi and drawUi draw into _imgToUpdate at its origin.
				assertClock(clocks[1][model]._imgToUpdate, model, 0, 0);
			}
		}
		finally
		{
			// The default zone is restored even when an assertion fails, so later tests see the
			// real zone.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void previewGetsTheFramesInsteadOfTheWidget() throws Exception
	{
		showHomeScreen();
		ClockPreviewView preview = new ClockPreviewView(app);
		ClockWidget clock = new WhiteClock(app, 1);
		clock.setDemoPreview(preview);
		clock.startClock();

		// the host draws the view, which lets the clock go on to its next frame
		Bitmap shown = Bitmap.createBitmap(160, 250, Bitmap.Config.ARGB_8888);
		// Loops at most 100 rounds of 20 ms, until the white clock's dial sample (6,80) shows.
		// That point is the centre (80,80) of model 4 at the origin, less 74 px.
		for(int i = 0; i < 100 && !near(shown.getPixel(6, 80), MODELS[4][3]); i++)
		{
			idle();
			preview.draw(new Canvas(shown));
			Thread.sleep(20);
		}
		assertClock(shown, ClockModel.WHITE_CLOCK, 0, 0);

		clock.stopClock();
		// Drawing goes on while each clock thread ends, because the thread moves on only after the
		// view has been drawn.
		for(Thread thread : threads(CLOCK_THREAD))
			while(thread.isAlive())
			{
				preview.draw(new Canvas(shown));
				thread.join(20);
			}
	}

	@Test
	public void framesGoOutOneAtATimeInTheOrderMade() throws Exception
	{
		final List<RemoteViews> sent = Collections.synchronizedList(new ArrayList<RemoteViews>());
		// sending counts updates in progress; mostAtOnce keeps the highest count seen.
		final AtomicInteger sending = new AtomicInteger(), mostAtOnce = new AtomicInteger();
		final AppWidgetManager recorder = new AppWidgetManager(app, null) {
			@Override
			public void updateAppWidget(int appWidgetId, RemoteViews views) {
				// Each update holds for 30 ms, so any overlapping send would push the peak above
				// 1.
				mostAtOnce.set(Math.max(mostAtOnce.get(), sending.incrementAndGet()));
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				sent.add(views);
				sending.decrementAndGet();
			}
		};
		// The wrapped context hands out the recorder for APPWIDGET_SERVICE, so the clock's sends
		// reach it.
		Context host = new ContextWrapper(app) {
			@Override
			public Object getSystemService(String name) {
				return Context.APPWIDGET_SERVICE.equals(name) ? recorder : super.getSystemService(name);
			}
		};
		ClockWidget clock = new WhiteClock(host, 1);
		for(int size = 1; size <= 3; size++)
		{
			// Frames of width 1, 2 and 3 px mark the order in which they were made.
			clock._imgToUpdate = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			clock.updateWidget();
		}
		for(int i = 0; i < 100 && sent.size() < 3; i++)
			Thread.sleep(20);

		// A peak of 1 shows the sends never overlapped, and widths 1, 2, 3 in arrival order show
		// they kept the order made.
		assertEquals(1, mostAtOnce.get());
		assertEquals(3, sent.size());
		for(int i = 0; i < 3; i++)
		{
			// apply builds the RemoteViews into a real view, whose bitmap width identifies the
			// frame.
			ImageView view = (ImageView) sent.get(i).apply(app, new FrameLayout(app));
			assertEquals(i + 1, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		}
	}
}
