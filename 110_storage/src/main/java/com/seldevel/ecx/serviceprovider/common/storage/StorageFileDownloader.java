/*
 * Gives a downloaded file's name and a stream of its contents, released through close.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import java.io.Closeable;
import java.io.InputStream;

public interface StorageFileDownloader extends Closeable  {

	public InputStream getInputStream();
	
	public String getFilename();
	
}
