/*
 * Exercises the Histry screen on a real database: readings are added with add, the activity is
 * rebuilt by open so it reloads them, and the tests click rows, popups, dialogs and chart pages
 * through Robolectric shadows. Rows come from the list adapter, popups from histry.popupWindow and
 * dialogs from the latest one shown, so each step reads what the previous click opened.
 */
package com.soltevel.heartbeat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.soltevel.heartbeat.Database.MyDatabaseHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistryTest {
	MyDatabaseHelper db = new MyDatabaseHelper(RuntimeEnvironment.getApplication()).open();
	SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
	Histry histry;

	static long at(int day, int hour, int minute) {
		// Local time in milliseconds for a day, hour and minute within one fixed month, so
		// readings can be ordered and their date text checked.
		return new GregorianCalendar(2014, Calendar.MARCH, day, hour, minute).getTimeInMillis();
	}

	void add(long date, int pulse, String type, String feel) {
		// Every reading has user "0", comment "note" and no location.
		db.insertTablePulse(String.valueOf(date), String.valueOf(pulse), "0", type, feel, "note", "", "");
	}

	Histry open() {
		// A new activity each time, so rows added since the last open are shown.
		return histry = Robolectric.buildActivity(Histry.class).setup().get();
	}

	View row(int position) {
		// A fresh view from the adapter, so the list needs no layout.
		return histry.list.getAdapter().getView(position, null, histry.list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	View popup() {
		return histry.popupWindow.getContentView();
	}

	/** Opens the edit popup of the newest reading. */
	View edit() {
		// Row 0 is the newest reading, since the list runs newest first.
		row(0).findViewById(R.id.rel).performClick();
		return popup();
	}

	@Test
	public void listShowsReadingsNewestFirstOrNoRecord() {
		open();
		assertTrue(((ViewGroup) histry.findViewById(R.id.histryadmob)).getChildAt(0) instanceof AdView);
		// With no readings the no-record text shows and the list is hidden.
		assertEquals(View.VISIBLE, histry.norecordTxt.getVisibility());
		assertEquals(View.GONE, histry.list.getVisibility());
		add(at(2, 8, 30), 64, "4", "2");
		add(at(21, 21, 5), 72, "1", "1");
		open();
		assertEquals(View.GONE, histry.norecordTxt.getVisibility());
		assertEquals(2, histry.list.getAdapter().getCount());
		View first = row(0), second = row(1);
		// Type "1" shows as General and "4" as Walking, each with its own icon.
		assertEquals("General", text(first, R.id.tvMode));
		// The date text is "on", the day with its ordinal suffix, the short month and year, then a
		// 12-hour time: 21:05 shows as 09:05 PM.
		assertEquals("on 21st Mar 2014 at 09:05 PM", text(first, R.id.tvDate));
		assertEquals("72", text(first, R.id.tvHeartReat));
		assertEquals(R.drawable.general_img, shadowOf(((ImageView) first.findViewById(R.id.ivModeImage)).getDrawable()).getCreatedFromResId());
		assertEquals("Walking", text(second, R.id.tvMode));
		assertEquals("on 2nd Mar 2014 at 08:30 AM", text(second, R.id.tvDate));
		assertEquals(R.drawable.walking_img, shadowOf(((ImageView) second.findViewById(R.id.ivModeImage)).getDrawable()).getCreatedFromResId());
	}

	/** The data that a chart page's onPageFinished hands to respChart, with the chart type. */
	JSONObject chart(android.webkit.WebView view, String type) throws Exception {
		// Calls the page-finished hook as if the chart page had loaded; the client answers by
		// loading a javascript: URL that calls respChart.
		shadowOf(view).getWebViewClient().onPageFinished(view, "file:///android_asset/chart.html");
		String js = shadowOf(view).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:var myLine = respChart($('#canvas'),") && js.endsWith(",null,'" + type + "');"));
		// The JSON sits between the first comma, right after the canvas argument, and ",null,".
		return new JSONObject(js.substring(js.indexOf(',') + 1, js.lastIndexOf(",null,")));
	}

	@Test
	public void chartsDrawUpToTenLatestPulsesAndIconsSwitchThem() throws Exception {
		for (int i = 1; i <= 3; i++)
			add(at(i, 9, 0), 60 + i, "1", "1");
		open();
		// With readings 61, 62 and 63 the bar data is a leading 0, then the pulses newest first,
		// as strings.
		assertEquals("[0,\"63\",\"62\",\"61\"]", chart(histry.wvChart, "bar").getJSONArray("datasets").getJSONObject(0).getJSONArray("data").toString());
		assertEquals("Your last 3 readings", histry.tvGraphTtlMsg.getText().toString());
		for (int i = 4; i <= 12; i++)
			add(at(i, 9, 0), 60 + i, "1", "1");
		// The line chart is read after nine more readings without reopening, so its page hook
		// queries the database at that point; only the latest 10 of 12 are drawn.
		JSONObject line = chart(histry.wvLine, "line");
		assertEquals(10, line.getJSONArray("labels").length());
		assertEquals("[\"72\",\"71\",\"70\",\"69\",\"68\",\"67\",\"66\",\"65\",\"64\",\"63\"]", line.getJSONArray("datasets").getJSONObject(0).getJSONArray("data").toString());
		assertEquals("Your last 10 readings", histry.tvGraphTtlMsg.getText().toString());

		// Each icon shows its own chart and hides the other.
		histry.ivLine.performClick();
		assertEquals(View.VISIBLE, histry.wvLine.getVisibility());
		assertEquals(View.GONE, histry.wvChart.getVisibility());
		histry.ivBar.performClick();
		assertEquals(View.VISIBLE, histry.wvChart.getVisibility());
		assertEquals(View.GONE, histry.wvLine.getVisibility());
	}

	private void pickDate(int id, int day) {
		// Clicking the date field opens a DatePickerDialog; its listener is then called directly
		// with the chosen day of the fixed month.
		popup().findViewById(id).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		shadowOf(picker).getOnDateSetListenerCallback().onDateSet(null, 2014, Calendar.MARCH, day);
	}

	/** Chooses type General and feel Normal in the filter popup and filters. */
	private void filterGeneralNormal() {
		((RadioGroup) popup().findViewById(R.id.radioGroupMeasuring)).check(R.id.rb_general);
		((RadioGroup) popup().findViewById(R.id.radioGroupFeel)).check(R.id.rb_normal);
		popup().findViewById(R.id.bt_filter).performClick();
	}

	@Test
	public void filterShowsMatchingReadingsWithTheLastDayAndResetShowsAll() {
		// Against days 1 to 3, type 1 and feel 3, only the 70 and 80 readings match: the 75 on day
		// 4 is after the range, one 75 has type 2, another has feel 4, and the 110 lies outside
		// the filter's pulse range.
		add(at(1, 10, 0), 70, "1", "3");
		// 20:00 on day 3 still matches, so the to-date covers the whole of its last day.
		add(at(3, 20, 0), 80, "1", "3");
		add(at(4, 9, 0), 75, "1", "3");
		add(at(2, 12, 0), 75, "2", "3");
		add(at(2, 12, 0), 110, "1", "3");
		add(at(2, 12, 0), 75, "1", "4");
		open().filter_details.performClick();
		pickDate(R.id.et_getFromDate, 1);
		pickDate(R.id.et_getToDate, 3);
		// Shown as day-month-year, with the month counted from 1 and a trailing space.
		assertEquals("3-3-2014 ", text(popup(), R.id.et_getToDate));
		filterGeneralNormal();
		assertEquals(2, histry.list.getAdapter().getCount());
		// Filtered results keep the newest-first order.
		assertEquals("80", text(row(0), R.id.tvHeartReat));
		assertEquals("70", text(row(1), R.id.tvHeartReat));
		assertEquals("Type: General | Feel: Normal", histry.tvFilterCriteria.getText().toString());
		assertEquals("From :1st Mar 2014 | To :3rd Mar 2014", histry.tvFilterDateCriteria.getText().toString());

		histry.filter_details.performClick();
		// Reset clears the filter and its criteria text and shows all six readings again.
		popup().findViewById(R.id.bt_reset).performClick();
		assertEquals(6, histry.list.getAdapter().getCount());
		assertEquals("", histry.tvFilterCriteria.getText().toString());
	}

	private void drag(RangeSeekBar<Integer> bar, int fromValue, int toValue) {
		// Popup views may not be laid out under Robolectric, so the bar is given 240 by 30 pixels
		// so that touches map to values.
		if (bar.getWidth() == 0)
			bar.layout(0, 0, 240, 30);
		// Values 10 to 120 map onto the span between the thumb insets, the same mapping
		// RangeSeekBar's toScreen uses for that range.
		float pad = 12 * bar.getResources().getDisplayMetrics().density, span = bar.getWidth() - 2 * pad;
		long now = SystemClock.uptimeMillis();
		// Down, move and up share one time stamp; only down and move change the bar.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pad + span * (fromValue - 10) / 110f, 15, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, pad + span * (toValue - 10) / 110f, 15, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pad + span * (toValue - 10) / 110f, 15, 0));
	}

	@Test
	public void pulseRangeThumbsSetTheFilterAndTheLeftCannotPassTheRight() {
		long now = System.currentTimeMillis();
		add(now, 40, "1", "3");
		add(now, 60, "1", "3");
		open().filter_details.performClick();
		// The down at 30 picks the nearer minimum thumb, and the move puts it at 50.
		drag(histry.rangeSeekBar, 30, 50);
		assertEquals("From 50", text(popup(), R.id.tv_from));
		filterGeneralNormal();
		// 40 falls below the new minimum, leaving only 60.
		assertEquals(1, histry.list.getAdapter().getCount());
		assertEquals("60", text(row(0), R.id.tvHeartReat));

		histry.filter_details.performClick();
		// The minimum thumb is dragged toward 120 and stops at the maximum, 100, so both ends read
		// 100.
		drag(histry.rangeSeekBar, 30, 120);
		assertEquals("From 100", text(popup(), R.id.tv_from));
		assertEquals("To 100", text(popup(), R.id.tv_to));
	}

	@Test
	public void updateStoresTypeFeelCommentAndUser() {
		add(at(5, 9, 0), 72, "1", "1");
		prefs.edit().putBoolean("LoginFromSocialMedia", true).putString("LoginEmailId", "me@example.com").commit();
		open();
		View popup = edit();
		RadioGroup type = (RadioGroup) popup.findViewById(R.id.radioGroupMeasuring);
		// The edit popup opens with the reading's stored type checked.
		assertEquals(R.id.rb_general, type.getCheckedRadioButtonId());
		// Relax and sad are stored as "3" and "4", their positions in their groups.
		type.check(R.id.rb_relax);
		((RadioGroup) popup.findViewById(R.id.radioGroupFeel)).check(R.id.rb_sad);
		((EditText) popup.findViewById(R.id.etComments)).setText("calm");
		popup.findViewById(R.id.bt_Update).performClick();
		Cursor stored = db.getAllRecordFromPulse();
		// The stored user is the login email, because social login is set.
		assertEquals("72|me@example.com|3|4|calm", stored.getString(2) + "|" + stored.getString(3) + "|"
				+ stored.getString(4) + "|" + stored.getString(5) + "|" + stored.getString(6));
		// The list shows the new type after the update.
		assertEquals("Relax", text(row(0), R.id.tvMode));

		// A reading with neither type nor feel.
		add(at(6, 9, 0), 80, "", "");
		open();
		popup = edit();
		((EditText) popup.findViewById(R.id.etComments)).setText("no type");
		popup.findViewById(R.id.bt_Update).performClick();
		stored = db.getAllRecordFromPulse();
		// Left unchecked, both stay empty after the update.
		assertEquals("||no type", stored.getString(4) + "|" + stored.getString(5) + "|" + stored.getString(6));
	}

	/**
	 * Delete asks in an AlertDialog; the chosen button is clicked and the main looper idled so any
	 * posted work runs before the next started activity is read, which is null when none was
	 * started.
	 */
	private Intent deleteNewest(int button) {
		edit().findViewById(R.id.img_dlt).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(histry).getNextStartedActivity();
	}

	@Test
	public void deleteAsksThenReopensTheTabsAtHistoryOrMeasure() {
		add(at(5, 9, 0), 72, "1", "1");
		add(at(6, 9, 0), 80, "1", "1");
		open();
		// The negative button keeps both readings and opens nothing.
		assertNull(deleteNewest(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(2, db.getAllRecordFromPulse().getCount());
		Intent next = deleteNewest(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Tab_Activity.class.getName(), next.getComponent().getClassName());
		// Tab index 1 while readings remain.
		assertEquals(1, next.getIntExtra("CURRENTTABKEY", -1));
		assertTrue(histry.isFinishing());
		// 80 was the newest, so it was deleted and 72 remains.
		assertEquals("72", String.valueOf(db.getAllRecordFromPulse().getInt(2)));
		open();
		// Deleting the last reading reopens the tabs at index 0 instead.
		assertEquals(0, deleteNewest(DialogInterface.BUTTON_POSITIVE).getIntExtra("CURRENTTABKEY", -1));
		assertEquals(0, db.getAllRecordFromPulse().getCount());
	}

	@Test
	public void shareUsesGooglePlusOrPostsThroughTheChosenProvider() {
		add(at(5, 9, 0), 72, "1", "1");
		// Login type "gp" shares through an ACTION_SEND intent whose text carries the pulse.
		prefs.edit().putString("LoginType", "gp").commit();
		open();
		edit().findViewById(R.id.img_share).performClick();
		Intent share = shadowOf(histry).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("My heart rate is 72bpm, measured"));

		// Any other login type offers a list of providers; picking item 1 reports success in a
		// toast.
		prefs.edit().putString("LoginType", "fb").commit();
		popup().findViewById(R.id.img_share).performClick();
		AlertDialog providers = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(providers).clickOnItem(1);
		assertEquals("Message posted on twitter", ShadowToast.getTextOfLatestToast());
		// With an empty message, posting through item 0 reports failure.
		histry.finalMsgToPost = "";
		popup().findViewById(R.id.img_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("Message not posted on facebook", ShadowToast.getTextOfLatestToast());
	}
}
