/*
 * Holds property names, parameter names and format strings shared by the file reports, plus
 * helpers that turn report parameters into filters. Plain parameters are read from their selected
 * values, falling back to the default value. Cascading node and volume parameters contribute their
 * map keys as host and volume equality filters. The process methods append those results to a
 * caller's list, folding several volume ids into one IN filter.
 */
package com.seldevel.ecx.reportbundle.fileanalytics;

import com.syncsort.dp.xsb.commons.XSBFilterOp;
import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.reports.dto.ExportRequest;
import com.syncsort.dp.xsb.reports.dto.ReportDetail;
import com.syncsort.dp.xsb.reports.dto.ReportParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * {@link FilesByReportsCommon} has common strings and methods used across reports
 */
public class FilesByReportsCommon {
	/**
	 * The constructor is private to avoid object creation
	 */
	private FilesByReportsCommon() {

	}

	/**
	 * Builds path/name.ext. For example, path /tmp, name r and ext csv give /tmp/r.csv.
	 */
	public static String createExportPath(ExportRequest exportRequest, String ext) {
		return String.format("%s/%s.%s", exportRequest.getPath(), exportRequest.getName(), ext); //$NON-NLS-1$
	}

	/**
	 * The conversion name sits between the name and the extension, so /tmp, r, DateConverted and
	 * csv give /tmp/r.DateConverted.csv.
	 */
	public static String createExportConvertedPath(ExportRequest exportRequest, String ext, String conversionName) {
		return String.format("%s/%s.%s.%s", exportRequest.getPath(), exportRequest.getName(), conversionName, ext); //$NON-NLS-1$
	}

	public static final String F_EXT = "fExt";
	public static final String SIZE = "size";
	public static final String HOST_ID = "hostId";
	public static final String VOL_ID = "volId";
	public static final String VOLUME_PARAMETER = "VolumeParameter";
	public static final String NODE_PARAMETER = "NodeParameter";

	public static final String CATALOG = "netapp";
	public static final String SUPPORTED_OBJECT = "file";
	public static final String DEFAULT_SIMPLEDATEFORMAT_PATTERN = "yyyy-MM-dd HH:mm";
	public static final String ALL = "(All)";
	public static final String EPOCH = "epoch";

	public static final String BIRT_REPORT_DATE_FORMAT_PARAMETER = "exportdateformat";

	public static final String CSV = "csv";
	public static final String CSV_ZIP = "csv zip";
	public static final String CSV_ZIP_EXT = "csv.zip";
	public static final String JSON = "json";
	public static final String JSON_ZIP = "json zip";
	public static final String JSON_ZIP_EXT = "json.zip";

	public static final String DATE_CONVERTED = "DateConverted";

	/**
	 * Only the first host filter is kept, so several selected nodes still filter on a single host.
	 */
	public static void processNodeFilters(List<XSBFilterWithOp> filters, ReportDetail reportDetail) {
		List<XSBFilterWithOp> nodeFilters = createNodeParameterFilters(reportDetail);
		if (!nodeFilters.isEmpty()) {
			filters.add(nodeFilters.get(0));
		}
	}

	/**
	 * Reads only the first cascading parameter whose name matches NodeParameter, ignoring case,
	 * and whose value map is non-empty. Its keys, not the map's values, become host filters.
	 * Non-string keys, empty strings and the (All) marker are skipped.
	 */
	public static List<XSBFilterWithOp> createNodeParameterFilters(ReportDetail reportDetail) {
		List<XSBFilterWithOp> retVal = new ArrayList<>();

		for (ReportParameter reportParameter : reportDetail.getReportSelectedCascadingParameters()) {
			if (reportParameter.getName().equalsIgnoreCase(NODE_PARAMETER) && reportParameter.getValues() != null
					&& !reportParameter.getValues().isEmpty()) {
				for (Object value : reportParameter.getValues().keySet()) {
					if (value instanceof String && !((String) value).equalsIgnoreCase(ALL)
							&& !((String) value).isEmpty()) {
						retVal.add(new XSBFilterWithOp(HOST_ID, XSBFilterOp.EQUAL.getName(), value));
					}
				}
				break;
			}
		}

		return retVal;
	}

	/**
	 * A single volume stays an EQUAL filter, and two or more are merged into one IN filter on
	 * volId. No volumes means nothing is added.
	 */
	public static void processVolumeFilters(List<XSBFilterWithOp> filters, ReportDetail reportDetail) {
		List<XSBFilterWithOp> volumeFilters = createVolumeParameterFilters(reportDetail);
		if (!volumeFilters.isEmpty()) {
			if (volumeFilters.size() == 1) {
				filters.add(volumeFilters.get(0));
			} else {
				filters.add(convertToINOperation(VOL_ID, volumeFilters));
			}
		}
	}

	/**
	 * Uses the same scan as for nodes, but for VolumeParameter, and produces volId equality
	 * filters.
	 */
	public static List<XSBFilterWithOp> createVolumeParameterFilters(ReportDetail reportDetail) {
		List<XSBFilterWithOp> retVal = new ArrayList<>();

		for (ReportParameter reportParameter : reportDetail.getReportSelectedCascadingParameters()) {
			if (reportParameter.getName().equalsIgnoreCase(VOLUME_PARAMETER) && reportParameter.getValues() != null
					&& !reportParameter.getValues().isEmpty()) {
				for (Object value : reportParameter.getValues().keySet()) {
					if (value instanceof String && !((String) value).equalsIgnoreCase(ALL)
							&& !((String) value).isEmpty()) {
						retVal.add(new XSBFilterWithOp(VOL_ID, XSBFilterOp.EQUAL.getName(), value));
					}
				}
				break;
			}
		}

		return retVal;
	}

	/**
	 * The first parameter whose name matches, ignoring case, wins. Its first selected key is
	 * returned, or its default value when the selected map is null or empty. Null is returned when
	 * no parameter matches. With several selections, the key returned depends on the map's
	 * iteration order.
	 */
	public static Object getParameterSelectedValue(List<ReportParameter> reportParameters, String paramName) {
		for (ReportParameter reportParameter : reportParameters) {
			if (reportParameter.getName().equalsIgnoreCase(paramName)) {
				Map<Object, String> map = reportParameter.getSelectedValues();
				if (map == null || map.size() == 0)
					return reportParameter.getDefaultValue();
				else
					return map.keySet().iterator().next();
			}
		}

		return null;
	}

	public static Integer getParameterSelectedIntegerValue(List<ReportParameter> reportParameters, String paramName) {
		Object value = getParameterSelectedValue(reportParameters, paramName);
		if (value == null) {
			return null;
		}

		// Parses the value's string form, so a non-numeric value throws NumberFormatException.
		return new Integer(value.toString());
	}

	/**
	 * Collects each filter's value, cast to String, into the IN list, keeping order and
	 * duplicates. The input filters' own property and operator are ignored.
	 */
	public static XSBFilterWithOp convertToINOperation(String propertyName, List<XSBFilterWithOp> filterList) {
		List<String> valueList = new ArrayList<>();
		for (XSBFilterWithOp filter : filterList) {
			valueList.add((String) filter.getValue());
		}

		return new XSBFilterWithOp(propertyName, XSBFilterOp.IN.getName(), valueList);
	}
}
