/*
 * Loads and shows one full-screen interstitial ad per instance, only in the free version. show()
 * starts a single load, and the listener displays the ad as soon as it loads, unless the user has
 * upgraded or onDestroy has run. Of the lifecycle hooks, only onDestroy does anything.
 */
package com.velvonia.clockwidget.ad;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.velvonia.clockwidget.license.AccountManager;

public class VideoAdUnit {
	private Activity   _activity;
	private final String TAG = "VIDEO AD UNIT";
	/**
	 * Set on the first show() call, so no further ad requests are made.
	 */
	private boolean isShown;
	private boolean _isDestroyed;
	private InterstitialAd _iAd;
	
	public VideoAdUnit(Activity activity)
	{
		_activity = activity;
		initAdmobInterstitial();
	}
	
	private void initAdmobInterstitial()
	{
		if(!AccountManager.getInstance().isFullVersion())
		{
			_iAd = new InterstitialAd(_activity);
			_iAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
			_iAd.setAdListener(new AdListener() {
				
				@Override
				public void onAdLoaded() {
					// Both conditions are checked again because the ad can finish loading after an
					// upgrade or after onDestroy.
					if(!AccountManager.getInstance().isFullVersion() && !_isDestroyed)
						_iAd.show();
					
				}
	
			});
		}
	}
	
	
	public void show()
	{
		if(isShown || _iAd == null)
			return;
		
		isShown = true;
		AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice("YOUR_TEST_DEVICE_ID").build();
		_iAd.loadAd(adRequest);
	}	
	
	public void onStart()
	{
		
	}
	
	public void onPause()
	{
		
	}
		
	public void onResume()
	{
	
	}
	
	public void onStop()
	{
		
	}
	
	public void onDestroy()
	{
		_isDestroyed = true;
		_iAd         = null;
		_activity    = null;
	}
}
