package com.syncsort.dp.xsb.reports.dto;

/**
 * An export of report data to a file: the folder it is written to, its base name and its type
 * ("csv", "csv zip", "json", "json zip").
 */
public class ExportRequest {

	private String path;
	private String name;
	private String type;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
