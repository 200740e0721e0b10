/*
 * Uploads locally stored pulse records to a web service in the background, but only when the
 * "LoginFromSocialMedia" flag in the "myPrefs" preferences is true. Each start command loads the
 * preferences, opens one database helper and launches a DataSync task, which walks a cursor of
 * pulse rows from the position stored under "totalunsyncheddata" and posts each row as a form. The
 * preferences, editor, database helper and web service are set in onStartCommand and read by the
 * background tasks, so a task has to start after them. DataSyncCheck and DataSyncFromServer post
 * the login key and read the JSON reply on the main thread, and DataSyncCheck starts one DataSync
 * per returned entry. Binding hands out the running instance, and destruction sends a broadcast.
 */
package com.soltevel.heartbeat.BackgroundService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.soltevel.WebServiceCall.WebService;
import com.soltevel.heartbeat.Database.MyDatabaseHelper;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalWordService extends Service 
{
	/**
	 * Loaded again on every start command and read by every task; a task started before
	 * onStartCommand would find these null.
	 */
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	private MyDatabaseHelper myDBHelper;
	WebService webService;
	/**
	 * Written by whichever JSON-parsing task finishes last, on the main thread.
	 */
	public JSONObject jsonObj;


	@Override
	public int onStartCommand(final Intent intent, final int flags,	final int startId) 
	{
		sharedPreferences=getSharedPreferences("myPrefs", MODE_PRIVATE);
		editor=sharedPreferences.edit();

		// With the flag false or absent, nothing is opened or sent and the service just stays
		// started.
		if(sharedPreferences.getBoolean("LoginFromSocialMedia", false) == true)
		{
			// One database connection serves every start of this service.
			if(myDBHelper == null)
			{
				myDBHelper=new MyDatabaseHelper(this);
				myDBHelper.open();
			}
			webService=new WebService();

			// Each start command launches one more run, so repeated starts give repeated runs over
			// the same stored count.
			new DataSync().execute();
		}
		// START_STICKY asks the system to recreate the service after it is killed, which runs this
		// method again.
		return START_STICKY;
	}



	/**
	 * The same binder is returned to every client that binds.
	 */
	private final IBinder mBinder = new MyBinder();
	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	public class MyBinder extends Binder 
	{
		/**
		 * Package-private, so only classes in this package can reach the service through the
		 * binder.
		 */
		LocalWordService getService()
		{
			return LocalWordService.this;
		}
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Ask for the service to be restarted
		Intent in = new Intent();
		in.setAction("YouWillNeverKillMe");
		sendBroadcast(in);
	}




	/**
	 * True as soon as any network reported by getAllNetworkInfo is CONNECTED; false if the manager
	 * or the array is null or none is connected.
	 */
	private boolean isConnectingToInternet() {
		ConnectivityManager connectivity = 
				(ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) 
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}

		}
		return false;
	}




	/**
	 * Sends the local pulse records added since the last upload, oldest first, one POST per row,
	 * reusing a single HttpPost.
	 */
	class DataSync extends AsyncTask<String, String, String> 

	{
		/**
		 * url holds the last response body, or "NoConnection" after a failure, and stays null when
		 * no row is posted.
		 */
		String reqtype,url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(final String... params){

			HttpClient httpclient = new DefaultHttpClient();

			final String loginKey = sharedPreferences.getString("InternalLoginKey", "");

			final String webURL =webService.getURLSyncData();
			final HttpPost httppost = new HttpPost(webURL);

			// The single HttpPost is reused for every row, so this header goes out with each one.
			httppost.addHeader("My-Secret-Header","1");
			// The stored count is used as a position in this cursor, so it only matches the right
			// rows while the cursor's order stays the same between runs.
			Cursor getAllRecord=myDBHelper.getAllRecordFromPulseAsecnding();


			// Upload only when there are more local records than were synced last time
			if(isConnectingToInternet()==true)
			{
				// totalunsyncheddata holds the row count from the last upload, and only the rows
				// past it are sent. With 10 stored and 12 rows, 2 posts go out.
				int uploaded = sharedPreferences.getInt("totalunsyncheddata", 0);
				// Raised to i + 1 only after a row's request returns, so it always marks the end
				// of the unbroken run of posted rows.
				int synced = uploaded;
				if((uploaded< getAllRecord.getCount()))
				{
					getAllRecord.moveToPosition(uploaded);
					for(int i=uploaded;i<getAllRecord.getCount();i++)
					{
						// Columns are read by index, so the query behind this cursor must keep
						// this column order.
						String id=getAllRecord.getString(0);
						String date =getAllRecord.getString(1);
						String pulseValue =getAllRecord.getString(2);
						String pulseFrom =getAllRecord.getString(3);
						String vType =getAllRecord.getString(4);
						String vMode =getAllRecord.getString(5);
						String msg =getAllRecord.getString(6);
						String lat =getAllRecord.getString(7);
						String longi =getAllRecord.getString(8);

						// Stored milliseconds become whole seconds, e.g. 1234567 becomes 1234.
						Long dateInTimeStemp=Long.valueOf(date)/1000;
						// The cursor moves on before the request.
						getAllRecord.moveToNext();

						// The 2 is only an initial capacity; the list grows to eight pairs.
						final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
						nameValuePairs.add(new BasicNameValuePair("vInternalLoginKey", loginKey));
						nameValuePairs.add(new BasicNameValuePair("vMessage",  msg));
						nameValuePairs.add(new BasicNameValuePair("vMood",vMode));
						nameValuePairs.add(new BasicNameValuePair("vType",vType));
						nameValuePairs.add(new BasicNameValuePair("vLat",lat));
						nameValuePairs.add(new BasicNameValuePair("vLong", longi));
						nameValuePairs.add(new BasicNameValuePair("vPulse", pulseValue));
						nameValuePairs.add(new BasicNameValuePair("vDate", String.valueOf(dateInTimeStemp)));
						try {
							// Replaces the previous row's body on the reused request.
							httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
							try 
							{
								HttpResponse response = httpclient.execute(httppost);
								final InputStream is=response.getEntity().getContent();
								url = webService.inputStreamToString(is).toString();
								Log.d("Complete URL Responce", url);
								// Any HTTP response counts as posted; the status code is not
								// checked.
								synced = i + 1;
							}
							catch (UnsupportedEncodingException e)
							{
								Log.d("UnsupportedEncodingException ", e.toString());
								// A failed row is logged and marked "NoConnection", and the upload
								// stops there.
								url ="NoConnection";
							}
						} catch (ClientProtocolException e) {
							Log.d("ClientProtocolException ", e.toString());
							url ="NoConnection";
						}catch (Exception ie) {
							Log.d("IOException ", ie.toString());
							url ="NoConnection";
						}
						// synced still at or below i means this row failed, so the loop stops and
						// the remaining rows wait for a later run.
						if(synced <= i)
							break;

					}
			
					// The count saved is that of the rows posted, so a failed row and those after
					// it are sent again on the next run.
					if(getAllRecord.getCount() > 0)
					{
						// E.g. stored 10, 12 rows, the first post works and the second fails: 11
						// is saved and only the twelfth row is sent next time.
						editor.putInt("totalunsyncheddata", synced);
						editor.commit();
					}
				}
			}
			// Closed on every path, including when no network is found.
			getAllRecord.close();
			// The returned text only reaches onPostExecute, which ignores it.
			return url;		
		}


		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

		
		}
	}






	class DataSyncCheck extends AsyncTask<String, String, String> 

	{
		String reqtype,url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(final String... params){

			HttpClient httpclient = new DefaultHttpClient();

			final String loginKey = sharedPreferences.getString("InternalLoginKey", "");

			// Asks the sync-check endpoint for pending entries, sending only the login key.
			final String webURL =webService.getURLSyncCheck();
			final HttpPost httppost = new HttpPost(webURL);

			httppost.addHeader("My-Secret-Header","1");


			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("vInternalLoginKey", loginKey));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				try 
				{
					HttpResponse response = httpclient.execute(httppost);
					final InputStream is=response.getEntity().getContent();
					url = webService.inputStreamToString(is).toString();
					Log.d("Complete URL Responce", url);
				}
				catch (UnsupportedEncodingException e)
				{
					Log.d("UnsupportedEncodingException ", e.toString());
					url ="NoConnection";
				}
			} catch (ClientProtocolException e) {
				Log.d("ClientProtocolException ", e.toString());
				url ="NoConnection";
			}catch (Exception ie) {
				Log.d("IOException ", ie.toString());
				url ="NoConnection";
			}



			return url;		
		}


		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			try {
				// Parses the field, not the result argument; they hold the same text.
				// "NoConnection" is not JSON, so it lands in the catch below and no sync starts.
				jsonObj= new JSONObject(url);
				final JSONObject settingObj=jsonObj.getJSONObject("settings");
				// getString throws JSONException when "settings" lacks "success", which skips the
				// data loop.
				final String success=settingObj.getString("success");

				final JSONArray dataArray=jsonObj.getJSONArray("data");
				if(dataArray.length() > 0)
				{
					for(int i=0;i<dataArray.length();i++)
					{

						JSONObject entry=dataArray.getJSONObject(i);

						final String ad_date=entry.getString("au_date");


						// Each entry starts its own DataSync, and each run works from the stored
						// count rather than the entry, so three entries give three runs over the
						// same rows.
						new DataSync().execute();




					}

				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}




	class DataSyncFromServer extends AsyncTask<String, String, String> 

	{
		String reqtype,url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(final String... params){

			HttpClient httpclient = new DefaultHttpClient();

			final String loginKey = sharedPreferences.getString("InternalLoginKey", "");

			final String webURL =webService.getURLSyncDataFromServer();
			final HttpPost httppost = new HttpPost(webURL);

			httppost.addHeader("My-Secret-Header","1");
			// Current time in whole seconds, sent as iDate.
			final long currDate=System.currentTimeMillis()/1000;


			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("vInternalLoginKey", loginKey));
			nameValuePairs.add(new BasicNameValuePair("iDate", String.valueOf(currDate)));

			try {
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				try 
				{
					HttpResponse response = httpclient.execute(httppost);
					final InputStream is=response.getEntity().getContent();
					url = webService.inputStreamToString(is).toString();
					Log.d("Complete URL Responce", url);
				}
				catch (UnsupportedEncodingException e)
				{
					Log.d("UnsupportedEncodingException ", e.toString());
					url ="NoConnection";
				}
			} catch (ClientProtocolException e) {
				Log.d("ClientProtocolException ", e.toString());
				url ="NoConnection";
			}catch (Exception ie) {
				Log.d("IOException ", ie.toString());
				url ="NoConnection";
			}



			return url;		
		}


		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			try {
				jsonObj= new JSONObject(url);
				final JSONObject settingObj=jsonObj.getJSONObject("settings");
				final String success=settingObj.getString("success");

				final JSONArray dataArray=jsonObj.getJSONArray("data");
				if(dataArray.length() > 0)
				{
					for(int i=0;i<dataArray.length();i++)
					{

						JSONObject entry=dataArray.getJSONObject(i);

						// A missing key throws JSONException, which ends the loop at that entry.
						final String value=entry.getString("ad_pulse");
						final String msg=entry.getString("ad_message");
						final String mood=entry.getString("ad_feel");
						final String type=entry.getString("ad_type");
						final String date=entry.getString("ad_date_1");

					}

				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}







}
