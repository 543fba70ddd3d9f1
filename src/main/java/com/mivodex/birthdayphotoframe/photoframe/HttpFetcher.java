/*
 * Reads a whole HTTP response body into a string over HttpURLConnection, returning null instead of
 * throwing when an IOException occurs.
 */
package com.mivodex.birthdayphotoframe.photoframe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes the app's HTTP calls to its servers.
 */
public class HttpFetcher {

	/**
	 * Returns the body of a GET of url, or null when the request fails. method 1 is GET, the only
	 * one the app uses.
	 */
	public String fetch(String url, int method) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			try {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Copies up to 4096 bytes at a time until read returns -1 at the end of the
				// stream.
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				in.close();
				// The body is always decoded as UTF-8, whatever charset the response declares.
				return body.toString("UTF-8");
			} finally {
				// Runs whether the read succeeded or threw, so the connection is released either
				// way.
				connection.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
