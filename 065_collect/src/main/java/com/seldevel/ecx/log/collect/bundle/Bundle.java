package com.seldevel.ecx.log.collect.bundle;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

/**
 * A collection of files.
 */
public interface Bundle extends Closeable {
	/**
	 * Adds an entry to the bundle.
	 * 
	 * @param is
	 *            The bytes of the data to write as an entry.
	 * @param destination
	 *            The destination for the {@code is} parameter.
	 * @throws IOException
	 *             If the file failed to be written to the bundle.
	 */
	public void add(InputStream is, Path destination) throws IOException;

}
