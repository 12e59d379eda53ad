/*
 * Draws a clock from layered drawables: a dial, hour and minute hands, a center cap and a pendulum
 * hanging below the dial. initResources places every part once in clock-local coordinates. update
 * then sets each moving part's matrix from the current time and the pendulum phase and centers the
 * clock in the given area, and draw paints the parts with those matrices. prepareUi does the same
 * time and pendulum step but renders into a new bitmap of the clock's own size, and it also
 * advances the shared phase in _angle.
 */
package com.velvonia.clockwidget.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velvonia.clockwidget.R;
import com.velvonia.clockwidget.util.ImageUtil;

import java.util.Calendar;
import java.util.TimeZone;

public class WhiteClock extends ClockWidget {
    /**
     * Reused across calls; its time zone and time are reset before each read so it follows the
     * device clock and zone.
     */
    private Calendar time = Calendar.getInstance();
    /**
     * Offset that draw translates by so the clock sits centered in the area last passed to update;
     * zero until update runs.
     */
    private int _drawX;
    private int _drawY;
    /**
     * Clock size: the dial's width, and the dial's height plus the full pendulum height, even
     * though the pendulum is later raised to overlap the dial.
     */
    private int _width;
    private int _height;

    public WhiteClock(Context contxt, int id) {
        super(contxt, id);
    }

    @Override
    public int getClockModel() {
        return ClockModel.WHITE_CLOCK;
    }


    @Override
    protected void initResources(Context contxt) {
        _partDial = new ClockPart(contxt, R.drawable.white_dial);
        _partHourHand = new ClockPart(contxt, R.drawable.white_hour_hand);
        _partMinHand = new ClockPart(contxt, R.drawable.white_min_hand);
        _partCenter = new ClockPart(contxt, R.drawable.white_center_circle);
        _partPendulum = new ClockPart(contxt, R.drawable.white_pendulum);

        _width = _partDial.getWidth();
        _height = _partDial.getHeight() + _partPendulum.getHeight();
        float x = 0f, y = 0f;

        _partDial.setXY(x, y);
        _dialCenterX = _width /2 ;
        // The dial center is the pivot for both hands, which are placed with their bottom edge on
        // it, so at zero rotation an upright hand image points at 12.
        _dialCenterY = _partDial.getHeight()/2 + y;

        float hx = _dialCenterX - (_partHourHand.getWidth() / 2);
        float hy = _dialCenterY - (_partHourHand.getHeight());
        _partHourHand.setXY(hx, hy);

        hx = _dialCenterX - (_partMinHand.getWidth() / 2);
        hy = _dialCenterY - (_partMinHand.getHeight());
        _partMinHand.setXY(hx, hy);

        hx = _dialCenterX - (_partCenter.getWidth() / 2);
        hy = _dialCenterY - (_partCenter.getHeight() / 2);
        _partCenter.setXY(hx, hy);

        // The pendulum is centered horizontally and raised by a density-scaled 10 so its top tucks
        // under the dial, which is drawn after it and covers that overlap.
        y += _partDial.getHeight(); // Move below the dial
        x = (_width / 2.0f) - (_partPendulum.getWidth() / 2.0f);
        y -= ImageUtil.pixelResToDensity(contxt, 10);
        _partPendulum.setXY(x, y);
    }

