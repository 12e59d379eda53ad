/*
 * Draws a hexagonal clock whose dial carries day and month windows and whose hands include a
 * second hand, held in the _partPendulum field. The inner ClockDialPart replaces plain dial
 * drawing with a layered composite: the white dial, then rotated day and month labels, then the
 * dial image with its windows cut out so the labels show through. initResources lays out the dial,
 * base, hands and cap. prepareUi reads the current time, sets the hand rotations and redraws every
 * part into the reused _imgToUpdate. update and draw have empty bodies here.
 */
package com.velvonia.clockwidget.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.velvonia.clockwidget.R;
import com.velvonia.clockwidget.util.ImageUtil;
import com.velvonia.clockwidget.util.WidgetUtil;

import java.util.Calendar;

public class HexagonClock extends ClockWidget {
	/**
	 * Keeps two offscreen bitmaps the size of the dial: _dayMonthImg for the rotated labels and
	 * _xferModeImage for the dial with its windows punched out. Each is erased before use in every
	 * draw, so nothing carries over between frames.
	 */
	private class ClockDialPart extends ClockPart {
		private Paint _paint;
		private Bitmap _dayBlackBg, _monthBlackBg;
		private Bitmap _dialWhite;
		private Rect _txtBounds;
		private Bitmap _dayMonthImg;
		private Canvas _dmCanvas;
		private Bitmap _xferModeImage, _dayBg, _monthBg;
		private Canvas _canvas;
		private ClockPart _dayPart, _monthPart;
		/**
		 * Wobble phase for the label layer. It steps 30 degrees per draw and wraps at exactly 360,
		 * so it cycles every 12 draws.
		 */
		private float _angle;
		private Typeface _typeFace;
		/**
		 * Text size in pixels, taken from ImageUtil.pixelResToDensity for 15. Once draw runs, it
		 * replaces the 27 set on the paint in the constructor.
		 */
		private final int FONT_SIZE;

		public ClockDialPart(Context contxt, int imgId) {
			super(contxt, imgId);
			_txtBounds = new Rect();
			_xferModeImage = Bitmap.createBitmap(getWidth(),
					getHeight(), Bitmap.Config.ARGB_8888);

			_dialWhite = BitmapFactory.decodeResource(contxt
					.getResources(), R.drawable.hexagon_dial_white);

			_dayBlackBg = BitmapFactory.decodeResource(contxt
					.getResources(), R.drawable.hexagon_day_bg_black);
			_dayBg = BitmapFactory.decodeResource(contxt.getResources(),
					R.drawable.hexagon_day_bg_trans);

			_monthBlackBg = BitmapFactory.decodeResource(contxt
					.getResources(),
					R.drawable.hexagon_month_bg_black);
			_monthBg = BitmapFactory.decodeResource(contxt.getResources(),
					R.drawable.hexagon_month_bg_trans);

			_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			_paint.setAntiAlias(true);
			_paint.setTextSize(27f);
						
			_monthPart = new ClockPart(contxt,
					R.drawable.hexagon_month_bg_trans);
			// The month window ends at 30 percent of the dial width and the day window starts at
			// 70 percent. Both are centred vertically using the day background's height.
			_monthPart.setXY(((getWidth() * .3f) - _monthBg.getWidth()),
					(getHeight() / 2) - (_dayBg.getHeight() / 2));

			_dayPart = new ClockPart(contxt,
					R.drawable.hexagon_day_bg_trans);
			_dayPart.setXY((getWidth() * .7f),(getHeight()/2)
					- (_dayBg.getHeight() / 2));
			
			_canvas = new Canvas(_xferModeImage);
			_dayMonthImg = Bitmap.createBitmap(getWidth(), getHeight(),
					Bitmap.Config.ARGB_8888);
			_dmCanvas = new Canvas(_dayMonthImg);
			_typeFace = Typeface.createFromAsset(contxt.getAssets(), 
					"fonts/FunnyKid.ttf");
			FONT_SIZE = (int) ImageUtil.pixelResToDensity(contxt, 15);
		}

