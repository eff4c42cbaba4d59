/*
 * Rewrites a finished report data export so that epoch-second date fields become formatted dates.
 * The constructor hands the catalog, object type and JSON filter to the base request, and
 * preProcess does nothing and returns null. postProcess reads the date pattern from the report
 * parameters, picks the JSON or CSV exporter from the export type, gives it a SimpleDateFormat and
 * runs it. It then logs the line counts and the elapsed time.
 */
package com.seldevel.ecx.reportbundle.fileanalytics;

import com.syncsort.dp.xsb.reports.dto.ExportRequest;
import com.syncsort.dp.xsb.reports.dto.ReportDataExportPrePostProcessSupport;
import com.syncsort.dp.xsb.reports.dto.ReportDataExportRequest;
import com.syncsort.dp.xsb.reports.dto.ReportDetail;
import com.syncsort.dp.xsb.reports.dto.ReportParameter;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportData extends ReportDataExportRequest implements ReportDataExportPrePostProcessSupport {
	   public static final Logger logger = LoggerFactory.getLogger(ExportData.class);
       public ExportData( String catalogName, String supportedObject, String jsonFilter) {
            super( catalogName,  supportedObject,  jsonFilter);
       }
       
       
       
       
       @Override
       public Object preProcess(ExportRequest exportRequest, ReportDetail reportDetail, Locale locale,
                       String sessionId) {
               return null;
       }


       @Override
       public void postProcess(ExportRequest exportRequest, ReportDetail reportDetail, Locale locale, Object preProcessReturn,
                       String sessionId) {
        	   
        	   String formatterPattern = getSimpleDateFormatPattern(reportDetail);
        	   if( formatterPattern == null )
        		   return;
        	   Exporter exporter = null;
        	   // The type is matched by substring, so "json zip" and "csv zip" reach the same
        	   // exporters as "json" and "csv". JSON is tested first, so a type containing both
        	   // words goes to the JSON exporter.
        	   if( exportRequest.getType().contains("json"))
        		   exporter =  new FileDateConversionJSONExporter();
        	   else if(exportRequest.getType().contains("csv"))
        		   exporter = new FileDateConversionCSVExporter();
        	   else {
        		   logger.error(String.format("Date Conversion failed: unknown type (%s)", 
        				   exportRequest.getType()));
        		   return;
        	   }
        		
        	   // An invalid pattern makes this constructor throw before any file is opened.
        	   SimpleDateFormat formatter = new SimpleDateFormat(formatterPattern, locale);
        	   exporter.setFormatter(formatter);
        	   
        	   logger.info(String.format("Post process export requested for (%s)",
        			   exportRequest.getName()));
        	   long start = System.currentTimeMillis();
        	   Exporter.Results results = exporter.process(exportRequest, locale);
        	   long end = System.currentTimeMillis();
        	   String message = "Post process export not completed.";
        	   // isComplete is false only when the exporter could not open its reader or writer. A
        	   // conversion error throws out of process instead of returning a result.
        	   if( results.isComplete())
        		   message = "Post process export completed.";
        	   
        	   logger.info(String.format("%s (count=%s, processed=%s, elapsed=%s)", 
        			   message,
        			   results.getCount(),
        			   results.getProcessedCount(),
        			   (end-start)));
        	   
        	   if( results.getLastMessage() != null && !results.getLastMessage().isEmpty()){
        		   logger.info("Last message:");
        		   logger.info(results.getLastMessage());
        	   }
      }
       
       /**
        * Finds the first parameter named exportdateformat, in any case. If any values are
        * selected, it uses the first key of the selected values in the map's iteration order;
        * otherwise it uses the parameter's default value. The value epoch, in any case, or the
        * lack of such a parameter gives null, and postProcess then skips conversion.
        */
       private static String getSimpleDateFormatPattern( ReportDetail reportDetail ) {
    	   List<ReportParameter> params = reportDetail.getReportParameters();
    	   Iterator<ReportParameter> iter = params.iterator();
    	   while( iter.hasNext() ) {
    		   ReportParameter p = iter.next();
    		   if(p.getName().equalsIgnoreCase("exportdateformat")) {
    			   String retVal = p.getDefaultValue();
    			   Map<Object, String>selected = p.getSelectedValues();
    			   if( selected != null && !selected.isEmpty())
    				   retVal = (String) selected.keySet().toArray()[0];
    			   if( retVal.equalsIgnoreCase("epoch"))
    				   return null;
    			   return retVal;
    		   }
    	   }
    	   return null;
       }
   }
