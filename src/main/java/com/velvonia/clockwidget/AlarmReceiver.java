/*
 * Runs on each alarm broadcast. When WidgetUtil reports an added widget and a service that is not
 * running, it binds to PendulamClockWidgetService and, once connected, asks the service to rebuild
 * the widgets.
 */
package com.velvonia.clockwidget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.velvonia.clockwidget.util.WidgetUtil;

public class AlarmReceiver extends BroadcastReceiver
  {

    @Override
    public void onReceive(final Context contxt,Intent intent)
      {

        if(WidgetUtil.isWidgetAdded(contxt)&&!WidgetUtil.isServiceRunning(contxt))
        {
            Intent intnt=new Intent(contxt,
                    PendulamClockWidgetService.class);
            ServiceConnection sconn=new ServiceConnection()
            {
                @Override
                public void onServiceConnected(ComponentName comp, IBinder binder)
                {
                    PendulamClockWidgetService wservice=((PendulamClockWidgetService.WidgetServiceBinder)binder).getService();
                    wservice.updateWidget(contxt);
                    
                }
    
                @Override
                public void onServiceDisconnected(ComponentName comp) {}
    
            };
            // Binding through the application context with BIND_AUTO_CREATE creates the service if
            // needed, and the connection is kept rather than unbound here.
            contxt.getApplicationContext().bindService(intnt, sconn, Context.BIND_AUTO_CREATE);
        }
       
      }

  }
