/*
 * Wraps a buffered file stream in a GZIPInputStream, so reads return the decompressed bytes.
 */
package com.syncsort.dp.xsb.commons.io;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import com.syncsort.dp.xsb.commons.XSBException;

/** Reads gzip-compressed files. */
public class XSBGZipFileStream {

	/** The decompressed content of the file. */
	public InputStream createInputStream(String path) {
		InputStream file = new XSBFileStreamIO().createInputStream(path);
		try {
			return new GZIPInputStream(file);
		} catch (IOException e) {
			// The GZIPInputStream constructor reads the header and can fail; the file stream is
			// closed here so it is not left open.
			try {
				file.close();
			} catch (IOException ignored) {
				// already failing
			}
			throw new XSBException("Cannot read gzip file " + path + ": " + e.getMessage(), e);
		}
	}
}
