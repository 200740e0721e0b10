/*
 * Tests the background upload against a local SyncServer. Each test starts the server, points
 * WebService at it through the heartbeat.server property and seeds two readings; startService then
 * runs LocalWordService once, and the assertions read what the server received and the upload
 * counter in the shared preferences. The last test follows the alarm and restart paths through the
 * receivers.
 */
package com.soltevel.heartbeat.BackgroundService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.soltevel.heartbeat.Database.MyDatabaseHelper;
import com.soltevel.server.SyncServer;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LocalWordServiceTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
	MyDatabaseHelper db = new MyDatabaseHelper(app).open();
	SyncServer server;

	@Before
	public void startServer() throws Exception {
		server = new SyncServer();
		// Must be set before the service makes its WebService, which reads the property when it is
		// constructed.
		System.setProperty("heartbeat.server", server.url());
		// Runs AsyncTask work on the calling thread, so the upload has finished when startService
		// returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The newer reading is inserted first, so the upload order checked below comes from the
		// dates, not from the insertion order.
		db.insertTablePulse("1400000500000", "80", "0", "2", "3", "second", "1.5", "2.5");
		db.insertTablePulse("1400000000000", "70", "0", "1", "2", "first", "", "");
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("heartbeat.server");
	}

	private void startService() {
		// Creates the service and delivers one start command with flags 0 and start id 1; idling
		// the main looper then runs anything the service posted.
		Robolectric.buildService(LocalWordService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void uploadsTheReadingsAddedSinceTheLastUploadOldestFirst() {
		prefs.edit().putBoolean("LoginFromSocialMedia", true).putString("InternalLoginKey", "key1").commit();
		startService();
		List<Map<String, String>> rows = server.rowsOf("key1");
		assertEquals(2, rows.size());
		// vDate is the stored milliseconds divided by 1000: 1400000000000 becomes 1400000000.
		// Empty latitude and longitude are sent as empty strings.
		assertEquals("{vInternalLoginKey=key1, vMessage=first, vMood=2, vType=1, vLat=, vLong=, vPulse=70, vDate=1400000000}",
				rows.get(0).toString());
		assertEquals("80", rows.get(1).get("vPulse"));
		assertEquals("1.5", rows.get(1).get("vLat"));
		// The counter equals the number of readings uploaded so far.
		assertEquals(2, prefs.getInt("totalunsyncheddata", 0));

		// The second run sends only the new reading; rows is the same list, which the server keeps
		// filling, so its size reaches 3.
		db.insertTablePulse("1400000900000", "90", "0", "3", "4", "third", "", "");
		startService();
		assertEquals(3, rows.size());
		assertEquals("third", rows.get(2).get("vMessage"));
		assertEquals(3, prefs.getInt("totalunsyncheddata", 0));
	}

	@Test
	public void uploadsNothingWithoutSocialLoginOrConnection() {
		// Without the social-login flag the first run must upload nothing.
		prefs.edit().putString("InternalLoginKey", "key1").commit();
		startService();
		prefs.edit().putBoolean("LoginFromSocialMedia", true).commit();
		// The second run has the flag but no active default network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		startService();
		assertTrue(server.rowsOf("key1").isEmpty());
		assertEquals(0, prefs.getInt("totalunsyncheddata", 0));
	}

	@Test
	public void scheduleSetsTheRepeatingAlarmThatStartsTheServiceAndAKilledServiceRestarts() throws Exception {
		new MyScheduleReceiver().onReceive(app, new Intent());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// 120000 ms, so two minutes between starts.
		assertEquals(120000, alarm.interval);
		// Firing the alarm's PendingIntent must end in a start of LocalWordService.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LocalWordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Destroying the service must lead to a new start of it.
		Robolectric.buildService(LocalWordService.class).create().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LocalWordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
