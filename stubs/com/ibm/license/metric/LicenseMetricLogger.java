// Stand-in for the licence-metric tag library com.ibm.license.metric: no Maven Central package serves it.
// Records the metrics it is handed as XML lines in a tag file named after the product, in the configured output
// directory, rolling over by size and keeping a bounded number of files. It checks no licence.
package com.ibm.license.metric;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Date;

public class LicenseMetricLogger {

	private static LoggerConfiguration configuration;

	private final SoftwareIdentity identity;
	private final File directory;
	private final String baseName;
	private final long maxFileBytes;
	private final int maxFileNumber;

	private LicenseMetricLogger(SoftwareIdentity identity, LoggerConfiguration config) throws IOException {
		this.identity = identity;
		this.directory = new File(config.getOutputDirectory());
		Files.createDirectories(directory.toPath());
		this.baseName = (identity.getPersistentId() + "_" + identity.getInstanceDetails().getInstanceId())
				.replaceAll("[^A-Za-z0-9._-]", "_") + ".slmtag";
		this.maxFileBytes = Math.max(1, config.getMaxFileSize()) * 1024L;
		this.maxFileNumber = Math.max(1, config.getMaxFileNumber());
	}

	public static synchronized void setLoggerConfiguration(LoggerConfiguration config) {
		configuration = config;
	}

	public static synchronized LicenseMetricLogger getLogger(SoftwareIdentity identity) throws IOException {
		if (configuration == null) {
			throw new IllegalStateException("No logger configuration set");
		}
		return new LicenseMetricLogger(identity, configuration);
	}

	public synchronized void log(Metric metric) throws IOException {
		String line = "<Metric logTime=\"" + time(new Date()) + "\"><Type>" + xml(metric.getType()) + "</Type><SubType>"
				+ xml(metric.getSubType()) + "</SubType><Value>" + metric.getValue() + "</Value><Period><StartTime>"
				+ time(metric.getStartTime()) + "</StartTime><EndTime>" + time(metric.getEndTime())
				+ "</EndTime></Period></Metric>\n";
		File file = new File(directory, baseName);
		if (file.exists() && file.length() + line.length() > maxFileBytes) {
			rollOver(file);
		}
		boolean fresh = !file.exists() || file.length() == 0;
		try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8, StandardOpenOption.CREATE,
				StandardOpenOption.APPEND)) {
			if (fresh) {
				out.write("<SoftwareIdentity><PersistentId>" + xml(identity.getPersistentId()) + "</PersistentId><Name>"
						+ xml(identity.getName()) + "</Name><InstanceId>"
						+ xml(identity.getInstanceDetails().getInstanceId()) + "</InstanceId></SoftwareIdentity>\n");
			}
			out.write(line);
		}
	}

	/** Shifts name.1 … name.(max-2) up by one, drops the oldest, and moves the full file to name.1. */
	private void rollOver(File file) throws IOException {
		Files.deleteIfExists(numbered(maxFileNumber - 1).toPath());
		for (int i = maxFileNumber - 2; i >= 1; i--) {
			File older = numbered(i);
			if (older.exists()) {
				Files.move(older.toPath(), numbered(i + 1).toPath());
			}
		}
		if (maxFileNumber > 1) {
			Files.move(file.toPath(), numbered(1).toPath());
		} else {
			Files.delete(file.toPath());
		}
	}

	private File numbered(int index) {
		return new File(directory, baseName + "." + index);
	}

	private static String time(Date date) {
		return date.toInstant().toString();
	}

	private static String xml(String text) {
		if (text == null) {
			return "";
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
