/*
 * Turns the report's selected parameters into one filter array for exporting file records, wrapped
 * in a single export request. Time, extension and size filters come from named report parameters,
 * and each is added only when its value is present and usable. Node and volume filters from the
 * shared helpers are appended last, so the array keeps the order of these steps.
 */
package com.seldevel.ecx.reportbundle.fileanalytics;

import com.syncsort.dp.xsb.commons.XSBFilterOp;
import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.reports.common.birt.impl.ReportBundleBase;
import com.syncsort.dp.xsb.reports.dto.ReportDataExportRequest;
import com.syncsort.dp.xsb.reports.dto.ReportDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@link FilesByAgeReportBundle} generates & exports the report data of Files By Age.
 * <p>
 */
public class FilesByAgeReportBundle extends ReportBundleBase {

	@Override
	public List<ReportDataExportRequest> getExportFilters(ReportDetail reportDetail, String reportDocumentPath) {
		// The document path is not used; the filters depend only on the report parameters.
		XSBFilterWithOp[] filters = createFilesByAgeFilters(reportDetail);
		List<ReportDataExportRequest> retVal = new ArrayList<>();
		ReportDataExportRequest request = new ExportData(FilesByReportsCommon.CATALOG,
				FilesByReportsCommon.SUPPORTED_OBJECT, XSBFilterWithOp.serialize(filters));

		retVal.add(request);
		return retVal;
	}

	public static XSBFilterWithOp[] createFilesByAgeFilters(ReportDetail reportDetail) {
		List<XSBFilterWithOp> filters = new ArrayList<>();

		String acmTime = (String) FilesByReportsCommon.getParameterSelectedValue(reportDetail.getReportParameters(),
				"acmTime");

		Integer exportDataAge = FilesByReportsCommon.getParameterSelectedIntegerValue(reportDetail.getReportParameters(),
				"exportData");

		Integer fileSize = FilesByReportsCommon.getParameterSelectedIntegerValue(reportDetail.getReportParameters(),
				"FileSize");

		String ext = (String) FilesByReportsCommon.getParameterSelectedValue(reportDetail.getReportParameters(),
				"FileExtensions");

		// Both the timestamp property name and the age selection are needed. An age code that maps
		// to UNKNOWN adds no time filter.
		if (acmTime != null && exportDataAge != null) {
			FileByAgeACMTime age = FileByAgeACMTime.get(exportDataAge);

			if (!age.equals(FileByAgeACMTime.UNKNOWN)) {
				// The adjusted time is divided by 1000 with long division before it becomes the
				// upper bound, so 1500000000999 gives 1500000000.
				filters.add(new XSBFilterWithOp(acmTime, XSBFilterOp.LESS_THAN_OR_EQUAL.getName(),
						String.valueOf(age.getAdjustedTime() / 1000L)));
			}
		}

		if (ext != null && !ext.isEmpty()) {
			// Commas together with the whitespace around them act as separators, so "txt , pdf"
			// gives [txt, pdf]; whitespace at the very start or end of the string is kept.
			List<String> extList = Arrays.asList(ext.split("\\s*,\\s*"));
			filters.add(new XSBFilterWithOp(FilesByReportsCommon.F_EXT, XSBFilterOp.IN.getName(), extList));
		}

		// A zero or negative size adds no filter. The multiplication is done in long, so 5 becomes
		// 5368709120 without int overflow.
		if (fileSize != null && fileSize.intValue() > 0) {
			// size parameter is given in GB
			filters.add(new XSBFilterWithOp(FilesByReportsCommon.SIZE, XSBFilterOp.GREATER_THAN_OR_EQUAL.getName(),
					String.valueOf(1073741824L * fileSize.intValue())));
		}

		// Node filters go before volume filters, and each helper appends at most one entry.
		FilesByReportsCommon.processNodeFilters(filters, reportDetail);
		FilesByReportsCommon.processVolumeFilters(filters, reportDetail);

		XSBFilterWithOp[] filterArray = new XSBFilterWithOp[filters.size()];
		filters.toArray(filterArray);
		return filterArray;
	}

	@Override
	public boolean isExportable() {
		return true;
	}
}
