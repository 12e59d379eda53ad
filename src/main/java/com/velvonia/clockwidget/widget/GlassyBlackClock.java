/*
 * Draws an analogue clock with a swinging pendulum from five image parts. initResources sizes the
 * clock to the dial width by the dial plus pendulum height, and places the hands so their lower
 * ends meet the dial centre, the pivot for all rotations. prepareUi renders into a new bitmap on
 * each call, while update only rebuilds the part matrices and centring offsets, which draw then
 * paints onto a supplied canvas. Both prepareUi and update advance the inherited _angle, whose
 * sine swings the pendulum between -10 and +10 degrees.
 */
package com.velvonia.clockwidget.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;

import com.velvonia.clockwidget.R;
import com.velvonia.clockwidget.util.ImageUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class GlassyBlackClock extends ClockWidget{

	private Calendar time=Calendar.getInstance();

	public GlassyBlackClock(Context contxt, int widgetID) {
		super(contxt, widgetID);
	}

	
	@Override
	public int getClockModel() {
	
		return ClockModel.GLASSYBLACK_CLOCK;
	}

	@Override
	protected  void initResources(Context contxt){
		
		_partDial= new ClockPart(contxt, R.drawable.orange_dial);
		_partHourHand= new ClockPart(contxt, R.drawable.orange_hour_hand);
		_partMinHand= new ClockPart(contxt, R.drawable.orange_min_hand);
		_partCenter= new ClockPart(contxt, R.drawable.orange_center_circle);
		_partPendulum= new ClockPart(contxt, R.drawable.orange_pendulum);
		
		int clockWidth=_partDial.getWidth();
		int clockHeight=_partDial.getHeight()+_partPendulum.getHeight();
		setSize(clockWidth,clockHeight);
		
		float x=0;
		float y=0;
		_partDial.setXY(x, y);
		_dialCenterX=(clockWidth/2);
		_dialCenterY=y+(_partDial.getHeight()/2);
		float hx=_dialCenterX-(_partHourHand.getWidth()/2);
		// Puts the hand's bottom centre on the dial centre, e.g. a 20×80 hand with centre
		// (150,150) goes at (140,70).
		float hy=_dialCenterY-(_partHourHand.getHeight());
		_partHourHand.setXY(hx,hy);
		hx=	_dialCenterX-(_partMinHand.getWidth()/2);
		hy=_dialCenterY-(_partMinHand.getHeight());
		_partMinHand.setXY(hx,hy);
		hx= _dialCenterX-(_partCenter.getWidth()/2);
		hy=_dialCenterY-(_partCenter.getHeight()/2);
		_partCenter.setXY(hx,hy);
		// Pendulum hangs just below the dial, overlapping it slightly
		y+=_partDial.getHeight();
		x=(clockWidth/2.0f)-(_partPendulum.getWidth()/2.0f);
		y-=ImageUtil.pixelResToDensity(contxt, 10);
		_partPendulum.setXY(x, y);
		
	}

	@Override
	public void prepareUi() {
		time.setTimeZone(TimeZone.getDefault());
		time.setTimeInMillis(System.currentTimeMillis());
		int hours=time.get(Calendar.HOUR);
		int mins=time.get(Calendar.MINUTE);
		_angle+=getUpdateAngle();
		// Wraps to 0 instead of subtracting 360, so any overshoot past 360 is dropped.
		if(_angle>=360){
			_angle=0;
		}
		// sin scaled by 10 gives the swing, e.g. _angle 90 gives 10 degrees and 270 gives -10.
		float angle=(float) (Math.sin(Math.toRadians(_angle))*10);

		_imgToUpdate=Bitmap.createBitmap(getWidth(), getHeight(),Config.ARGB_8888);
		_canvas=new Canvas(_imgToUpdate);
		
		_partPendulum.getMatrix().setTranslate(_partPendulum.getX(), _partPendulum.getY());
		// Rotates about the pendulum's top edge at the horizontal middle, so it swings from where
		// it hangs.
		_partPendulum.getMatrix().postRotate(angle,_partDial.getWidth()/2, _partPendulum.getY());
		

		_partPendulum.draw(_canvas, getPaint());
		_partDial.draw(_canvas, getPaint());

		_partMinHand.getMatrix().setTranslate(_partMinHand.getX(), _partMinHand.getY());
		_partMinHand.getMatrix().postRotate(mins*6,_dialCenterX,_dialCenterY);
		_partHourHand.getMatrix().setTranslate(_partHourHand.getX(), _partHourHand.getY());
		// 30 degrees per hour plus a truncated share of the next 30, e.g. 3:30 gives 90+15 = 105
		// and 3:59 gives 90+29.
		_partHourHand.getMatrix().postRotate((hours*30)+(int)((mins/60.0f)*30),_dialCenterX,_dialCenterY);
		
		_partHourHand.draw(_canvas, getPaint());
		_partMinHand.draw(_canvas, getPaint());
		_partCenter.draw(_canvas, getPaint());
		
	}

	@Override
	public void update(long time, int width, int height) {
		this.time.setTimeZone(TimeZone.getDefault());
		this.time.setTimeInMillis(System.currentTimeMillis());
		int hours=this.time.get(Calendar.HOUR);
		int mins=this.time.get(Calendar.MINUTE);
		_angle+=getUpdateAngle();
		if(_angle>=360){
			_angle=0;
		}

		float angle=(float) (Math.sin(Math.toRadians(_angle))*10);

		
		_partPendulum.getMatrix().setTranslate(_partPendulum.getX(), _partPendulum.getY());
		_partPendulum.getMatrix().postRotate(angle,_partDial.getWidth()/2, _partPendulum.getY());
		

		_partMinHand.getMatrix().setTranslate(_partMinHand.getX(), _partMinHand.getY());
		_partMinHand.getMatrix().postRotate(mins*6,_dialCenterX,_dialCenterY);
		_partHourHand.getMatrix().setTranslate(_partHourHand.getX(), _partHourHand.getY());
		_partHourHand.getMatrix().postRotate((hours*30)+(int)((mins/60.0f)*30),_dialCenterX,_dialCenterY);
		// Offsets that centre the clock in the given area, e.g. width 500 and clock width 300 give
		// 100; draw applies them.
		_transX=(width-this.getWidth())/2;
		_transY=(height-this.getHeight())/2;
		
	}


	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(_transX, _transY);
		_partPendulum.draw(canvas, getPaint());
		_partDial.draw(canvas, getPaint());
		_partHourHand.draw(canvas, getPaint());
		_partMinHand.draw(canvas, getPaint());
		_partCenter.draw(canvas, getPaint());
		canvas.restore();
	}

}
