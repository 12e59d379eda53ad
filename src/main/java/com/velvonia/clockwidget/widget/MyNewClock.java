/*
 * Sets up a dial-only clock face. initResources decodes one dial image, creates a bitmap of
 * exactly the dial's size and paints the dial onto it once at the origin. prepareUi, draw and
 * update leave that picture as it is.
 */
package com.velvonia.clockwidget.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.TrafficStats;
import android.util.Log;

import com.velvonia.clockwidget.R;

public class MyNewClock extends ClockWidget
{
	private ClockPart _partDial;
	private int _width, _height;
	
	public MyNewClock(Context contxt, int id) {
		super(contxt, id);
	}

	@Override
	public int getClockModel() {
		return ClockModel.My_CLOCK;
	}

	@Override
	public void prepareUi() {
	
	}

	@Override
	public void draw(Canvas canvas) {
	
	}

	@Override
	protected void initResources(Context contxt) {
		Log.e("Mobile Data Receives", TrafficStats.getMobileRxBytes()+"");
		
		_partDial = new ClockPart(contxt, R.drawable.hexagon_dial);
		_width = _partDial.getWidth();
		_height = _partDial.getHeight();
		
		// Sized from the dial so the cached image holds the dial with no margin, and ARGB_8888
		// keeps an alpha channel for any area the dial image leaves transparent.
		_imgToUpdate = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
		_canvas = new Canvas(_imgToUpdate);
		
		_partDial.setXY(0, 0);
		
		_partDial.draw(_canvas, getPaint());
	}

	@Override
	public void update(long mtime, int width, int height) {
	
	}

	@Override
	protected int getFPS() {
		return 1;
	}

}
