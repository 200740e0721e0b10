// Stand-in for the Google Mobile Ads request. No ad server is reached, so the test devices are
// not kept.
package com.google.android.gms.ads;

public final class AdRequest {
	public static final String DEVICE_ID_EMULATOR = "emulator";

	private AdRequest() {
	}

	public static final class Builder {
		/**
		 * This stub drops the device id, while Google Mobile Ads uses it to serve test ads to that
		 * device.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
