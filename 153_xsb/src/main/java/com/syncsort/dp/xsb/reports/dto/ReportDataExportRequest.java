package com.syncsort.dp.xsb.reports.dto;

/**
 * The data a report bundle asks to export: objects of one type of a catalog, selected by a JSON
 * filter (serialized XSBFilterWithOp array).
 */
public class ReportDataExportRequest {

	private final String catalogName;
	private final String supportedObject;
	private final String jsonFilter;

	public ReportDataExportRequest(String catalogName, String supportedObject, String jsonFilter) {
		this.catalogName = catalogName;
		this.supportedObject = supportedObject;
		this.jsonFilter = jsonFilter;
	}

	public String getCatalogName() {
		return catalogName;
	}

	public String getSupportedObject() {
		return supportedObject;
	}

	public String getJsonFilter() {
		return jsonFilter;
	}
}
