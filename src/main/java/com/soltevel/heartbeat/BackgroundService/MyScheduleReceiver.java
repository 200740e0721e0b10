/*
 * On any broadcast it receives, sets a repeating wake-up alarm that broadcasts to
 * MyStartServiceReceiver, first 60 seconds from now and then about every two minutes.
 */
package com.soltevel.heartbeat.BackgroundService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class MyScheduleReceiver extends BroadcastReceiver 
{
	   // restart service every 2 minutes
   private static final long REPEAT_TIME = 1000 *120;   // min*Sec *milisec 

   @Override
   public void onReceive(Context context, Intent intent) {
           AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
           Intent i = new Intent(context, MyStartServiceReceiver.class);
           // Request code 0 with FLAG_CANCEL_CURRENT replaces the previous PendingIntent, so
           // receiving again leaves one alarm instead of stacking them.
           PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
           Calendar cal = Calendar.getInstance();
           // start 60 seconds from now
           cal.add(Calendar.SECOND, 60);
           // InexactRepeating allows Android to optimize the energy consumption
           service.setInexactRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                           REPEAT_TIME, pending);
           }
}
