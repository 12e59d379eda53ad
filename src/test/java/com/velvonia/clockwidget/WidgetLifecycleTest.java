/*
 * Robolectric tests that drive the widget through its lifecycle as the system would: provider
 * broadcasts for enable, update, delete and disable, ticks of AlarmReceiver, and screen on and off
 * broadcasts. Each test makes the clock service bindable through AppTest and stores a clock type
 * so the widget counts as added. It then checks the scheduled alarm, the bound connections, the
 * live clock threads and the frames the widget shows. WidgetProvider and its WidgetService are
 * checked the same way, counting WidgetService's own update thread.
 */
package com.velvonia.clockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;

import com.velvonia.clockwidget.data.WidgetPreference;
import com.velvonia.clockwidget.widget.ClockModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetLifecycleTest extends AppTest
{
	/**
	 * Class name of WidgetService's update thread, looked up by threads() just like CLOCK_THREAD.
	 */
	static final String SERVICE_THREAD = "com.velvonia.clockwidget.WidgetService$UpdateThread";

	private final AlarmManager alarmMgr = app.getSystemService(AlarmManager.class);

	private final WidgetPreference pref = WidgetPreference.getInstance(app);

	/**
	 * Storing a clock type, as a pick on the config screen does, is what makes WidgetPreference
	 * count the id as added.
	 */
	private int addWhiteClockWidget()
	{
		int wid = addWidget();
		pref.setClockType(wid, ClockModel.WHITE_CLOCK);
		return wid;
	}

	/**
	 * Carries the id both as the single extra and in the id array, so one intent serves actions
	 * that read either.
	 */
	private static Intent broadcast(String action, int wid)
	{
		return new Intent(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{wid});
	}

	@Test
	public void providerRunsTheWidgetFromEnableToDisable() throws Exception
	{
		PendulamClockWidgetService service = bindableService(true);
		int wid = addWhiteClockWidget();

		new PendulumClockWidgetProvider().onReceive(app, broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED, wid));
		// Enabling must schedule an alarm repeating every 30000 ms that targets AlarmReceiver;
		// after disable the null peek shows it was cancelled.
		ScheduledAlarm alarm = shadowOf(alarmMgr).peekNextScheduledAlarm();
		assertEquals(30000, alarm.getIntervalMs());
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		new PendulumClockWidgetProvider().onReceive(app, broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, wid));
		idle();
		// A white clock frame is 250 px high; waitForFrame polls the widget's view until a first
		// bitmap arrives.
		assertEquals(250, waitForFrame(wid, null).getHeight());

		new PendulumClockWidgetProvider().onReceive(app, broadcast(AppWidgetManager.ACTION_APPWIDGET_DELETED, wid));
		idle();
		assertFalse(pref.isWidgetAdded(wid));
		assertFalse(service.isWidgetAvailable());

		new PendulumClockWidgetProvider().onReceive(app, broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED, wid));
		assertNull(shadowOf(alarmMgr).peekNextScheduledAlarm());
	}

	@Test
	public void alarmTickBringsTheServiceBackOnlyWhenItIsDown() throws Exception
	{
		bindableService(true);
		int wid = addWhiteClockWidget();
		// Connections bound so far: a tick while the service is up must add none, and the tick
		// after the destroy must add one.
		int binds = shadowOf(app).getBoundServiceConnections().size();

		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
		assertEquals(binds, shadowOf(app).getBoundServiceConnections().size());

		// the system stops the service; the next tick binds, which creates it again
		serviceCtrl.destroy();
		bindableService(false);
		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
		assertEquals(binds + 1, shadowOf(app).getBoundServiceConnections().size());
		// The bind made by the tick does not run onCreate here, so the test creates the service
		// itself, as the system would after a bind.
		serviceCtrl.create();
		idle();
		assertEquals(250, waitForFrame(wid, null).getHeight());
	}

	@Test
	public void screenOffStopsEveryClockAndScreenOnStartsThem() throws Exception
	{
		PendulamClockWidgetService service = bindableService(true);
		int wid = addWhiteClockWidget();
		service.updateWidget(app);
		Bitmap frame = waitForFrame(wid, null);

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		// Joining the threads keeps the emptiness check from racing their exit.
		awaitEnd(CLOCK_THREAD);
		assertTrue(threads(CLOCK_THREAD).isEmpty());

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		// Screen on must restart exactly one clock thread for the one added widget, and passing
		// the old frame demands a new one.
		assertEquals(1, threads(CLOCK_THREAD).size());
		waitForFrame(wid, frame);
	}

	@Test
	public void serviceTracksOnlyAddedWidgetsAndRebuildsAChangedOne() throws Exception
	{
		PendulamClockWidgetService service = bindableService(true);
		int wid = addWhiteClockWidget();
		// Created but given no clock type, so the update below must start no clock for it: still
		// one thread.
		int notAdded = shadowOf(widgetMgr).createWidget(PendulumClockWidgetProvider.class, R.layout.pendulamclock);
		idle();
		service.updateWidget(app);
		Bitmap frame = waitForFrame(wid, null);
		assertEquals(1, threads(CLOCK_THREAD).size());

		pref.setClockType(wid, ClockModel.DIGITAL_CLOCK);
		service.updateWidget(app);
		// Frames may still come from the old clock for a while, so the loop waits through up to 50
		// new frames for the 300 px wide digital one.
		for(int i = 0; i < 50 && frame.getWidth() != 300; i++)
			frame = waitForFrame(wid, frame);
		assertEquals(300, frame.getWidth());

		// Deleting the same id twice, and deleting an id never added, must both go through without
		// error.
		service.deleteWidget(app, wid);
		service.deleteWidget(app, wid);
		service.deleteWidget(app, notAdded);
		assertFalse(pref.isWidgetAdded(wid));
		assertFalse(service.isWidgetAvailable());
	}

	@Test
	public void secondProviderStartsItsServiceAndBindsTheClockService()
	{
		bindableService(true);
		int binds = shadowOf(app).getBoundServiceConnections().size();

		new WidgetProvider().onReceive(app, broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED, 1));
		assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		new WidgetProvider().onReceive(app, broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, 1));
		new WidgetProvider().onReceive(app, broadcast(AppWidgetManager.ACTION_APPWIDGET_DELETED, 1));
		// Two new connections are expected across enable, update and delete, while enable starts
		// WidgetService and disable stops it.
		assertEquals(binds + 2, shadowOf(app).getBoundServiceConnections().size());
		idle();
		new WidgetProvider().onReceive(app, broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED, 1));
		assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void widgetServiceThreadFollowsTheScreen() throws Exception
	{
		// The thread must run only while the screen is on, and once the service is destroyed a
		// later screen-on must start nothing.
		ServiceController<WidgetService> widgetService = Robolectric.buildService(WidgetService.class).create();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertEquals(1, threads(SERVICE_THREAD).size());

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		awaitEnd(SERVICE_THREAD);
		assertTrue(threads(SERVICE_THREAD).isEmpty());

		widgetService.destroy();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertTrue(threads(SERVICE_THREAD).isEmpty());
	}
}
