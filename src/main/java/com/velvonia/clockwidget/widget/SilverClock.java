/*
 * Draws a silver clock stacked from top to bottom: a top ornament, the dial, and a pendulum
 * hanging below the dial. initResources sizes the widget to the sum of the three heights and lays
 * the parts out around the dial centre. prepareUi renders one frame straight into a newly
 * allocated _imgToUpdate. update only sets the matrices and the _transX/_transY offset that draw
 * applies, and both methods advance the shared _angle one step.
 */
package com.velvonia.clockwidget.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velvonia.clockwidget.R;
import com.velvonia.clockwidget.util.ImageUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class SilverClock extends ClockWidget
{
	private Calendar time = Calendar.getInstance();
	
	public SilverClock(Context contxt, int id) {
		super(contxt, id);
	}

	@Override
	public int getClockModel() {
		return ClockModel.SILVER_CLOCK;
	}

	@Override
	protected void initResources(Context contxt)
	{
		_partTop = new ClockPart(contxt, R.drawable.silver_top);
		_partDial = new ClockPart(contxt, R.drawable.silver_dial);
		_partHourHand = new ClockPart(contxt, R.drawable.silver_hour_hand);
		_partMinHand = new ClockPart(contxt, R.drawable.silver_min_hand);
		_partCenter = new ClockPart(contxt, R.drawable.silver_center_circle);
		_partPendulum = new ClockPart(contxt, R.drawable.silver_pendulum);
		
		int clockWidth = _partDial.getWidth();
		int clockHeight = _partTop.getHeight()+_partDial.getHeight()+_partPendulum.getHeight();
		
		setSize(clockWidth, clockHeight);
		
		float x = 0, y = 0;
		
		// The top ornament is centred and dropped by 5 density-scaled units, and the dial starts
		// one full top height below the origin.
		_partTop.setXY(clockWidth/2-_partTop.getWidth()/2, y + ImageUtil.pixelResToDensity(getContext(), 5));
		y+=_partTop.getHeight();
		
		_partDial.setXY(x, y);
		
		// This is integer division, so a 301-wide dial gives a centre of 150.
		_dialCenterX = clockWidth/2;
		_dialCenterY = y + _partDial.getHeight()/2;
		
		float hx= _dialCenterX - _partHourHand.getWidth()/2;
		// Each hand's bottom edge sits on the dial centre, so rotating about that centre swings
		// its tip around the face.
		float hy= _dialCenterY - _partHourHand.getHeight();
		_partHourHand.setXY(hx, hy);
		
		hx= _dialCenterX - _partMinHand.getWidth()/2;
		hy= _dialCenterY - _partMinHand.getHeight();
		_partMinHand.setXY(hx, hy);
		
		hx = _dialCenterX - _partCenter.getWidth()/2;
		hy = _dialCenterY - _partCenter.getHeight()/2;
		_partCenter.setXY(hx,hy);
		
		// The pendulum hangs from the dial's lower edge, raised by the same 5 scaled units so that
		// it tucks under the dial.
		y = y+_partDial.getHeight()-ImageUtil.pixelResToDensity(getContext(), 5);
		x = clockWidth/2f-_partPendulum.getWidth()/2f;
		
		_partPendulum.setXY(x, y);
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
		
		_imgToUpdate = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		_canvas = new Canvas(_imgToUpdate);
		
		_partPendulum.getMatrix().setTranslate(_partPendulum.getX(), _partPendulum.getY());
		// The pivot is the dial's horizontal middle at the pendulum's top edge, so it swings like
		// a hanging pendulum; an _angle of 90 tilts it 10 degrees. The pendulum is drawn before
		// the top and the dial so that they cover its upper end.
		_partPendulum.getMatrix().postRotate(angle, _partDial.getWidth()/2, _partPendulum.getY());
		_partPendulum.draw(_canvas, getPaint());
		_partTop.draw(_canvas, getPaint());
		_partDial.draw(_canvas, getPaint());
		
		_partMinHand.getMatrix().setTranslate(_partMinHand.getX(), _partMinHand.getY());
		_partMinHand.getMatrix().postRotate(mins*6, _dialCenterX, _dialCenterY);
		
		_partHourHand.getMatrix().setTranslate(_partHourHand.getX(), _partHourHand.getY());
		// At 7:45 the hour hand turns 7*30 + (int)(45/60*30) = 210 + 22 = 232 degrees, and the
		// minute hand turns 45*6 = 270.
		_partHourHand.getMatrix().postRotate(hours*30+(int)(mins/60f*30f), _dialCenterX, _dialCenterY);
		
		_partHourHand.draw(_canvas, getPaint());
		_partMinHand.draw(_canvas, getPaint());
		_partCenter.draw(_canvas, getPaint());
	}

	@Override
	public void update(long mtime, int width, int height) {
		time.setTimeZone(TimeZone.getDefault());
		time.setTimeInMillis(System.currentTimeMillis());
		int hours = time.get(Calendar.HOUR);
		int mins = time.get(Calendar.MINUTE);
		
		_angle += getUpdateAngle();
		
		if(_angle >= 360)
			_angle = 0;
		
		float angle = (float)(10.0* Math.sin(Math.toRadians(_angle)));
		
		_partPendulum.getMatrix().setTranslate(_partPendulum.getX(), _partPendulum.getY());
		_partPendulum.getMatrix().postRotate(angle, _partDial.getWidth()/2, _partPendulum.getY());
		
		_partMinHand.getMatrix().setTranslate(_partMinHand.getX(), _partMinHand.getY());
		_partMinHand.getMatrix().postRotate(mins*6, _dialCenterX, _dialCenterY);
		
		_partHourHand.getMatrix().setTranslate(_partHourHand.getX(), _partHourHand.getY());
		_partHourHand.getMatrix().postRotate(hours*30+(int)(mins/60f*30f), _dialCenterX, _dialCenterY);
		
		// Centres the clock in the given area; for example, a 500-high area and a 420-high clock
		// give _transY = 40.
		_transX = (width-getWidth())/2;
		_transY = (height-getHeight())/2;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		
		canvas.translate(_transX, _transY);
		
		_partPendulum.draw(canvas, getPaint());
		_partTop.draw(canvas, getPaint());
		_partDial.draw(canvas, getPaint());
		_partHourHand.draw(canvas, getPaint());
		_partMinHand.draw(canvas, getPaint());
		_partCenter.draw(canvas, getPaint());
		
		canvas.restore();
	}
}
