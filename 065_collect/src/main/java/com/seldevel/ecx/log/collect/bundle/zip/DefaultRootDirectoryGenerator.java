/*
 * Names the bundle root directory from the local host name plus the current date, time and zone.
 * The host name and the timestamp are joined by an underscore.
 */
package com.seldevel.ecx.log.collect.bundle.zip;

import java.net.InetAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Formatter;
import java.util.GregorianCalendar;

class DefaultRootDirectoryGenerator implements RootDirectoryGenerator {
	/**
	 * Year, month, day, hour, minute, second and zone of a single calendar argument, joined by
	 * underscores.
	 */
	private static final String FORMAT = "logs_%1$tY_%1$tm_%1$td_%1$tH_%1$tM_%1$tS_%1$tZ";

	@Override
	public Path generate() {
		try (Formatter formatter = new Formatter()) {
			String path = (getHostName() + "_" + formatter.format(getFormat(), new GregorianCalendar()).toString());

			return Paths.get(path);
		}
	}

	private static String getHostName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			// Fall back to a placeholder host name
		}

		// Used when the host lookup throws any exception.
		return "UNKNOWN";
	}
	
	/**
	 * Package-private so the pattern can be overridden inside this package.
	 */
	String getFormat() {
		return FORMAT;
	}
}
