/*
 * Checks the account rules in a Robolectric activity. It covers which of the clock models 0-11 are
 * free, which unlock by share and which by MAG check, and that a free unlock is kept across clear
 * and init and reported once. It also checks that the license validator claims only its own
 * request code and reports the full version only once the store marks it owned, and that a video
 * ad unit shows at most one dialog per instance. setUp records every listener callback as text in
 * told, so each test compares the callback sequence as one string.
 */
package com.velvonia.clockwidget.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.StoreBilling;
import com.velvonia.clockwidget.AppTest;
import com.velvonia.clockwidget.ad.VideoAdUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest extends AppTest
{
	/**
	 * Callbacks in arrival order, as "version <bool>" or "unlock <id>"; its toString gives forms
	 * such as "[unlock 8]".
	 */
	private final List<String> told = new ArrayList<String>();

	private Activity activity;

	private AccountManager accounts;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// init(app) comes before getInstance, so the instance the tests use is the one initialised
		// with app.
		AccountManager.init(app);
		accounts = AccountManager.getInstance();
		accounts.setAccountListener(new AccountManager.AccountListener() {
			@Override
			public void onVersionChange(boolean isFullVersion) {
				told.add("version " + isFullVersion);
			}

			@Override
			public void onItemUnlock(int clockID) {
				told.add("unlock " + clockID);
			}
		});
	}

	@Test
	public void freeShareVideoAndFullVersionClocks()
	{
		for(int model = 0; model < 12; model++)
		{
			// Only models 0 and 10 start unlocked, 1 and 8 are share-unlockable, and 2 and 6 are
			// MAG-check-unlockable.
			assertEquals(model == 10 || model == 0, accounts.isUnlocked(model));
			assertEquals(model == 8 || model == 1, accounts.isUnlockableByShare(model));
			assertEquals(model == 2 || model == 6, accounts.isUnlockableByMAGCheck(model));
		}
		StoreBilling.setOwned(LicenseValidator.FULL_VERSION, true);
		for(int model = 0; model < 12; model++)
			assertTrue(accounts.isUnlocked(model));
	}

	@Test
	public void freeUnlockIsRememberedAndClearKeepsTheInstance()
	{
		// Model 8 is share-unlockable and gets a callback; model 3 is not, so it stays locked and
		// nothing is told.
		accounts.freeUnlock(activity, 8);
		accounts.freeUnlock(activity, 3);
		assertEquals("[unlock 8]", told.toString());
		assertFalse(accounts.isUnlocked(3));

		// clear keeps the same instance and the unlock of 8. A later unlock of 1 takes effect
		// without a second callback.
		accounts.clear();
		AccountManager.init(app);
		assertSame(accounts, AccountManager.getInstance());
		assertTrue(accounts.isUnlocked(8));
		accounts.freeUnlock(activity, 1);
		assertTrue(accounts.isUnlocked(1));
		assertEquals("[unlock 8]", told.toString());
	}

	@Test
	public void validatorHandlesOnlyItsPurchaseAndWaitsForTheStore()
	{
		LicenseValidator validator = accounts.getLicenseValidator();
		validator.startPurchaseFlow(activity);
		// The purchase flow's request code is read from the activity it started.
		int request = shadowOf(activity).getNextStartedActivityForResult().requestCode;

		// Before the store owns the full version, the validator still claims its own code but
		// reports nothing.
		assertFalse(validator.handleActivityResult(request + 1, Activity.RESULT_OK, new Intent()));
		assertTrue(validator.handleActivityResult(request, Activity.RESULT_OK, new Intent()));
		assertTrue(told.isEmpty());
		assertFalse(accounts.isFullVersion());

		// Once owned, the same code yields exactly one "version true" callback, and a foreign code
		// is still refused.
		StoreBilling.setOwned(LicenseValidator.FULL_VERSION, true);
		assertFalse(validator.handleActivityResult(request + 1, Activity.RESULT_OK, new Intent()));
		assertTrue(validator.handleActivityResult(request, Activity.RESULT_OK, new Intent()));
		assertEquals("[version true]", told.toString());
	}

	@Test
	public void videoAdUnitShowsOneAdPerInstanceOnlyToFreeUsers()
	{
		VideoAdUnit adUnit = new VideoAdUnit(activity);
		adUnit.show();
		adUnit.show();
		// Two shows on one unit put up a single dialog.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// A destroyed unit and a full-version user's new unit both show nothing, so the count
		// stays at 1.
		VideoAdUnit destroyed = new VideoAdUnit(activity);
		destroyed.onDestroy();
		destroyed.show();
		StoreBilling.setOwned(LicenseValidator.FULL_VERSION, true);
		new VideoAdUnit(activity).show();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
