package com.syncsort.dp.xsb.reports.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A report run as requested: its parameters and the cascading parameters (e.g. node, then volume)
 * with their selections.
 */
public class ReportDetail {

	private List<ReportParameter> reportParameters = new ArrayList<>();
	private List<ReportParameter> reportSelectedCascadingParameters = new ArrayList<>();

	public List<ReportParameter> getReportParameters() {
		return reportParameters;
	}

	public void setReportParameters(List<ReportParameter> reportParameters) {
		this.reportParameters = reportParameters;
	}

	public List<ReportParameter> getReportSelectedCascadingParameters() {
		return reportSelectedCascadingParameters;
	}

	public void setReportSelectedCascadingParameters(List<ReportParameter> reportSelectedCascadingParameters) {
		this.reportSelectedCascadingParameters = reportSelectedCascadingParameters;
	}
}
