/*
 * Tests the Splash start-up screen under Robolectric. The launch helper mounts external storage,
 * stores login flags and a token, and then builds Splash. On a first install, the tests check that
 * Splash writes a version flag file, clears those login values, starts LocalWordService, schedules
 * an alarm for MyScheduleReceiver, and opens the tab screen once its delay has passed. If the app
 * folder already exists, nothing is written and the login values are kept. A screen that is
 * destroyed before the delay ends must open no tabs.
 */
package com.soltevel.heartbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;

import com.soltevel.heartbeat.BackgroundService.LocalWordService;
import com.soltevel.heartbeat.BackgroundService.MyScheduleReceiver;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	/**
	 * JUnit makes a new instance for each test, so these fields are fresh every time, and the
	 * preference file names have to match the ones Splash uses.
	 */
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
	SharedPreferences loginPrefs = app.getSharedPreferences("MyPref", 0);

	private Splash launch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The values are seeded as true and the token as "t", so the first-install test can see
		// them cleared and the existing-folder test can see them kept.
		prefs.edit().putBoolean("LoginFromSocialMedia", true).putBoolean("SyncEnable", true).commit();
		loginPrefs.edit().putString("token", "t").commit();
		return Robolectric.buildActivity(Splash.class).setup().get();
	}

	@Test
	public void freshInstallWritesVersionStartsServiceSetsAlarmAndOpensTabsAfterSplash() throws Exception {
		Splash splash = launch();
		File flag = new File(Environment.getExternalStorageDirectory(), ".HeartBeat/VersionFlag.txt");
		assertEquals("AppVersion : 1.0", new String(Files.readAllBytes(flag.toPath()), "UTF-8"));
		assertFalse(prefs.getBoolean("LoginFromSocialMedia", true));
		assertFalse(prefs.getBoolean("SyncEnable", true));
		// The whole login file must be empty afterwards, which means every key is removed and not
		// only the token.
		assertTrue(loginPrefs.getAll().isEmpty());
		assertEquals(LocalWordService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The alarm's PendingIntent is opened through its shadow to get the intent it wraps, and
		// that intent names the receiver class.
		Intent alarm = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(MyScheduleReceiver.class.getName(), alarm.getComponent().getClassName());

		// Right after setup nothing has been started yet, because the tabs open only after the
		// splash delay.
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The loop polls in real time for at most 50 × 100 ms = 5 s. Thread.sleep does not move
		// the paused main looper forward, so the delay has to finish off that looper within this
		// window.
		for (int i = 0; i < 50 && !splash.isFinishing(); i++)
			Thread.sleep(100);
		TabActivityTest.assertOpenedTabsAt(splash, 0);
	}

	@Test
	public void backingOutDuringSplashOpensNoTabs() throws Exception {
		ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
		// The screen is torn down before the delay can end, and the 2 s sleep then lets the delay
		// pass so the test can show that no start follows it.
		controller.pause().stop().destroy();
		Thread.sleep(2000);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void existingFolderWritesNothingAndKeepsLogin() {
		// Creating the folder beforehand is what makes this the not-first-install case.
		new File(Environment.getExternalStorageDirectory(), ".HeartBeat").mkdirs();
		launch();
		assertFalse(new File(Environment.getExternalStorageDirectory(), ".HeartBeat/VersionFlag.txt").exists());
		assertTrue(prefs.getBoolean("LoginFromSocialMedia", false));
		assertEquals("t", loginPrefs.getString("token", null));
	}
}
