package com.velvonia.clockwidget.viewpagerlib;

/**
 * A pager adapter that gives IconPageIndicator one icon per page.
 */
public interface IconPagerAdapter
{
	/**
	 * index runs from 0 to getCount() - 1 and selects a drawable resource.
	 */
	int getIconResId(int index);

	int getCount();
}
