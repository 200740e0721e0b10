/*
 * Constants read by RaveMobNetworkService: the ad unit id it loads and the one ad type code it
 * acts on.
 */
package com.soltevel.AddNetworks;

/**
 * Ad network keys and the ad types that RaveMobNetworkService shows.
 */
public class ConstantCodes
{
	public static final String ADMOB_APPID = "YOUR_AD_UNIT_ID";
	public static final String APPFLOOD_APPID = "YOUR_APPFLOOD_APP_ID";
	public static final String APPFLOOD_SECRETKEY = "YOUR_APPFLOOD_SECRET_KEY";

	/**
	 * addRaveMobNetwork builds an ad only for this value; any other type returns at once.
	 */
	public static final int FULLSCREEN_TYPE_KEYCODE = 1;
}
