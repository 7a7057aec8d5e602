/*
 * Callback that hands the result string of a finished download to a listener.
 */
package com.ixsato.AFC;

public interface DownloadComplete {
	public void onDownloadComplte(String result);
}
