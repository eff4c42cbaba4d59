package com.syncsort.dp.xsb.commons.file;

import java.io.File;

/** A temporary file that is deleted when closed. */
public class TemporaryFile implements AutoCloseable {

	private final File file;

	TemporaryFile(File file) {
		this.file = file;
	}

	public File asFile() {
		return file;
	}

	public String getAbsolutePath() {
		return file.getAbsolutePath();
	}

	@Override
	public void close() {
		file.delete();
	}
}
