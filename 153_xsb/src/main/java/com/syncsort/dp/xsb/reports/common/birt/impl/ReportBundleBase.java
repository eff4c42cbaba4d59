package com.syncsort.dp.xsb.reports.common.birt.impl;

import java.util.Collections;
import java.util.List;

import com.syncsort.dp.xsb.reports.dto.ReportDataExportRequest;
import com.syncsort.dp.xsb.reports.dto.ReportDetail;

/**
 * Base of a report bundle: a report whose data can be exported says so and gives, for a run and
 * its generated report document, the data export requests. A bundle exports nothing by default.
 */
public abstract class ReportBundleBase {

	public boolean isExportable() {
		return false;
	}

	public List<ReportDataExportRequest> getExportFilters(ReportDetail reportDetail, String reportDocumentPath) {
		return Collections.emptyList();
	}
}
