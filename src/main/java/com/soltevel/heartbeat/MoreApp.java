package com.soltevel.heartbeat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.appflood.AppFlood;
import com.soltevel.AddNetworks.ConstantCodes;
import com.soltevel.AddNetworks.RaveMobNetworkService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.json.JSONObject;

/**
 * Shows a banner ad, then an AppFlood panel. Closing the panel sends the user back to the first
 * tab.
 */
public class MoreApp extends Activity {

	private AdView adView;

	private static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";

	ConnectionDetector cd;

	private RaveMobNetworkService raveMobNetSerObj=null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_app);

		cd = new ConnectionDetector(getApplicationContext());

		// With no connection nothing is created, so the layout stays empty.
		if (cd.isConnectingToInternet()) {
			advertisement();

		}

	}

	public void advertisement() {

		// Create a banner ad. The ad size and ad unit ID must be set before
		// calling loadAd.
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);

		LinearLayout adsBeanner = (LinearLayout) this
				.findViewById(R.id.more_admob);
		adsBeanner.addView(adView);

		// Create an ad request. Check logcat output for the hashed device ID to
		// get test ads on a physical device.

		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
		.build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		AppFlood.initialize(this, ConstantCodes.APPFLOOD_APPID, ConstantCodes.APPFLOOD_SECRETKEY,255);

		// Add event listeners including the onClose event

		AppFlood.setEventDelegate(new AppFlood.AFEventDelegate() {
			// Opens the first tab and finishes this screen, so closing the panel does not return
			// here on back.
			public void onClose(JSONObject data) {

				Intent intenttab =new Intent(getApplicationContext(), Tab_Activity.class);
				intenttab.putExtra("CURRENTTABKEY", 0);
				startActivity(intenttab);
				finish();

			}

			public void onClick(JSONObject data) {
			}

			public void onFinish(boolean success, int code) {
			}


		});



		AppFlood.showPanel(this,0);






	}

	/**
	 * Back only finishes this screen and opens nothing else.
	 */
	@Override
	public void onBackPressed() {

		finish();

	}




}
