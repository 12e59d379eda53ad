// Stand-in for the ads SDK's InterstitialAd: loading reports onAdLoaded at once; show puts up a
// plain full-screen dialog, and closing it reports onAdClosed.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class InterstitialAd
{
	private final Context _contxt;

	private AdListener _listener = new AdListener() {};

	public InterstitialAd(Context contxt)
	{
		_contxt = contxt;
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdListener(AdListener listener)
	{
		_listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		_listener.onAdLoaded();
	}

	/**
	 * This always shows; the SDK shows only a loaded ad.
	 */
	public void show()
	{
		Dialog ad = new Dialog(_contxt, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		ad.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				_listener.onAdClosed();
			}
		});
		ad.show();
	}
}
