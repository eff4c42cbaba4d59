package com.syncsort.dp.xsb.commons.file;

import java.io.File;
import java.io.IOException;

import com.syncsort.dp.xsb.commons.XSBException;

/** Creates temporary files in the system's temporary directory. */
public final class TemporaryFiles {

	private TemporaryFiles() {
	}

	/** A new empty temporary file whose name ends with the extension (e.g. ".json"). */
	public static TemporaryFile createWithExtension(String extension) {
		try {
			return new TemporaryFile(File.createTempFile("xsb", extension));
		} catch (IOException e) {
			throw new XSBException("Cannot create temporary file: " + e.getMessage(), e);
		}
	}
}
