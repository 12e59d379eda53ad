/*
 * Draws a ladybug clock from seven bitmap parts: top, dial, bottom and pendulum stacked
 * vertically, with hour and minute hands and a centre cap on the dial. initResources fixes the
 * layout and overall size once. update and prepareUi both read the current system time, set each
 * part's matrix and advance the inherited swing phase _angle. draw then paints the parts onto a
 * caller's canvas at the centring offset found by update, while drawUi renders them into a newly
 * allocated _imgToUpdate.
 */
package com.velvonia.clockwidget.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velvonia.clockwidget.R;
import com.velvonia.clockwidget.util.ImageUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class LadyBugClock extends ClockWidget {
	
	/**
	 * _width and _height hold the clock's full size from initResources. _drawX and _drawY are the
	 * centring offsets set by update and used by draw.
	 */
	private int _width, _height, _drawX, _drawY;
	private Calendar time;

	public LadyBugClock(Context contxt, int id) {
		super(contxt, id);
		time = Calendar.getInstance();
	}

	@Override
	public int getClockModel() {
		return ClockModel.LADYBUG_CLOCK;
	}

	@Override
	public void update(long timeInMillis, int horizontal, int vertical) {
		time.setTimeZone(TimeZone.getDefault());
		time.setTimeInMillis(System.currentTimeMillis());
		int hours = time.get(Calendar.HOUR);
		int mins = time.get(Calendar.MINUTE);
				
		// Each call advances the shared phase, and prepareUi advances it too, so the swing speed
		// depends on how often both are called.
		_angle += getUpdateAngle();
		
		if(_angle >= 360) {
			_angle = 0;
		}

		// A swing of at most 10 degrees either way; _angle 90 gives 10 and 270 gives -10.
		float angle = (float) (10 * Math.sin(Math.toRadians(_angle)));
		
		// Set minute hand
		_partMinHand.getMatrix().setTranslate(_partMinHand.getX(),_partMinHand.getY());
		_partMinHand.getMatrix().postRotate(mins*6, _dialCenterX, _dialCenterY);
		
		// Set hour hand
		_partHourHand.getMatrix().setTranslate(_partHourHand.getX(),_partHourHand.getY());
		_partHourHand.getMatrix().postRotate((hours * 30) + (int) ((mins/60.0f)*30), _dialCenterX, _dialCenterY);
		
		//Set pendulum
		_partPendulum.getMatrix().setTranslate(_partPendulum.getX(), _partPendulum.getY());
		// Rotates about the pendulum's top centre. The dial sets the clock width, so half of it is
		// the clock's middle.
		_partPendulum.getMatrix().postRotate(angle, 
				_partDial.getWidth()/2, _partPendulum.getY());

		// Centres the clock in the given area; 480 wide minus a 300-wide clock gives 90. The
		// offset is negative if the area is smaller than the clock.
		_drawX = (horizontal - _width) / 2;
		_drawY = (vertical - _height) / 2;
	}

	@Override
	protected void initResources(Context contxt) {
		_partTop = new ClockPart(contxt, R.drawable.bug_top);
		_partBottom = new ClockPart(contxt, R.drawable.bug_bottom);
		_partDial = new ClockPart(contxt, R.drawable.bug_dial);
		_partHourHand = new ClockPart(contxt, R.drawable.bug_hour_hand);
		_partMinHand = new ClockPart(contxt, R.drawable.bug_min_hand);
		_partCenter = new ClockPart(contxt,	R.drawable.bug_center_circle);
		_partPendulum = new ClockPart(contxt, R.drawable.bug_pendulum);

		_width = _partDial.getWidth();
		// The full height stacks all four vertical pieces. The pendulum is counted at full height,
		// although it is later pulled up into the bottom piece.
		_height = _partTop.getHeight() + _partDial.getHeight()
				+ _partBottom.getHeight() + _partPendulum.getHeight();
		
		float x = 0f;
		float y = 0f;
		
		// Set clock top
		_partTop.setXY((_width - _partTop.getWidth()) / 2, y);

		y += _partTop.getHeight();

		// Set dial position
		_partDial.setXY(x, y);

		_dialCenterX = _width / 2;
		_dialCenterY = y + (_partDial.getHeight() / 2);

		float hx = _dialCenterX - _partHourHand.getWidth() / 2;
		// The hands stand on the dial centre with their lower edge there, so rotating about the
		// centre turns them around their base.
		float hy = (_dialCenterY - _partHourHand.getHeight());

		// Set hour hand position
		_partHourHand.setXY(hx, hy);

		hx = _dialCenterX - _partMinHand.getWidth() / 2;
		hy = (_dialCenterY - _partMinHand.getHeight());

		// Set minute hand position
		_partMinHand.setXY(hx, hy);

		hx = _dialCenterX - _partCenter.getWidth() / 2;
		hy = _dialCenterY - _partCenter.getHeight() / 2;

		_partCenter.setXY(hx, hy);

		y += _partDial.getHeight();

		// The bottom piece is centred horizontally, directly under the dial.
		_partBottom.setXY((_width - _partBottom.getWidth()) / 2, y);

		x = _width / 2f - _partPendulum.getWidth() / 2f;
		y += _partBottom.getHeight();
		// Lifts the pendulum by a density value so its top overlaps the bottom piece.
		y -= ImageUtil.pixelResToDensity(contxt, 25);

		_partPendulum.setXY(x, y);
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
		
		// Set minute hand
		_partMinHand.getMatrix().setTranslate(_partMinHand.getX(),_partMinHand.getY());
		_partMinHand.getMatrix().postRotate(mins*6, _dialCenterX, _dialCenterY);
		
		// Set hour hand
		_partHourHand.getMatrix().setTranslate(_partHourHand.getX(),_partHourHand.getY());
		// Same hand angles as update: 6:20 gives 180 + 10 = 190 degrees for the hour hand and 120
		// for the minute hand.
		_partHourHand.getMatrix().postRotate((hours * 30) + (int) ((mins/60.0f)*30), _dialCenterX, _dialCenterY);
		
		//Set pendulum
		_partPendulum.getMatrix().setTranslate(_partPendulum.getX(), _partPendulum.getY());
		_partPendulum.getMatrix().postRotate(angle, 
				_partDial.getWidth()/2, _partPendulum.getY());
	}
	
	@Override
	public void drawUi() {
		// A new bitmap is allocated on each call, and the drawing uses the matrices set earlier,
		// so prepareUi or update must run first for the current time to show.
		_imgToUpdate = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
		_canvas = new Canvas(_imgToUpdate);
		
		_partTop.draw(_canvas, getPaint());
		_partDial.draw(_canvas, getPaint());
		_partBottom.draw(_canvas, getPaint());
		_partHourHand.draw(_canvas, getPaint());
		_partMinHand.draw(_canvas, getPaint());
		_partCenter.draw(_canvas, getPaint());
		// Here the pendulum is drawn last, over every other part, whereas draw puts it behind the
		// hands.
		_partPendulum.draw(_canvas, getPaint());
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(_drawX, _drawY);
		
		_partTop.draw(canvas, getPaint());
		_partDial.draw(canvas, getPaint());
		_partBottom.draw(canvas, getPaint());
		// The pendulum goes after the bottom piece it overlaps but before the hands and centre
		// cap.
		_partPendulum.draw(canvas, getPaint());
		_partHourHand.draw(canvas, getPaint());
		_partMinHand.draw(canvas, getPaint());
		_partCenter.draw(canvas, getPaint());
		
		canvas.restore();
	}

}
