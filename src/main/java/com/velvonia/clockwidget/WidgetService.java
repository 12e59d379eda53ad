/*
 * Listens for screen on/off while the service exists and runs a background UpdateThread between
 * screen-on and screen-off. The receiver is registered in onCreate and unregistered in onDestroy.
 * startTimer stops any earlier thread first, so at most one thread has its running flag set.
 * In-process clients reach the instance through the binder class.
 */
package com.velvonia.clockwidget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class WidgetService extends Service {


    private final IBinder binder = new binder();
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private UpdateThread _updateThrd;
    public static Timer timer;
    private TimerTask updateWidget;
    private final Handler handler = new Handler();

    // Receiver for screen off/on, starts or stops the update thread.
    private final BroadcastReceiver intentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.e("Clock Widget", "started");

                // Screen-on calls startTimer, which replaces any existing thread with a fresh one.
                startTimer();

            }
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.e("Clock Widget", "stopped");
                stopTimer();
            }

        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("Service ", "Binded");



        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("Service ", "UNBinded");
        return super.onUnbind(intent);

    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("Service ", "Created");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(intentReceiver, filter);
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e("ClockWidget service", "on start");

        // START_STICKY asks the system to recreate the service after a kill, with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // This unregisters the receiver registered in onCreate. unregisterReceiver throws if the
        // receiver is not registered.
        unregisterReceiver(intentReceiver);
        super.onDestroy();
        Log.e("Clock Widget Service", "destoryed");
    }

    public class binder extends Binder {
        WidgetService getService() {
            return WidgetService.this;
        }
    }

    class UpdateWidget extends TimerTask {

        @Override
        public void run() {
            AppWidgetManager.getInstance(getBaseContext());
        }

    }

    /**
     * Stopping first means a repeated screen-on leaves only the newest thread with its flag set.
     */
    private void startTimer() {
        stopTimer();
        this._updateThrd = new UpdateThread();
        this._updateThrd.setRunning(true);
        this._updateThrd.start();
    }

    /**
     * Only clears the flag and drops the reference. The old thread exits after its current pass,
     * at most about one 41 ms wait later.
     */
    public void stopTimer() {
        if (this._updateThrd != null) {
            this._updateThrd.setRunning(false);
            this._updateThrd = null;

        }
    }

    private class UpdateThread extends Thread {


        @Override
        public void run() {


            // 1000/24 is integer division, giving 41 ms and about 24 passes a second. A 10 ms pass
            // gives remain = 31, so the thread sleeps 31 ms, and a pass of 41 ms or more skips the
            // sleep.
            long wait = 1000/24;
            while (_isRunning) {
                long btime = System.currentTimeMillis();


                AppWidgetManager.getInstance(getBaseContext());
                long remain = wait
                        - (System.currentTimeMillis() - btime);


                if (remain > 0) {
                    try {
                        sleep(remain);
                    } catch (InterruptedException e) {

                        // An interrupted sleep is only logged and the loop goes on, so only
                        // clearing the flag ends the thread.
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * volatile, so a flag cleared by stopTimer on the main thread is seen by the loop on this
         * thread.
         */
        public volatile boolean _isRunning;

        public void setRunning(boolean value) {
            _isRunning = value;
        }


    }
}
