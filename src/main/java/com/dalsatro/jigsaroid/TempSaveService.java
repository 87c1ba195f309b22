/*
 * Started service that saves temporary data on a TempSaveThread, using the bundle taken from
 * AppInstance. A null intent, as delivered on a sticky restart, is treated as the save action; any
 * other action stops the service.
 */
package com.dalsatro.jigsaroid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TempSaveService extends Service
{
  @Override
  public IBinder onBind(Intent intent)
  {
    // Binding is not supported.
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    String action;
    if (intent == null)
      action = "com.dalsatro.jigsaroid.intent.ACTION_SAVE_TEMP_DATA";
    else
      action = intent.getAction();
    if (action.equals("com.dalsatro.jigsaroid.intent.ACTION_SAVE_TEMP_DATA"))
    {
      AppInstance appInstance = AppInstance.getInstance();
      new TempSaveThread(this, getApplicationContext(), appInstance.takePendingBundle()).start();
      // Sticky, so the service is restarted if killed while saving.
      return START_STICKY;
    }
    stopSelf();
    return START_STICKY;
  }
}
