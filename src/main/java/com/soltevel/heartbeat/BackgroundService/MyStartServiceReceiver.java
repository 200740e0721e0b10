/*
 * Turns any broadcast it receives into a start of LocalWordService; if the service is already
 * running, Android delivers another start command to it rather than making a second instance.
 */
package com.soltevel.heartbeat.BackgroundService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts LocalWordService, for the repeating alarm and for the service's own restart broadcast.
 */
public class MyStartServiceReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, LocalWordService.class);
		context.startService(service);
	}
}
