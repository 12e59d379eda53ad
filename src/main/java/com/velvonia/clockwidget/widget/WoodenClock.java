/*
 * Draws a wooden clock stacked top to bottom: a top piece, the dial with its hands and center cap,
 * a bottom piece, and a pendulum over its own background panel. initResources fixes every part's
 * position once and records the total size through setSize. update recomputes the hand and
 * pendulum matrices from the current time and the pendulum phase and centers the clock, and draw
 * paints the parts back to front with those matrices. prepareUi runs the same time and pendulum
 * step but renders into a new bitmap of the recorded size.
 */
package com.velvonia.clockwidget.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velvonia.clockwidget.R;
import com.velvonia.clockwidget.util.ImageUtil;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Old-fashioned wooden clock with a swinging pendulum.
 **/
public class WoodenClock extends ClockWidget {
    private Calendar time = Calendar.getInstance();
    /**
     * Background panel behind the pendulum; it is never rotated and is drawn first so the swinging
     * pendulum shows over it.
     */
    private ClockPart _partPendBack;

    public WoodenClock(Context contxt, int id) {
        super(contxt, id);
    }

    @Override
    public int getClockModel() {
        return ClockModel.WOODEN_CLOCK;
    }

    @Override
    protected void initResources(Context contxt) {
        _partTop = new ClockPart(contxt, R.drawable.old_top);
        _partBottom = new ClockPart(contxt, R.drawable.old_bottom);
        _partDial = new ClockPart(contxt, R.drawable.old_dial);
        _partHourHand = new ClockPart(contxt, R.drawable.old_hour_hand);
        _partMinHand = new ClockPart(contxt, R.drawable.old_min_hand);
        _partCenter = new ClockPart(contxt, R.drawable.old_center_circle);
        _partPendulum = new ClockPart(contxt, R.drawable.old_pendulum1);
        _partPendBack = new ClockPart(contxt, R.drawable.old_pendulum_bg);

        int clockWidth = _partDial.getWidth();
        // Height is the sum of the four stacked sections; width is taken from the dial, which the
        // other parts are centered on.
        int clockHeight = _partTop.getHeight() + _partDial.getHeight() + _partBottom.getHeight()
                + _partPendBack.getHeight();

        setSize(clockWidth, clockHeight);

        float x = 0f, y = 0f;

        // The top piece is centered on the dial width, and y then advances past it so the dial
        // starts directly beneath.
        _partTop.setXY(clockWidth / 2 - _partTop.getWidth() / 2, y);
        y += _partTop.getHeight(); // Move down top images

        _partDial.setXY(x, y);
        _dialCenterX = clockWidth / 2;
        // The dial center is the pivot for both hands, which are set with their bottom edge on it,
        // so at zero rotation an upright hand image points at 12.
        _dialCenterY = _partDial.getHeight() / 2 + y;

        float hx = _dialCenterX - (_partHourHand.getWidth() / 2);
        float hy = _dialCenterY - (_partHourHand.getHeight());
        _partHourHand.setXY(hx, hy);

        hx = _dialCenterX - (_partMinHand.getWidth() / 2);
        hy = _dialCenterY - (_partMinHand.getHeight());
        _partMinHand.setXY(hx, hy);

        hx = _dialCenterX - (_partCenter.getWidth() / 2);
        hy = _dialCenterY - (_partCenter.getHeight() / 2);
        _partCenter.setXY(hx, hy);

        y += _partDial.getHeight(); // Move down bottom images
        // The bottom piece is centered under the dial.
        _partBottom.setXY((clockWidth - _partBottom.getWidth()) / 2, y);

        //Pendulum on top of pendulum background
        x = (clockWidth / 2.0f) - (_partPendulum.getWidth() / 2.0f);
        y += _partBottom.getHeight();
        // The panel sits at the left edge below the bottom piece, while the pendulum is centered
        // and raised by a density-scaled 5 so its top overlaps the bottom piece, which is drawn
        // after it.
        _partPendBack.setXY(0, y);
        _partPendulum.setXY(x, y - ImageUtil.pixelResToDensity(contxt,5));
    }

    @Override
    public void prepareUi() {
        time.setTimeZone(TimeZone.getDefault());
        time.setTimeInMillis(System.currentTimeMillis());
        int hours = time.get(Calendar.HOUR);
        // HOUR runs 0 to 11, so 12 o'clock gives 0.
        int mins = time.get(Calendar.MINUTE);

        //update pendulum Angle
        this._angle += getUpdateAngle();

        // The phase restarts at exactly 0 once it reaches 360, dropping any excess.
        if (_angle >= 360)
            _angle = 0;

        // The swing is 10 times the sine of the phase, within ±10 degrees; a phase of 90 gives the
        // full 10-degree swing.
        float angle = (float) (10.0 * Math.sin(Math.toRadians(_angle)));

        // A fresh bitmap is made on each call, sized from the setSize call in initResources, with
        // no centering offset.
        _imgToUpdate = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        _canvas = new Canvas(_imgToUpdate);

        _partPendBack.draw(_canvas, getPaint());

        _partPendulum.getMatrix().setTranslate(_partPendulum.getX(),
                _partPendulum.getY());
        // The pivot is the dial's horizontal center at the pendulum's placed top, so it swings
        // from its hanging point.
        _partPendulum.getMatrix().postRotate(angle, _partDial.getWidth() / 2,
                _partPendulum.getY());
        _partPendulum.draw(_canvas, getPaint());

        // Top, dial and bottom come after the pendulum so the bottom piece hides its raised top;
        // the hands and cap come last.
        _partTop.draw(_canvas, getPaint());

        _partDial.draw(_canvas, getPaint());

        _partBottom.draw(_canvas, getPaint());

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

        _partHourHand.draw(_canvas, getPaint());
        _partMinHand.draw(_canvas, getPaint());
        _partCenter.draw(_canvas, getPaint());
    }

    @Override
    public void update(long utime, int width, int height) {
        // The same time and pendulum step as prepareUi, without drawing; utime is not read, and
        // draw relies on the matrices and offsets set here.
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

        // Centering uses integer division; a 500 tall area with a 420 tall clock gives _transY 40.
        _transX = (width-getWidth())/2;
        _transY = (height-getHeight())/2 ;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // save and restore confine the centering translation to this clock's drawing.
        canvas.translate(_transX, _transY);

        // Same back-to-front order as prepareUi, so the on-screen and bitmap renderings layer
        // alike.
        _partPendBack.draw(canvas, getPaint());
        _partPendulum.draw(canvas, getPaint());

        _partTop.draw(canvas, getPaint());

        _partDial.draw(canvas, getPaint());

        _partBottom.draw(canvas, getPaint());

        _partHourHand.draw(canvas, getPaint());
        _partMinHand.draw(canvas, getPaint());
        _partCenter.draw(canvas, getPaint());
        canvas.restore();
    }

}
