/*
 * Creates a request holder, runs it at once with the given details, and returns the holder.
 */
package org.talnenix.lib;

class HttpHandler {
	public HttpHandler() {}
	
	public HttpRequestHolder createRequest(RequestDetails details) {
		HttpRequestHolder downloadTask = new HttpRequestHolder();

		downloadTask.run(details);
		
		return downloadTask;
	}
}
