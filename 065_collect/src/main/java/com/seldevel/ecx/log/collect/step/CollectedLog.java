package com.seldevel.ecx.log.collect.step;

import java.io.InputStream;
import java.nio.file.Path;

/**
 * Represent a collected log.
 */
public class CollectedLog {

	private final InputStream inputStream;
	private final Path destination;

	public CollectedLog(InputStream inputStream, Path destination) {
		// The stream is stored as given; reading and closing it is left to whoever consumes this
		// log.
		this.inputStream = inputStream;
		this.destination = destination;
	}

	/**
	 * @return the collected input stream
	 */
	public InputStream getInputStream() {
		return inputStream;
	}

	/**
	 * @return the destination where this log should be added in the log bundle
	 */
	public Path getDestination() {
		return destination;
	}
}
