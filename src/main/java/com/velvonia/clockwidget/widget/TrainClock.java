/*
 * Draws a train-style clock from a dial, a pendulum image that makes one full turn every minute,
 * and hour and minute hands read from the local time. initResources fixes the size to the dial and
 * places every part relative to the dial centre. prepareUi paints one frame into a new
 * _imgToUpdate. update only refreshes the rotations and the centring offset that draw then
 * applies.
 */
package com.velvonia.clockwidget.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velvonia.clockwidget.R;

import java.util.Calendar;
import java.util.TimeZone;

public class TrainClock extends ClockWidget
{
	private Calendar time = Calendar.getInstance();
	/**
	 * _width and _height copy the dial size and set both the bitmap size and the centring offset.
	 */
	private int _width, _height, _drawX, _drawY;
	private float angle;
	
	public TrainClock(Context contxt, int id) {
		super(contxt, id);
	}
	
	@Override
	public int getClockModel() {
		return ClockModel.TRAIN_CLOCK;
	}

	@Override
	public void prepareUi() {
		time.setTimeZone(TimeZone.getDefault());
		time.setTimeInMillis(System.currentTimeMillis());
		int hours = time.get(Calendar.HOUR);
		int mins = time.get(Calendar.MINUTE);
		// This is the number of milliseconds into the current minute; 15000 gives
		// (15000/60000)*360 = 90 degrees.
		long rrec = System.currentTimeMillis()%60000L;
		
		// one full turn per minute
		angle = (rrec/60000f) * 360f;
		_imgToUpdate = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
		_canvas = new Canvas(_imgToUpdate);
		_partDial.draw(_canvas, getPaint());
		
		// Turns about the dial's centre, as in update().
		_partPendulum.getMatrix().setRotate(angle, _partDial.getWidth()/2, _partDial.getHeight()/2);
		_partPendulum.draw(_canvas, getPaint());
		
		_partMinHand.getMatrix().setTranslate(_partMinHand.getX(), _partMinHand.getY());
		_partMinHand.getMatrix().postRotate(mins*6, _dialCenterX, _dialCenterY);
		
		_partHourHand.getMatrix().setTranslate(_partHourHand.getX(), _partHourHand.getY());
		_partHourHand.getMatrix().postRotate(hours*30+(int)(mins/60f*30f), _dialCenterX, _dialCenterY);
		
		_partHourHand.draw(_canvas, getPaint());
		_partMinHand.draw(_canvas, getPaint());
		_partCenter.draw(_canvas, getPaint());
	}
	
	@Override
	public void update(long rrec, int width, int height)
	{
		time.setTimeZone(TimeZone.getDefault());
		time.setTimeInMillis(System.currentTimeMillis());
		int hours = time.get(Calendar.HOUR);
		int mins = time.get(Calendar.MINUTE);
		// The incoming rrec argument is overwritten with the wall-clock remainder, so the turn
		// follows System.currentTimeMillis rather than the value the caller passes.
		rrec = System.currentTimeMillis()%60000L;
		
		angle = (rrec/60000f) * 360f;
		
		_partPendulum.getMatrix().setRotate(angle, _partDial.getWidth()/2, _partDial.getHeight()/2);
		
		_partMinHand.getMatrix().setTranslate(_partMinHand.getX(), _partMinHand.getY());
		_partMinHand.getMatrix().postRotate(mins*6, _dialCenterX, _dialCenterY);
		
		_partHourHand.getMatrix().setTranslate(_partHourHand.getX(), _partHourHand.getY());
		_partHourHand.getMatrix().postRotate(hours*30+(int)(mins/60f*30f), _dialCenterX, _dialCenterY);
		
		// Centres the dial in the area; for example, a width of 720 and a 600-wide dial give
		// _drawX = 60.
		_drawX = (width-_width)/2;
		_drawY = (height-_height)/2;
	}

	@Override
	public void draw(Canvas canvas)
	{
		canvas.save();
		canvas.translate(_drawX, _drawY);
		// The dial is drawn first, the turning image over it, and the hands and centre cap on top.
		_partDial.draw(canvas, getPaint());
		_partPendulum.draw(canvas, getPaint());
		_partHourHand.draw(canvas, getPaint());
		_partMinHand.draw(canvas, getPaint());
		_partCenter.draw(canvas, getPaint());
		canvas.restore();
	}

	@Override
	protected void initResources(Context contxt)
	{
		_partDial = new ClockPart(contxt, R.drawable.train_dial);
		
		_width = _partDial.getWidth();
		_height = _partDial.getHeight();
		
		_partCenter = new ClockPart(contxt, R.drawable.train_center_circle);
		_partHourHand = new ClockPart(contxt, R.drawable.train_hour_hand);
		_partMinHand = new ClockPart(contxt, R.drawable.train_min_hand);
		_partPendulum = new ClockPart(contxt, R.drawable.train_pendulum);
		
		float x = 0, y = 0;
		
		_partDial.setXY(x, y);
		
		_dialCenterX = _width/2;
		_dialCenterY = y + _partDial.getHeight()/2;
		
		x= _dialCenterX - _partHourHand.getWidth()/2;
		y= _dialCenterY - _partHourHand.getHeight();
		_partHourHand.setXY(x, y);
		
		x= _dialCenterX - _partMinHand.getWidth()/2;
		y= _dialCenterY - _partMinHand.getHeight();
		_partMinHand.setXY(x, y);
		
		x = _dialCenterX - _partCenter.getWidth()/2;
		y = _dialCenterY - _partCenter.getHeight()/2;
		
		_partCenter.setXY(x,y);
		// Placing this part at the origin, the same corner as the dial, is why its matrix needs
		// only setRotate about the dial centre and no translation.
		_partPendulum.setXY(0, 0);
	}
}
