package com.velvonia.clockwidget.license;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.velvonia.clockwidget.widget.ClockModel;

import java.util.Arrays;

/**
 * Decides which clocks may be used: all of them with the full version, else the free ones and
 * those unlocked once by sharing the app or by watching a video ad.
 */
public class AccountManager
{
	/**
	 * At most one listener is set at a time, and it is told about licence changes and single
	 * unlocks.
	 */
	public interface AccountListener
	{
		void onVersionChange(boolean isFullVersion);

		void onItemUnlock(int clockID);
	}

	private static final Integer[] FREE_CLOCKS = {ClockModel.DIGITAL_CLOCK, ClockModel.LADYBUG_CLOCK};

	private static final Integer[] SHARE_CLOCKS = {ClockModel.SEESAW_CLOCK, ClockModel.CUCKOO_CLOCK};

	private static final Integer[] VIDEO_CLOCKS = {ClockModel.GOLDEN_CLOCK, ClockModel.WOODEN_CLOCK};

	private static final String PREF_NAME = "clock_account";

	private static final String UNLOCKED = "UNLOCKED_";

	private static AccountManager _instance;

	private SharedPreferences _prefs;

	private AccountListener _listener;

	private LicenseValidator _validator = new LicenseValidator(this);

	/**
	 * Makes the one instance on the first call; later calls keep it and only point it at the
	 * given context's store.
	 */
	public static void init(Context contxt)
	{
		if(_instance == null)
			_instance = new AccountManager();
		// The application context is kept rather than the caller's, so the store does not hold on
		// to an activity.
		_instance._prefs = contxt.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static AccountManager getInstance()
	{
		// Null until init has run.
		return _instance;
	}

	public boolean isFullVersion()
	{
		return _validator.isFullVersion();
	}

	public boolean isUnlocked(int clockModel)
	{
		// The licence is asked first. A stored unlock is never removed, so it still counts if the
		// full version is later lost.
		return isFullVersion() || Arrays.asList(FREE_CLOCKS).contains(clockModel)
				|| _prefs.getBoolean(UNLOCKED + clockModel, false);
	}

	public boolean isUnlockableByShare(int clockModel)
	{
		return Arrays.asList(SHARE_CLOCKS).contains(clockModel);
	}

	public boolean isUnlockableByMAGCheck(int clockModel)
	{
		return Arrays.asList(VIDEO_CLOCKS).contains(clockModel);
	}

	/**
	 * Unlocks one clock for free: a share-unlockable one once the share chooser is opened, a
	 * video-unlockable one once its interstitial has been closed.
	 */
	public void freeUnlock(Activity activity, final int clockModel)
	{
		if(isUnlockableByShare(clockModel))
		{
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, "Pendulum clock widgets for your home screen");
			activity.startActivity(Intent.createChooser(share, "Share"));
			unlock(clockModel);
		}
		else if(isUnlockableByMAGCheck(clockModel))
		{
			final InterstitialAd iAd = new InterstitialAd(activity);
			iAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
			// A loaded ad is shown at once. Only closing it unlocks, so an ad that fails to load
			// unlocks nothing.
			iAd.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					iAd.show();
				}

				@Override
				public void onAdClosed() {
					// This may run after the calling screen is gone. The unlock is still stored
					// and goes to whatever listener is set then.
					unlock(clockModel);
				}
			});
			iAd.loadAd(new AdRequest.Builder().build());
		}
	}

	private void unlock(int clockModel)
	{
		// The unlock is stored before the listener is told, so a listener that calls isUnlocked
		// sees true.
		_prefs.edit().putBoolean(UNLOCKED + clockModel, true).commit();
		if(_listener != null)
			_listener.onItemUnlock(clockModel);
	}

	/**
	 * Package-private, so only the validator reports version changes.
	 */
	void onVersionChange(boolean isFullVersion)
	{
		if(_listener != null)
			_listener.onVersionChange(isFullVersion);
	}

	public void setAccountListener(AccountListener listener)
	{
		// This replaces any earlier listener.
		_listener = listener;
	}

	/**
	 * Drops the listener of a closing screen; the instance and its state stay.
	 */
	public void clear()
	{
		_listener = null;
	}

	public LicenseValidator getLicenseValidator()
	{
		return _validator;
	}
}