		@Override
		public void draw(Canvas canvas, Paint paint) {
			_angle = _angle + 30;
			if (_angle == 360) {
				_angle = 0;
			}
			canvas.drawBitmap(_dialWhite, getMatrix(), paint);

			// Typeface, size and colour are set again on every draw because the paint.reset calls
			// near the end of the previous draw clear them.
			_paint.setTypeface(_typeFace);
			_paint.setTextSize(FONT_SIZE);
			
			float xpos = 0;
			float ypos = 0;

			_paint.setColor(Color.DKGRAY);
			String date;
			Calendar time;

			time = Calendar.getInstance();

			date = WidgetUtil.getDateFormatted(time, "dd");

			// Horizontal centre of the day window. Each label is then shifted left by half its
			// measured width and down by half its measured height, so its glyphs centre on (xpos,
			// ypos).
			xpos = (getWidth() * 0.7f) + _dayBg.getWidth() * 0.5f;
			ypos = getHeight() / 2;
						
			// Clears the previous frame's labels, since the bitmap is reused.
			_dayMonthImg.eraseColor(Color.TRANSPARENT);
			_dmCanvas.save();
			
			// Each label is drawn rotated about the dial centre, at +20, 0 and -20 degrees, so the
			// text follows an arc through the day window: next day, today, previous day.
			Calendar day = (Calendar) time.clone();
			day.add(Calendar.DATE, 1);
			String label = WidgetUtil.getDateFormatted(day, "dd");
			_paint.getTextBounds(label, 0, label.length(), _txtBounds);
			_dmCanvas.rotate(20f, getWidth()/2, getHeight()/2);
			_dmCanvas.drawText(label, xpos - _txtBounds.width() * 0.5f, _txtBounds.height() *.5f + ypos, _paint);
			
			_dmCanvas.restore();
			
			_dmCanvas.save();
			_paint.getTextBounds(date, 0, date.length(), _txtBounds);
			
			xpos = (getWidth() * 0.7f) + _dayBg.getWidth() * 0.5f;
			_dmCanvas.drawText(date, xpos - _txtBounds.width() * 0.5f, _txtBounds.height() *.5f + ypos, _paint);
			_dmCanvas.restore();
						
			_dmCanvas.save();			
			// Steps back from tomorrow to yesterday. Calendar rolls over month and year ends, so
			// on the 1st this label is the previous month's last day.
			day.add(Calendar.DATE, -2);
			label = WidgetUtil.getDateFormatted(day, "dd");
			_paint.getTextBounds(label, 0, label.length(), _txtBounds);
			xpos = (getWidth() * 0.7f) + _dayBg.getWidth() * 0.5f;
			_dmCanvas.rotate(-20f, getWidth()/2, getHeight()/2);
			_dmCanvas.drawText(label, xpos - _txtBounds.width() * 0.5f, _txtBounds.height() *.5f + ypos, _paint);
			_dmCanvas.restore();
			
			// Horizontal centre of the month window, mirroring the day window's placement on the
			// other side.
			xpos = (getWidth() * 0.3f) - _monthBg.getWidth() * 0.5f;

			// Indexes 0 to 2 are read, so the formatted month must yield at least three entries.
			// Each entry is measured by its first character only and placed at +10, 0 and -10
			// degrees about the dial centre.
			String[] chars = WidgetUtil.toArray(WidgetUtil.getDateFormatted(time, "MMM"));
			_dmCanvas.save();
			_paint.getTextBounds(chars[0], 0, 1, _txtBounds);
			_dmCanvas.rotate(10f, getWidth()/2, getHeight()/2);
			_dmCanvas.drawText(chars[0], xpos - _txtBounds.width() * 0.5f, _txtBounds.height() *.5f + ypos, _paint);
			_dmCanvas.restore();
			_dmCanvas.save();
			
			_paint.getTextBounds(chars[1], 0, 1, _txtBounds);
			_dmCanvas.drawText(chars[1], xpos - _txtBounds.width() * 0.5f, _txtBounds.height() *.5f + ypos, _paint);
			_dmCanvas.restore();

			_dmCanvas.save();
			_paint.getTextBounds(chars[2], 0, 1, _txtBounds);
			_dmCanvas.rotate(-10f, getWidth()/2, getHeight()/2);
			_dmCanvas.drawText(chars[2], xpos - _txtBounds.width() * 0.5f, _txtBounds.height() *.5f + ypos, _paint);
			_dmCanvas.restore();
						
			canvas.save();
			
			// The whole label layer rocks by up to 5 degrees about the dial centre; _angle 30
			// gives 2.5 degrees and 90 gives 5.
			canvas.rotate((float) (5 * Math.sin(Math.toRadians(_angle))),
					getWidth()/2, getHeight()/2);
			canvas.drawBitmap(_dayMonthImg, 0, 0, paint);
			canvas.restore();
			
			_xferModeImage.eraseColor(Color.TRANSPARENT);

			_dayPart.getMatrix().setTranslate(_dayPart.getX(),
					_dayPart.getY());

			_monthPart.getMatrix().setTranslate(_monthPart.getX(),
					_monthPart.getY());

			// The dial bitmap is copied in first so the following DST_OUT draws can erase it
			// wherever the black window backgrounds are opaque, leaving holes.
			_canvas.drawBitmap(getImage(), 0, 0, _paint);

			_paint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.DST_OUT));
			// Placed with the day part's matrix, which was just set to a pure translation to the
			// window position.
			_canvas.drawBitmap(_dayBlackBg, _dayPart.getMatrix(), _paint);

