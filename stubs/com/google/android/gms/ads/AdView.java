// Stand-in for the ads SDK's banner AdView: a plain grey box of the banner's size that loads
// nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View
{
	private AdSize _adSize = AdSize.BANNER;

	public AdView(Context contxt)
	{
		super(contxt);
		setBackgroundColor(Color.GRAY);
	}

	public void setAdSize(AdSize adSize)
	{
		_adSize = adSize;
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void loadAd(AdRequest request)
	{
	}

	public void destroy()
	{
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (_adSize.width * density), (int) (_adSize.height * density));
	}
}
