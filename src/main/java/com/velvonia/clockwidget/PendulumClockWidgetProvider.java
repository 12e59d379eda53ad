/*
 * Drives the pendulum widgets from the launcher's widget callbacks. onEnabled starts a repeating
 * 30-second alarm to AlarmReceiver and onDisabled cancels it. onUpdate binds to
 * PendulamClockWidgetService, creating it if needed, and asks it to rebuild the widgets. onDeleted
 * binds without creating the service and removes the deleted ids. The sconn field holds the most
 * recent connection, and onDeleted binds only when it is null.
 */
package com.velvonia.clockwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class PendulumClockWidgetProvider extends AppWidgetProvider {

    /**
     * Request code shared by onEnabled and onDisabled, so both build the same PendingIntent and
     * the cancel finds the alarm.
     */
    private final int ALARM_ID = 284280;
    private ServiceConnection sconn;

    @Override
    public void onEnabled(Context contxt) {
        super.onEnabled(contxt);

        // The first alarm fires 30 s from now (30 * 1000 ms) and then repeats every 30 000 ms. RTC
        // alarms do not wake the device, so an alarm due during sleep is delivered when the device
        // next wakes.
        long time = System.currentTimeMillis() + 30 * 1000;

        Intent intentAlarm = new Intent(contxt, AlarmReceiver.class);

        // FLAG_UPDATE_CURRENT reuses any existing PendingIntent with this request code and updates
        // its extras.
        PendingIntent pintnt = PendingIntent.getBroadcast(contxt, ALARM_ID, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) contxt.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC, time, 30 * 1000, pintnt);


    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        Intent intentAlarm = new Intent(context, AlarmReceiver.class);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, in which case there
        // is no alarm to cancel.
        PendingIntent cintnt = PendingIntent.getBroadcast(context, ALARM_ID, intentAlarm, PendingIntent.FLAG_NO_CREATE);

        if (cintnt != null) {

            alarmManager.cancel(cintnt);
            cintnt.cancel();

        }


    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // If onUpdate on this same instance already left a connection in sconn, this bind is
        // skipped.
        if (sconn == null)
        {

            Intent intnt = new Intent(context, PendulamClockWidgetService.class);

            sconn = new ServiceConnection()
            {
                @Override
                public void onServiceConnected(ComponentName comp, IBinder binder)
                {
                    PendulamClockWidgetService wservice = ((PendulamClockWidgetService.WidgetServiceBinder) binder).getService();
                    for (int i : appWidgetIds) {
                       wservice.deleteWidget(context, i);
                    }
                    context.getApplicationContext().unbindService(this);
                }

                @Override
                public void onServiceDisconnected(ComponentName comp) {

                }
            };
            // Flag 0 binds without creating the service, so deletes are applied only once the
            // service is running; the connection is unbound after them.
            context.getApplicationContext().bindService(intnt, sconn, 0);
        }
    }

    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intnt = new Intent(context, PendulamClockWidgetService.class);
        // Each call replaces sconn with a new connection, and that connection is not unbound
        // afterwards.
        sconn = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(ComponentName comp, IBinder binder)
            {
                PendulamClockWidgetService wservice = ((PendulamClockWidgetService.WidgetServiceBinder) binder).getService();

                wservice.updateWidget(context);

            }

            @Override
            public void onServiceDisconnected(ComponentName comp) {

            }

        };
        context.getApplicationContext().bindService(intnt, sconn, Context.BIND_AUTO_CREATE);
    }
}
