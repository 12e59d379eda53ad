package com.velvonia.clockwidget.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvonia.clockwidget.widget.ClockModel;
import com.velvonia.clockwidget.widget.DigitalClock;

/**
 * Per-widget settings in one SharedPreferences store. A widget counts as added once a clock type
 * is stored for its id.
 */
public class WidgetPreference
{
	private static final String PREF_NAME = "clock_widget";

	private static final String DIGITAL_COLOR = "DIGITAL_COLOR";

	private SharedPreferences _prefs;

	private WidgetPreference(Context contxt)
	{
		_prefs = contxt.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A light wrapper over the store, which the context itself keeps as one instance.
	 */
	public static WidgetPreference getInstance(Context contxt)
	{
		return new WidgetPreference(contxt);
	}

	public boolean isWidgetAdded(int wid)
	{
		// The clock type key doubles as the added flag, so a widget that only has a colour stored
		// reads as not added.
		return _prefs.contains(ClockModel.CLOCK_MODEL + wid);
	}

	public int getClockType(int wid)
	{
		// -1 when no type is stored, which is exactly when isWidgetAdded is false.
		return _prefs.getInt(ClockModel.CLOCK_MODEL + wid, -1);
	}

	public void setClockType(int wid, int clockType)
	{
		// commit writes synchronously, so a read right after this call sees the new value.
		_prefs.edit().putInt(ClockModel.CLOCK_MODEL + wid, clockType).commit();
	}

	public int getDigitalClockColor(int wid)
	{
		return _prefs.getInt(DIGITAL_COLOR + wid, DigitalClock.COLOR_BLACK);
	}

	public void setDigitalClockColor(int wid, int color)
	{
		_prefs.edit().putInt(DIGITAL_COLOR + wid, color).commit();
	}

	public void removeWidget(int wid)
	{
		// Both keys go in one commit. Removing an id that was never stored changes nothing.
		_prefs.edit().remove(ClockModel.CLOCK_MODEL + wid).remove(DIGITAL_COLOR + wid).commit();
	}
}
