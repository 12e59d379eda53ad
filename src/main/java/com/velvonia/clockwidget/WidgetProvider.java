/*
 * A second widget provider that mostly logs its callbacks. onEnabled starts WidgetService and
 * onDisabled stops it. onUpdate and onDeleted bind to PendulamClockWidgetService with auto-create
 * and fetch the service from the binder. onDeleted then unbinds, while the bind from onUpdate is
 * kept. The context field is filled from onReceive.
 */
package com.velvonia.clockwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class WidgetProvider extends AppWidgetProvider {
    private Context context;
    private static Intent serviceIntent;
    private static WidgetService serviceBinder;
    private static UpdateThread _updateThrd;
    private int _widgetId;

   

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // This assignment happens after super.onReceive, so the callbacks that super dispatches
        // for the current broadcast run before the field is set.
        this.context = context;
        Log.e("ClockWidget", "Received");
    }

    @Override
    public void onEnabled(Context context) {
        Log.e("ClockWidget", "Enabled");
        super.onEnabled(context);
        context.startService(new Intent(context, WidgetService.class));
    }

    @Override
    public void onDisabled(Context contxt) {
        Log.e("ClockWidget", "" + serviceIntent + "Disabled" + serviceBinder);
        super.onDisabled(contxt);

        // stopService destroys WidgetService only when no clients are still bound to it.
        contxt.stopService(new Intent(contxt, WidgetService.class));


    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // appWidgetIds must have at least one element, or this log line throws
        // ArrayIndexOutOfBoundsException before the bind happens.
        Log.e("Log Widget ", "Deleted" + appWidgetIds[0]);
        Intent intnt = new Intent(context, PendulamClockWidgetService.class);
        ServiceConnection sconn =
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName comp, IBinder binder) {
                        ((PendulamClockWidgetService.WidgetServiceBinder) binder).getService();

                        Log.e("Widget Provider", "Service Connected");
                        context.getApplicationContext().unbindService(this);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName comp) {
                        Log.e("Widget Provider", "Service DisConnected");
                    }

                };
        // BIND_AUTO_CREATE can create PendulamClockWidgetService just for this bind; the
        // connection is unbound once it has connected.
        context.getApplicationContext().bindService(intnt, sconn, Context.BIND_AUTO_CREATE);


        // bindService is asynchronous, so this super call runs before the connection callback
        // arrives.
        super.onDeleted(context, appWidgetIds);

    }

    public void init(Context context, int widgetId) {

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Provider callbacks run on the app's main thread, so this rename applies to the main
        // thread for all later logs.
        Thread.currentThread().setName("UI Thread");
        Log.e("Main Thread", "" + Thread.currentThread());
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.e("ClockWidget", "onUpdate");



        Intent intnt = new Intent(context, PendulamClockWidgetService.class);

        ServiceConnection sconn =
                new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName comp, IBinder binder) {
                        ((PendulamClockWidgetService.WidgetServiceBinder) binder).getService();


                        Log.e("Widget Provider", "Service Connected");
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName comp) {
                        Log.e("Widget Provider", "Service DisConnected");
                    }

                };

        // A new connection is bound on every onUpdate and is never unbound, so repeated updates
        // keep adding bindings.
        context.getApplicationContext().bindService(intnt, sconn, Context.BIND_AUTO_CREATE);


    }

    private class UpdateThread extends Thread {


        @Override
        public void run() {
            setName("WThrd1");

            // With framePeriod at 0, remain = 0 - elapsed is never positive, so the sleep branch
            // is never taken.
            long framePeriod = 0L;
            while (_isRunning) {
                long btime = System.currentTimeMillis();
                long remain = framePeriod
                        - (System.currentTimeMillis() - btime);


                if (remain > 0) {
                    try {
                        sleep(remain);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                }
            }
        }

        public boolean _isRunning;

        public void setRunning(boolean value) {
            _isRunning = value;
        }


    }
}
