/*
 * Marks the file usage report as exportable and builds its single export request: an ExportData
 * for object type file. That request carries a serialized filter list made of an optional age
 * cutoff followed by the node and volume filters from the shared helpers.
 */
package com.seldevel.ecx.reportbundle.fileanalytics;

import com.syncsort.dp.xsb.commons.XSBFilterOp;
import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.reports.common.birt.impl.ReportBundleBase;
import com.syncsort.dp.xsb.reports.dto.ReportDataExportRequest;
import com.syncsort.dp.xsb.reports.dto.ReportDetail;

import java.util.ArrayList;
import java.util.List;

public class FileUsageReportBundle extends ReportBundleBase {
    @Override
    public List<ReportDataExportRequest> getExportFilters(ReportDetail reportDetail, String 
reportDocumentPath){
    	
       XSBFilterWithOp[] filters = createFileUsageByOwnerFilters(reportDetail);
       
       List<ReportDataExportRequest> retVal = new ArrayList<ReportDataExportRequest>(); 
      
       ReportDataExportRequest request = new ExportData("netapp", "file",
       		XSBFilterWithOp.serialize(filters));
       
       retVal.add(request);
       return retVal;
    }
    
    @Override
    public boolean isExportable() {
    	return true;
    }


    public static XSBFilterWithOp[] createFileUsageByOwnerFilters(ReportDetail reportDetail) {
        List<XSBFilterWithOp> filters = new ArrayList<>();
        // acmTime names the timestamp field to compare, and exportData is the FileByAgeACMTime
        // index of the chosen age.
        String acmTime = (String) FilesByReportsCommon.getParameterSelectedValue(reportDetail.getReportParameters(), "acmTime");
        Integer exportDataAge = FilesByReportsCommon.getParameterSelectedIntegerValue(reportDetail.getReportParameters(), "exportData");

        if (acmTime!=null && exportDataAge != null) {
            FileByAgeACMTime age = FileByAgeACMTime.get(exportDataAge);
            if (!age.equals(FileByAgeACMTime.UNKNOWN)) {
                // Keeps files whose chosen time is at or before the cutoff in epoch seconds. For
                // example, exportData 2 selects YEAR1, so the bound is (now − 31,536,000,000 ms) /
                // 1000. Missing parameters or an UNKNOWN index add no age filter.
                filters.add(new XSBFilterWithOp(acmTime, XSBFilterOp.LESS_THAN_OR_EQUAL.getName(),
                    String.valueOf(age.getAdjustedTime()/1000l)));
            }
       }
        
        FilesByReportsCommon.processNodeFilters(filters, reportDetail);
        FilesByReportsCommon.processVolumeFilters(filters, reportDetail);
        

        XSBFilterWithOp[] filterArray = new XSBFilterWithOp[filters.size()];
        filters.toArray(filterArray);
        return filterArray;
    }

}
