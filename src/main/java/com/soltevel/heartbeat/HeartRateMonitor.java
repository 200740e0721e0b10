/*
 * Turns the camera preview into a pulse reading and saves it. onResume opens the camera with the
 * torch on and registers previewCallback; each frame's red average feeds running sums that restart
 * clears, and a frame that is too dark starts the count again. Once MEASURE_TIME of bright frames
 * has passed, the callback sets measured, shows the pulse and opens the save popup, whose Update
 * button writes the row through myDBHelper and moves to the tab screen. onPause releases the
 * camera, and onResume clears measured so a new measurement starts on return.
 */
package com.soltevel.heartbeat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltevel.heartbeat.Database.MyDatabaseHelper;

import java.io.IOException;

/**
 * The Measure tab. With a finger on the lens and the torch on, the red level of the camera's
 * preview rises and falls with each heart beat. After the measuring time the pulse is shown and
 * the popup saves it with its type, feel and comment.
 */
public class HeartRateMonitor extends Activity {
	SharedPreferences sharedPreferences;
	private MyDatabaseHelper myDBHelper;
	SurfaceView preview;
	TextView tvPulse;
	Typeface tf;
	Camera camera;
	Camera.Size previewSize;
	PopupWindow popupWindow;
	// Frames whose red average is below this are not a lit finger on the lens.
	static final double MIN_RED_AVERAGE = 100;
	/**
	 * Milliseconds of unbroken bright frames needed before a pulse is computed; any dark frame
	 * resets startTime, so the window starts over.
	 */
	static final long MEASURE_TIME = 10000;
	private long startTime;
	/**
	 * Sum of the red averages since restart; divided by frames it gives the running mean that
	 * beats are counted against.
	 */
	private double redSum;
	private int frames, beats;
	/**
	 * above holds whether the previous frame was over the running mean; measured stops all frame
	 * handling after one result until onResume.
	 */
	private boolean above, measured;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.heart_rate_monitor);
		myDBHelper = new MyDatabaseHelper(this);
		// The database stays open for the activity's life and is closed in onDestroy.
		myDBHelper.open();
		sharedPreferences = getSharedPreferences("myPrefs", MODE_PRIVATE);
		tf = Typeface.createFromAsset(this.getAssets(), "digitalism.ttf");
		preview = (SurfaceView) findViewById(R.id.preview);
		tvPulse = (TextView) findViewById(R.id.tvPulse);
		tvPulse.setTypeface(tf);
	}

	@Override
	public void onResume() {
		super.onResume();
		// restart stamps startTime now, so time spent paused does not count toward MEASURE_TIME.
		restart();
		measured = false;
		// Camera.open takes the first back-facing camera; it is released in onPause so the next
		// resume, or another app, can open it again.
		camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
		// Read once here; redAverage indexes every frame by this size, so frames must keep it.
		previewSize = parameters.getPreviewSize();
		try {
			// If the holder cannot be set, the stack trace is printed and the preview is still
			// started.
			camera.setPreviewDisplay(preview.getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.setPreviewCallback(previewCallback);
		camera.startPreview();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before stopping so no frame is handled for a camera being
			// released; camera is set to null so a second onPause does nothing.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void restart() {
		startTime = SystemClock.elapsedRealtime();
		redSum = 0;
		frames = 0;
		beats = 0;
		above = false;
	}

	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera cam) {
			// After a result, later frames are ignored until onResume clears measured.
			if (measured || data == null)
				return;
			double red = redAverage(data, previewSize.width, previewSize.height);
			// restart clears the sums and resets startTime, so the finger must stay on for the
			// full MEASURE_TIME in one go.
			if (red < MIN_RED_AVERAGE) {
				restart();
				return;
			}
			frames++;
			redSum += red;
			// A beat is the red level falling below its running average after being above it.
			double average = redSum / frames;
			// Example: with a running mean of 180, a frame at 200 sets above; a following frame at
			// 170 is below while above is still true, so one beat is counted. Each rise and fall
			// counts once.
			if (red < average && above)
				beats++;
			// Set after the count so the next frame compares against this frame's side of the
			// mean.
			above = red > average;
			long elapsed = SystemClock.elapsedRealtime() - startTime;
			if (elapsed >= MEASURE_TIME) {
				measured = true;
				// Beats per minute from the beats seen in the elapsed milliseconds: 12 beats in
				// 10000 ms gives 12 × 60000 / 10000 = 72. elapsed is used rather than MEASURE_TIME
				// because the last frame usually lands a little past it.
				String pulse = String.valueOf(Math.round(beats * 60000d / elapsed));
				// Preview callbacks arrive on the looper of the thread that called Camera.open,
				// here the main thread, so views can be touched directly.
				tvPulse.setText(pulse);
				initiatePopupWindowForSave(pulse);
			}
		}
	};

	/**
	 * The average red value of an NV21 frame: a luma plane, then one V and U pair for each 2x2
	 * block of pixels.
	 */
	static double redAverage(byte[] nv21, int width, int height) {
		// frameSize is the count of luma bytes; the chroma plane starts right after them, so data
		// must hold at least frameSize × 3 / 2 bytes.
		int frameSize = width * height;
		// A long keeps a sum of up to 255 per pixel from overflowing on large frames.
		long sum = 0;
		for (int y = 0; y < height; y++) {
			// Each chroma row serves two pixel rows and holds width bytes, that is width / 2 V,U
			// pairs; y >> 1 picks it, so pixel rows 4 and 5 both read chroma row 2.
			int uvRow = frameSize + (y >> 1) * width;
			for (int x = 0; x < width; x++) {
				int luma = nv21[y * width + x] & 0xff;
				// x & ~1 rounds x down to even, the V byte of its pair: x = 5 reads offset 4.
				// Subtracting 128 centres V on zero.
				int v = (nv21[uvRow + (x & ~1)] & 0xff) - 128;
				// With V at 128 red equals luma, so a luma of 180 gives 180; the result is clamped
				// to 0..255 before it is summed.
				int red = luma + (int) (1.402f * v);
				sum += red < 0 ? 0 : red > 255 ? 255 : red;
			}
		}
		// Dividing by the pixel count gives an average between 0 and 255.
		return (double) sum / frameSize;
	}

	/**
	 * Shows the measured pulse in the popup that Histry uses for an edit, without share and
	 * delete. Update saves the reading and opens the History tab.
	 */
	private void initiatePopupWindowForSave(final String pulseValue) {
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_heart_beat,
				(ViewGroup) findViewById(R.id.llMain));
		// The popup takes the screen less a twelfth of its width and a quarter of its height: 1080
		// by 1920 gives 990 by 1440. true makes it focusable so the comment field can take typing.
		popupWindow = new PopupWindow(layout, size.x - size.x / 12, size.y - size.y / 4, true);
		popupWindow.showAtLocation(preview, Gravity.CENTER, 0, 0);
		TextView tvDetectHartRate = (TextView) layout.findViewById(R.id.tvDetectHartRate);
		tvDetectHartRate.setText(Html.fromHtml(getResources().getString(R.string.app_general_pop_1)
				+ " <u>" + getResources().getString(R.string.app_general_pop_2) + "</u> "
				+ getResources().getString(R.string.app_general_pop_3)));
		final RadioGroup radioGroupMeasuring = (RadioGroup) layout.findViewById(R.id.radioGroupMeasuring);
		final RadioGroup radioGroupFeel = (RadioGroup) layout.findViewById(R.id.radioGroupFeel);
		final EditText etComment = (EditText) layout.findViewById(R.id.etComments);
		TextView pulseRate = (TextView) layout.findViewById(R.id.tvPulseRate);
		pulseRate.setTypeface(tf);
		pulseRate.setText(pulseValue);
		// Display only: the saved pulse is the measured one.
		SeekBar sbPulseValue = (SeekBar) layout.findViewById(R.id.seekBarPulesValue);
		sbPulseValue.setEnabled(false);
		// The bar shows pulse - 10 on a 0..120 scale, so it spans 10 to 130; a pulse of 72 sets
		// progress 62.
		sbPulseValue.setMax(120);
		sbPulseValue.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar));
		sbPulseValue.setProgress(Integer.valueOf(pulseValue) - 10);
		Button update = (Button) layout.findViewById(R.id.bt_Update);
		update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// userid stays "0" unless the login came through social media, then it is the
				// stored login email, or "" if none is stored.
				String userid = "0";
				if (sharedPreferences.getBoolean("LoginFromSocialMedia", false))
					userid = sharedPreferences.getString("LoginEmailId", "");
				String lat = "", longi = "";
				// Location is optional: with none known, latitude and longitude are stored as
				// empty strings.
				Location location = lastKnownLocation();
				if (location != null) {
					lat = String.valueOf(location.getLatitude());
					longi = String.valueOf(location.getLongitude());
				}
				// The row's date is the moment of saving in milliseconds, as text, not the moment
				// the measurement began.
				myDBHelper.insertTablePulse(String.valueOf(System.currentTimeMillis()), pulseValue,
						userid, checkedCode(radioGroupMeasuring), checkedCode(radioGroupFeel),
						etComment.getText().toString(), lat, longi);
				popupWindow.dismiss();
				// Opens the tab screen at index 1 and finishes this activity so Back does not
				// return to a finished measurement.
				Intent i = new Intent(HeartRateMonitor.this, Tab_Activity.class);
				i.putExtra("CURRENTTABKEY", 1);
				startActivity(i);
				finish();
			}
		});
	}

	/**
	 * The code "1" to "6" of the group's checked button, in the layout's order, or "" when none
	 * is checked.
	 */
	private static String checkedCode(RadioGroup group) {
		// With nothing checked the id is -1, no child matches and the index is -1, giving "".
		// Every child counts toward the index, so a checked fourth child gives "4".
		int index = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
		return index < 0 ? "" : String.valueOf(index + 1);
	}

	private Location lastKnownLocation() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Only enabled providers are asked, and the first that holds a fix wins, however old that
		// fix is.
		for (String provider : lm.getProviders(true)) {
			Location location = lm.getLastKnownLocation(provider);
			if (location != null)
				return location;
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the connection opened in onCreate.
		myDBHelper.close();
	}
}
