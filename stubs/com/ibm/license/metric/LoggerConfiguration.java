// Stand-in for the licence-metric tag library com.ibm.license.metric: no Maven Central package serves it.
// Where metric files go and how they roll over: maxFileSize in KB per file, at most maxFileNumber files kept.
package com.ibm.license.metric;

public class LoggerConfiguration {

	private final String outputDirectory;
	private final int maxFileSize;
	private final int maxFileNumber;

	public LoggerConfiguration(String outputDirectory, int maxFileSize, int maxFileNumber) {
		this.outputDirectory = outputDirectory;
		this.maxFileSize = maxFileSize;
		this.maxFileNumber = maxFileNumber;
	}

	public String getOutputDirectory() {
		return outputDirectory;
	}

	public int getMaxFileSize() {
		return maxFileSize;
	}

	public int getMaxFileNumber() {
		return maxFileNumber;
	}
}
