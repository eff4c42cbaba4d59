/*
 * Pairs a file path with a subdirectory name; both are fixed by the constructor, and there are no
 * setters.
 */
package com.seldevel.ecx.deploy.common;

public class ZipInput {

	private String filePath;
	private String subDirectory;

	public ZipInput(String filePath, String subDirectory) {
		this.filePath = filePath;
		this.subDirectory = subDirectory;
	}
	
	public String getFilePath() {
		return filePath;
	}

	public String getSubDirectory() {
		return subDirectory;
	}
}
