/*
 * Keeps one running ClockWidget per app widget id, built from the clock type stored in
 * WidgetPreference. In-process clients bind and call updateWidget or deleteWidget through the
 * binder. An ACTION_CLOCK_WIDGET broadcast creates or swaps the clock for one id, and screen
 * on/off broadcasts start or stop every clock. onCreate must run before any of these, since it
 * builds the map and registers both receivers. close and onDestroy undo that setup, and the
 * receivers run on Handlers created in onCreate.
 */
package com.velvonia.clockwidget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.velvonia.clockwidget.data.WidgetPreference;
import com.velvonia.clockwidget.widget.ClockModel;
import com.velvonia.clockwidget.widget.ClockWidget;
import com.velvonia.clockwidget.widget.CuckooClock;
import com.velvonia.clockwidget.widget.DigitalClock;
import com.velvonia.clockwidget.widget.GlassyBlackClock;
import com.velvonia.clockwidget.widget.GoldenClock;
import com.velvonia.clockwidget.widget.HexagonClock;
import com.velvonia.clockwidget.widget.LadyBugClock;
import com.velvonia.clockwidget.widget.MyNewClock;
import com.velvonia.clockwidget.widget.SeesawClock;
import com.velvonia.clockwidget.widget.SilverClock;
import com.velvonia.clockwidget.widget.TrainClock;
import com.velvonia.clockwidget.widget.WhiteClock;
import com.velvonia.clockwidget.widget.WoodenClock;

import java.util.HashMap;
import java.util.Iterator;

public class PendulamClockWidgetService extends Service {
    private IBinder _serviceBinder = new WidgetServiceBinder();
    /**
     * Static running flag, readable without a binding. It is set in onCreate and cleared only in
     * onDestroy, so unlike _isRunning it stays true after close until the service is destroyed.
     */
    public static boolean isRunning;
    /**
     * Set in onCreate and cleared by close and onDestroy; isServiceRunning reads it.
     */
    private boolean _isRunning;
    /**
     * Maps app widget id to its live ClockWidget. It is created in onCreate, so every method that
     * reads it depends on onCreate having run.
     */
    private HashMap<Integer, ClockWidget> _widgets;
    /**
     * Broadcast action matched by widgetUpdateReceiver, which reads the widget id from
     * EXTRA_APPWIDGET_ID.
     */
    public static final String ACTION_CLOCK_WIDGET = "ACTION_SARMALCLOCK_WIDGET_UPDATE";

    @Override
    public IBinder onBind(Intent intnt) {
        return _serviceBinder;
    }

    @Override
    public boolean onUnbind(Intent intnt) {
        super.onUnbind(intnt);
        // Returning true makes the system call onRebind when clients bind again after all of them
        // have unbound.
        return true;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        _widgets = new HashMap<Integer, ClockWidget>();
        // Clock On/OFF Handling
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);

        // The receiver runs on this Handler's looper, which is the main thread because a service's
        // onCreate runs there.
        getBaseContext().registerReceiver(sleepWReceiver, filter, null, new Handler());


        // Widget Addition/Change
        IntentFilter wfilter = new IntentFilter();
        wfilter.addAction(ACTION_CLOCK_WIDGET);

