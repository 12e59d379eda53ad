/*
 * Builds a seesaw-style analog clock whose hands follow the local time and whose pendulum rocks
 * from side to side. initResources must run first: it loads every part, sets the overall size and
 * places each part relative to the dial centre. prepareUi and update both recompute the date
 * labels, the hand rotations and the pendulum swing from the shared _angle. update also stores the
 * offset that draw uses to centre the clock, and drawUi repaints the same layers, in the same
 * order, into a new bitmap.
 */
package com.velvonia.clockwidget.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.velvonia.clockwidget.R;
import com.velvonia.clockwidget.util.ImageUtil;
import com.velvonia.clockwidget.util.WidgetUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class SeesawClock extends ClockWidget
{
	/* image resources*/
	private ClockPart _seesawHolderTriangle;
	private ClockPart _seesawHolderBottom;
	private ClockPartText _partDate;
	private ClockPartText _partMonth;
	private ClockPart _partLogo;
	/**
	 * Density-scaled nudges: _handspadY pushes the hands down past the centre, and _pendulumAdjY
	 * overlaps the pendulum with the holder and pads the date labels outward.
	 */
	private float _pendulumAdjY, _handspadY;
	
	private Calendar time = Calendar.getInstance();
	private int _drawX, _drawY;
	
	public SeesawClock(Context contxt, int id) {
		super(contxt, id);
	}

	@Override
	public int getClockModel() {
		return ClockModel.SEESAW_CLOCK;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		
		canvas.translate(_drawX, _drawY);
		// Layers are painted back to front: the base pieces, then the dial and labels, then the
		// hands and centre cap, and last the holder triangle and pendulum.
		_partBottom.draw(canvas, getPaint());
		_seesawHolderBottom.draw(canvas, getPaint());
		_partDial.draw(canvas, getPaint());
		_partDate.draw(canvas, getPaint());
		_partMonth.draw(canvas, getPaint());
		_partLogo.draw(canvas, getPaint());
		_partHourHand.draw(canvas, getPaint());
		_partMinHand.draw(canvas, getPaint());
		_partCenter.draw(canvas, getPaint());
		_seesawHolderTriangle.draw(canvas, getPaint());
		_partPendulum.draw(canvas, getPaint());
		canvas.restore();
	}

	@Override
	public void update(long mtime, int width, int height) {
		time.setTimeZone(TimeZone.getDefault());
		time.setTimeInMillis(System.currentTimeMillis());
		int hours = time.get(Calendar.HOUR);
		int mins = time.get(Calendar.MINUTE);
		
		// _angle is shared with prepareUi, so calling both in one frame advances the swing twice.
		// It snaps to 0 on reaching 360 instead of carrying the remainder, so 355 plus a step of
		// 10 becomes 0, not 5.
		_angle += getUpdateAngle();
		
		if(_angle >= 360)
			_angle = 0;
		
		// pendulum swings within +/- 10 degrees
		float angle = (float)(10.0 * Math.sin(Math.toRadians(_angle)));
		String month = WidgetUtil.getDateFormatted(time, "MMM").toUpperCase();
		String date = WidgetUtil.getDateFormatted(time, "dd");
		
		_partDate.setText(date);
		_partMonth.setText(month);
		
		// setTranslate resets the matrix, so rotations never pile up between calls. At 3:30 the
		// minute hand turns 30*6 = 180 degrees and the hour hand 3*30 + (int)(30/60*30) = 105.
		// Calendar.HOUR runs 0 to 11, so twelve o'clock reads 0.
		_partMinHand.getMatrix().setTranslate(_partMinHand.getX(), _partMinHand.getY());
		_partMinHand.getMatrix().postRotate(mins*6, _dialCenterX, _dialCenterY);
		
		_partHourHand.getMatrix().setTranslate(_partHourHand.getX(), _partHourHand.getY());
		_partHourHand.getMatrix().postRotate(hours*30+(int)(mins/60f*30f), _dialCenterX, _dialCenterY);
		
		_partPendulum.getMatrix().setTranslate(_partPendulum.getX(), _partPendulum.getY());
		// The pivot is the clock's horizontal middle at the pendulum's bottom edge, where it rests
		// on the triangle. An _angle of 90 tilts it +10 degrees and 270 tilts it -10.
		_partPendulum.getMatrix().postRotate(angle, getWidth()/2, _partPendulum.getY()+_partPendulum.getHeight());
		
		// Centres the clock in the given area: a 400-wide area and a 300-wide clock give _drawX =
		// 50, and a smaller area gives a negative offset.
		_drawX = (width-getWidth())/2;
		_drawY = (height-getHeight())/2;
	}

	@Override
	protected void initResources(Context contxt) {
		
		_partDial = new ClockPart(contxt, R.drawable.seesaw_dial);
		_seesawHolderTriangle = new ClockPart(contxt, R.drawable.seesaw_triangle);
		_seesawHolderBottom = new ClockPart(contxt, R.drawable.seesaw_bottom);
		_partCenter = new ClockPart(contxt, R.drawable.seesaw_centre_circle);
		_partHourHand = new ClockPart(contxt, R.drawable.seesaw_hour_hand);
		_partMinHand = new ClockPart(contxt, R.drawable.seesaw_min_hand);
		_partPendulum =  new ClockPart(contxt, ImageUtil.getResized(0.9f, 0.9f, BitmapFactory.decodeResource(contxt.getResources(), R.drawable.seesaw_pendulum)));
		_partBottom = new ClockPart(contxt, R.drawable.seesaw_bg);
		_partDate = new ClockPartText(contxt, R.drawable.seesaw_datetime_bg);
		_partMonth = new ClockPartText(contxt, R.drawable.seesaw_datetime_bg);
		_partLogo = new ClockPart(contxt, ImageUtil.getResized(0.75f, 0.75f, BitmapFactory.decodeResource(contxt.getResources(), R.drawable.text)));
		
		int width = _partDial.getWidth();
		// The parts stack vertically, with the dial first, then the base image, then the holder
		// base, which matches the y positions assigned below.
		int height = _partDial.getHeight() + _partBottom.getHeight() + _seesawHolderBottom.getHeight();
		
		setSize(width, height);
		
		float x = 0, y = 0;
		
		_partDial.setXY(x, y);
		
		_dialCenterX = width/2f;
		_dialCenterY = y + _partDial.getHeight()/2f;
		
		_handspadY = ImageUtil.pixelResToDensity(contxt, 10);
		
		x= _dialCenterX - _partHourHand.getWidth()/2f;
		// The hand's bottom edge sits at the dial centre, lowered by _handspadY, so rotating about
		// the centre sweeps the tip around the face.
		y= _dialCenterY - _partHourHand.getHeight() + _handspadY;
		_partHourHand.setXY(x, y);
		
		x= _dialCenterX - _partMinHand.getWidth()/2;
		y= _dialCenterY - _partMinHand.getHeight() + _handspadY;
		_partMinHand.setXY(x, y);
		
		x = _dialCenterX - _partCenter.getWidth()/2;
		y = _dialCenterY - _partCenter.getHeight()/2;
		_partCenter.setXY(x,y);
		
		y = _partDial.getHeight();
		
		_partBottom.setXY(0, y);
		y += _partBottom.getHeight();
		
		_seesawHolderBottom.setXY(0, y);
		// The triangle rests on the top edge of the holder base, centred on the dial, and the
		// pendulum is then stacked on the triangle.
		_seesawHolderTriangle.setXY(_dialCenterX - _seesawHolderTriangle.getWidth() / 2, y - _seesawHolderTriangle.getHeight());
		
		_pendulumAdjY = ImageUtil.pixelResToDensity(contxt, 3);
		
		_partPendulum.setXY(_dialCenterX - _partPendulum.getWidth() / 2, _seesawHolderTriangle.getY() - _partPendulum.getHeight() + _pendulumAdjY);
		
		// Both labels sit level with the dial centre, one hour-hand length out, with the month
		// starting left of centre and the date ending right of it. Both are centred vertically
		// using the date label's height.
		_partMonth.setXY(_dialCenterX - _partHourHand.getHeight() - _pendulumAdjY, _dialCenterY - _partDate.getHeight()/2);
		_partDate.setXY(_dialCenterX + _partHourHand.getHeight() - _partDate.getWidth() + _pendulumAdjY, _dialCenterY - _partDate.getHeight()/2);
		
		_partLogo.setXY(_dialCenterX - _partLogo.getWidth()/2, _dialCenterY - _partHourHand.getHeight()+_partLogo.getHeight());
	}

	@Override
	public void prepareUi() {
		time.setTimeZone(TimeZone.getDefault());
		time.setTimeInMillis(System.currentTimeMillis());
		int hours = time.get(Calendar.HOUR);
		int mins = time.get(Calendar.MINUTE);
		
		_angle += getUpdateAngle();
		
		if(_angle >= 360)
			_angle = 0;
		
		float angle = (float)(10.0* Math.sin(Math.toRadians(_angle)));
		String month = WidgetUtil.getDateFormatted(time, "MMM").toUpperCase();
		String date = WidgetUtil.getDateFormatted(time, "dd");
		
		_partDate.setText(date);
		_partMonth.setText(month);
		
		_partMinHand.getMatrix().setTranslate(_partMinHand.getX(), _partMinHand.getY());
		_partMinHand.getMatrix().postRotate(mins*6, _dialCenterX, _dialCenterY);
		
		_partHourHand.getMatrix().setTranslate(_partHourHand.getX(), _partHourHand.getY());
		_partHourHand.getMatrix().postRotate(hours*30+(int)(mins/60f*30f), _dialCenterX, _dialCenterY);
		
		_partPendulum.getMatrix().setTranslate(_partPendulum.getX(), _partPendulum.getY());
		_partPendulum.getMatrix().postRotate(angle, getWidth()/2, _partPendulum.getY()+_partPendulum.getHeight());
	}

	@Override
	public void drawUi() {
		// Each call allocates a fresh bitmap that replaces _imgToUpdate. It uses the unshifted
		// layout, so the clock fills it from the origin.
		_imgToUpdate = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		_canvas = new Canvas(_imgToUpdate);
		
		_partBottom.draw(_canvas, getPaint());
		_seesawHolderBottom.draw(_canvas, getPaint());
		_partDial.draw(_canvas, getPaint());
		_partDate.draw(_canvas, getPaint());
		_partMonth.draw(_canvas, getPaint());
		_partLogo.draw(_canvas, getPaint());
		_partHourHand.draw(_canvas, getPaint());
		_partMinHand.draw(_canvas, getPaint());
		_partCenter.draw(_canvas, getPaint());
		_seesawHolderTriangle.draw(_canvas, getPaint());
		_partPendulum.draw(_canvas, getPaint());
	}

}
