/*
 * Builds an interstitial ad on the activity's UI thread and shows it from its own load callback,
 * so the caller never waits for the load and the ad appears only once loading has finished.
 */
package com.soltevel.AddNetworks;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows an ad of the given type. It may be called from any thread: the ad is made on the
 * activity's UI thread.
 */
public class RaveMobNetworkService
{
	public void addRaveMobNetwork(final Activity activity, ViewGroup container, int type)
	{
		if (type != ConstantCodes.FULLSCREEN_TYPE_KEYCODE)
			return;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final InterstitialAd interstitial = new InterstitialAd(activity);
				interstitial.setAdUnitId(ConstantCodes.ADMOB_APPID);
				// The listener is set before loadAd so the load result cannot be missed; only
				// onAdLoaded is handled, so a failed load shows nothing.
				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						interstitial.show();
					}
				});
				interstitial.loadAd(new AdRequest.Builder().build());
			}
		});
	}
}
