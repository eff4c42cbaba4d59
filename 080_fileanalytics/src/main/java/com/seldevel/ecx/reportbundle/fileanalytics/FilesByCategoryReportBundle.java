/*
 * Builds one export request per value read from a result set of the rendered report document. Each
 * request filters files on a single extension plus the shared node and volume filters. The service
 * that reads the document comes from an injected factory, so the factory has to be set before
 * export filters are requested.
 */
package com.seldevel.ecx.reportbundle.fileanalytics;

import com.syncsort.dp.xsb.commons.XSBFilterOp;
import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.reports.common.birt.impl.ReportBundleBase;
import com.syncsort.dp.xsb.reports.dto.ReportDataExportRequest;
import com.syncsort.dp.xsb.reports.dto.ReportDetail;
import com.syncsort.dp.xsb.service.reports.ReportsService;
import com.syncsort.dp.xsb.service.reports.ReportsServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * {@link FilesByCategoryReportBundle} generates the report and creates the
 * export filters for the file data, one set per file extension.
 *
 */
public class FilesByCategoryReportBundle extends ReportBundleBase {
	/**
	 * Name of the result set in the report document whose rows are used as extension values.
	 */
	private static final String RESULT_SET_NAME = "Report Section2";

	@Autowired
	private ReportsServiceFactory reportsServiceFactory;

	@Override
	public boolean isExportable() {
		return true;
	}

	@Override
	public List<ReportDataExportRequest> getExportFilters(ReportDetail reportDetail, String reportDocumentPath) {
		ReportsService service = (ReportsService) reportsServiceFactory.getService();
		List<XSBFilterWithOp[]> filterList = createFilesByCategoryFilters(reportDetail, reportDocumentPath, service);
		List<ReportDataExportRequest> retVal = new ArrayList<>();

		// An empty result set gives an empty request list.
		for (XSBFilterWithOp[] filters : filterList) {
			retVal.add(new ExportData(FilesByReportsCommon.CATALOG, FilesByReportsCommon.SUPPORTED_OBJECT,
					XSBFilterWithOp.serialize(filters)));
		}

		return retVal;
	}

	public static List<XSBFilterWithOp[]> createFilesByCategoryFilters(ReportDetail reportDetail, String rptDoc,
			ReportsService reportService) {
		List<XSBFilterWithOp> filters = new ArrayList<>();
		List<XSBFilterWithOp> commonFilters = new ArrayList<>();
		// Each extracted row is cast to String, so a non-string row throws ClassCastException.
		List<Object> extractData = reportService.extractData(RESULT_SET_NAME, rptDoc);

		for (Object data : extractData) {
			// An empty extension becomes a NOT_EXISTS filter on the extension property. Any other
			// value uses EQUAL.
			if (((String) data).isEmpty()) {
				filters.add(new XSBFilterWithOp(FilesByReportsCommon.F_EXT, XSBFilterOp.NOT_EXISTS.getName(), data));
			} else {
				filters.add(new XSBFilterWithOp(FilesByReportsCommon.F_EXT, XSBFilterOp.EQUAL.getName(), data));
			}
		}

		// Node and volume filters are computed once and shared by every per-extension array.
		FilesByReportsCommon.processNodeFilters(commonFilters, reportDetail);
		FilesByReportsCommon.processVolumeFilters(commonFilters, reportDetail);

		List<XSBFilterWithOp[]> retVal = new ArrayList<>();

		for (XSBFilterWithOp filter : filters) {
			// Each array copies the common filters and puts the extension filter last. For
			// example, two common filters and three extensions give three arrays of length three.
			// toArray writes a null just past the copied elements, and the next line overwrites
			// it.
			XSBFilterWithOp[] filterArray = new XSBFilterWithOp[commonFilters.size() + 1];
			commonFilters.toArray(filterArray);
			filterArray[commonFilters.size()] = filter;
			retVal.add(filterArray);
		}

		return retVal;
	}

	/**
	 * Resolves the service from the factory on every call, the same way getExportFilters does.
	 */
	public ReportsService getReportsService() {
		return (ReportsService) reportsServiceFactory.getService();
	}

	public ReportsServiceFactory getReportsServiceFactory() {
		return reportsServiceFactory;
	}

	public void setReportsServiceFactory(ReportsServiceFactory reportsServiceFactory) {
		this.reportsServiceFactory = reportsServiceFactory;
	}

}
