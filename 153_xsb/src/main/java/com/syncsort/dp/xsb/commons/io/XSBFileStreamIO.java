/*
 * Opens buffered streams on local files by path and turns the checked FileNotFoundException into
 * unchecked XSB exceptions. A file that cannot be opened for reading gets its own subtype, so
 * callers can tell it apart from other failures.
 */
package com.syncsort.dp.xsb.commons.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import com.syncsort.dp.xsb.commons.XSBException;

/** Opens plain files for reading and writing; failures are unchecked. */
public class XSBFileStreamIO {

	public InputStream createInputStream(String path) {
		try {
			return new BufferedInputStream(new FileInputStream(path));
		} catch (FileNotFoundException e) {
			// The gzip and zip readers open their files through this method, so they raise this
			// subtype too.
			throw new XSBFileNotFoundException("File not found: " + path, e);
		}
	}

	/** Creates or truncates the file. */
	public OutputStream createOutputStream(String path) {
		try {
			return new BufferedOutputStream(new FileOutputStream(path));
		} catch (FileNotFoundException e) {
			throw new XSBException("Cannot write file " + path + ": " + e.getMessage(), e);
		}
	}
}