			// Resetting drops the DST_OUT mode so later draws blend normally. It also clears
			// filtering and antialiasing, so they are set again here.
			_paint.reset();
			_paint.setFilterBitmap(true);
			_paint.setAntiAlias(true);

			_paint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.DST_OUT));
			_canvas.drawBitmap(_monthBlackBg, _monthPart.getMatrix(),
					_paint);
			
			_paint.reset();
			_paint.setFilterBitmap(true);
			
			_paint.setAntiAlias(true);

			// The translucent window frames go over the holes. The composite is then drawn on top
			// of the label layer, so the text shows only through the window areas.
			_dayPart.draw(_canvas, _paint);
			_monthPart.draw(_canvas, _paint);
			
			canvas.drawBitmap(_xferModeImage, getMatrix(), paint);
		}

		private void drawMonths(Canvas canvas, Paint paint) {

		}

		private void drawText(String txt, float x, float y, float angle,
				Canvas canvas, Paint paint) {
			canvas.save();
									
			paint.getTextBounds(txt, 0, 1, _txtBounds);
			
			canvas.rotate(-10f, getWidth()/2, getHeight()/2);
			
			canvas.drawText(txt, x - _txtBounds.width() * 0.5f,
					_txtBounds.height() * 0.5f+ y, _paint);
			
			canvas.restore();
		}
	}

	private int _width, _height, _drawX, _drawY;
	/**
	 * Second-hand angle from the latest prepareUi call, six degrees per second.
	 */
	private float angle;

	public HexagonClock(Context contxt, int id) {
		super(contxt, id);
	}

	@Override
	public int getClockModel() {
		return ClockModel.HEXAGON_CLOCK;
	}

	@Override
	public void draw(Canvas canvas) {
	}

	@Override
	public void update(long currentTimeMillis, int horizontal, int vertical) {
	}

	@Override
	protected void initResources(Context contxt) {
		_partDial = new ClockDialPart(contxt, R.drawable.hexagon_dial);
		_partBottom = new ClockPart(contxt, R.drawable.hexagon_bottom);

		_width = _partDial.getWidth();
		// The clock is as wide as the dial and as tall as the dial plus the base, which sits
		// directly below the dial.
		_height = _partDial.getHeight() + _partBottom.getHeight();
		// The bitmap and canvas are made once here and reused by prepareUi, which erases the
		// bitmap before each redraw.
		_imgToUpdate = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
		_canvas = new Canvas(_imgToUpdate);

		_partCenter = new ClockPart(contxt, R.drawable.hexagon_centre_circle);
		_partHourHand = new ClockPart(contxt, R.drawable.hexagon_hour_hand);
		_partMinHand = new ClockPart(contxt, R.drawable.hexagon_min_hand);

		_partPendulum = new ClockPart(contxt, R.drawable.hexagon_sec_hand);

		float x = 0f;
		float y = 0f;

		// Set dial position
		_partDial.setXY(x, y);
		_partBottom.setXY(x, _partDial.getHeight());

		_dialCenterX = _width / 2;
		_dialCenterY = y + (_partDial.getHeight() / 2);

		float hx = _dialCenterX - _partHourHand.getWidth() / 2;
		// The hand's lower edge sits 10 percent of its height below the dial centre, so rotating
		// about the centre leaves a short tail past the pivot.
		float hy = (_dialCenterY - _partHourHand.getHeight()  + _partHourHand.getHeight() * .1f);

		// Set hour hand position
		_partHourHand.setXY(hx,hy);
		
		hx = _dialCenterX - _partMinHand.getWidth()/2;
		hy = (_dialCenterY - _partMinHand.getHeight() + _partMinHand.getHeight() * .1f);

		// Set minute hand position
		_partMinHand.setXY(hx, hy);

		hx = _dialCenterX - _partCenter.getWidth()/2;
		hy = _dialCenterY - _partCenter.getHeight()/2;

		_partCenter.setXY(hx, hy);

		hx = _dialCenterX - (_partPendulum.getWidth()/2) - 2f;
		// The second hand's tail extends 23 percent of its height past the centre, and the hand is
		// shifted 2 pixels left of the centred position.
		hy = (_dialCenterY - _partPendulum.getHeight() + _partPendulum.getHeight() * .23f);
		// Set pendulum position
		_partPendulum.setXY(hx, hy);
	}
	
	@Override
	public void prepareUi() {
		// A fresh Calendar in the default time zone is read on every call; Calendar.HOUR runs 0 to
		// 11.
		Calendar ctime = Calendar.getInstance();
		ctime.setTimeInMillis(System.currentTimeMillis());
		int hours = ctime.get(Calendar.HOUR);
		int mins = ctime.get(Calendar.MINUTE);
		int sec = ctime.get(Calendar.SECOND);
		
		// For example, 45 seconds gives 270 degrees.
		angle =  sec * 6;
		
		// Drawing order: dial and base first, then the hour, minute and second hands, and the
		// centre cap last over the hands' bases.
		_imgToUpdate.eraseColor(Color.TRANSPARENT);

		// Draw dial part
		_partDial.draw(_canvas, getPaint());

		// Draw bottom part
		_partBottom.draw(_canvas, getPaint());

		// Set pendulum
		_partPendulum.getMatrix().setTranslate(_partPendulum.getX(),_partPendulum.getY());
		_partPendulum.getMatrix().postRotate(angle, _dialCenterX, _dialCenterY);

		// Set minute hand
		_partMinHand.getMatrix().setTranslate(_partMinHand.getX(),_partMinHand.getY());
		_partMinHand.getMatrix().postRotate(mins*6, _dialCenterX, _dialCenterY);

		// Set hour hand
		_partHourHand.getMatrix().setTranslate(_partHourHand.getX(),_partHourHand.getY());
		// At 10:45 the hour hand turns 300 + 22 = 322 degrees, because 22.5 is truncated.
		_partHourHand.getMatrix().postRotate((hours * 30) + (int) ((mins/60.0f)*30), _dialCenterX, _dialCenterY);
		_partHourHand.draw(_canvas, getPaint());

		// Draw min hand
		_partMinHand.draw(_canvas, getPaint());

		// Draw pendulum
		_partPendulum.draw(_canvas, getPaint());

		// Draw center part
		_partCenter.draw(_canvas, getPaint());
	}

}
