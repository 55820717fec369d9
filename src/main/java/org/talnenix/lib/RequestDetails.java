/*
 * Plain fields for one HTTP request: handle, URL, file name and POST body bytes.
 */
package org.talnenix.lib;

class RequestDetails {
	public long handle;
	public String url;
	public String fileName;
	public byte[] postData;
}
