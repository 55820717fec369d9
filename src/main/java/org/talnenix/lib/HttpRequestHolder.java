package org.talnenix.lib;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one HTTP request on a thread of its own: a POST of postData when there is any, a GET otherwise,
 * with the reply body written to fileName.
 */
class HttpRequestHolder extends Thread {
	private RequestDetails details;
	
	/**
	 * Thread.start allows one call, so a holder serves a single request; a second call throws
	 * IllegalThreadStateException.
	 */
	public void run(RequestDetails details) {
		this.details = details;
		start();
	}
	
	@Override
	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(details.url).openConnection();
			try {
				if (details.postData != null) {
					// Asking for output makes HttpURLConnection send a POST instead of its default
					// GET.
					conn.setDoOutput(true);
					OutputStream os = conn.getOutputStream();
					try {
						os.write(details.postData);
					}
					finally {
						os.close();
					}
				}
				// Throws for an error status, before the reply file is made.
				InputStream is = conn.getInputStream();
				try {
					FileOutputStream fout = new FileOutputStream(details.fileName);
					try {
						byte []buffer = new byte [16384];
						int nread;
						// Read returns -1 only at the end of the body, which ends the copy.
						while ((nread = is.read(buffer)) >= 0) {
							fout.write(buffer, 0, nread);
						}
					}
					finally {
						fout.close();
					}
				}
				finally {
					is.close();
				}
			}
			finally {
				conn.disconnect();
			}
		}
		catch (IOException e) {
			// Failures are only logged, so the caller gets no exception and no status.
			Log.e("HTTP", "Request failed: " + details.url, e);
		}
	}
}
