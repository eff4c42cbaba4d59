package com.syncsort.dp.xsb.reports.dto;

import java.util.Locale;

/**
 * An export request that works before and after its data is written; what preProcess returns is
 * handed to postProcess.
 */
public interface ReportDataExportPrePostProcessSupport {

	Object preProcess(ExportRequest exportRequest, ReportDetail reportDetail, Locale locale, String sessionId);

	void postProcess(ExportRequest exportRequest, ReportDetail reportDetail, Locale locale, Object preProcessReturn,
			String sessionId);
}
