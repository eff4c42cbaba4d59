package com.seldevel.ecx.log.collect.common.command;

import java.io.File;

/**
 * A file a command writes (source) and where it goes in the bundle (destination).
 */
public class GeneratedFile {
	private final File source;
	private final File destination;

	public GeneratedFile(File source, File destination) {
		this.source = source;
		this.destination = destination;
	}

	public File getSource() {
		return source;
	}

	public File getDestination() {
		return destination;
	}

	@Override
	public String toString() {
		return "GeneratedFile [source=" + source + ", destination=" + destination + "]";
	}
}
