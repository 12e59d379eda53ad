// Stand-in for the app store's billing service, which can't be had here. The purchase screen is
// an intent that no app here answers; nothing is owned unless a test marks it with setOwned.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class StoreBilling
{
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	public static final String EXTRA_PRODUCT = "product";

	private static final Set<String> _owned = new HashSet<String>();

	public static void launchPurchase(Activity activity, String product, int requestCode)
	{
		activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_PRODUCT, product), requestCode);
	}

	public static synchronized boolean isOwned(String product)
	{
		return _owned.contains(product);
	}

	/**
	 * For tests only: the app never calls it.
	 */
	public static synchronized void setOwned(String product, boolean owned)
	{
		if(owned)
			_owned.add(product);
		else
			_owned.remove(product);
	}
}
