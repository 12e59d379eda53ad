/*
 * Draws a cuckoo clock whose hour and minute hands follow local time and whose two pendulums swing
 * out of phase beneath it. initResources, called from the base constructor, stacks the top, dial
 * and bottom images, hangs the pendulums below them and fixes the clock size and dial centre.
 * prepareUi renders each widget frame into a new bitmap. update and draw serve the wallpaper path:
 * update sets the same rotations plus a centring offset, and draw paints the parts onto the given
 * canvas. prepareUi and update both advance the shared swing phases.
 */
package com.velvonia.clockwidget.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velvonia.clockwidget.R;
import com.velvonia.clockwidget.util.ImageUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class CuckooClock extends ClockWidget
{
	private ClockPart _partPendulum2;
	
	private ClockPart _partPendulum3;

	/**
	 * One reused Calendar; prepareUi and update each set it to the current zone and time before
	 * reading.
	 */
	private Calendar time = Calendar.getInstance();
	
	/**
	 * Starts 90 degrees ahead of _angle, so the second pendulum is at full swing when the first is
	 * centred.
	 */
	private float _sangle1 = 90;
	
	public CuckooClock(Context contxt,int id)
	{
		super(contxt,id);
	}

	public void prepareUi()
	{
		time.setTimeZone(TimeZone.getDefault());
		time.setTimeInMillis(System.currentTimeMillis());
		
		// HOUR runs from 0 to 11, so noon and midnight both read 0.
		int hours = time.get(Calendar.HOUR);

		int mins = time.get(Calendar.MINUTE);

		// Advances 10 degrees per call and wraps to 0, so one full swing cycle takes 36 calls.
		_angle += 10;
		if (_angle >= 360)
		{
			_angle = 0;
		}
		
		_sangle1 += 10;
		if (_sangle1 >= 360)
		{
			_sangle1 = 0;
		}
		// Keeps the swing within plus or minus 3 degrees (4 for the second pendulum): at phase 30
		// the angle is 3 × 0.5 = 1.5 degrees.
		float angle = (float) (3*Math.sin(Math.toRadians(_angle)));
		
		float angle2 = (float) (4*Math.sin(Math.toRadians(_sangle1)));
		
		_imgToUpdate = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);

		_canvas = new Canvas(_imgToUpdate);

		_partPendulum.getMatrix().setTranslate(_partPendulum.getX(),
				_partPendulum.getY());
		// Pivots at the top centre, where the pendulum hangs from the clock body.
		_partPendulum.getMatrix().postRotate(angle,
				_partPendulum.getX() + _partPendulum.getWidth() / 2,
				_partPendulum.getY());
		
		// Pendulums are drawn first so the bottom piece, drawn later, covers their upper ends.
		_partPendulum.draw(_canvas,getPaint());
		
		
		_partPendulum2.getMatrix().setTranslate(_partPendulum2.getX(),
				_partPendulum2.getY());
		_partPendulum2.getMatrix().postRotate(angle2,
				_partPendulum2.getX() + _partPendulum2.getWidth() / 2,
				_partPendulum2.getY());
		
		_partPendulum2.draw(_canvas,getPaint());
		
		_partTop.draw(_canvas,getPaint());
		
		_partDial.draw(_canvas,getPaint());
		
		_partBottom.draw(_canvas,getPaint());
		
		_partMinHand.getMatrix().setTranslate(_partMinHand.getX(),_partMinHand.getY());
		// 6 degrees per minute: at 30 minutes the hand points straight down, at 180 degrees.
		_partMinHand.getMatrix().postRotate((mins)*6, _dialCenterX,_dialCenterY);
		
		_partHourHand.getMatrix().setTranslate(_partHourHand.getX(),_partHourHand.getY());
		// 30 degrees per hour plus the truncated minute fraction: at 4:30 this gives 120 + 15 =
		// 135 degrees.
		_partHourHand.getMatrix().postRotate((hours)*30+(int)((mins/60f)*30), _dialCenterX,_dialCenterY);
		
		// The minute hand is drawn over the hour hand, and the centre cap over both.
		_partHourHand.draw(_canvas,getPaint());
		
		_partMinHand.draw(_canvas,getPaint());
		
		_partCenter.draw(_canvas,getPaint());
	}

	
	protected void initResources(Context contxt)
	{
		_partTop = new ClockPart(contxt, R.drawable.cuckoo_top);
		
		_partBottom = new ClockPart(contxt, R.drawable.cuckoo_bottom);
		
		_partDial = new ClockPart(contxt, R.drawable.cuckoo_dial);
		
		_partHourHand = new ClockPart(contxt, R.drawable.cuckoo_hour_hand);

		_partMinHand = new ClockPart(contxt, R.drawable.cuckoo_min_hand);
		
		_partCenter = new ClockPart(contxt, R.drawable.cuckoo_centre_circle);
		
		_partPendulum = new ClockPart(contxt, R.drawable.cuckoo_pendulum);
		
		_partPendulum2 = new ClockPart(contxt, R.drawable.cuckoo_pendulum1);
		
		_partPendulum3 = new ClockPart(contxt, R.drawable.cuckoo_pendulum1);
		
		// Makes the clock tall enough for the longer pendulum.
		int pheight = Math.max(_partPendulum.getHeight(), _partPendulum2.getHeight());
		
		int clockWidth = _partDial.getWidth();

		int clockHeight = _partTop.getHeight() + _partBottom.getHeight()
				+ _partDial.getHeight() + pheight;

		setSize(clockWidth,clockHeight);
		
		float x = 0;
		
		float y = 0;
		
		_partTop.setXY(x, y);
		
		y = y + _partTop.getHeight();
		
		_partDial.setXY(x, y);
		
		// Integer division: a dial 201 pixels wide puts the centre at 100.
		_dialCenterX = clockWidth/2;
		
		_dialCenterY = y+_partDial.getHeight()/2;
		
		// Each hand's bottom end sits on the dial centre with the hand pointing up, so an
		// unrotated hand shows 12.
		float hx = _dialCenterX - _partHourHand.getWidth() / 2;

		float hy = _dialCenterY - _partHourHand.getHeight();

		_partHourHand.setXY(hx, hy);
		
		hx = _dialCenterX - _partMinHand.getWidth() / 2;

		hy = _dialCenterY - _partMinHand.getHeight();

		_partMinHand.setXY(hx, hy);

		hx = _dialCenterX - _partCenter.getWidth() / 2;
		
		hy = _dialCenterY - _partCenter.getHeight() / 2;

		_partCenter.setXY(hx, hy);
		
		y = y + _partDial.getHeight();
		
		_partBottom.setXY(x, y);
		
		// Places the main pendulum right of centre, shifted by half the second pendulum's width:
		// with a 200-pixel clock, a second pendulum 40 wide and a main one 30 wide, x = 100 + 20 -
		// 15 = 105.
		x =clockWidth/2f + _partPendulum2.getWidth()/2 - _partPendulum.getWidth()/2;
		
		// Raised 10 density-scaled units so its top tucks under the bottom piece.
		y =y+ _partBottom.getHeight() - ImageUtil.pixelResToDensity(contxt,10.0F);
		
		_partPendulum.setXY(x, y);
		
		// The second pendulum ends at the centre line, so it hangs left of the main one, and
		// starts 5 units higher.
		x =clockWidth/2f - _partPendulum2.getWidth();
		
		y =y - ImageUtil.pixelResToDensity(contxt,5.0F);
		
		_partPendulum2.setXY(x, y);
	}


	@Override
	public int getClockModel() 
	{
		return ClockModel.CUCKOO_CLOCK;
	}

	/**
	 * Applies the same transforms as prepareUi without rendering; width and height are the target
	 * canvas size used for centring.
	 */
	@Override
	public void update(long utime, int width, int height)
	{
		time.setTimeZone(TimeZone.getDefault());
		time.setTimeInMillis(System.currentTimeMillis());
		
		int hours = time.get(Calendar.HOUR);

		int mins = time.get(Calendar.MINUTE);

		_angle += 10;
		if (_angle >= 360)
		{
			_angle = 0;
		}
		
		_sangle1 += 10;
		if (_sangle1 >= 360)
		{
			_sangle1 = 0;
		}
		float angle = (float) (3*Math.sin(Math.toRadians(_angle)));
		
		float angle2 = (float) (4*Math.sin(Math.toRadians(_sangle1)));
		
		_partPendulum.getMatrix().setTranslate(_partPendulum.getX(),
				_partPendulum.getY());
		_partPendulum.getMatrix().postRotate(angle,
				_partPendulum.getX() + _partPendulum.getWidth() / 2,
				_partPendulum.getY());
		
		_partPendulum2.getMatrix().setTranslate(_partPendulum2.getX(),
				_partPendulum2.getY());
		_partPendulum2.getMatrix().postRotate(angle2,
				_partPendulum2.getX() + _partPendulum2.getWidth() / 2,
				_partPendulum2.getY());
		
		_partMinHand.getMatrix().setTranslate(_partMinHand.getX(),_partMinHand.getY());
		_partMinHand.getMatrix().postRotate((mins)*6, _dialCenterX,_dialCenterY);
		
		_partHourHand.getMatrix().setTranslate(_partHourHand.getX(),_partHourHand.getY());
		_partHourHand.getMatrix().postRotate((hours)*30+(int)((mins/60f)*30), _dialCenterX,_dialCenterY);
		
		// Divides in integers before conversion: a canvas 1080 wide and a clock 200 wide give 440;
		// a narrower canvas gives a negative offset.
		_transX = (width - getWidth())/2;
		
		_transY = (height - getHeight())/2;
	}

	@Override
	public void draw(Canvas canvas)
	{
		// save and restore keep the centring offset from leaking into the caller's canvas state.
		canvas.save();
		canvas.translate(_transX,_transY);
		_partPendulum.draw(canvas,getPaint());
		_partPendulum2.draw(canvas,getPaint());
		_partTop.draw(canvas,getPaint());
		_partDial.draw(canvas,getPaint());
		_partBottom.draw(canvas,getPaint());
		_partHourHand.draw(canvas,getPaint());
		_partMinHand.draw(canvas,getPaint());
		_partCenter.draw(canvas,getPaint());
		canvas.restore();
	}
}
