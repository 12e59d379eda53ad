package com.velvonia.clockwidget.viewpagerlib;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of one icon per pager page; the icon of the current page is marked selected.
 */
public class IconPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener
{
	public IconPageIndicator(Context contxt, AttributeSet attrs)
	{
		super(contxt, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Builds the icons anew from the pager's adapter, so calling it again after the adapter
	 * changed refreshes the row.
	 */
	public void setViewPager(ViewPager pager)
	{
		// This replaces any page change listener already set on the pager.
		pager.setOnPageChangeListener(this);
		removeAllViews();
		// The adapter must be set before this call and must implement IconPagerAdapter, or the
		// cast or getCount fails.
		IconPagerAdapter adapter = (IconPagerAdapter) pager.getAdapter();
		for(int i = 0; i < adapter.getCount(); i++)
		{
			ImageView icon = new ImageView(getContext());
			icon.setImageResource(adapter.getIconResId(i));
			addView(icon);
		}
		// The current page is marked now, and later changes arrive through onPageSelected.
		onPageSelected(pager.getCurrentItem());
	}

	@Override
	public void onPageSelected(int position)
	{
		for(int i = 0; i < getChildCount(); i++)
			getChildAt(i).setSelected(i == position);
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels)
	{
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
}
