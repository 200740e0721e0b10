/*
 * Drives HeartRateMonitor with synthetic camera frames. The activity is built resumed, so its
 * shadow camera is already previewing; fingerFor sends frames whose red level follows a sine at 72
 * per minute and moves the clock 100 ms after each, and the tests check the computed pulse, the
 * popup and the saved row.
 */
package com.soltevel.heartbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltevel.heartbeat.Database.MyDatabaseHelper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartRateMonitorTest {
	HeartRateMonitor activity = Robolectric.buildActivity(HeartRateMonitor.class).setup().get();

	/** A 640x480 NV21 frame whose red level is the given value everywhere. */
	static byte[] frame(int red) {
		// NV21 needs 1.5 bytes per pixel: 307200 luma bytes, then 153600 chroma bytes.
		byte[] nv21 = new byte[640 * 480 * 3 / 2];
		Arrays.fill(nv21, 0, 640 * 480, (byte) red);
		// Chroma 128 makes V - 128 zero, so redAverage returns the luma value unchanged.
		Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
		return nv21;
	}

	/** Hands frames of a finger at 72 beats a minute to the camera, 10 a second, for the given time. */
	private void fingerFor(long ms) {
		for (long t = 0; t < ms; t += 100) {
			// 1.2 Hz is 72 per minute; the red level swings from 140 to 220, always above
			// MIN_RED_AVERAGE, so no frame restarts the count.
			shadowOf(activity.camera).invokePreviewCallback(frame((int) (180 + 40 * Math.sin(2 * Math.PI * 1.2 * t / 1000))));
			// idleFor moves the clock 100 ms, which the activity reads as elapsed time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	@Test
	public void measuresThePulseAndSavesTheReading() {
		assertTrue(shadowOf(activity.camera).isPreviewing());
		// Frames run until past MEASURE_TIME, so the result is computed once.
		fingerFor(10200);
		int pulse = Integer.parseInt(activity.tvPulse.getText().toString());
		// About 12 beats in ten seconds, with 2 allowed either way.
		assertEquals(72, pulse, 2);
		View popup = activity.popupWindow.getContentView();
		assertEquals(String.valueOf(pulse), ((TextView) popup.findViewById(R.id.tvPulseRate)).getText().toString());
		// Matches the pulse - 10 progress set in the popup.
		assertEquals(pulse - 10, ((SeekBar) popup.findViewById(R.id.seekBarPulesValue)).getProgress());
		assertEquals(View.GONE, popup.findViewById(R.id.img_share).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.img_dlt).getVisibility());
		((RadioGroup) popup.findViewById(R.id.radioGroupMeasuring)).check(R.id.rb_walking);
		((RadioGroup) popup.findViewById(R.id.radioGroupFeel)).check(R.id.rb_happy);
		((EditText) popup.findViewById(R.id.etComments)).setText("after a walk");
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.5);
		here.setLongitude(11.25);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		popup.findViewById(R.id.bt_Update).performClick();

		Cursor row = new MyDatabaseHelper(RuntimeEnvironment.getApplication()).open().getAllRecordFromPulse();
		assertEquals(1, row.getCount());
		assertEquals(pulse, row.getInt(2));
		assertEquals("0", row.getString(3));
		// Columns 4 and 5 hold the positions of the checked buttons: walking is fourth in its
		// group and happy second.
		assertEquals("4", row.getString(4));
		assertEquals("2", row.getString(5));
		assertEquals("after a walk", row.getString(6));
		assertEquals("48.5|11.25", row.getString(7) + "|" + row.getString(8));
		TabActivityTest.assertOpenedTabsAt(activity, 1);
	}

	@Test
	public void aDarkFrameStartsTheMeasurementAgain() {
		fingerFor(6000);
		// The dark frame is sent without moving the clock and resets the start time.
		shadowOf(activity.camera).invokePreviewCallback(frame(20));
		fingerFor(6000);
		// Only 6000 ms have passed since the reset, short of 10000, so no pulse is shown yet.
		assertEquals("", activity.tvPulse.getText().toString());
		// 4200 ms more takes the time since the reset past 10000.
		fingerFor(4200);
		assertEquals(72, Integer.parseInt(activity.tvPulse.getText().toString()), 2);
	}
}