    @Override
    public void prepareUi() {
        time.setTimeZone(TimeZone.getDefault());
        time.setTimeInMillis(System.currentTimeMillis());
        // Calendar.HOUR runs 0 to 11, so noon and midnight both give 0 and put the hour hand at
        // 12.
        int hours = time.get(Calendar.HOUR);
        int mins = time.get(Calendar.MINUTE);

        //update pendulum Angle
        this._angle += getUpdateAngle();

        // Once the phase reaches 360 it restarts at exactly 0, dropping any amount past 360.
        if (_angle >= 360)
            _angle = 0;

        // Swing angle is 10 times the sine of the phase, so the pendulum stays within -10 to +10
        // degrees; a phase of 30 gives 5 degrees.
        float angle = (float) (10.0 * Math.sin(Math.toRadians(_angle)));

        // A new bitmap and canvas are made on every call, covering the clock's own size with no
        // centering offset.
        _imgToUpdate = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
        _canvas = new Canvas(_imgToUpdate);

        _partPendulum.getMatrix().setTranslate(_partPendulum.getX(),
                _partPendulum.getY());
        // Rotation pivots about the horizontal dial center at the pendulum's top edge, so it
        // swings from its hanging point.
        _partPendulum.getMatrix().postRotate(angle, _partDial.getWidth() / 2,
                _partPendulum.getY());
        _partPendulum.draw(_canvas, getPaint());

        // The pendulum goes down before the dial so the dial hides its raised top.
        _partDial.draw(_canvas, getPaint());

        //Hour & min hands
        // 6 degrees per minute
        _partMinHand.getMatrix().setTranslate(_partMinHand.getX(),
                _partMinHand.getY());
        _partMinHand.getMatrix().postRotate(6 * mins, _dialCenterX, _dialCenterY);
        // Hour angle
        int hourAngle = 30 * hours; // 30 degree per hour
        //  add some part for min for each hour
        hourAngle = hourAngle + (int) (30 * (mins / 60.0f));
        _partHourHand.getMatrix().setTranslate(_partHourHand.getX(),
                _partHourHand.getY());
        _partHourHand.getMatrix().postRotate(hourAngle, _dialCenterX, _dialCenterY);

        // Hands are drawn after the dial and the center cap last, so the cap covers the point
        // where the hands meet.
        _partHourHand.draw(_canvas, getPaint());
        _partMinHand.draw(_canvas, getPaint());
        _partCenter.draw(_canvas, getPaint());

    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore keep the centering translation from affecting anything else drawn on
        // this canvas.
        canvas.save();
        canvas.translate(_drawX, _drawY);

        _partPendulum.draw(canvas, getPaint());

        _partDial.draw(canvas, getPaint());

        _partHourHand.draw(canvas, getPaint());
        _partMinHand.draw(canvas, getPaint());
        _partCenter.draw(canvas, getPaint());
        canvas.restore();
    }


    /**
     * Runs the same time and pendulum step as prepareUi but only sets matrices and offsets; utime
     * is not read, and draw must follow for the result to show.
     */
    @Override
    public void update(long utime, int width, int height) {
        time.setTimeZone(TimeZone.getDefault());
        time.setTimeInMillis(System.currentTimeMillis());
        int hours = time.get(Calendar.HOUR);
        int mins = time.get(Calendar.MINUTE);

        //update pendulum Angle
        this._angle += getUpdateAngle();

        if (_angle >= 360)
            _angle = 0;

        float angle = (float) (10.0 * Math.sin(Math.toRadians(_angle)));

        _partPendulum.getMatrix().setTranslate(_partPendulum.getX(),
                _partPendulum.getY());
        _partPendulum.getMatrix().postRotate(angle, _partDial.getWidth() / 2,
                _partPendulum.getY());

        //Hour & min hands
        // 6 degrees per minute
        _partMinHand.getMatrix().setTranslate(_partMinHand.getX(),
                _partMinHand.getY());
        _partMinHand.getMatrix().postRotate(6 * mins, _dialCenterX, _dialCenterY);
        // Hour angle
        int hourAngle = 30 * hours; // 30 degree per hour
        //  add some part for min for each hour
        hourAngle = hourAngle + (int) (30 * (mins / 60.0f));
        _partHourHand.getMatrix().setTranslate(_partHourHand.getX(),
                _partHourHand.getY());
        _partHourHand.getMatrix().postRotate(hourAngle, _dialCenterX, _dialCenterY);

        // Centering uses integer division; an area 400 wide with a 300 wide clock gives _drawX 50,
        // and an area smaller than the clock gives a negative offset.
        _drawX = (width-_width)/2;
        _drawY = (height-_height)/2;
    }

}