        getBaseContext().registerReceiver(widgetUpdateReceiver, wfilter, null, new Handler());
        isRunning = true;
        _isRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }

    public void addWidget(Context wContext) {

    }

    /**
     * An id not in the map is ignored, so a second delete of the same id does nothing. Otherwise
     * the clock is stopped first and its stored preference is dropped afterwards.
     */
    public void deleteWidget(Context wContext, int wid) {
        if (_widgets.containsKey(wid)) {
            ClockWidget widget = _widgets.remove(wid);
            widget.stopClock();
            WidgetPreference.getInstance(getApplicationContext()).removeWidget(wid);
        }
    }


    /**
     * Reconciles the map with the ids AppWidgetManager lists for PendulumClockWidgetProvider. An
     * id the preference marks as added but not yet mapped gets a new, started clock. A mapped id
     * whose model differs from the stored type is stopped and replaced. For example, with listed
     * ids {3, 7}, where 3 is mapped with an unchanged type and 7 is unmapped, only 7 gets a new
     * clock. Mapped ids missing from the list are left as they are.
     */
    public void updateWidget(Context wContext) {
        AppWidgetManager _widgetMgr = AppWidgetManager.getInstance(wContext);
        ComponentName cname = new ComponentName(wContext, PendulumClockWidgetProvider.class);
        int[] wids = _widgetMgr.getAppWidgetIds(cname);

        WidgetPreference pref = WidgetPreference.getInstance(getApplicationContext());
        for (int i = 0; i < wids.length; i++) {
            if (pref.isWidgetAdded(wids[i])) {
                if (!_widgets.containsKey(wids[i])) {
                    ClockWidget widget = getWidget(wContext, wids[i]);
                    _widgets.put(wids[i], widget);
                    widget.startClock();
                } else {
                    ClockWidget widget = _widgets.get(wids[i]);
                    if (widget.getClockModel() != WidgetPreference.getInstance(getApplicationContext()).getClockType
                            (wids[i])) {
                        widget.stopClock();
                        widget = getWidget(wContext, wids[i]);
                        widget.startClock();
                        _widgets.put(wids[i], widget);

                    }
                }

            }
        }

    }


    public boolean isWidgetAvailable() {
        return _widgets.size() > 0;
    }


    /**
     * Picks the ClockWidget subclass from the stored clock type, and any type with no matching
     * case yields null.
     */
    private ClockWidget getWidget(Context contxt, int wid) {
        int ctype = WidgetPreference.getInstance(getApplicationContext()).getClockType(wid);
        ClockWidget cwidget = null;
        switch (ctype) {
            case ClockModel.LADYBUG_CLOCK:
                cwidget = new LadyBugClock(contxt, wid);
                break;
            case ClockModel.CUCKOO_CLOCK:
                cwidget = new CuckooClock(contxt, wid);
                break;
            case ClockModel.GOLDEN_CLOCK:
                cwidget = new GoldenClock(contxt, wid);
                break;
            case ClockModel.SILVER_CLOCK:
                cwidget = new SilverClock(contxt, wid);
                break;
            case ClockModel.WHITE_CLOCK:
                cwidget = new WhiteClock(contxt, wid);
                break;
            case ClockModel.GLASSYBLACK_CLOCK:
                cwidget = new GlassyBlackClock(contxt, wid);
                break;
            case ClockModel.WOODEN_CLOCK:
                cwidget = new WoodenClock(contxt, wid);
                break;
            case ClockModel.TRAIN_CLOCK:
                cwidget = new TrainClock(contxt, wid);
                break;
            case ClockModel.SEESAW_CLOCK:
                cwidget = new SeesawClock(contxt, wid);
                break;
            case ClockModel.HEXAGON_CLOCK:
                cwidget = new HexagonClock(contxt, wid);
                break;
            case ClockModel.DIGITAL_CLOCK:
                cwidget = new DigitalClock(contxt, wid);
                break;

            case ClockModel.My_CLOCK:
                cwidget = new MyNewClock(contxt, wid);
                break;

        }
        return cwidget;
    }


    @Override
    public void onDestroy() {
        isRunning = false;

        _isRunning = false;
        // Both receivers are unregistered through the exception-swallowing helper, so
        // sleepWReceiver can be unregistered again even after close has already done so.
        unregister(widgetUpdateReceiver);
        unregister(sleepWReceiver);


        super.onDestroy();
    }

    public boolean isServiceRunning() {
        return _isRunning;
    }

    /**
     * Swallows any exception from unregisterReceiver, such as the IllegalArgumentException for a
     * receiver that is not registered.
     */
    private void unregister(final BroadcastReceiver receiver) {
        try {
            getBaseContext().unregisterReceiver(receiver);
        } catch (Exception e) {

        }


    }

    /**
     * Stops and clears every clock, stops listening for screen events, then asks the system to
     * stop the service. widgetUpdateReceiver stays registered until onDestroy.
     */
    public void close() {
        cleanMemory();

        unregister(sleepWReceiver);

        _isRunning = false;
        stopSelf();
    }


    /**
     * Hands in-process clients the service instance itself. The binder casts in the providers and
     * AlarmReceiver depend on binding within the same process.
     */
    public class WidgetServiceBinder extends Binder {
        public PendulamClockWidgetService getService() {
            return PendulamClockWidgetService.this;

        }
    }


    private final BroadcastReceiver sleepWReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                startClock();
            }
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

                stopClock();
            }


        }

    };

    /**
     * Handles one widget id per broadcast. Unlike updateWidget, it does not consult the manager's
     * id list or isWidgetAdded, so any id received gets a clock built from its stored type.
     */
    private final BroadcastReceiver widgetUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing id extra falls back to INVALID_APPWIDGET_ID, which is then treated like any
            // other id.
            int wid = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            if (!_widgets.containsKey(wid)) {
                ClockWidget widget = getWidget(context,
                        wid);
                widget.startClock();
                _widgets.put(wid, widget);
            } else {
                ClockWidget widget = _widgets.get(wid);
                if (widget.getClockModel() != WidgetPreference.getInstance(getApplicationContext()).getClockType(wid)) {
                    // The old widget is removed and stopped before the new one is started and
                    // stored under the same id.
                    _widgets.remove(wid);
                    widget.stopClock();
                    widget = getWidget(context, wid);
                    widget.startClock();
                    _widgets.put(wid, widget);
                }
            }
        }
    };


    /**
     * Restarts every mapped clock, and is called from sleepWReceiver when the screen turns on.
     */
    private void startClock() {

        for (Iterator<Integer> iterator = this._widgets.keySet().iterator(); iterator.hasNext();) {
            ClockWidget widget = _widgets.get(iterator.next());
            widget.startClock();
        }

    }

    public void stopClock() {
        for (Iterator<Integer> iterator = this._widgets.keySet().iterator(); iterator.hasNext();) {
            ClockWidget widget = _widgets.get(iterator.next());
            widget.stopClock();
        }
    }

    /**
     * Tolerates a null map, so it also works before onCreate. Each entry is removed and then
     * stopped, leaving the map empty.
     */
    public synchronized void cleanMemory() {
        if (_widgets != null) {
            for (Iterator<Integer> iterator = this._widgets.keySet().iterator(); iterator.hasNext();) {
                ClockWidget widget = _widgets.get(iterator.next());
                // remove through the iterator so the loop can go on
                iterator.remove();
                widget.stopClock();
            }


        }
    }

}
