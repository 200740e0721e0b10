/*
 * Tab screen that hosts four activities, opening the tab given in the "CURRENTTABKEY" extra,
 * except that the first such request for tab 0 opens the settings tab instead. It loads an
 * interstitial ad that shows as soon as it loads, and a timer asks RaveMobNetworkService for a
 * full-screen ad after 30 seconds and then every two minutes until back is pressed or the activity
 * is destroyed. Analytics tracking follows onStart and onStop.
 */
package com.soltevel.heartbeat;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.soltevel.AddNetworks.ConstantCodes;
import com.soltevel.AddNetworks.RaveMobNetworkService;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class Tab_Activity extends TabActivity {


	private int currentTab=0;

	/**
	 * Static and reassigned in every addTab call; it always refers to this activity's host.
	 */
	public static TabHost tabHost;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;

	private InterstitialAd interstitial=null;

	private RaveMobNetworkService raveMobNetSerObj=null;

	/**
	 * A Timer cannot be restarted once cancelled, so each activity instance owns its own.
	 */
	private Timer timer= new Timer(); 


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tab_bar);

		Bundle bundle=this.getIntent().getExtras();
		// The caller must attach extras; getInt gives 0 when the key is absent but the bundle
		// itself must exist.
		currentTab=bundle.getInt("CURRENTTABKEY");

		sharedPreferences=this.getSharedPreferences("myPrefs", MODE_PRIVATE);
		editor=sharedPreferences.edit();



		// Needs sharedPreferences, which is why it comes after the lines above.
		setTabs();
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(ConstantCodes.ADMOB_APPID);

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (interstitial.isLoaded()) {
					interstitial.show();
				} else {
					Log.d("Admob Error", "Interstitial ad was not ready to be shown.");
				}
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Dropping the listener after the ad closes means a later load would not show
				// automatically.
				interstitial.setAdListener(null);

			}

		});

		loadAddMob();

		raveMobNetSerObj=new RaveMobNetworkService();
	
		// Show a full-screen ad after 30 seconds, then every 2 minutes
		timer.schedule(new TimerTask() {
	            @Override
	            public void run() {
	                Log.d("Thread", "Thread calling");   
	                raveMobNetSerObj.addRaveMobNetwork(Tab_Activity.this, null,ConstantCodes.FULLSCREEN_TYPE_KEYCODE);
	             
	            }
	        },30000,120000);
	}


	private void loadAddMob() {

		AdRequest.Builder adRequest = new AdRequest.Builder();
		interstitial.loadAd(adRequest.build());


	}

	private void setTabs()
	{
		addTab(R.string.app_general_tab_1, R.drawable.icon_measure_tab, HeartRateMonitor.class);
		addTab(R.string.app_general_tab_3, R.drawable.icon_history_tab, Histry.class);
		addTab(R.string.app_general_tab_4, R.drawable.icon_setting_tab, Setting_Screen.class);
		addTab(R.string.app_general_tab_5, R.drawable.icon_more_app_tab, MoreApp.class);
		
		// Index 2 is Setting_Screen, the third tab added; the flag is cleared here, so this
		// happens once, and a request for any other tab leaves the flag set.
		if(sharedPreferences.getBoolean("FirstTimeSetting", true)== true  && currentTab==0)
		{			
			tabHost.setCurrentTab(2);
			editor.putBoolean("FirstTimeSetting", false);
			editor.commit();
		}
		else
		{
			tabHost.setCurrentTab(currentTab);
		}
	}


	@SuppressLint("NewApi")
	private void addTab(int labelId, int drawableId, Class<?> c) {
		tabHost=this.getTabHost();
		Intent intent = new Intent(this, c).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" + labelId).setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, getTabWidget(), false);
		TextView title = (TextView) tabIndicator.findViewById(R.id.title);
		title.setText(labelId);
		ImageView icon = (ImageView) tabIndicator.findViewById(R.id.icon);
		icon.setImageResource(drawableId);
		spec.setIndicator(tabIndicator);

		// setShowDividers exists only from API level 11.
		if(Build.VERSION.SDK_INT >=11)
			tabHost.getTabWidget().setShowDividers(TabWidget.SHOW_DIVIDER_MIDDLE);
		
		tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_devider);

		tabHost.addTab(spec);	


	}




	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);

	}   

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}   


	@Override
	public void onBackPressed() {

		// Stops further ad tasks; onDestroy cancels again, which a Timer allows.
		timer.cancel();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		finish();


	}


}
