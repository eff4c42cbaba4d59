/*
 * Builds a single export request whose filters restrict files only by the selected node and
 * volumes. No size bound is applied here.
 */
package com.seldevel.ecx.reportbundle.fileanalytics;

import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.reports.common.birt.impl.ReportBundleBase;
import com.syncsort.dp.xsb.reports.dto.ReportDataExportRequest;
import com.syncsort.dp.xsb.reports.dto.ReportDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link FilesBySizeReportBundle} generates & exports the report data of Files By Size.
 * <p>
 */
public class FilesBySizeReportBundle extends ReportBundleBase {

	@Override
	public List<ReportDataExportRequest> getExportFilters(ReportDetail reportDetail, String reportDocumentPath) {
		// As in the other bundles, the document path is ignored.
		XSBFilterWithOp[] filters = createFilesBySizeFilters(reportDetail);
		List<ReportDataExportRequest> retVal = new ArrayList<>();
		ReportDataExportRequest request = new ExportData(FilesByReportsCommon.CATALOG,
				FilesByReportsCommon.SUPPORTED_OBJECT, XSBFilterWithOp.serialize(filters));

		retVal.add(request);
		return retVal;
	}

	@Override
	public boolean isExportable() {
		return true;
	}

	public static XSBFilterWithOp[] createFilesBySizeFilters(ReportDetail reportDetail) {
		List<XSBFilterWithOp> filters = new ArrayList<>();
		// Uses only the first node filter and renames its property from hostId to host before
		// adding it. Any further node filters are dropped.
		List<XSBFilterWithOp> nodeFilters = FilesByReportsCommon.createNodeParameterFilters(reportDetail);
		if (!nodeFilters.isEmpty()) {
			XSBFilterWithOp nodeFilter = nodeFilters.get(0);
			nodeFilter.setProperty("host");
			filters.add(nodeFilter);
		}

		// Volume filters keep the volId property and come after the node filter.
		FilesByReportsCommon.processVolumeFilters(filters, reportDetail);
		XSBFilterWithOp[] retVal = new XSBFilterWithOp[filters.size()];
		filters.toArray(retVal);
		return retVal;
	}
}
