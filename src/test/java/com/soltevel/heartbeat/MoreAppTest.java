/*
 * Tests the MoreApp screen under Robolectric in both network states. When online, it checks that
 * the banner container holds an AdView and that a panel dialog is showing, and that closing the
 * panel opens the tab screen at tab 0. Pressing back must finish the screen without starting
 * another one. When the default network is inactive, neither MoreApp nor Histry adds a banner
 * child, and no dialog appears. Tab checks go through the shared helper
 * TabActivityTest.assertOpenedTabsAt.
 */
package com.soltevel.heartbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreAppTest {
	@Test
	public void connectedShowsBannerAndPanelWhoseClosingOpensFirstTab() {
		MoreApp activity = Robolectric.buildActivity(MoreApp.class).setup().get();
		ViewGroup banner = (ViewGroup) activity.findViewById(R.id.more_admob);
		assertTrue(banner.getChildAt(0) instanceof AdView);
		// The most recently shown dialog is taken to be the panel, because no other dialog is
		// expected on this screen.
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(panel.isShowing());
		panel.dismiss();
		// Dialog delivers its dismiss listener through a handler message, so the paused main
		// looper has to run before the tab start can be seen.
		shadowOf(Looper.getMainLooper()).idle();
		TabActivityTest.assertOpenedTabsAt(activity, 0);
	}

	@Test
	public void backClosesTheScreen() {
		MoreApp activity = Robolectric.buildActivity(MoreApp.class).setup().get();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noConnectionAddsNoBannerNorPanel() {
		Context app = RuntimeEnvironment.getApplication();
		// Marking the default network inactive sets up the offline case, and every screen built
		// after this line sees that state.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		MoreApp more = Robolectric.buildActivity(MoreApp.class).setup().get();
		assertEquals(0, ((ViewGroup) more.findViewById(R.id.more_admob)).getChildCount());
		// A null here means no dialog was shown in this test, because Robolectric clears the last
		// shown dialog between tests.
		assertNull(ShadowDialog.getLatestDialog());
		Histry histry = Robolectric.buildActivity(Histry.class).setup().get();
		assertEquals(0, ((ViewGroup) histry.findViewById(R.id.histryadmob)).getChildCount());
	}
}
