/*
 * Start screen that starts LocalWordService, fires MyScheduleReceiver at once through a one-shot
 * alarm, and creates a version file on external storage the first time its folder is missing,
 * resetting stored login flags when it does. A background thread then waits about 1.5 seconds and
 * opens Tab_Activity on tab 0, unless the activity is destroyed first.
 */
package com.soltevel.heartbeat;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;

import com.soltevel.heartbeat.BackgroundService.LocalWordService;
import com.soltevel.heartbeat.BackgroundService.MyScheduleReceiver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Splash extends Activity 
{
	static final String TAG = "Splace";
	public static String SKU_FULLHEARTBEAT ="com.soltevel.fullheartbeat";
	public static String base64EncodedPublicKey ="YOUR_BASE64_ENCODED_PUBLIC_KEY";
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	PendingIntent pendingIntent;
	AlarmManager am;

	// The thread to process splash screen events
	private long ms = 0;
	/**
	 * ms grows by 100 per 100 ms tick while not paused, so the wait ends after 15 ticks.
	 */
	private long splashTime = 1500;
	private boolean splashActive = true;
	private boolean paused = false;
	private Thread mythread;

	@Override

	protected void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.splashscreen);

		Intent service = new Intent(Splash.this, LocalWordService.class);
		startService(service);

		Intent i = new Intent(Splash.this, MyScheduleReceiver.class);
		// Request code 123 with FLAG_UPDATE_CURRENT reuses one PendingIntent across launches.
		PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(), 123, i, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Fires at the current time, so MyScheduleReceiver runs right away and sets up the
		// repeating alarm.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pi); 


		sharedPreferences=getSharedPreferences("myPrefs", MODE_PRIVATE);
		editor=sharedPreferences.edit();

		// Runs on the main thread before the wait thread starts, so any logout is done before the
		// tab screen opens.
		createApplicationVersionFile();
		
		mythread = new Thread() 
		{
			public void run() 
			{
				try 
				{
					while (splashActive && ms < splashTime) 
					{
						if (!paused)
							ms=ms+100;
						sleep(100);

					}
					// Both branches open Tab_Activity on tab 0 and finish, so ShowToturial does
					// not change the outcome.
					if(sharedPreferences.getBoolean("ShowToturial", true)==true)
					{
						Intent intenttab =new Intent(Splash.this, Tab_Activity.class);
						intenttab.putExtra("CURRENTTABKEY",0);
						startActivity(intenttab);
						finish();
					}
					else
					{
						Intent intenttab =new Intent(Splash.this, Tab_Activity.class);
						intenttab.putExtra("CURRENTTABKEY",0);
						startActivity(intenttab);
						finish();
					}
				} 
				catch (Exception e) 
				{

				}
			}
		};
		mythread.start();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Backing out or rotating ends the wait, so this screen opens no tab screen.
		mythread.interrupt();
	}


	private void createApplicationVersionFile() 
	{
		String sdcard = null;
		String versionName = null;
		String state = Environment.getExternalStorageState();
		// If storage is not mounted, nothing is written and the login state is kept.
		if (state.equals(Environment.MEDIA_MOUNTED)) 
		{
			File newFolder = Environment.getExternalStorageDirectory();
			sdcard= newFolder + File.separator+".HeartBeat";
			File filesFolder=new File(sdcard);
			// A missing folder means a fresh install, so stored login state is reset
			if(!filesFolder.exists())
			{
				logout();
				filesFolder.mkdirs();
				File vFile = new File(sdcard, "VersionFlag.txt");
				PackageInfo pInfo;
				try 
				{
					pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					// If the lookup fails, versionName stays null and the file reads "AppVersion :
					// null".
					versionName = pInfo.versionName;

				} 
				catch (PackageManager.NameNotFoundException e) 
				{

				}
				String version="AppVersion : " +versionName;
				// Encoded with the platform default charset.
				byte[] vData = version.getBytes();
				FileOutputStream fos;
				try
				{
					fos = new FileOutputStream(vFile);
					fos.write(vData);
					fos.flush();
					fos.close();
				}
				catch (FileNotFoundException e) 
				{
					e.printStackTrace();
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Clearing LoginFromSocialMedia makes later starts of LocalWordService skip syncing; note the
	 * second file is "MyPref", not "myPrefs", and it is wiped entirely.
	 */
	private void logout() 
	{

		editor.putBoolean("SyncEnable", false);
		editor.putBoolean("LoginFromSocialMedia", false);
		editor.commit();
		
		SharedPreferences mPrefs = getApplicationContext().getSharedPreferences("MyPref", 0); 
		// This local editor hides the field of the same name.
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.clear().commit();
		
		
	}



}
