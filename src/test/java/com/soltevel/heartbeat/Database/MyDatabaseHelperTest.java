/*
 * Checks MyDatabaseHelper's queries against a handful of known rows, and the upgrade of a version
 * 1 database file. The first test traces which rows the date and filter queries return; the second
 * writes the old schema by hand and lets the helper upgrade it on open.
 */
package com.soltevel.heartbeat.Database;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyDatabaseHelperTest {
	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void byDateTakesMillisecondsAndFilterRangesAreInclusive() {
		MyDatabaseHelper db = new MyDatabaseHelper(context).open();
		db.insertTablePulse("1400000000000", "30", "0", "1", "3", "", "", "");
		db.insertTablePulse("1400000500000", "100", "0", "1", "3", "", "", "");
		db.insertTablePulse("1400000600000", "101", "0", "1", "3", "", "", "");
		db.insertTablePulse("1400000700000", "29", "0", "1", "3", "", "", "");
		db.insertTablePulse("1400000800000", "60", "0", "1", "3", "", "", "");
		// Rows lie 0, 500000, 600000, 700000 and 800000 ms after 1400000000000; only three come
		// after the given 500000 mark, so the row exactly at it is not counted.
		Cursor after = db.getAllRecordFromPulseByDate("1400000500000");
		assertEquals(3, after.getCount());
		// With pulse 30 to 100, type 1, feel 3 and dates up to 700000, 30 and 100 pass at the
		// bounds, 101 and 29 fall outside the pulse range and 60 outside the dates, leaving 2.
		Cursor filtered = db.getFilterRecordFromPulse("30", "100", "1", "3", "1400000000000", "1400000700000");
		assertEquals(2, filtered.getCount());
		assertTrue(filtered.moveToFirst());
		// Column 2 holds the pulse; the later reading, 100, comes first.
		assertEquals(100, filtered.getInt(2));
		assertTrue(filtered.moveToNext());
		assertEquals(30, filtered.getInt(2));
		// The same bounds with type 2 match nothing.
		assertEquals(0, db.getFilterRecordFromPulse("30", "100", "2", "3", "1400000000000", "1400000700000").getCount());
	}

	@Test
	public void upgradeFromVersionOneAddsLocationAndKeepsReadings() {
		// The file name must match the helper's database so that the helper opens this file.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("HeartBeat.db"), null);
		old.execSQL("CREATE TABLE Pulse(Pulse_Id integer primary key, PulseDate integer, PulseValue integer, PulseUserId text, PulsevType text, PulsevMode text, PulseComments text)");
		old.execSQL("INSERT INTO Pulse VALUES(7, 1400000000000, 72, '0', '1', '2', 'old')");
		// Version 1 makes the helper's open run its upgrade.
		old.setVersion(1);
		old.close();
		Cursor kept = new MyDatabaseHelper(context).open().getRecordForUpdate("7");
		assertEquals("old", kept.getString(kept.getColumnIndexOrThrow(MyDatabaseHelper.col_Pulse_Comments)));
		// Columns added by the upgrade are null for rows that existed before it.
		assertTrue(kept.isNull(kept.getColumnIndexOrThrow(MyDatabaseHelper.col_Pulse_lat)));
		assertTrue(kept.isNull(kept.getColumnIndexOrThrow(MyDatabaseHelper.col_Pulse_long)));
	}
}
