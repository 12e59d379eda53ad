/*
 * Robolectric tests of the widget configuration screen: a ten-page pager of clocks with an icon
 * indicator, where each page shows a select or lock button and, for clocks unlockable by share or
 * video, an unlock button. The tests open the screen as the launcher would and move the pager
 * through page(). They check buttons by comparing drawable constant states. They cover picking a
 * clock, the digital clock's colour dialog, buying the full version through the store result, free
 * unlocks that last across screens, and backing out.
 */
package com.velvonia.clockwidget.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.android.internal.appwidget.IAppWidgetService;
import com.android.vending.billing.StoreBilling;
import com.google.android.gms.ads.AdView;
import com.velvonia.clockwidget.AppTest;
import com.velvonia.clockwidget.R;
import com.velvonia.clockwidget.data.WidgetPreference;
import com.velvonia.clockwidget.license.LicenseValidator;
import com.velvonia.clockwidget.viewpagerlib.IconPageIndicator;
import com.velvonia.clockwidget.widget.ClockModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockConfigActivityTest extends AppTest
{
	/** The pages in order: clock model, action button, unlock button (0: hidden). */
	static final int[][] PAGES = {
			{10, R.drawable.img_select, 0}, {8, R.drawable.img_lock, R.drawable.but_gshare},
			{0, R.drawable.img_select, 0}, {1, R.drawable.img_lock, R.drawable.but_gshare},
			{2, R.drawable.img_lock, R.drawable.view_video}, {6, R.drawable.img_lock, R.drawable.view_video},
			{5, R.drawable.img_lock, 0}, {3, R.drawable.img_lock, 0}, {4, R.drawable.img_lock, 0},
			{7, R.drawable.img_lock, 0}};

	/**
	 * Moves the pager without animation and finds the page by the clock model it is tagged with,
	 * taken from PAGES; position 2 gives the view tagged 0, whose pick stores LADYBUG_CLOCK. The
	 * idle lets the pager lay out the page before the lookup.
	 */
	private static View page(Activity activity, int position)
	{
		ViewPager pager = (ViewPager) activity.findViewById(R.id.clockpager);
		pager.setCurrentItem(position, false);
		idle();
		return pager.findViewWithTag(PAGES[position][0]);
	}

	/**
	 * True only when the button is visible and its background comes from the given resource;
	 * drawables loaded separately from one resource share a constant state, while the instances
	 * themselves differ.
	 */
	private boolean shows(View page, int button, int drawable)
	{
		View view = page.findViewById(button);
		return view.getVisibility() == View.VISIBLE
				&& view.getBackground().getConstantState().equals(app.getResources().getDrawable(drawable).getConstantState());
	}

	/**
	 * The ad banner is a child of adlayout, so the count is 1 for a free user and 0 after the
	 * purchase.
	 */
	private static int adCount(Activity activity)
	{
		return ((LinearLayout) activity.findViewById(R.id.adlayout)).getChildCount();
	}

	@Test
	public void freeUserSeesEveryPageWithItsButtonsAndTheAds()
	{
		Activity activity = openConfig(7).get();
		IconPageIndicator indicator = (IconPageIndicator) activity.findViewById(R.id.indicator);
		assertEquals(10, ((ViewPager) activity.findViewById(R.id.clockpager)).getAdapter().getCount());
		assertEquals(10, indicator.getChildCount());
		// On each page the indicator must follow the pager, the action button must show select for
		// free clocks and lock otherwise, and the unlock button stays INVISIBLE unless share or
		// video can unlock the clock.
		for(int i = 0; i < PAGES.length; i++)
		{
			View page = page(activity, i);
			assertTrue(indicator.getChildAt(i).isSelected());
			assertTrue("page " + i, shows(page, R.id.clockAction, PAGES[i][1]));
			if(PAGES[i][2] == 0)
				assertEquals(View.INVISIBLE, page.findViewById(R.id.but_unlock).getVisibility());
			else
				assertTrue("page " + i, shows(page, R.id.but_unlock, PAGES[i][2]));
		}
		assertEquals(1, adCount(activity));
		assertTrue(((LinearLayout) activity.findViewById(R.id.adlayout)).getChildAt(0) instanceof AdView);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void pickingAnAnalogClockStartsItOnTheWidget() throws Exception
	{
		bindableService(true);
		int wid = addWidget();
		ActivityController<ClockConfigActivity> config = openConfig(wid);

		// Page 2 holds a free clock, so one click picks it: the screen finishes with RESULT_OK and
		// the id, stores the type, and the clock delivers a 310 px high frame.
		page(config.get(), 2).findViewById(R.id.clockAction).performClick();
		idle();
		assertTrue(config.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(config.get()).getResultCode());
		assertEquals(wid, shadowOf(config.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals(ClockModel.LADYBUG_CLOCK, WidgetPreference.getInstance(app).getClockType(wid));
		assertEquals(310, waitForFrame(wid, null).getHeight());
		config.destroy();
	}

	@Test
	public void pickingTheDigitalClockAsksForItsColour() throws Exception
	{
		bindableService(true);
		int wid = addWidget();
		ActivityController<ClockConfigActivity> config = openConfig(wid);

		// The digital clock does not finish at once; it asks for a colour, and only the pc_red
		// pick sets the result and stores colour 1.
		page(config.get(), 0).findViewById(R.id.clockAction).performClick();
		assertFalse(config.get().isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pc_red).performClick();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(config.get()).getResultCode());
		assertEquals(1, WidgetPreference.getInstance(app).getDigitalClockColor(wid));

		Bitmap frame = waitForFrame(wid, null);
		// Clocks are stopped before pixels are read, since some draw every frame into the shown
		// bitmap; the dial pixel at (20, 40) must have red above twice its green and blue.
		stopClocks();
		int dial = frame.getPixel(20, 40);
		assertTrue(Color.red(dial) > 2 * Color.green(dial) && Color.red(dial) > 2 * Color.blue(dial));
		config.destroy();
	}

	@Test
	public void buyingTheFullVersionUnlocksEveryPageOnceTheStoreOwnsIt()
	{
		ClockConfigActivity activity = openConfig(7).get();
		// Page 7 holds a locked clock with no unlock button, so its action offers the upgrade
		// dialog, and Buy starts the store screen for a result.
		page(activity, 7).findViewById(R.id.clockAction).performClick();
		AlertDialog purchase = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Upgrade To Full Version", shadowOf(purchase).getTitle());
		purchase.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(StoreBilling.ACTION_PURCHASE, store.intent.getAction());

		// unpaid: the store answers, and nothing changes
		shadowOf(activity).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
		// A cancelled result, while the store does not own the item, must leave the lock and the
		// ad in place.
		idle();
		assertTrue(shows(page(activity, 7), R.id.clockAction, R.drawable.img_lock));
		assertEquals(1, adCount(activity));

		// With the item owned, the same result must remove the ad and turn every page to select
		// with the unlock button hidden.
		StoreBilling.setOwned(LicenseValidator.FULL_VERSION, true);
		shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, new Intent());
		idle();
		assertEquals(0, adCount(activity));
		for(int i = 0; i < PAGES.length; i++)
		{
			View page = page(activity, i);
			assertTrue("page " + i, shows(page, R.id.clockAction, R.drawable.img_select));
			assertEquals(View.INVISIBLE, page.findViewById(R.id.but_unlock).getVisibility());
		}
	}

	@Test
	public void freeUnlockBySharingOrVideoTurnsThePageToSelectForGood()
	{
		ActivityController<ClockConfigActivity> config = openConfig(7);
		Activity activity = config.get();

		// Sharing opens a chooser around an ACTION_SEND intent and unlocks at once, without
		// waiting for the share itself.
		page(activity, 1).findViewById(R.id.but_unlock).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		assertTrue(shows(page(activity, 1), R.id.clockAction, R.drawable.img_select));

		// A video unlock shows a dialog and the page stays locked until that dialog is dismissed.
		page(activity, 4).findViewById(R.id.but_unlock).performClick();
		Dialog video = ShadowDialog.getLatestDialog();
		assertTrue(video.isShowing());
		assertTrue(shows(page(activity, 4), R.id.clockAction, R.drawable.img_lock));
		video.dismiss();
		idle();
		assertTrue(shows(page(activity, 4), R.id.clockAction, R.drawable.img_select));

		// the user swipes away from the page before the video is closed
		page(activity, 5).findViewById(R.id.but_unlock).performClick();
		// Leaving page 5 before dismissing checks that the unlock lands on its own clock, not on
		// the page showing when the video closes.
		page(activity, 0);
		ShadowDialog.getLatestDialog().dismiss();
		idle();
		assertTrue(shows(page(activity, 5), R.id.clockAction, R.drawable.img_select));
		config.destroy();

		// A new screen for another id reads the unlocks back from storage; page 3 can be unlocked
		// by share but was not, so it stays locked.
		Activity next = openConfig(8).get();
		assertTrue(shows(page(next, 1), R.id.clockAction, R.drawable.img_select));
		assertTrue(shows(page(next, 4), R.id.clockAction, R.drawable.img_select));
		assertTrue(shows(page(next, 3), R.id.clockAction, R.drawable.img_lock));
	}

	@Test
	public void backingOutCancelsAndReleasesTheWidgetId()
	{
		// the widget host's service, which learns of released ids
		final List<Integer> released = new ArrayList<Integer>();
		// Swaps the widget host's static service for a proxy that records the id given to
		// deleteAppWidgetId and answers every call with null; the field is reset after use so
		// other tests get no proxy.
		ReflectionHelpers.setStaticField(AppWidgetHost.class, "sService", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{IAppWidgetService.class}, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if(method.getName().equals("deleteAppWidgetId"))
							released.add((Integer) args[1]);
						return null;
					}
				}));
		ActivityController<ClockConfigActivity> config = openConfig(7);
		// Back must finish with RESULT_CANCELED, still carrying the id, and by the time the screen
		// is destroyed id 7 must have been released exactly once.
		config.get().onBackPressed();
		assertTrue(config.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(config.get()).getResultCode());
		assertEquals(7, shadowOf(config.get()).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		config.destroy();
		ReflectionHelpers.setStaticField(AppWidgetHost.class, "sService", null);
		assertEquals(Collections.singletonList(7), released);
	}
}
