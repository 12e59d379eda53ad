package com.velvonia.clockwidget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the last frame a clock handed over; the clock waits on isUpdated until it is drawn.
 */
public class ClockPreviewView extends View
{
	private volatile Bitmap _image;

	private volatile boolean _isUpdated;

	public ClockPreviewView(Context contxt)
	{
		super(contxt);
	}

	public ClockPreviewView(Context contxt, AttributeSet attrs)
	{
		super(contxt, attrs);
	}

	public void updateImage(Bitmap img)
	{
		_isUpdated = false;
		_image = img;
		// postInvalidate works from any thread, so a clock's own thread can hand frames over.
		postInvalidate();
	}

	public boolean isUpdated()
	{
		return _isUpdated;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The image is read once, so the bitmap drawn stays the same even if a new one arrives
		// mid-draw.
		Bitmap img = _image;
		// Until a first image arrives, nothing is drawn and isUpdated stays false.
		if(img != null)
		{
			canvas.drawBitmap(img, 0, 0, null);
			_isUpdated = true;
		}
	}
}
