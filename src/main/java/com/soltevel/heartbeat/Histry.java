/*
 * Shows the stored pulse readings as a list and as a bar or line chart, and lets the user filter,
 * edit, delete and share a reading. onCreate opens the database helper, loads two local chart
 * pages into web views and fills the list through getDataFromDatabase. When a chart page finishes
 * loading, its WebViewClient reads up to ten rows and hands them to the page's respChart script as
 * JSON. The filter popup collects a pulse range, a type, a feel and a date span and passes them to
 * getFilterDateFromDatabase. Tapping a list row opens initiatePopupWindowForUpdate for that row's
 * id, and both load paths rebuild mylist and install a fresh LazyAdapter over it.
 */
package com.soltevel.heartbeat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soltevel.heartbeat.Database.MyDatabaseHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.plus.PlusShare;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Histry extends Activity {
	/**
	 * Private "myPrefs" store; the update popup reads LoginFromSocialMedia and LoginEmailId from
	 * it to choose the user id that is saved with an edited reading.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	WebView wvChart, wvLine;
	ImageView ivBar, ivLine;
	ConnectionDetector cd;
	Button filter_details;
	ListView list;
	/**
	 * Rebuilt on every load together with mylist, so the adapter always wraps the list produced by
	 * the latest query.
	 */
	LazyAdapter adapter;
	/**
	 * One map per database row with the keys id, date, pulseValue, UserId, vType and vMode; vType
	 * and vMode hold display labels, not the stored codes.
	 */
	ArrayList<HashMap<String, Object>> mylist;
	/**
	 * Scratch map reused as a field; each row gets a new instance before it is filled and added.
	 */
	HashMap<String, Object> map;
	/**
	 * Opened in onCreate and closed in onDestroy; every query in this class goes through it.
	 */
	private MyDatabaseHelper myDBHelper;
	/**
	 * Holds whichever popup, filter or update, was opened last; the buttons inside both popups
	 * dismiss through this field.
	 */
	PopupWindow popupWindow;
	ViewGroup rangeSeekBarlayout;
	/**
	 * Recreated each time the filter popup opens, with bounds 10 to 120.
	 */
	RangeSeekBar<Integer> rangeSeekBar;
	/**
	 * Bound to the date labels of the current filter popup; the two date-picker listeners write
	 * their text.
	 */
	TextView fromDate, toDate;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_PICKER_FROM = 1;
	static final int DATE_PICKER_TO = 2;
	/**
	 * Calendar-style date, so month is zero-based; starts at today and is overwritten by both
	 * pickers, which share these three fields.
	 */
	private int year, month, day;
	/**
	 * Font for the heart-rate number in each list row, loaded once here and reused by
	 * LazyAdapter.getView.
	 */
	Typeface tf;
	TextView tvFilterCriteria, tvFilterDateCriteria, tvGraphTtlMsg, norecordTxt;
	/**
	 * Milliseconds since the epoch, as decimal strings, for local midnight of the chosen day;
	 * reset whenever the filter popup opens and updated by the pickers.
	 */
	public String FromDateTimestame = "";
	public String ToDateTimestame = "";
	/**
	 * Pulse text of the reading open in the update popup; it sets the seek bar position.
	 */
	private String finalMesuredPulseVal = "0";
	/**
	 * Selected pulse range as strings; reset to 30 and 100 each time the filter popup opens and
	 * updated by the range bar listener.
	 */
	String pulseTo, pulseFrom;
	/**
	 * Its ResponseListener receives the login result and then posts finalMsgToPost to the chosen
	 * provider.
	 */
	SocialAuthAdapter socialAuthAdapter;
	/**
	 * Built by the update popup and read by both share paths, so the popup must be opened before
	 * any share can post text.
	 */
	String finalMsgToPost = null;
	ProgressDialog pDialog;
	private AdView adView;
	/* Your ad unit id. Replace with your actual ad unit id. */
	private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	/**
	 * Wires the screen: database, fonts, date seed, two chart web views with their page-finished
	 * handlers, social providers, the list and, when online, the banner ad.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.histry);
		// The helper must be open before getDataFromDatabase and the chart callbacks query it.
		myDBHelper = new MyDatabaseHelper(this);
		myDBHelper.open();
		sharedPreferences = getSharedPreferences("myPrefs",
				MODE_PRIVATE);
		editor = sharedPreferences.edit();
		cd = new ConnectionDetector(getApplicationContext());
		ivBar = (ImageView) findViewById(R.id.iv_BarChart);
		ivLine = (ImageView) findViewById(R.id.ivLineChart);
		filter_details = (Button) findViewById(R.id.bt_FilterDetails);
		/* list with image data */
		list = (ListView) findViewById(R.id.listDetails);
		/* label for graph */
		tf = Typeface.createFromAsset(this.getAssets(), "digitalism.ttf");
		tvFilterCriteria = (TextView) findViewById(R.id.tvFilterCriteria);
		tvFilterDateCriteria = (TextView) findViewById(R.id.tvFilterDateCriteria);
		tvGraphTtlMsg = (TextView) findViewById(R.id.txt_graphttl);
		norecordTxt = (TextView) findViewById(R.id.txt_norecord);
		// Today's date seeds the filter popup labels, its timestamps and the date pickers.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		wvChart = (WebView) findViewById(R.id.webFullChart);
		// The chart is drawn by script inside the page, so JavaScript must be on; the zero color
		// makes the web view background fully transparent.
		wvChart.getSettings().setJavaScriptEnabled(true);
		wvChart.setBackgroundColor(0x00000000);
		wvChart.loadUrl("file:///android_asset/indexFullChart.html");
		wvLine = (WebView) findViewById(R.id.webLineChar);
		wvLine.getSettings().setJavaScriptEnabled(true);
		wvLine.setBackgroundColor(0x00000000);
		wvLine.loadUrl("file:///android_asset/indexFullScreenChart.html");
		// Each provider gets an icon; Twitter also needs a callback URL for its OAuth redirect.
		socialAuthAdapter = new SocialAuthAdapter(new ResponseListener());
		socialAuthAdapter.addProvider(SocialAuthAdapter.Provider.FACEBOOK, R.drawable.facebook);
		socialAuthAdapter.addProvider(SocialAuthAdapter.Provider.TWITTER, R.drawable.twitter);
		socialAuthAdapter.addProvider(SocialAuthAdapter.Provider.LINKEDIN, R.drawable.linkedin);
		socialAuthAdapter.addCallBack(SocialAuthAdapter.Provider.TWITTER,
				"http://www.appcallback.example");
		filter_details.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initiatePopupWindow();
			}
		});

		// Showing the bar chart hides the line chart and reloads its page; the reload fires
		// onPageFinished again, so the chart is redrawn from the rows in the database at that
		// moment.
		ivBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wvChart.setVisibility(View.VISIBLE);
				wvLine.setVisibility(View.GONE);
				wvChart.reload();
			}
		});
		ivLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wvChart.setVisibility(View.GONE);
				wvLine.setVisibility(View.VISIBLE);
				wvLine.reload();
			}
		});
		// Set after loadUrl; loading is asynchronous and its callbacks arrive later on the UI
		// thread that is still busy here, so this handler is in place before the page finishes.
		wvChart.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				JSONObject chart = new JSONObject();
				JSONArray labels = new JSONArray();
				JSONArray data = new JSONArray();
				// Column 2 holds the pulse. Only the first rows in cursor order are charted.
				Cursor getAllRecord = myDBHelper.getAllRecordFromPulse();
				int count = getAllRecord.getCount();
				// The title string gets every "111" replaced by the number of bars shown, capped
				// at 10: 25 rows give "10", 3 rows give "3". With zero rows the title is left as
				// it was.
				if (count > 0) {
					String graphTitleMsg = getResources().getString(
							R.string.app_graph_ttl_msg);
					if (count >= 10)
						graphTitleMsg = graphTitleMsg.replaceAll("111",
								String.valueOf(10));
					else
						graphTitleMsg = graphTitleMsg.replaceAll("111",
								String.valueOf(count));
					tvGraphTtlMsg.setVisibility(View.VISIBLE);
					tvGraphTtlMsg.setText(graphTitleMsg);
				}
				// The cap makes both loops read at most ten rows, starting from the first row of
				// the cursor.
				if (count > 10) {
					count = 10;
				}
				getAllRecord.moveToFirst();
				// For 1 to 3 rows a leading point of 0 with an empty label comes first, so 2 rows
				// give data [0, p1, p2]. With zero rows both arrays stay empty and the script is
				// still called.
				if (count > 0 && count < 4) {
					for (int i = -1; i < count; i++) {
						if (i == -1) {
							try {
								labels.put("");
								data.put(0);
							} catch (Exception e) {
							}
						} else {
							// getString reads the pulse as text, so the JSON carries strings for
							// readings while the padding point is the number 0.
							String pulseValue = getAllRecord.getString(2);
							try {
								labels.put("");
								data.put(pulseValue);
							} catch (Exception e) {
							}
							getAllRecord.moveToNext();
						}
					}
				} else if (count >= 4) {
					// From 4 records up, exactly count rows (at most 10) are charted, with no
					// padding.
					for (int i = 0; i < count; i++) {
						String pulseValue = getAllRecord.getString(2);
						try {
							labels.put("");
							data.put(pulseValue);
						} catch (Exception e) {
						}
						getAllRecord.moveToNext();
					}
				}
				getAllRecord.close();
				// A single dataset; its colors are fixed here and the bar page receives them in
				// the JSON.
				JSONObject dataset = new JSONObject();
				JSONArray datasets = new JSONArray();
				try {
					dataset.put("fillColor", "rgba(200,217,105,1)");
					dataset.put("strokeColor", "rgba(151,187,205,1)");
					dataset.put("pointColor", "rgba(151,187,205,1)");
					dataset.put("pointStrokeColor", "#fff");
					dataset.put("data", data);
					datasets.put(dataset);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					chart.put("labels", labels);
					chart.put("datasets", datasets);
					String Json = chart.toString();
					Log.d("Json", chart.toString());
					// Runs respChart($('#canvas'), json, null, 'bar') inside the page, so the
					// loaded HTML must define respChart and jQuery; the returned chart is kept in
					// the page variable myLine.
					wvChart.loadUrl("javascript:var myLine = respChart($('#canvas'),"
							+ Json + "," + "null" + "," + "'bar'" + ");");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Same steps as the bar chart handler; it differs only in the stroke color's alpha and in
		// passing 'line' as the chart type. A change to one handler usually needs the same change
		// in the other.
		wvLine.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				JSONObject chart = new JSONObject();
				JSONArray labels = new JSONArray();
				JSONArray data = new JSONArray();
				Cursor getAllRecord = myDBHelper.getAllRecordFromPulse();
				int count = getAllRecord.getCount();
				if (count > 0) {
					String graphTitleMsg = getResources().getString(
							R.string.app_graph_ttl_msg);
					if (count >= 10)
						graphTitleMsg = graphTitleMsg.replaceAll("111",
								String.valueOf(10));
					else
						graphTitleMsg = graphTitleMsg.replaceAll("111",
								String.valueOf(count));
					tvGraphTtlMsg.setVisibility(View.VISIBLE);
					tvGraphTtlMsg.setText(graphTitleMsg);
				}
				if (count > 10) {
					count = 10;
				}
				getAllRecord.moveToFirst();
				if (count > 0 && count < 4) {
					for (int i = -1; i < count; i++) {
						if (i == -1) {
							try {
								labels.put("");
								data.put(0);
							} catch (Exception e) {
							}
						} else {
							String pulseValue = getAllRecord.getString(2);
							try {
								labels.put("");
								data.put(pulseValue);
							} catch (Exception e) {
							}
							getAllRecord.moveToNext();
						}
					}
				} else if (count >= 4) {
					for (int i = 0; i < count; i++) {
						String pulseValue = getAllRecord.getString(2);
						try {
							labels.put("");
							data.put(pulseValue);
						} catch (Exception e) {
						}
						getAllRecord.moveToNext();
					}
				}
				getAllRecord.close();
				JSONObject dataset = new JSONObject();
				JSONArray datasets = new JSONArray();
				try {
					dataset.put("fillColor", "rgba(200,217,105,1)");
					dataset.put("strokeColor", "rgba(200,217,105,0.7)");
					dataset.put("pointColor", "rgba(151,187,205,1)");
					dataset.put("pointStrokeColor", "#fff");
					dataset.put("data", data);
					datasets.put(dataset);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					chart.put("labels", labels);
					chart.put("datasets", datasets);
					String Json = chart.toString();
					Log.d("Json", chart.toString());
					wvLine.loadUrl("javascript:var myLine = respChart($('#canvas'),"
							+ Json + "," + "null" + "," + "'line'" + ");");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The list is filled once the chart handlers are set; the banner is added only when the
		// connection detector reports a connection.
		getDataFromDatabase();
		if (cd.isConnectingToInternet()) {
			advertisement();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper opened in onCreate; nothing in this class queries the database after
		// this point.
		myDBHelper.close();
	}

	/**
	 * Builds a banner AdView, adds it to the histryadmob layout and loads a request that marks the
	 * emulator and one more device id as test devices.
	 */
	public void advertisement() {
		// Create an ad.
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);
		// Add the AdView to the view hierarchy.
		LinearLayout layout = (LinearLayout) findViewById(R.id.histryadmob);
		layout.addView(adView);
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();

		// Start loading the ad.
		adView.loadAd(adRequest);
	}

	/**
	 * Reads every row from getAllRecordFromPulse in cursor order, turns the type and feel codes
	 * into labels and shows the result through a new LazyAdapter.
	 */
	public void getDataFromDatabase() {
		mylist = new ArrayList<HashMap<String, Object>>();
		Cursor getdata = myDBHelper.getAllRecordFromPulse();
		getdata.moveToFirst();
		// With no rows the list is hidden and the "no record" text is shown instead; otherwise the
		// reverse.
		if (getdata.getCount() == 0) {
			list.setVisibility(View.GONE);
			norecordTxt.setVisibility(View.VISIBLE);
		} else {
			list.setVisibility(View.VISIBLE);
			norecordTxt.setVisibility(View.GONE);
		}
		// On an empty cursor moveToFirst leaves it after the last row, so the loop body never
		// runs.
		while (!getdata.isAfterLast()) {
			map = new HashMap<String, Object>();
			try {
				// Column layout: 0 id, 1 timestamp in milliseconds kept as text, 2 pulse, 3 user
				// id, 4 type code, 5 feel code.
				String id = getdata.getString(0);
				String date = String.valueOf(getdata.getString(1));
				// Reading the pulse as an int and turning it back into text normalizes the stored
				// value, so "072" would become "72".
				String pulseValue = String.valueOf(getdata.getInt(2));
				String UserId = getdata.getString(3);
				String vType = getdata.getString(4);
				String vMode = getdata.getString(5);
				// Codes "1" to "6" become localized labels; any other code is kept as the raw
				// value, and LazyAdapter then finds no icon for it.
				if (vType.equals("1"))
					vType = getResources().getString(
							R.string.app_general_type_small_general);
				else if (vType.equals("2"))
					vType = getResources().getString(
							R.string.app_general_type_small_meditation);
				else if (vType.equals("3"))
					vType = getResources().getString(
							R.string.app_general_type_small_relax);
				else if (vType.equals("4"))
					vType = getResources().getString(
							R.string.app_general_type_small_walking);
				else if (vType.equals("5"))
					vType = getResources().getString(
							R.string.app_general_type_small_runing);
				else if (vType.equals("6"))
					vType = getResources().getString(
							R.string.app_general_type_small_max);
				if (vMode.equals("1"))
					vMode = getResources().getString(
							R.string.app_general_smily_vhappy);
				else if (vMode.equals("2"))
					vMode = getResources().getString(
							R.string.app_general_smily_happy);
				else if (vMode.equals("3"))
					vMode = getResources().getString(
							R.string.app_general_smily_normal);
				else if (vMode.equals("4"))
					vMode = getResources().getString(
							R.string.app_general_smily_sad);
				else if (vMode.equals("5"))
					vMode = getResources().getString(
							R.string.app_general_smily_angry);
				else if (vMode.equals("6"))
					vMode = getResources().getString(
							R.string.app_general_smily_crying);
				map.put("id", id);
				map.put("date", date);
				map.put("pulseValue", pulseValue);
				map.put("UserId", UserId);
				map.put("vType", vType);
				map.put("vMode", vMode);
				// The map is added only after every read succeeded, so a row that throws is
				// skipped without any message.
				mylist.add(map);
			} catch (Exception e) {
			}
			getdata.moveToNext();
		}
		getdata.close();
		// A new adapter is created rather than refreshing the old one, because mylist now refers
		// to a new list.
		adapter = new LazyAdapter(Histry.this, mylist);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Fills the list like getDataFromDatabase, but from getFilterRecordFromPulse with the six
	 * filter arguments passed through unchanged; an empty type or feel code means none was
	 * selected.
	 */
	public void getFilterDateFromDatabase(String pulseValueFrom,
			String pulseValueTo, String mType, String feel, String fromDate,
			String toDate) {
		mylist = new ArrayList<HashMap<String, Object>>();
		Cursor getdata = myDBHelper.getFilterRecordFromPulse(pulseValueFrom,
				pulseValueTo, mType, feel, fromDate, toDate);
		if (getdata.getCount() > 0) {
			list.setVisibility(View.VISIBLE);
			norecordTxt.setVisibility(View.GONE);
			// moveToFirst succeeds here because the count is above zero; the do/while then visits
			// each row once.
			if (getdata.moveToFirst()) {
				do {
					map = new HashMap<String, Object>();
					try {
						String id = getdata.getString(0);
						String date = String.valueOf(getdata.getString(1));
						String pulseValue = String.valueOf(getdata.getInt(2));
						String UserId = getdata.getString(3);
						String vType = getdata.getString(4);
						String vMode = getdata.getString(5);
						if (vType.equals("1"))
							vType = getResources().getString(
									R.string.app_general_type_small_general);
						else if (vType.equals("2"))
							vType = getResources().getString(
									R.string.app_general_type_small_meditation);
						else if (vType.equals("3"))
							vType = getResources().getString(
									R.string.app_general_type_small_relax);
						else if (vType.equals("4"))
							vType = getResources().getString(
									R.string.app_general_type_small_walking);
						else if (vType.equals("5"))
							vType = getResources().getString(
									R.string.app_general_type_small_runing);
						else if (vType.equals("6"))
							vType = getResources().getString(
									R.string.app_general_type_small_max);
						if (vMode.equals("1"))
							vMode = getResources().getString(
									R.string.app_general_smily_vhappy);
						else if (vMode.equals("2"))
							vMode = getResources().getString(
									R.string.app_general_smily_happy);
						else if (vMode.equals("3"))
							vMode = getResources().getString(
									R.string.app_general_smily_normal);
						else if (vMode.equals("4"))
							vMode = getResources().getString(
									R.string.app_general_smily_sad);
						else if (vMode.equals("5"))
							vMode = getResources().getString(
									R.string.app_general_smily_angry);
						else if (vMode.equals("6"))
							vMode = getResources().getString(
									R.string.app_general_smily_crying);

						map.put("id", id);
						map.put("date", date);
						map.put("pulseValue", pulseValue);
						map.put("UserId", UserId);
						map.put("vType", vType);
						map.put("vMode", vMode);
						mylist.add(map);
					} catch (Exception e) {
					}
				} while (getdata.moveToNext());
			}
		} else {
			list.setVisibility(View.GONE);
			norecordTxt.setVisibility(View.VISIBLE);
		}
		getdata.close();
		adapter = new LazyAdapter(Histry.this, mylist);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds and shows the filter popup: type and feel radio groups, a two-thumb pulse range bar
	 * and From/To date labels, then wires Filter and Reset.
	 */
	@SuppressLint("NewApi")
	private void initiatePopupWindow() {
		try {
			int screenWidth;
			int screenHeight;
			// From Honeycomb on, getSize gives the display size, with the older getWidth/getHeight
			// as a fallback if that method is missing; before Honeycomb the display metrics are
			// used.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Point size = new Point();
				try {
					this.getWindowManager().getDefaultDisplay().getSize(size);
					screenWidth = size.x;
					screenHeight = size.y;
				} catch (java.lang.NoSuchMethodError e) {
					screenHeight = getWindowManager().getDefaultDisplay()
							.getHeight();
					screenWidth = getWindowManager().getDefaultDisplay()
							.getWidth();
				}
			} else {
				DisplayMetrics metrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
			}
			Typeface graphicpixel = Typeface.createFromAsset(getAssets(),
					"graphicpixel.ttf");
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.popup_heart_beat_filter,
					(ViewGroup) findViewById(R.id.llMain));
			RadioButton rb_general = (RadioButton) layout
					.findViewById(R.id.rb_general);
			RadioButton rb_meditation = (RadioButton) layout
					.findViewById(R.id.rb_meditation);
			RadioButton rb_relax = (RadioButton) layout
					.findViewById(R.id.rb_relax);
			RadioButton rb_walking = (RadioButton) layout
					.findViewById(R.id.rb_walking);
			RadioButton rb_running = (RadioButton) layout
					.findViewById(R.id.rb_running);
			RadioButton rb_maxlimit = (RadioButton) layout
					.findViewById(R.id.rb_maxlimit);
			rb_general.setTypeface(graphicpixel);
			rb_meditation.setTypeface(graphicpixel);
			rb_relax.setTypeface(graphicpixel);
			rb_walking.setTypeface(graphicpixel);
			rb_running.setTypeface(graphicpixel);
			rb_maxlimit.setTypeface(graphicpixel);

			RadioButton rb_veryhappy = (RadioButton) layout
					.findViewById(R.id.rb_veryhappy);
			RadioButton rb_happy = (RadioButton) layout
					.findViewById(R.id.rb_happy);
			RadioButton rb_normal = (RadioButton) layout
					.findViewById(R.id.rb_normal);
			RadioButton rb_sad = (RadioButton) layout.findViewById(R.id.rb_sad);
			RadioButton rb_angry = (RadioButton) layout
					.findViewById(R.id.rb_angry);
			RadioButton rb_cyring = (RadioButton) layout
					.findViewById(R.id.rb_cyring);
			rb_veryhappy.setTypeface(graphicpixel);
			rb_happy.setTypeface(graphicpixel);
			rb_normal.setTypeface(graphicpixel);
			rb_sad.setTypeface(graphicpixel);
			rb_angry.setTypeface(graphicpixel);
			rb_cyring.setTypeface(graphicpixel);
			// The popup takes 11/12 of the width and 3/4 of the height; a 1080x1920 screen gives
			// 990x1440. Passing true makes it focusable, so it takes touch and key input.
			popupWindow = new PopupWindow(layout, screenWidth - screenWidth
					/ 12, screenHeight - screenHeight / 4, true);
			popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
			final TextView tv_fromPulse = (TextView) layout
					.findViewById(R.id.tv_from);
			final TextView tv_toPulse = (TextView) layout
					.findViewById(R.id.tv_to);
			TextView tvDetectHartRate = (TextView) layout
					.findViewById(R.id.tvDetectHartRate);
			TextView tvSelectMessage = (TextView) layout
					.findViewById(R.id.tvSelectMessage);
			tvSelectMessage.setTypeface(graphicpixel);
			String htmlString = getResources().getString(
					R.string.app_Histry_Filter_Message_1)
					+ " <u>"
					+ getResources().getString(
							R.string.app_Histry_Filter_Message_2)
					+ "</u>"
					+ " "
					+ getResources().getString(
							R.string.app_Histry_Filter_Message_3);
			tvDetectHartRate.setText(Html.fromHtml(htmlString));
			Button filter_record = (Button) layout.findViewById(R.id.bt_filter);
			Button reset_record = (Button) layout.findViewById(R.id.bt_reset);
			fromDate = (TextView) layout.findViewById(R.id.et_getFromDate);
			toDate = (TextView) layout.findViewById(R.id.et_getToDate);
			// Calendar months count from zero, so month + 1 is shown; the label reads
			// month-day-year.
			fromDate.setText(new StringBuilder().append(month + 1).append("-")
					.append(day).append("-").append(year).append(" "));
			toDate.setText(new StringBuilder().append(month + 1).append("-")
					.append(day).append("-").append(year).append(" "));
			// These defaults must match the selected thumbs set below and the initial From/To
			// label text; they change only when the range bar listener fires.
			pulseFrom = "30";
			pulseTo = "100";

			rangeSeekBarlayout = (ViewGroup) layout
					.findViewById(R.id.seekbar_twoThumb);
			// Range bar limits are 10 and 120 bpm; it is added to the seekbar_twoThumb container
			// further down.
			rangeSeekBar = new RangeSeekBar<Integer>(10, 120, this);
			rangeSeekBar
					.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
						@Override
						public void onRangeSeekBarValuesChanged(
								RangeSeekBar<?> bar, Integer minValue,
								Integer maxValue) {
							// handle changed range values
							Log.i("RangeSeekBar",
									"User selected new range values: MIN="
											+ minValue + ", MAX=" + maxValue);
							// The range is stored as strings because getFilterDateFromDatabase
							// takes string arguments.
							pulseFrom = minValue.toString();
							pulseTo = maxValue.toString();
							tv_fromPulse.setText(getResources().getString(
									R.string.app_Histry_Filter_Message_Pulse_From)
									+ " " + minValue.toString());
							tv_toPulse.setText(getResources().getString(
									R.string.app_Histry_Filter_Message_Pulse_To)
									+ " " + maxValue.toString());
						}
					});
			// Both timestamps start at the shared date's local midnight, so applying the filter
			// without picking dates covers that one day.
			Calendar calendarFrom = new GregorianCalendar(year, month, day);
			FromDateTimestame = String.valueOf(calendarFrom.getTimeInMillis());
			ToDateTimestame = String.valueOf(calendarFrom.getTimeInMillis());
			tv_fromPulse.setText(getResources().getString(
					R.string.app_Histry_Filter_Message_Pulse_From)
					+ " " + "30");
			tv_toPulse
					.setText(getResources().getString(
							R.string.app_Histry_Filter_Message_Pulse_To) + " "
							+ "100");
			rangeSeekBar.setSelectedMinValue(30);
			rangeSeekBar.setSelectedMaxValue(100);
			rangeSeekBarlayout.addView(rangeSeekBar);
			final RadioGroup radioGroupMeasuring = (RadioGroup) layout
					.findViewById(R.id.radioGroupMeasuring);
			final RadioGroup radioGroupFeel = (RadioGroup) layout
					.findViewById(R.id.radioGroupFeel);
			// showDialog routes through onCreateDialog with the matching picker id.
			fromDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(DATE_PICKER_FROM);
				}
			});
			toDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(DATE_PICKER_TO);
				}
			});
			// Turns the checked radio labels back into codes, formats the chosen dates for the
			// criteria labels, runs the filtered query and closes the popup.
			filter_record.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// get selected radio button from radioGroup
					int selectedIdMeasuring = radioGroupMeasuring
							.getCheckedRadioButtonId();
					// find the radiobutton by returned id
					RadioButton radioMeasuring = (RadioButton) layout
							.findViewById(selectedIdMeasuring);
					// get selected radio button from radioGroup
					int selectedIdFeel = radioGroupFeel
							.getCheckedRadioButtonId();
					// find the radiobutton by returned id
					RadioButton radioFeel = (RadioButton) layout
							.findViewById(selectedIdFeel);
					String measure = "";
					String measureValue = "";
					String feel = "";
					String feelValue = "";
					// With no checked button findViewById returns null, so the label and the code
					// both stay empty strings.
					if (radioMeasuring != null) {
						measure = String.valueOf(radioMeasuring.getText());
						if (measure.equals(getResources().getString(
								R.string.app_general_type_small_general)))
							measureValue = "1";
						else if (measure.equals(getResources().getString(
								R.string.app_general_type_small_meditation)))
							measureValue = "2";
						else if (measure.equals(getResources().getString(
								R.string.app_general_type_small_relax)))
							measureValue = "3";
						else if (measure.equals(getResources().getString(
								R.string.app_general_type_small_walking)))
							measureValue = "4";
						else if (measure.equals(getResources().getString(
								R.string.app_general_type_small_runing)))
							measureValue = "5";
						else if (measure.equals(getResources().getString(
								R.string.app_general_type_small_max)))
							measureValue = "6";
					}
					if (radioFeel != null) {
						feel = String.valueOf(radioFeel.getText());
						if (feel.equals(getResources().getString(
								R.string.app_general_smily_vhappy)))
							feelValue = "1";
						else if (feel.equals(getResources().getString(
								R.string.app_general_smily_happy)))
							feelValue = "2";
						else if (feel.equals(getResources().getString(
								R.string.app_general_smily_normal)))
							feelValue = "3";
						else if (feel.equals(getResources().getString(
								R.string.app_general_smily_sad)))
							feelValue = "4";
						else if (feel.equals(getResources().getString(
								R.string.app_general_smily_angry)))
							feelValue = "5";
						else if (feel.equals(getResources().getString(
								R.string.app_general_smily_crying)))
							feelValue = "6";
					}
					// The day of the month picks the ordinal suffix: 1, 21 and 31 get "st", 2 and
					// 22 "nd", 3 and 23 "rd", while 11, 12 and 13 fall through to "th", as does
					// every other day.
					SimpleDateFormat sdfDate = new SimpleDateFormat("d");
					String date = sdfDate.format(Long
							.valueOf(FromDateTimestame));
					SimpleDateFormat sdfDate1;
					if (date.endsWith("1") && !date.endsWith("11"))
						sdfDate1 = new SimpleDateFormat("d'st' MMM yyyy");
					else if (date.endsWith("2") && !date.endsWith("12"))
						sdfDate1 = new SimpleDateFormat("d'nd' MMM yyyy");
					else if (date.endsWith("3") && !date.endsWith("13"))
						sdfDate1 = new SimpleDateFormat("d'rd' MMM yyyy");
					else
						sdfDate1 = new SimpleDateFormat("d'th' MMM yyyy");
					String fromDate = sdfDate1.format(Long
							.valueOf(FromDateTimestame));
					SimpleDateFormat sdfDate2 = new SimpleDateFormat("d");
					String date2 = sdfDate2
							.format(Long.valueOf(ToDateTimestame));
					SimpleDateFormat sdfDate3;
					if (date2.endsWith("1") && !date2.endsWith("11"))
						sdfDate3 = new SimpleDateFormat("d'st' MMM yyyy");
					else if (date2.endsWith("2") && !date2.endsWith("12"))
						sdfDate3 = new SimpleDateFormat("d'nd' MMM yyyy");
					else if (date2.endsWith("3") && !date2.endsWith("13"))
						sdfDate3 = new SimpleDateFormat("d'rd' MMM yyyy");
					else
						sdfDate3 = new SimpleDateFormat("d'th' MMM yyyy");
					String toDate = sdfDate3.format(Long
							.valueOf(ToDateTimestame));
					// Shows the selected labels and the formatted dates above the list; an
					// unselected type or feel shows as blank.
					tvFilterCriteria.setText("Type: " + measure + " | "
							+ "Feel: " + feel);
					tvFilterDateCriteria.setText("From :" + fromDate + " | "
							+ "To :" + toDate);
					// The To day is included: the range passed runs from midnight of the from
					// date to the midnight after the to date. For a single day the end is
					// 86,400,000 ms after the start.
					getFilterDateFromDatabase(pulseFrom, pulseTo,
							measureValue, feelValue, FromDateTimestame,
							String.valueOf(Long.parseLong(ToDateTimestame) + 86400L * 1000L));

					popupWindow.dismiss();
				}
			});
			// Clears both criteria labels and reloads every row before closing the popup.
			reset_record.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tvFilterCriteria.setText("");
					tvFilterDateCriteria.setText("");
					getDataFromDatabase();
					popupWindow.dismiss();
				}
			});
		} catch (Exception e) {
			// A failure anywhere in the setup is only logged, so the popup may be partly wired or
			// not shown at all.
			e.printStackTrace();
		}
	}

	/**
	 * Managed dialogs are created once per id by showDialog and reused afterwards, so each picker
	 * opens at the year/month/day current when it was first shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_PICKER_FROM:
			return new DatePickerDialog(this, pickerListenerFrom, year, month,
					day);
		case DATE_PICKER_TO:
			return new DatePickerDialog(this, pickerListenerTo, year, month,
					day);
		}
		// Ids other than the two picker ids get no dialog.
		return null;
	}

	/**
	 * Stores the picked day in the shared date fields, recomputes the From timestamp at local
	 * midnight and updates the From label.
	 */
	private DatePickerDialog.OnDateSetListener pickerListenerFrom = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			Calendar calendarFrom = new GregorianCalendar(year, month, day);
			FromDateTimestame = String.valueOf(calendarFrom.getTimeInMillis());
			fromDate.setText(new StringBuilder().append(month + 1).append("-")
					.append(day).append("-").append(year).append(" "));
		}
	};
	/**
	 * Same as the From listener but for the To timestamp and label; since the date fields are
	 * shared, the next popup and picker open at this day.
	 */
	private DatePickerDialog.OnDateSetListener pickerListenerTo = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			Calendar calendarTo = new GregorianCalendar(year, month, day);
			ToDateTimestame = String.valueOf(calendarTo.getTimeInMillis());
			toDate.setText(new StringBuilder().append(month + 1).append("-")
					.append(day).append("-").append(year).append(" "));
		}
	};

	/**
	 * Shows one reading for editing: it loads the row by id, preselects its type and feel, shows
	 * its pulse and comment, and wires Share, Update and Delete.
	 */
	private void initiatePopupWindowForUpdate(final String id) {
		try {
			int screenWidth;
			int screenHeight;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				Point size = new Point();
				try {
					this.getWindowManager().getDefaultDisplay().getSize(size);
					screenWidth = size.x;
					screenHeight = size.y;
				} catch (java.lang.NoSuchMethodError e) {
					screenHeight = getWindowManager().getDefaultDisplay()
							.getHeight();
					screenWidth = getWindowManager().getDefaultDisplay()
							.getWidth();
				}
			} else {
				DisplayMetrics metrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
			}
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.popup_heart_beat,
					(ViewGroup) findViewById(R.id.llMain));
			popupWindow = new PopupWindow(layout, screenWidth - screenWidth
					/ 12, screenHeight - screenHeight / 4, true);
			popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
			Button update = (Button) layout.findViewById(R.id.bt_Update);
			TextView tvDetectHartRate = (TextView) layout
					.findViewById(R.id.tvDetectHartRate);
			String htmlString = getResources().getString(
					R.string.app_general_pop_1)
					+ " <u>"
					+ getResources().getString(R.string.app_general_pop_2)
					+ "</u>"
					+ " "
					+ getResources().getString(R.string.app_general_pop_3);
			Typeface graphicpixel = Typeface.createFromAsset(getAssets(),
					"graphicpixel.ttf");
			RadioButton rb_general = (RadioButton) layout
					.findViewById(R.id.rb_general);
			RadioButton rb_meditation = (RadioButton) layout
					.findViewById(R.id.rb_meditation);
			RadioButton rb_relax = (RadioButton) layout
					.findViewById(R.id.rb_relax);
			RadioButton rb_walking = (RadioButton) layout
					.findViewById(R.id.rb_walking);
			RadioButton rb_running = (RadioButton) layout
					.findViewById(R.id.rb_running);
			RadioButton rb_maxlimit = (RadioButton) layout
					.findViewById(R.id.rb_maxlimit);
			rb_general.setTypeface(graphicpixel);
			rb_meditation.setTypeface(graphicpixel);
			rb_relax.setTypeface(graphicpixel);
			rb_walking.setTypeface(graphicpixel);
			rb_running.setTypeface(graphicpixel);
			rb_maxlimit.setTypeface(graphicpixel);

			RadioButton rb_veryhappy = (RadioButton) layout
					.findViewById(R.id.rb_veryhappy);
			RadioButton rb_happy = (RadioButton) layout
					.findViewById(R.id.rb_happy);
			RadioButton rb_normal = (RadioButton) layout
					.findViewById(R.id.rb_normal);
			RadioButton rb_sad = (RadioButton) layout.findViewById(R.id.rb_sad);
			RadioButton rb_angry = (RadioButton) layout
					.findViewById(R.id.rb_angry);
			RadioButton rb_cyring = (RadioButton) layout
					.findViewById(R.id.rb_cyring);
			rb_veryhappy.setTypeface(graphicpixel);
			rb_happy.setTypeface(graphicpixel);
			rb_normal.setTypeface(graphicpixel);
			rb_sad.setTypeface(graphicpixel);
			rb_angry.setTypeface(graphicpixel);
			rb_cyring.setTypeface(graphicpixel);

			tvDetectHartRate.setText(Html.fromHtml(htmlString));
			final RadioGroup radioGroupMeasuring = (RadioGroup) layout
					.findViewById(R.id.radioGroupMeasuring);
			final RadioGroup radioGroupFeel = (RadioGroup) layout
					.findViewById(R.id.radioGroupFeel);
			final SeekBar sbPulseValue = (SeekBar) layout
					.findViewById(R.id.seekBarPulesValue);
			final TextView pulseRate = (TextView) layout
					.findViewById(R.id.tvPulseRate);
			final EditText etComment = (EditText) layout
					.findViewById(R.id.etComments);
			// Column 6 holds the comment. With no matching row the first read throws and the catch
			// at the end stops the remaining setup after the popup is already shown.
			Cursor record = myDBHelper.getRecordForUpdate(id);
			record.moveToFirst();
			String pulseValue = record.getString(2);
			String vType = record.getString(4);
			String vMode = record.getString(5);
			String comment = record.getString(6);
			record.close();
			// The seek bar only displays the stored pulse; it takes no input, so an update keeps
			// the pulse value unchanged.
			sbPulseValue.setClickable(false);
			sbPulseValue.setFocusable(false);
			sbPulseValue.setEnabled(false);
			Typeface tf = Typeface.createFromAsset(getAssets(),
					"digitalism.ttf");
			pulseRate.setTypeface(tf);
			pulseRate.setText(pulseValue);
			finalMesuredPulseVal = pulseValue;
			// Stored codes "1" to "6" select the matching radio button; any other code leaves the
			// group unchecked.
			if (vType.equals("1"))
				radioGroupMeasuring.check(R.id.rb_general);
			else if (vType.equals("2"))
				radioGroupMeasuring.check(R.id.rb_meditation);
			else if (vType.equals("3"))
				radioGroupMeasuring.check(R.id.rb_relax);
			else if (vType.equals("4"))
				radioGroupMeasuring.check(R.id.rb_walking);
			else if (vType.equals("5"))
				radioGroupMeasuring.check(R.id.rb_running);
			else if (vType.equals("6"))
				radioGroupMeasuring.check(R.id.rb_maxlimit);

			if (vMode.equals("1"))
				radioGroupFeel.check(R.id.rb_veryhappy);
			else if (vMode.equals("2"))
				radioGroupFeel.check(R.id.rb_happy);
			else if (vMode.equals("3"))
				radioGroupFeel.check(R.id.rb_normal);
			else if (vMode.equals("4"))
				radioGroupFeel.check(R.id.rb_sad);
			else if (vMode.equals("5"))
				radioGroupFeel.check(R.id.rb_angry);
			else if (vMode.equals("6"))
				radioGroupFeel.check(R.id.rb_cyring);

			etComment.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			etComment.setText(comment);
			// The bar runs from 0 to 120 and the pulse is offset by 10, so it covers 10 to 130
			// bpm; a pulse of 72 sets progress 62.
			sbPulseValue.setMax(120);
			sbPulseValue
					.setProgressDrawable(getResources().getDrawable(
							R.drawable.seek_bar));
			// Integer.valueOf throws on non-numeric pulse text, which ends the setup through the
			// outer catch.
			sbPulseValue.setProgress(Integer.valueOf(finalMesuredPulseVal) - 10);
			String messg = getResources().getString(
					R.string.app_general_socal_message);
			String pulsRateTxt = pulseRate.getText().toString();
			// Every "111," in the social message becomes the pulse followed by "bpm,", so a pulse
			// of 72 yields "72bpm,".
			finalMsgToPost = messg.replaceAll("111,", pulsRateTxt + "bpm,");
			final Button imgShare = (Button) layout
					.findViewById(R.id.img_share);
			imgShare.setVisibility(View.VISIBLE);
			// LoginType "gp" sends the message through a Google+ share intent; any other login
			// type hands the button to the social adapter, whose ResponseListener posts the
			// message after the user signs in.
			imgShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences sp = getSharedPreferences(
							"myPrefs", Activity.MODE_PRIVATE);
					String loginReqType = sp.getString("LoginType", "");
					if (loginReqType.trim().equals("gp")) {
						Intent shareIntent = new PlusShare.Builder(Histry.this)
								.setType("text/plain").setText(finalMsgToPost)
								.setContentUrl(
										Uri.parse("https://developers.google.com/+/"))
								.getIntent();
						startActivityForResult(shareIntent, 0);
					} else {
						socialAuthAdapter.enable(imgShare);
					}
				}
			});
			// Maps the checked labels back to codes, saves the reading under its id with the shown
			// pulse and the edited comment, then closes the popup and reloads the full list.
			update.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// get selected radio button from radioGroup
					int selectedIdMeasuring = radioGroupMeasuring
							.getCheckedRadioButtonId();
					// find the radiobutton by returned id
					RadioButton radioMeasuring = (RadioButton) layout
							.findViewById(selectedIdMeasuring);
					// get selected radio button from radioGroup
					int selectedIdFeel = radioGroupFeel
							.getCheckedRadioButtonId();
					// find the radiobutton by returned id
					RadioButton radioFeel = (RadioButton) layout
							.findViewById(selectedIdFeel);
					// The user id is "0" unless the social-login flag is set, in which case the
					// stored login email is saved instead.
					String userid = "0";
					if (sharedPreferences.getBoolean(
							"LoginFromSocialMedia", false))
						userid = sharedPreferences.getString(
								"LoginEmailId", "");
					// A reading saved without a type or feel has no checked button here.
					String measure = radioMeasuring == null ? ""
							: String.valueOf(radioMeasuring.getText());
					String measureValue = "";
					if (measure.equals(getResources().getString(
							R.string.app_general_type_small_general)))
						measureValue = "1";
					else if (measure.equals(getResources().getString(
							R.string.app_general_type_small_meditation)))
						measureValue = "2";
					else if (measure.equals(getResources().getString(
							R.string.app_general_type_small_relax)))
						measureValue = "3";
					else if (measure.equals(getResources().getString(
							R.string.app_general_type_small_walking)))
						measureValue = "4";
					else if (measure.equals(getResources().getString(
							R.string.app_general_type_small_runing)))
						measureValue = "5";
					else if (measure.equals(getResources().getString(
							R.string.app_general_type_small_max)))
						measureValue = "6";

					String feel = radioFeel == null ? ""
							: String.valueOf(radioFeel.getText());
					String feelValue = "";
					if (feel.equals(getResources().getString(
							R.string.app_general_smily_vhappy)))
						feelValue = "1";
					else if (feel.equals(getResources().getString(
							R.string.app_general_smily_happy)))
						feelValue = "2";
					else if (feel.equals(getResources().getString(
							R.string.app_general_smily_normal)))
						feelValue = "3";
					else if (feel.equals(getResources().getString(
							R.string.app_general_smily_sad)))
						feelValue = "4";
					else if (feel.equals(getResources().getString(
							R.string.app_general_smily_angry)))
						feelValue = "5";
					else if (feel.equals(getResources().getString(
							R.string.app_general_smily_crying)))
						feelValue = "6";

					// The pulse is read back from the label, which holds the value loaded from the
					// database.
					myDBHelper.UpdateTablePulse(id, pulseRate.getText()
							.toString(), userid, measureValue, feelValue,
							etComment.getText().toString());
					// Reloading shows the full list again, so any active filter is dropped after
					// an update.
					popupWindow.dismiss();
					getDataFromDatabase();
				}
			});
			// Deletion asks for confirmation first; choosing No only closes the dialog.
			ImageView imgDelete = (ImageView) layout.findViewById(R.id.img_dlt);
			imgDelete.setVisibility(View.VISIBLE);
			imgDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							Histry.this);
					// Setting Dialog Title
					alertDialog.setTitle(R.string.app_confirm_delete_title);
					// Setting Dialog Message
					alertDialog.setMessage(R.string.app_confirm_delete_msg);
					// Setting Icon to Dialog
					alertDialog.setIcon(R.drawable.fail);
					// Setting Positive "Yes" Button
					alertDialog.setPositiveButton(R.string.app_general_yes,
							new DialogInterface.OnClickListener() {
								// OnClick Listener
								public void onClick(DialogInterface dialog,
										int which) {
									// After the delete the remaining row count picks the tab to
									// reopen: 0 when no rows are left, 1 otherwise. This activity
									// finishes in both cases.
									myDBHelper.deleteTablePulse(id);
									Cursor getdata = myDBHelper
											.getAllRecordFromPulse();
									if (getdata.getCount() == 0) {
										Intent i = new Intent(Histry.this,
												Tab_Activity.class);
										i.putExtra("CURRENTTABKEY", 0);
										startActivity(i);
										Histry.this.finish();
									} else {
										Intent i = new Intent(Histry.this,
												Tab_Activity.class);
										i.putExtra("CURRENTTABKEY", 1);
										startActivity(i);
										Histry.this.finish();
									}
									// Closing the cursor after startActivity is fine because the
									// new activity only starts once this handler returns.
									getdata.close();
								}
							});
					// Setting Negative "NO" Button
					alertDialog.setNegativeButton(R.string.app_general_no,
							new DialogInterface.OnClickListener() {
								// OnClick Listener
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							});
					// Showing Alert Message
					alertDialog.show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter over mylist: each row shows the type icon and label, the formatted time and the
	 * pulse, and a tap opens the update popup for that row's id.
	 */
	class LazyAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Activity activity;
		/**
		 * Starts at a value no "MMM yyyy" result can equal, so the first row processed always sets
		 * the header text.
		 */
		private String dateFormatString = "abc";
		private ArrayList<HashMap<String, Object>> data;

		public LazyAdapter(Activity context,
				ArrayList<HashMap<String, Object>> mylist) {
			activity = context;
			data = mylist;
			inflater = (LayoutInflater) activity
					.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		/**
		 * Returns the position itself rather than the map; callers use data directly through
		 * getView.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View vi, ViewGroup parent) {
			// Reuses a recycled row view when the list offers one and inflates a new row only
			// otherwise.
			if (vi == null) {
				vi = inflater.inflate(R.layout.heartbeat_details_list, null);
			}
			LinearLayout ll_dateHeader = (LinearLayout) vi
					.findViewById(R.id.ll_DateHeader);
			RelativeLayout relative = (RelativeLayout) vi
					.findViewById(R.id.rel);
			TextView tv_mode = (TextView) vi.findViewById(R.id.tvMode);
			TextView tv_date = (TextView) vi.findViewById(R.id.tvDate);
			TextView tv_heartRateValue = (TextView) vi
					.findViewById(R.id.tvHeartReat);
			TextView tv_dateHeader = (TextView) vi
					.findViewById(R.id.tvHeaderDate);
			ImageView ivMode = (ImageView) vi.findViewById(R.id.ivModeImage);
			ImageView datelblImg = (ImageView) vi
					.findViewById(R.id.ivHeartImage);
			// The row stores the timestamp as decimal milliseconds, which Long.valueOf turns back
			// into a number for SimpleDateFormat.
			HashMap<String, Object> row = data.get(position);
			final String id = (String) row.get("id");
			String vType = (String) row.get("vType");
			String date = (String) row.get("date");
			String heartpoint = (String) row.get("pulseValue");
			// DateHeader
			SimpleDateFormat sdfDateHeader = new SimpleDateFormat("MMM yyyy");
			String dateHeader = sdfDateHeader.format(Long.valueOf(date));
			ll_dateHeader.setVisibility(View.GONE);
			if (dateHeader.equals(dateFormatString) == false) {
				tv_dateHeader.setText(dateHeader);
				dateFormatString = dateHeader;
			}
			// mylist already holds localized labels, so the icon is chosen by comparing against
			// the same label strings used when the list was built.
			if (vType.equals(getResources().getString(
					R.string.app_general_type_small_general)))
				ivMode.setImageDrawable(getResources().getDrawable(
						R.drawable.general_img));
			else if (vType.equals(getResources().getString(
					R.string.app_general_type_small_meditation)))
				ivMode.setImageDrawable(getResources().getDrawable(
						R.drawable.meditation_img));
			else if (vType.equals(getResources().getString(
					R.string.app_general_type_small_relax)))
				ivMode.setImageDrawable(getResources().getDrawable(
						R.drawable.relax_img));
			else if (vType.equals(getResources().getString(
					R.string.app_general_type_small_walking)))
				ivMode.setImageDrawable(getResources().getDrawable(
						R.drawable.walking_img));
			else if (vType.equals(getResources().getString(
					R.string.app_general_type_small_runing)))
				ivMode.setImageDrawable(getResources().getDrawable(
						R.drawable.runing_img));
			else if (vType.equals(getResources().getString(
					R.string.app_general_type_small_max)))
				ivMode.setImageDrawable(getResources().getDrawable(
						R.drawable.max_limit));
			tv_heartRateValue.setTypeface(tf);
			// Same ordinal rule as the filter labels: 21 gives "21st", 12 gives "12th"; the time
			// uses a 12-hour clock with an AM/PM marker.
			SimpleDateFormat sdfDate = new SimpleDateFormat("d");
			String date1 = sdfDate.format(Long.valueOf(date));
			SimpleDateFormat sdfDate1;
			if (date1.endsWith("1") && !date1.endsWith("11"))
				sdfDate1 = new SimpleDateFormat("'on' d'st' MMM yyyy 'at' hh:mm a");
			else if (date1.endsWith("2") && !date1.endsWith("12"))
				sdfDate1 = new SimpleDateFormat("'on' d'nd' MMM yyyy 'at' hh:mm a");
			else if (date1.endsWith("3") && !date1.endsWith("13"))
				sdfDate1 = new SimpleDateFormat("'on' d'rd' MMM yyyy 'at' hh:mm a");
			else
				sdfDate1 = new SimpleDateFormat("'on' d'th' MMM yyyy 'at' hh:mm a");
			String yourDate = sdfDate1.format(Long.valueOf(date));
			tv_mode.setText(vType);
			tv_date.setText(yourDate);
			tv_heartRateValue.setText(heartpoint);
			// The id is captured as final so each row's listener opens the update popup for its
			// own reading.
			relative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					initiatePopupWindowForUpdate(id);
				}
			});
			return vi;
		}

		@Override
		public void notifyDataSetChanged() {
			// Only delegates to BaseAdapter, which tells the list to redraw its rows.
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Receives the result of a post: HTTP statuses 200, 201 and 204 count as success, and any
	 * other status shows the failure toast.
	 */
	private final class MessageListener implements
			SocialAuthListener<Integer> {
		@Override
		public void onExecute(String provider, Integer status) {
			if (status.intValue() == 200 || status.intValue() == 201
					|| status.intValue() == 204)
				Toast.makeText(Histry.this, "Message posted on " + provider,
						Toast.LENGTH_LONG).show();
			else
				Toast.makeText(Histry.this,
						"Message not posted on " + provider, Toast.LENGTH_LONG)
						.show();
		}

		@Override
		public void onError(SocialAuthError e) {
		}
	}

	/**
	 * Called by the social adapter after the sign-in dialog: on success it posts finalMsgToPost to
	 * the provider, and every other outcome is only logged.
	 */
	private final class ResponseListener implements DialogListener {
		@Override
		public void onComplete(Bundle values) {
			Log.d("ShareButton", "Authentication Successful");
			// Get name of provider after authentication
			final String providerName = values
					.getString("provider");
			Log.d("ShareButton", "Provider Name = " + providerName);
			Toast.makeText(Histry.this, providerName + " connected",
					Toast.LENGTH_LONG).show();

			try {
				// Facebook gets updateStory with the application name as title and empty link
				// fields; every other provider gets a plain updateStatus.
				if (providerName.equals("facebook")) {
					try {
						socialAuthAdapter.updateStory(finalMsgToPost,
								"HeartBeat Application", "", "", "", "",
								new MessageListener());
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					socialAuthAdapter.updateStatus(finalMsgToPost,
							new MessageListener(), false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(SocialAuthError error) {
			Log.d("ShareButton", "Authentication Error: " + error.getMessage());
		}

		@Override
		public void onCancel() {
			Log.d("ShareButton", "Authentication Cancelled");
		}

		@Override
		public void onBack() {
			Log.d("Share-Button", "Dialog Closed by pressing Back Key");
		}
	}
}
