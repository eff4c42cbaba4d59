/*
 * Writes bundle entries into a zip stream, placing every entry under one root directory. The root
 * directory is generated once, when the bundle is constructed. Calls to add and close are
 * synchronized so that the bytes of different entries cannot interleave.
 */
package com.seldevel.ecx.log.collect.bundle.zip;

import com.seldevel.ecx.log.collect.bundle.Bundle;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ZipBundle implements Bundle {
	private static final int BUFSIZE = 65536;
	private final ZipOutputStream os;
	private final Path rootDirectory;

	public ZipBundle(OutputStream os, RootDirectoryGenerator generator) throws IOException {
		Objects.requireNonNull(os);
		Objects.requireNonNull(generator);

		// Closing this zip stream also closes the caller's stream.
		this.os = new ZipOutputStream(new BufferedOutputStream(os));
		// Called once, so every entry shares the same prefix.
		this.rootDirectory = generator.generate();
	}

	@Override
	public synchronized void add(InputStream is, Path destination) throws IOException {
		Objects.requireNonNull(is);
		Objects.requireNonNull(destination);

		byte[] buffer = new byte[BUFSIZE];
		int bytes = 0;

		// A relative destination such as app/log.txt becomes root/app/log.txt. An absolute
		// destination replaces the root.
		Path fullDestinationPath = rootDirectory.resolve(destination);

		// ZipEntry requires an argument of type java.lang.String, so pass it the
		// string form of the path to be added.
		ZipEntry currentZipEntry = new ZipEntry(fullDestinationPath.toString());
		// Closes any previous entry; a duplicate entry name makes ZipOutputStream throw.
		os.putNextEntry(currentZipEntry);

		try {
			while ((bytes = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytes);
			}
		} finally {
			// The input is closed even if the copy fails, and this entry stays open until the next
			// add or close.
			is.close();
		}
	}

	@Override
	public synchronized void close() throws IOException {
		os.close();
	}

}
