/*
 * Tests Tab_Activity under Robolectric and provides two helpers that the other tests share. open
 * builds the screen with a CURRENTTABKEY extra. assertOpenedTabsAt checks that a screen started
 * Tab_Activity at a given tab and finished. The first test checks each of the four tabs: its
 * label, its content intent, and that its screen builds without finishing at once. It also checks
 * that a first use opens Settings and clears FirstTimeSetting. The second test checks that
 * interstitials show once loaded, including one requested through RaveMob, and that back cancels
 * the screen's timer.
 */
package com.soltevel.heartbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.soltevel.AddNetworks.ConstantCodes;
import com.soltevel.AddNetworks.RaveMobNetworkService;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {
	/**
	 * This is the same preference file Tab_Activity uses to keep FirstTimeSetting.
	 */
	SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);

	static Tab_Activity open(int tab) {
		// The extra chooses the tab to show, and assertOpenedTabsAt reads the same key with -1 as
		// the value for a missing extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Tab_Activity.class).putExtra("CURRENTTABKEY", tab);
		return Robolectric.buildActivity(Tab_Activity.class, intent).setup().get();
	}

	/** Asserts that the screen started Tab_Activity at the given tab and finished. */
	static void assertOpenedTabsAt(Activity from, int tab) {
		// Each getNextStartedActivity call uses up one recorded start. If nothing was started, it
		// returns null and the next line fails with a NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(Tab_Activity.class.getName(), next.getComponent().getClassName());
		assertEquals(tab, next.getIntExtra("CURRENTTABKEY", -1));
		assertTrue(from.isFinishing());
	}

	@Test
	public void fourTabsOpenTheirScreensAndFirstUseOpensSettings() {
		Tab_Activity activity = open(0);
		TabHost host = activity.getTabHost();
		String[] labels = { "Measure", "History", "Settings", "More" };
		int[] labelIds = { R.string.app_general_tab_1, R.string.app_general_tab_3, R.string.app_general_tab_4,
				R.string.app_general_tab_5 };
		@SuppressWarnings("unchecked") Class<? extends Activity>[] screens = new Class[] { HeartRateMonitor.class, Histry.class, Setting_Screen.class, MoreApp.class };
		for (int i = 0; i < 4; i++) {
			// Tab tags are "tab" followed by the integer id of the label string, and the ids skip
			// app_general_tab_2, so the lookup has to be built the same way.
			ShadowTabHost.ShadowTabSpec tab = shadowOf(shadowOf(host).getSpecByTag("tab" + labelIds[i]));
			TextView title = (TextView) tab.getIndicatorAsView().findViewById(R.id.title);
			assertEquals(labels[i], title.getText().toString());
			Intent content = tab.getContentAsIntent();
			assertEquals(screens[i].getName(), content.getComponent().getClassName());
			// Each tab's intent is launched on its own to show that its screen builds and stays
			// open.
			Activity screen = Robolectric.buildActivity(screens[i], content).setup().get();
			assertFalse(screen.isFinishing());
		}
		// With FirstTimeSetting unset, the first open lands on tab 2 (Settings) even though the
		// extra says 0, and the flag is then stored as false. That is why the later open(1) keeps
		// its extra.
		assertEquals(2, host.getCurrentTab());
		assertFalse(prefs.getBoolean("FirstTimeSetting", true));
		assertEquals(1, open(1).getTabHost().getCurrentTab());
	}

	@Test
	public void interstitialShowsOnceLoadedAndTimedAdsStopOnBack() {
		Tab_Activity activity = open(1);
		// Idling the looper runs the interstitial's posted load, after which the screen shows the
		// ad as a dialog.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		ad.dismiss();
		// A second full-screen request is made through RaveMob with a null second argument, and it
		// must produce a new dialog that is showing.
		new RaveMobNetworkService().addRaveMobNetwork(activity, null, ConstantCodes.FULLSCREEN_TYPE_KEYCODE);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(ad, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		// The private field timer is read by reflection. A cancelled java.util.Timer throws
		// IllegalStateException on schedule, so that throw proves that back cancelled it.
		Timer timer = ReflectionHelpers.getField(activity, "timer");
		try {
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 1);
			fail("the timer still runs");
		} catch (IllegalStateException expected) {
		}
	}
}
