/*
 * Renders an LED-style digital clock face into an offscreen bitmap sized to the white panel.
 * initResources loads the panel, glass, the dial picked by the stored colour index, the icon
 * bitmaps, the font, three blur filters and two paints. prepareUi clears the bitmap and layers the
 * panel, dial, AM/PM, time, battery, date, seconds, separator, weekdays and glass, in that order.
 * The helpers share _paint and _paintBlur, so each sets the text size and mask filter it needs,
 * and the alpha left by one step carries into the next. Lit text is drawn twice, a blurred glow
 * and then the sharp glyphs, over dimmed "8" strings that stand for unlit segments.
 */
package com.velvonia.clockwidget.widget;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.BatteryManager;

import com.velvonia.clockwidget.R;
import com.velvonia.clockwidget.data.WidgetPreference;
import com.velvonia.clockwidget.util.ImageUtil;
import com.velvonia.clockwidget.util.WidgetUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class DigitalClock extends ClockWidget{

	/**
	 * Values of the per-widget colour index read from preferences; initResources maps each one to
	 * a dial drawable.
	 */
	public static final int COLOR_BLACK=0;
	public static final int COLOR_RED=1;
	public static final int COLOR_GREEN=2;
	public static final int COLOR_BLUE=3;
	
	/**
	 * Alpha for the dimmed ghost segments; every dimmed draw is followed by a reset to
	 * LIGHT_ON_ALPHA because _paint is shared.
	 */
	private int LIGHT_OFF_ALPHA=21;
	private int LIGHT_ON_ALPHA=0xFF;
	// A constant, so initResources, which runs before the field initialisers, reads it too.
	private static final int LIGHT_GLOW_ALPHA=0x7F;
	
	private int _width;
	private int _height;
	private ClockPart _glassPanel;
	private Typeface _fontFace;
	/**
	 * Scratch rectangle for every getTextBounds call, including the one inside drawText, so its
	 * contents hold only until the next text draw.
	 */
	private Rect _txtBounds=new Rect();
	private BlurMaskFilter _ssmFilter;
	private BlurMaskFilter _timeFilter;
	private BlurMaskFilter _dayFilter;
	private Bitmap _separator;
	private Bitmap _circleImg;
	private Bitmap _batteryImg;
	/**
	 * Flipped on each drawBatteryLevel call while charging, so the icon alternates between full
	 * and 0x5f alpha from one redraw to the next.
	 */
	private boolean _isBlink;
	private Calendar ctime=Calendar.getInstance();
	private int color_indx;
	private float _angle;
	private Paint _paint;
	private Paint _paintBlur;
	private int LED_COLOR;
	public DigitalClock(Context contxt, int widgetID) {
		super(contxt, widgetID);
	}

	@Override
	public int getClockModel() {
		return ClockModel.DIGITAL_CLOCK;
	}

	@Override
	public void draw(Canvas canvas) {
		
	}

	@Override
	public void update(long time, int width, int height) {
		
	}

	@Override
	protected void initResources(Context contxt) {
		color_indx=WidgetPreference.getInstance(contxt).getDigitalClockColor(this.getWidgetID());
		LED_COLOR=Color.WHITE;
		_partBottom = new ClockPart(contxt, R.drawable.dc_white_panel);
		_glassPanel= new ClockPart(contxt, R.drawable.dc_glass_panel);
			// An index outside 0–3 leaves dialRes at -1, which is passed to ClockPart as is.
			int dialRes=-1;
			switch (color_indx) {
			case COLOR_BLACK:
				dialRes=R.drawable.dc_dial_black;
				break;
			case COLOR_RED:
				dialRes=R.drawable.dc_dial_red;
				break;
			case COLOR_GREEN:
				dialRes=R.drawable.dc_dial_green;
				break;
			case COLOR_BLUE:
				dialRes=R.drawable.dc_dial_blue;
				break;
			}
			_partDial= new ClockPart(contxt, dialRes);
		
		_separator=BitmapFactory.decodeResource(contxt.getResources(), R.drawable.dc_separator);
		_circleImg=BitmapFactory.decodeResource(contxt.getResources(), R.drawable.dc_sec_circle);
		_batteryImg=BitmapFactory.decodeResource(contxt.getResources(), R.drawable.dc_battery);
		_fontFace=Typeface.createFromAsset(contxt.getAssets(), "fonts/QUARTZMS.TTF");		
		// The panel's size fixes the bitmap size, and every other layer is positioned inside it.
		_width=_partBottom.getWidth();
		_height=_partBottom.getHeight();	
		_imgToUpdate=Bitmap.createBitmap(_width, _height,Config.ARGB_8888);
		_canvas=new Canvas(_imgToUpdate);
		_partBottom.setXY(0, 0);
		_glassPanel.setXY(0, 0);
		// Centres the dial on the panel, e.g. panel 400 wide and dial 300 wide gives x = 50.
		_partDial.setXY((_width-_partDial.getWidth())/2, (_height-_partDial.getHeight())/2);

		

		// Blur radii go through ImageUtil.pixelResToDensity, like every size here, so glows scale
		// with the text.
		_timeFilter=new BlurMaskFilter(ImageUtil.pixelResToDensity(getContext(),6), Blur.NORMAL);
		_dayFilter=new BlurMaskFilter(ImageUtil.pixelResToDensity(getContext(),2.5f), Blur.NORMAL);
		_ssmFilter=new BlurMaskFilter(ImageUtil.pixelResToDensity(getContext(),4), Blur.NORMAL);

		_paint=new Paint(Paint.FILTER_BITMAP_FLAG);
		_paint.setTypeface(_fontFace);
		_paint.setAntiAlias(true);
		_paint.setColor(LED_COLOR);
		
		// Copies typeface, antialiasing and bitmap filtering from _paint; its alpha is set only
		// here, so every glow is drawn at LIGHT_GLOW_ALPHA.
		_paintBlur=new Paint();
		_paintBlur.set(_paint);
		_paintBlur.setColor(LED_COLOR);
		_paintBlur.setAlpha(LIGHT_GLOW_ALPHA);
		
	}

	@Override
	protected int getFPS() {
		return 1;
	}

	@Override
	public void prepareUi() {
		ctime.setTimeZone(TimeZone.getDefault());
		ctime.setTimeInMillis(System.currentTimeMillis());
		// Calendar.HOUR runs 0–11, so 0 is shown as 12 at noon and midnight.
		int hours=ctime.get(Calendar.HOUR);
		int mins=ctime.get(Calendar.MINUTE);
		int secs=ctime.get(Calendar.SECOND);
		if(hours==0){
			hours=12;
		}
		
		_imgToUpdate.eraseColor(Color.TRANSPARENT);
		_partBottom.draw(_canvas, getPaint());
		_partDial.draw(_canvas, getPaint());
		drawSession(ctime);

		
		_paintBlur.setMaskFilter(_timeFilter);
		// Zero-pads to two digits, e.g. 7:05 becomes "07:05".
		String time=((hours<=9)?("0"+hours):hours)+":"+((mins<=9)?("0"+mins):mins);
		// Sizes are stored as string resources and parsed with Float.valueOf, which throws on text
		// that is not a number.
		float size=Float.valueOf(getContext().getString(R.string.DC_TIME));
		float fntSize=ImageUtil.pixelResToDensity(getContext(),size);
		_paint.setTextSize(fntSize);
		_paintBlur.setTextSize(fntSize);
		// Dimmed "88:88" stands for the unlit LED segments behind the time
		String backTxt="88:88";
		// The width of "88:88" sets the left edge for both the ghost and the real time, so both
		// start at the same x with the ghost centred on the dial.
		float tWidth=_paint.measureText(backTxt);
		_paint.setAlpha(LIGHT_OFF_ALPHA);
		float xpos=_partDial.getCenterX()-tWidth/2.0f;
		float ypos=_partDial.getCenterY()+ImageUtil.pixelResToDensity(getContext(), 5);
		drawText(backTxt,xpos, ypos, 0, _canvas, _paint);
		
		_paint.setAlpha(LIGHT_ON_ALPHA);

		// Glow first, then sharp text on top of it; in the other order the blur would cover the
		// crisp digits.
		drawText(time,xpos, ypos, 0, _canvas, _paintBlur);drawText(time,xpos, ypos, 0, _canvas, _paint);
		drawBatteryLevel();
		drawDate(ctime);
		drawSeconds(secs);
		drawSeparator();
		drawWeekDays(ctime.get(Calendar.DAY_OF_WEEK));
		// Drawn last so the glass overlays every lit element.
		_glassPanel.draw(_canvas, getPaint());
	}

	
	private void drawBatteryLevel() {
		Object[] status=batteryLevel(this.getContext());
		boolean isCharging=(Boolean) status[2];
		String[] battStatus= new String[]{status[0].toString(),status[1].toString()};
		float xpos=_partDial.getX()+(_partDial.getWidth()*0.4f);
		float ypos=_partDial.getY()+(_partDial.getHeight()*0.8f);
		// Battery icon blinks while charging
		if(isCharging){
			// Toggles only while charging; when not charging the flag keeps its last value.
			_isBlink=!_isBlink;
			_paint.setAlpha(_isBlink?LIGHT_ON_ALPHA:0x5f);
		}else{
			_paint.setAlpha(LIGHT_ON_ALPHA);
		}
		_canvas.drawBitmap(_batteryImg,xpos+(_batteryImg.getWidth()*0.25f),ypos-(_batteryImg.getHeight()/2), _paint);
		
		_paint.setAlpha(LIGHT_ON_ALPHA);
		float fntSize=ImageUtil.pixelResToDensity(this.getContext(),Float.valueOf(getContext().getString(R.string.DC_BATTCHRG)));
		_paint.setTextSize(fntSize);
		_paintBlur.setTextSize(fntSize);
		
		_paintBlur.setMaskFilter(_timeFilter);
		// Right-aligns the percentage inside the width of "100%": a shorter string such as "57%"
		// is shifted right by the width difference.
		float bxpos=xpos+(_batteryImg.getWidth()*0.8f)+(_paint.measureText("100%")-_paint.measureText(battStatus[0]));
		// The end index length-1 leaves out the "%" (e.g. "57%" measures "57"); top is negative,
		// so subtracting half of it lowers the baseline by half the digit height, centring the
		// text on the icon's midline.
		_paint.getTextBounds(battStatus[0],0,battStatus[0].length()-1,_txtBounds);
		ypos-=_txtBounds.top/2;
		_paint.setAlpha(LIGHT_OFF_ALPHA);
		drawText("188%",xpos+(_batteryImg.getWidth()*0.8f),ypos, 0, _canvas, _paint);
		_paint.setAlpha(LIGHT_ON_ALPHA);
		drawText(battStatus[0],bxpos,ypos, 0, _canvas,_paintBlur);
		drawText(battStatus[0],bxpos,ypos, 0, _canvas,_paint);
		
		fntSize=ImageUtil.pixelResToDensity(this.getContext(),Float.valueOf(getContext().getString(R.string.DC_BATTTEMP)));
		_paint.setTextSize(fntSize);
		_paintBlur.setTextSize(fntSize);
		_paintBlur.setMaskFilter(_dayFilter);
		// Temperature arrives as e.g. "31.5°" and becomes "TEMP  31.5°C".
		battStatus[1]="TEMP  "+battStatus[1]+"C";
		xpos=_partDial.getX()+(_partDial.getWidth()*0.42f);
		bxpos=xpos;
		ypos=_partDial.getY()+(_partDial.getHeight()*0.97f);
		drawText(battStatus[1],bxpos,ypos, 0, _canvas,_paintBlur);
		drawText(battStatus[1],bxpos,ypos, 0, _canvas,_paint);

	}

	private void drawSession(Calendar cal){
		float fntSize=ImageUtil.pixelResToDensity(this.getContext(),Float.valueOf(getContext().getString(R.string.DC_SESSION)));
		String s=(cal.get(Calendar.AM_PM)==Calendar.AM)?"AM":"PM";
		float xpos=_partDial.getX()+(_partDial.getWidth()*0.72f);
		float ypos=_partDial.getY()+(_partDial.getHeight()*0.255f);
		_paint.setTextSize(fntSize);
		_paintBlur.setTextSize(fntSize);
		_paintBlur.setMaskFilter(_ssmFilter);
		_paint.setAlpha(LIGHT_ON_ALPHA);
		drawText(s,xpos,ypos, 0, _canvas,_paintBlur);
		drawText(s,xpos,ypos, 0, _canvas,_paint);
		
	}
	
	private void drawSeparator() {
		float xpos=_partDial.getX();
		float ypos=_partDial.getY()+(_partDial.getHeight()-_separator.getHeight());
		// Uses _paint with whatever alpha drawSeconds left, which is LIGHT_ON_ALPHA.
		_canvas.drawBitmap(_separator, xpos, ypos, _paint);
		
	}

	private void drawWeekDays(int day) {
		float ypos=_partDial.getY()+(_partDial.getHeight()*0.62f);
		float xpos=_partDial.getX()+ImageUtil.pixelResToDensity(getContext(), 12.5f);
		float fntSize=ImageUtil.pixelResToDensity(this.getContext(),Float.valueOf(getContext().getString(R.string.DC_DAYS)));
		_paint.setTextSize(fntSize);
		_paintBlur.setTextSize(fntSize);
		_paintBlur.setMaskFilter(_dayFilter);
		float padX=_paint.measureText("W")*0.5f;
		float drawX=xpos;
		// Each label advances x by its own width plus half the width of "W", so spacing follows
		// label widths.
		for (int i = 0; i < 7; i++) {
			float tWidth=_paint.measureText(WidgetUtil.WEEK_DAYS[i]);
			_paint.setAlpha(LIGHT_GLOW_ALPHA);
			drawText(WidgetUtil.WEEK_DAYS[i], drawX, ypos, 0, _canvas, _paint);
			// Calendar.DAY_OF_WEEK is 1–7, so day-1 gives the 0-based WEEK_DAYS index that gets
			// lit on top of the dimmed label.
			if(day-1==i){
				_paint.setAlpha(LIGHT_ON_ALPHA);
				drawText(WidgetUtil.WEEK_DAYS[i], drawX, ypos, 0, _canvas,_paintBlur);
				drawText(WidgetUtil.WEEK_DAYS[i], drawX, ypos, 0, _canvas, _paint);
			}
			drawX+=(tWidth+padX);
		}
	}

	private void drawSeconds(int seconds) {
		String s=(seconds<=9)?("0"+seconds):""+seconds;
		float xpos=_partDial.getX()+(_partDial.getWidth()*0.225f);
		float ypos=_partDial.getY()+(_partDial.getHeight()*0.82f);
		float txtSize=ImageUtil.pixelResToDensity(this.getContext(),Float.valueOf(getContext().getString(R.string.DC_SECONDS)));
		_paint.setTextSize(txtSize);
		_paintBlur.setTextSize(txtSize);
		_paintBlur.setMaskFilter(_ssmFilter);
		// The circle is centred on (xpos, ypos), and the digits are then centred on the same
		// point.
		_canvas.drawBitmap(_circleImg,xpos-(_circleImg.getWidth()/2),ypos-(_circleImg.getHeight()/2),_paint);
		// Bounds of the first "8" only; half its negative top lowers the baseline to centre the
		// digits vertically.
		_paint.getTextBounds("88",0,1,_txtBounds);
		xpos=xpos-(_paint.measureText("88")/2.0f);
		ypos=ypos-(_txtBounds.top/2.0f);
		drawText(s,xpos,ypos, 0, _canvas,_paintBlur);
		_paint.setAlpha(LIGHT_OFF_ALPHA);
		drawText("88",xpos,ypos, 0, _canvas,_paint);
		_paint.setAlpha(LIGHT_ON_ALPHA);
		drawText(s,xpos,ypos, 0, _canvas,_paint);
	}

	private void drawText(String txt,float x, float y, float angle, Canvas canvas, Paint paint){
		
		// Bounds come from the first character, so txt needs at least one character; angle is not
		// applied.
		paint.getTextBounds(txt, 0, 1, _txtBounds);
		canvas.drawText(txt, x, y,paint);
	}
	
	private void drawDate(Calendar cal) {
		String date=WidgetUtil.getDateFormatted(cal, "dd");
		String month=WidgetUtil.getDateFormatted(cal, "MMM");
		String year=WidgetUtil.getDateFormatted(cal, "yyyy");
		float xpos=_partDial.getX()+(_partDial.getWidth()*0.56f);
		float ypos=_partDial.getY()+(_partDial.getHeight()*0.17f);
		float fntSize=ImageUtil.pixelResToDensity(this.getContext(),Float.valueOf(getContext().getString(R.string.DC_MONTH)));
		_paintBlur.setMaskFilter(_ssmFilter);
		float padSize=ImageUtil.pixelResToDensity(this.getContext(),5);
		_paint.setTextSize(fntSize);
		_paintBlur.setTextSize(fntSize);
		// The month is centred on xpos, 5 units above ypos, with no ghost segments behind it.
		drawText(month,xpos-(_paint.measureText(month)/2),ypos-padSize, 0, _canvas, _paintBlur);
		drawText(month,xpos-(_paint.measureText(month)/2),ypos-padSize, 0, _canvas,_paint);
		
		// Year and day share a baseline 20 units below ypos, with the year centred at 56% of the
		// dial width and the day at 28%.
		padSize=ImageUtil.pixelResToDensity(this.getContext(),20);
		fntSize=ImageUtil.pixelResToDensity(this.getContext(),Float.valueOf(getContext().getString(R.string.DC_YEAR)));
		_paint.setTextSize(fntSize);
		_paintBlur.setTextSize(fntSize);
		_paint.setAlpha(LIGHT_OFF_ALPHA);
		drawText("8888",xpos-(_paint.measureText("8888")/2),ypos+padSize, 0, _canvas,_paint);
		_paint.setAlpha(LIGHT_ON_ALPHA);
		drawText(year,xpos-(_paint.measureText(year)/2),ypos+padSize, 0, _canvas,_paintBlur);
		drawText(year,xpos-(_paint.measureText(year)/2),ypos+padSize, 0, _canvas,_paint);
		
		_paintBlur.setMaskFilter(_timeFilter);
		fntSize=ImageUtil.pixelResToDensity(this.getContext(),Float.valueOf(getContext().getString(R.string.DC_DATE)));
		xpos=_partDial.getX()+(_partDial.getWidth()*0.28f);
		_paint.setTextSize(fntSize);
		_paintBlur.setTextSize(fntSize);
		_paint.setAlpha(LIGHT_OFF_ALPHA);
		drawText("88",xpos-(_paint.measureText("88")/2),ypos+padSize, 0, _canvas,_paint);
		_paint.setAlpha(LIGHT_ON_ALPHA);
		drawText(date,xpos-(_paint.measureText(date)/2),ypos+padSize, 0, _canvas,_paintBlur);
		drawText(date,xpos-(_paint.measureText(date)/2),ypos+padSize, 0, _canvas,_paint);
	}
	
	// Returns {percent text, temperature text, charging flag}
	private Object[] batteryLevel(Context context) {
		Object[] result;
		              try {
		                  // A null receiver returns the current sticky battery broadcast without
		                  // registering anything.
		                  Intent batteryIntent = context.registerReceiver(null, 
		                          new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		                  int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		                  int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		                  int btemp = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
		                  // Integer division, e.g. level 150 with scale 200 gives 75; the
		                  // temperature extra is in tenths of a degree, hence btemp/10.0f.
		                  int percent=(level*100)/scale;            
		                  int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 
		                          BatteryManager.BATTERY_STATUS_UNKNOWN);
		                  boolean charging =
		                          BatteryManager.BATTERY_STATUS_CHARGING == status;
		                  result=new Object[]{""+percent+"%",btemp/10.0f+"°",charging}; 
		              }catch(Exception ex){
		              	result=new Object[]{"0%","0.0°",false};
		              }
		              return result;
		}
}
