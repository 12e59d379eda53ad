/*
 * Draws a golden wall clock from six bitmap parts: a top piece, the dial, hour and minute hands, a
 * centre cap and a swinging pendulum. initResources lays the parts out once and sizes the clock.
 * update and prepareUi then read the current system time, set each part's matrix and advance the
 * inherited swing phase _angle. update only positions the parts for a later draw onto a caller's
 * canvas, while prepareUi renders them into a fresh _imgToUpdate bitmap.
 */
package com.velvonia.clockwidget.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velvonia.clockwidget.R;
import com.velvonia.clockwidget.util.ImageUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class GoldenClock extends ClockWidget {
	/**
	 * Reused by every update and prepareUi call; its time zone is reset to the device default each
	 * time before the hour and minute are read.
	 */
	private Calendar time;
	
	public GoldenClock(Context contxt, int id) {
		super(contxt, id);
		time = Calendar.getInstance();
	}

	@Override
	protected void initResources(Context contxt) {
		_partTop = new ClockPart(contxt, R.drawable.gold_top);
		_partDial = new ClockPart(contxt, R.drawable.gold_dial);
		_partHourHand = new ClockPart(contxt, R.drawable.gold_hour_hand);
		_partMinHand = new ClockPart(contxt, R.drawable.gold_min_hand);
		_partCenter = new ClockPart(contxt, R.drawable.gold_centre_circle);
		_partPendulum = new ClockPart(contxt, R.drawable.gold_pendulum);

		int clockWidth = _partDial.getWidth();
		// The clock is as wide as the dial and as tall as the top, dial and pendulum stacked. The
		// pendulum is counted at full height even though it is later pulled up to overlap the
		// dial.
		int clockHeight = _partTop.getHeight() + _partDial.getHeight()
				+ _partPendulum.getHeight();
		setSize(clockWidth, clockHeight);
		_imgToUpdate = Bitmap.createBitmap(clockWidth, clockHeight,
				Bitmap.Config.ARGB_8888);
		_canvas = new Canvas(_imgToUpdate);
		float x = 0;
		float y = 0;
		
		// The top is centred horizontally and pushed down by a density value, but the running y
		// below advances only by the top's height, so the top's lower part overlaps the dial's
		// upper edge by that offset.
		_partTop.setXY((clockWidth - _partTop.getWidth()) / 2, 
				ImageUtil.pixelResToDensity(contxt, 25));
		y += _partTop.getHeight();

		// Set dial position
		_partDial.setXY(x, y);
		_dialCenterX = clockWidth / 2;
		_dialCenterY = y + (_partDial.getHeight() / 2);

		float hx = _dialCenterX - _partHourHand.getWidth() / 2;
		// Each hand is centred on the dial's vertical axis with its bottom edge at the dial
		// centre, so the later rotation about the centre swings it around its base.
		float hy = _dialCenterY - _partHourHand.getHeight();

		// Set hour hand position
		_partHourHand.setXY(hx,hy);
		
		hx = _dialCenterX - _partMinHand.getWidth() / 2;
		hy = (_dialCenterY - _partMinHand.getHeight());

		// Set minute hand position
		_partMinHand.setXY(hx, hy);

		hx = _dialCenterX - _partCenter.getWidth() / 2;
		hy = _dialCenterY - _partCenter.getHeight() / 2;

		_partCenter.setXY(hx, hy);

		y += _partDial.getHeight();
		x = clockWidth / 2f - _partPendulum.getWidth() / 2f;
		// Pulling the pendulum up by a density value tucks its top under the dial's lower edge.
		y -= ImageUtil.pixelResToDensity(contxt, 15);
		
		_partPendulum.setXY(x, y);
	}

	@Override
	public int getClockModel() {
		return ClockModel.GOLDEN_CLOCK;
	}

	@Override
	public void update(long timeInMillis, int horizontal, int vertical) {
		time.setTimeZone(TimeZone.getDefault());
		time.setTimeInMillis(System.currentTimeMillis());
		int hours = time.get(Calendar.HOUR);
		int mins = time.get(Calendar.MINUTE);
				
		_angle += getUpdateAngle();
		
		if (_angle >= 360) {
			_angle = 0;
		}
		
		// Turns the ever-advancing phase into a swing of at most 10 degrees either way: _angle 90
		// gives 10, 270 gives -10, and 0 or 180 give 0.
		float angle = (float) (10 * Math.sin(Math.toRadians(_angle)));
		
		_partPendulum.getMatrix().setTranslate(_partPendulum.getX(), _partPendulum.getY());
		// The pivot is the pendulum's top centre; the dial spans the full clock width, so half of
		// it is the clock's horizontal middle.
		_partPendulum.getMatrix().postRotate(angle, _partDial.getWidth()/2, _partPendulum.getY());
		
		// Set minute hand
		_partMinHand.getMatrix().setTranslate(_partMinHand.getX(),_partMinHand.getY());
		_partMinHand.getMatrix().postRotate(mins*6, _dialCenterX, _dialCenterY);
		
		// Set hour hand
		_partHourHand.getMatrix().setTranslate(_partHourHand.getX(),_partHourHand.getY());
		// Calendar.HOUR runs 0 to 11. Each hour is 30 degrees and the minutes add a truncated
		// share, so 3:30 gives 90 + 15 = 105 degrees, while the minute hand gets 30 * 6 = 180.
		_partHourHand.getMatrix().postRotate((hours * 30) + (int) ((mins/60.0f)*30), _dialCenterX, _dialCenterY);
		
		// These offsets centre the clock in the horizontal by vertical area; a 200-wide clock in
		// 480 gives 140. They turn negative when the area is smaller than the clock.
		_transX = (horizontal - getWidth())/2;
		_transY = (vertical - getHeight())/2;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(_transX, _transY);
		// Parts are drawn back to front: the pendulum first so the dial covers its overlapping
		// top, and the centre cap last over the hands' bases.
		_partPendulum.draw(canvas, getPaint());
		_partTop.draw(canvas, getPaint());
		_partDial.draw(canvas, getPaint());
		_partHourHand.draw(canvas, getPaint());
		_partMinHand.draw(canvas, getPaint());
		_partCenter.draw(canvas, getPaint());
		canvas.restore();
	}
	
	@Override
	public void prepareUi() {
		time.setTimeZone(TimeZone.getDefault());
		time.setTimeInMillis(System.currentTimeMillis());
		int hours = time.get(Calendar.HOUR);
		int mins = time.get(Calendar.MINUTE);
				
		_angle += getUpdateAngle();
				
		if(_angle >= 360) {
			_angle = 0;
		}
		
		float angle = (float) (10 * Math.sin(Math.toRadians(_angle)));
		// A new bitmap and canvas are allocated on every call, replacing those created in
		// initResources.
		_imgToUpdate = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		_canvas = new Canvas(_imgToUpdate);
		
		// Set pendulum
		_partPendulum.getMatrix().setTranslate(_partPendulum.getX(), _partPendulum.getY());
		_partPendulum.getMatrix().postRotate(angle, 
				_partDial.getWidth()/2, _partPendulum.getY());
		_partPendulum.draw(_canvas, getPaint());

		// Draw top
		_partTop.draw(_canvas, getPaint());

		// Draw dial
		_partDial.draw(_canvas, getPaint());

		// Set minute hand
		_partMinHand.getMatrix().setTranslate(_partMinHand.getX(),_partMinHand.getY());
		_partMinHand.getMatrix().postRotate(mins*6, _dialCenterX, _dialCenterY);

		// Set hour hand
		_partHourHand.getMatrix().setTranslate(_partHourHand.getX(),_partHourHand.getY());
		_partHourHand.getMatrix().postRotate((hours * 30) + (int) ((mins/60.0f)*30), _dialCenterX, _dialCenterY);
		
		// Draw hour hand
		_partHourHand.draw(_canvas, getPaint());

		// Draw min hand
		_partMinHand.draw(_canvas, getPaint());

		// Draw center part
		_partCenter.draw(_canvas, getPaint());
	}
}
