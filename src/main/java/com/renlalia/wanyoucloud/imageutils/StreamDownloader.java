package com.renlalia.wanyoucloud.imageutils;

import java.io.OutputStream;

/** The interface for downloading image binary data from network
 * and writing it into the given OutputStream.
 */
public interface StreamDownloader{
	/**
	 * Writes the data fetched for path into os and returns true when the download succeeded.
	 */
	public boolean downloadToStream(String path, OutputStream os);
	public String getURLString(String path);
}
