package com.velvonia.clockwidget.license;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.StoreBilling;

/**
 * Asks the app store whether the full version is owned, and buys it.
 */
public class LicenseValidator
{
	public static final String FULL_VERSION = "full_version";

	/**
	 * handleActivityResult claims only results carrying this request code.
	 */
	static final int PURCHASE_REQUEST = 10001;

	private AccountManager _accountMgr;

	LicenseValidator(AccountManager accountMgr)
	{
		_accountMgr = accountMgr;
	}

	public boolean isFullVersion()
	{
		// The store is asked on every call and nothing is cached here.
		return StoreBilling.isOwned(FULL_VERSION);
	}

	public void startPurchaseFlow(Activity activity)
	{
		StoreBilling.launchPurchase(activity, FULL_VERSION, PURCHASE_REQUEST);
	}

	/**
	 * Takes the result of the purchase screen; any other request code is left to the caller.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode != PURCHASE_REQUEST)
			return false;

		// Ownership is asked of the store again, so a cancelled purchase reports no change.
		if(isFullVersion())
			_accountMgr.onVersionChange(true);
		return true;
	}
}
