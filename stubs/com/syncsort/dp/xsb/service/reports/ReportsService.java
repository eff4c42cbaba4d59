// Stand-in for the report engine's service (the BIRT report runtime and the product's reports service): no Maven
// Central package serves it and no report engine is part of this server. extractData would read a result set of a
// generated report document; here it says that no report engine is present.
package com.syncsort.dp.xsb.service.reports;

import java.util.List;

import com.syncsort.dp.xsb.reports.common.exception.XSBReportException;

public class ReportsService {

	public List<Object> extractData(String resultSetName, String reportDocumentPath) {
		throw new XSBReportException("No report engine: cannot read result set " + resultSetName + " of " + reportDocumentPath);
	}
}
