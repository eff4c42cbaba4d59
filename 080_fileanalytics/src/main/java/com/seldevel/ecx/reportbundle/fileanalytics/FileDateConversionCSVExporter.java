/*
 * Rewrites a CSV export, plain or zipped, into a sibling DateConverted file with its epoch-second
 * columns formatted, then deletes the original export. Exporter.process drives it.
 * createBufferedReader and createBufferedWriter pick plain or zip streams from the export type,
 * convertLine counts and converts each line, and cleanup runs after all lines are written.
 */
package com.seldevel.ecx.reportbundle.fileanalytics;

import com.syncsort.dp.xsb.commons.io.XSBZipFileStreamIO;
import com.syncsort.dp.xsb.reports.dto.ExportRequest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileDateConversionCSVExporter extends Exporter {

	public static final Logger logger = LoggerFactory.getLogger(FileDateConversionCSVExporter.class);
	
	
	 
	 
	public FileDateConversionCSVExporter(){
		logger.info("Using FileDateConversionCSVExporter");
	}
	 
	 @Override
	 String convertLine(String currentLine, Locale locale, SimpleDateFormat formatter) {
		 // split with limit -1 keeps trailing empty fields, so a line ending in commas still
		 // counts. A header line with six or more fields is counted too, although readableDate
		 // leaves its text unchanged.
		 if( currentLine != null && currentLine.split(",", -1).length >= 6 )
			 linesProcessed++;
		 return convert(currentLine, locale, formatter);
	 }

	 // Splits the line into six columns and converts the 1st, 2nd, 3rd and 5th from epoch seconds.
	 public static String convert(String current, Locale locale, SimpleDateFormat formatter ) {
		 
		 try{
			 // Only the first five commas are located, so the sixth column keeps any further
			 // commas. With fewer than five commas, indexOf returns -1, substring throws, and the
			 // catch returns the line unchanged.
			 int one = current.indexOf(",", 0);
			 int two = current.indexOf(",", one+1);
			 int three = current.indexOf(",", two+1);
			 int four = current.indexOf(",", three+1);
			 int five = current.indexOf(",", four+1);
			
			String str1 = current.substring(0, one);
			String str2 = current.substring(one+1, two);
			String str3 = current.substring(two+1, three);
			String str4 = current.substring(three+1, four);
			String str5 = current.substring(four+1, five);
			String str6 = current.substring(five+1, current.length());

			StringBuffer sb = new StringBuffer();
			sb.append(readableDate(str1, locale, formatter));
			sb.append(",");
			sb.append(readableDate(str2, locale, formatter));
			sb.append(",");
			sb.append(readableDate(str3, locale, formatter));
			sb.append(",");
			sb.append(str4);
			sb.append(",");
			sb.append(readableDate(str5, locale, formatter));
			sb.append(",");
			sb.append(str6);
			return sb.toString();
		 } catch (Exception ex) {
			 return current;
		 }
	 }
	 
	 public static  String readableDate(String value, Locale locale, SimpleDateFormat formatter) {  
		 if( value.isEmpty())
			 return value;
		 try{
			 // Seconds are scaled to milliseconds, so 1500 becomes new Date(1500000). Commas in
			 // the formatted text, as a pattern like "MMM d, yyyy" produces, become spaces so the
			 // column count stays the same. Text that is not a number, such as a header name,
			 // falls into the catch and is kept.
			 return formatter.format(new Date(Long.parseLong(value)*1000l)).replaceAll(",", " ");
		 } catch (Exception ex) {
			 return value;
		 }
	 }
	 
	 private long linesProcessed = 0;
	 private static String lastMesssage = "";
	 
	 @Override
	 BufferedReader createBufferedReader(ExportRequest request) throws FileNotFoundException{
		 BufferedReader bufferedReader = null;
		 if( request.getType().equalsIgnoreCase("csv") )
			 bufferedReader = new BufferedReader(new FileReader(new File(getExportFilePath(request))));
		 else if( request.getType().equalsIgnoreCase("csv zip")) {
			 // The zip variant reads the export through XSBZipFileStreamIO from the path whose
			 // extension is csv.zip.
			 bufferedReader = new BufferedReader(new InputStreamReader(new XSBZipFileStreamIO().createInputStream(getExportFilePath(request))));
		 }
		 return bufferedReader;
	 }


	 @Override
	 BufferedWriter createBufferedWriter(ExportRequest request) throws IOException{
		 // The output goes to a separate DateConverted path, so the source export can still be
		 // read while the output is written.
		 BufferedWriter bufferedWriter = null;
		 if( request.getType().equalsIgnoreCase("csv") )
			 bufferedWriter = new BufferedWriter(new FileWriter(
					new File(getExportProcessedFilePath(request))));
		 else if( request.getType().equalsIgnoreCase("csv zip") )
			 bufferedWriter = new BufferedWriter(
					new OutputStreamWriter(
					new XSBZipFileStreamIO().createOutputStream(
									getExportProcessedFilePath(request), request.getPath())));
		 return bufferedWriter;
	 }
	 
	 protected static String getExportFilePath(ExportRequest exportRequest) {
	        String ext = exportRequest.getType();

	        // Only the exact lower-case "csv zip" is mapped to the csv.zip extension. Any other
	        // type is used as the extension unchanged.
	        if (ext.equals("csv zip")) {
	            ext = "csv.zip";
	        }
	        return FilesByReportsCommon.createExportPath(exportRequest, ext);
	    }
	    
	    protected static String getExportProcessedFilePath(ExportRequest exportRequest) {
	        String ext = exportRequest.getType();

	        if (ext.equals("csv zip")) {
	            ext = "csv.zip";
	        }
	        return FilesByReportsCommon.createExportConvertedPath(exportRequest, ext, "DateConverted");
	    }
	    
	    @Override
	    public long getProcessedCount() {
	    	return linesProcessed;
	    }
	    
	    @Override
	    public String getLastMessage() {
	    	return lastMesssage;
	    }

	    @Override
	    void cleanup( ExportRequest exportRequest ) {
	    
	    	// Deletes the original export path, not the DateConverted output, so after conversion
	    	// only the converted file remains. A failed delete is only logged.
	    	File processedFile = new File(getExportFilePath(exportRequest));
	    	try{
	    		if( processedFile.delete() )
	    		   logger.info(String.format("Removed processed file %s", processedFile.getAbsolutePath()));
	    		else
	    			logger.error(String.format("Failed to remove file %s", processedFile.getAbsolutePath()));
	    	}
	    	catch( Exception e )
	    	{
	    		logger.error(String.format("Failed to remove file %s (%s)", processedFile.getAbsolutePath(), e.getMessage()));
	    	}
	    }
}
