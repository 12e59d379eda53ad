/*
 * Carries one clock model code, fixed when it is built, and reports it through getClockModel.
 */
package com.velvonia.clockwidget.widget;

public class ClockSpec implements ClockModel
{
	private int clockModel;
	
	public ClockSpec(int cmodel)
	{
		clockModel = cmodel;
	}
	
	@Override
	public int getClockModel()
	{
		return clockModel;

	}
}
