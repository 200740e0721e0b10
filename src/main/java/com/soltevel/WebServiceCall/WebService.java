/*
 * Builds the three sync endpoint addresses from one base URL and turns a response stream into
 * text; callers pair an address from here with the reader below.
 */
package com.soltevel.WebServiceCall;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Addresses of the server's sync calls. The base URL is the system property heartbeat.server.
 */
public class WebService
{
	/**
	 * Read once when each instance is made, so the property must be set before a WebService
	 * exists; each path is appended directly, so the base must end with a slash.
	 */
	private final String baseURL = System.getProperty("heartbeat.server", "http://localhost:8080/");

	public String getURLSyncData()
	{
		return baseURL + "syncData";
	}

	public String getURLSyncCheck()
	{
		return baseURL + "syncCheck";
	}

	public String getURLSyncDataFromServer()
	{
		return baseURL + "syncDataFromServer";
	}

	/**
	 * Reads the whole response body as UTF-8 text.
	 */
	public StringBuilder inputStreamToString(InputStream is) throws IOException
	{
		StringBuilder total = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		String line;
		// readLine strips line terminators and none are added back, so a multi-line body comes out
		// as a single line.
		while ((line = rd.readLine()) != null)
		{
			total.append(line);
		}
		// Closing the reader also closes the given stream.
		rd.close();
		return total;
	}
}
