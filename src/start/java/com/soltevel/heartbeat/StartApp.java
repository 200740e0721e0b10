/*
 * Launches the app as a user would, under Robolectric. It resolves the launcher activity from the
 * manifest, lets it run until it finishes or five seconds pass, then builds the activity it
 * started and prints the tab labels, their target classes and the current tab. Nothing is
 * asserted; the printed output is the result.
 */
package com.soltevel.heartbeat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Starts the app under Robolectric: the manifest's launcher activity, then the screen it opens
 * after the splash, and prints what that screen holds. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first activity in this package that answers MAIN with the LAUNCHER category.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> launcherClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		// setup takes the activity through creation to a resumed, visible state.
		Activity splash = Robolectric.buildActivity(launcherClass, main).setup().get();
		System.out.println("Started " + splash.getClass().getSimpleName());
		// Polls in real time, 50 times 100 ms, so at most five seconds, for the splash to finish
		// itself.
		for (int i = 0; i < 50 && !splash.isFinishing(); i++)
			Thread.sleep(100);
		// The first activity the splash started is rebuilt with the same intent, so extras such as
		// CURRENTTABKEY reach it.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(nextClass, next).setup().get();
		System.out.println("Opened " + screen.getClass().getSimpleName() + " with CURRENTTABKEY " + next.getIntExtra("CURRENTTABKEY", -1));
		// The cast expects the splash to open Tab_Activity.
		TabHost host = ((Tab_Activity) screen).getTabHost();
		List<CharSequence> labels = new ArrayList<CharSequence>();
		// Tab tags are "tab" followed by the integer id of the label string, so they must be built
		// the same way the tab screen builds them.
		for (String tag : new String[] { "tab" + R.string.app_general_tab_1, "tab" + R.string.app_general_tab_3,
				"tab" + R.string.app_general_tab_4, "tab" + R.string.app_general_tab_5 }) {
			ShadowTabHost.ShadowTabSpec tab = shadowOf(shadowOf(host).getSpecByTag(tag));
			labels.add(((TextView) tab.getIndicatorAsView().findViewById(R.id.title)).getText());
			System.out.println("  tab " + labels.get(labels.size() - 1) + " opens " + tab.getContentAsIntent().getComponent().getShortClassName());
		}
		// labels is indexed by tab position, which holds only while the tags above are listed in
		// tab order.
		System.out.println("Current tab: " + host.getCurrentTab() + " (" + labels.get(host.getCurrentTab()) + ")");
	}
}
