/*
 * Rewrites a JSON export, plain or zipped, line by line into a DateConverted sibling file, turning
 * the aTime, cTime, mTime and chgTime values from epoch seconds into formatted strings, and then
 * deletes the original export. Exporter.process hands each line to convert, which handles three
 * shapes: the schema line, whose four time fields are retyped as strings; a line opening the
 * contents array; and a plain record line. One ObjectMapper per instance parses and writes every
 * record.
 */
package com.seldevel.ecx.reportbundle.fileanalytics;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileDateConversionJSONExporter extends Exporter {
	public static final Logger logger = LoggerFactory.getLogger(FileDateConversionJSONExporter.class);
	 private ObjectMapper mapper = new ObjectMapper();
	 /**
	  * Same text as CONTENTS_PARAM_STRING with the bracket escaped, for use with String.split.
	  */
	 private static String CONTENTS_PARAM_REGEX = "\"contents\":\\[";
	 private static String CONTENTS_PARAM_STRING = "\"contents\":[";
	 private static String SCHEMA_PARAM_STRING = "{\"schema\":";
	 private long linesProcessed = 0;
	 private static String lastMessage = "";
	 
	 public FileDateConversionJSONExporter(){
		 logger.info("Using FileDateConversionJSONExporter.");
	 }


	@Override
	String convertLine(String currentLine, Locale locale, SimpleDateFormat formatter) {
		return convert(currentLine, locale, formatter, mapper );
	}
	 	
	private static final String  A_TIME = "aTime";
	private static final String C_TIME = "cTime";
	private static final String M_TIME = "mTime";
	private static final String CHG_TIME = "chgTime";
	
	public String convert( String currentLine, Locale locale, SimpleDateFormat formatter, ObjectMapper mapper ) {
		
		if( currentLine == null || currentLine.isEmpty() ) 
			return currentLine;
		
		// createSchema drops the line's last character, and a comma is appended in its place after
		// the rewritten schema. Any failure leaves the schema line unchanged.
		if( currentLine.startsWith(SCHEMA_PARAM_STRING) )
			try{return SCHEMA_PARAM_STRING + createSchema(currentLine, mapper)+",";} 
			catch (Exception e ){return currentLine;}
	
		String line = currentLine;
		if( currentLine.startsWith(CONTENTS_PARAM_STRING)) {
			// The text after the first "contents":[ is parsed as a record, and the prefix is added
			// back on success. A line holding only the prefix splits into at most one part and is
			// returned unchanged.
			String[] contents = currentLine.split(CONTENTS_PARAM_REGEX );
			if( contents.length <= 1 )
				return line;
			line = contents[1];
		}
		
		String retVal = "";
		try{    
			
			JsonParser parser = mapper.getFactory().createParser(line);
			@SuppressWarnings("unchecked")
			Map<String, Object> map = mapper.readValue(parser, HashMap.class);
			// Text after the record, such as a separating comma or the closing "]}", is kept.
			String trailing = line.substring((int) parser.getCurrentLocation().getCharOffset());
			// Each key is rewritten only if present. A string value that is not a number makes
			// Long.parseLong throw out of convertDate into the catch below, leaving the line
			// unconverted.
			convertDate(map, A_TIME, formatter);
			convertDate(map, C_TIME, formatter);
			convertDate(map, M_TIME, formatter);
			convertDate(map, CHG_TIME, formatter);
			
			if(currentLine.startsWith(CONTENTS_PARAM_STRING)) {
				// linesProcessed counts only records converted without error, never schema lines
				// or lines that failed to parse.
				linesProcessed++;
				return CONTENTS_PARAM_STRING + mapper.writeValueAsString(map) + trailing;
			}
			retVal = mapper.writeValueAsString(map) + trailing;
			linesProcessed++;
			return retVal;
		} catch (Exception ex) {
			// On failure, the text that was handed to the parser is returned.
			return line;
		}
	 }
	 
	 public static String createSchema ( String line, ObjectMapper mapper ) throws JsonParseException, JsonMappingException, IOException {
		 // Strips the schema prefix and the final character, then reads the objectSchema map. If
		 // that map is absent, containsKey fails on null and the caller keeps the line unchanged.
		 String schemaLine = line.substring(SCHEMA_PARAM_STRING.length(), line.length()-1);
		 @SuppressWarnings("unchecked")
		 Map<String,Object> schemaMap = mapper.readValue(schemaLine, HashMap.class);
		 
		 @SuppressWarnings("unchecked")
		 Map<String,Object> objectMap = (Map<String, Object>) schemaMap.get("objectSchema");
		 
		 convertTimeSchema(A_TIME, objectMap);
		 convertTimeSchema(C_TIME, objectMap);
		 convertTimeSchema(M_TIME, objectMap);
		 convertTimeSchema(CHG_TIME, objectMap);
		return mapper.writeValueAsString(schemaMap);
	 }
	 
	 @SuppressWarnings("unchecked")
	public static void convertTimeSchema( String timeKey, Map<String, Object>map ) {
		 if( map.containsKey(timeKey) ) {
			 Map<String, Object> aTimeObj = (Map<String, Object>) map.get(timeKey);
			 // Formatted dates are strings, so the field is retyped and its numeric bounds are
			 // blanked to match the converted records.
			 aTimeObj.put("maxValue", "");
			 aTimeObj.put("minValue" , "");
			 aTimeObj.put("type", "string");
		 }
	 }
	 
	 public static void convertDate(Map<String, Object>map, String key, SimpleDateFormat formatter) {
		 if(!map.containsKey(key) )
			 return;
		 String date = readableDate(getLongValue(map.get(key)), formatter);
		 map.put(key, date);
	 }
	 
	 public static String readableDate(long value, SimpleDateFormat formatter) {  
		 try{
			 // Seconds are scaled to milliseconds, so 1500 formats new Date(1500000). If
			 // formatting throws, the number is returned as text.
			 return formatter.format(new Date(value*1000l));
			 
		 } catch (Exception ex) {
			 return Long.toString(value);
		 }
	 }
	 
	 public static long getLongValue( Object value ) {
		 // Jackson maps small integers to Integer and larger ones to Long. Any other value,
		 // including null, a floating-point number or a BigInteger, yields 0, which formats as the
		 // epoch instant.
		 if( value instanceof String )
			 return Long.parseLong((String)value);
		if ( value instanceof Integer)
			return ((Integer)value).longValue();
		if ( value instanceof Long )
			return (Long) value;
		return 0;
	 }
	 
	 @Override
	 BufferedReader createBufferedReader(ExportRequest request) throws FileNotFoundException{
		 BufferedReader bufferedReader = null;
		 if( request.getType().equalsIgnoreCase("json") )
			 bufferedReader = new BufferedReader(new FileReader(new File(getExportFilePath(request))));
		 else if( request.getType().equalsIgnoreCase("json zip")) {
			 bufferedReader = new BufferedReader(new InputStreamReader(new XSBZipFileStreamIO().createInputStream(getExportFilePath(request))));
		 }
		 return bufferedReader;
	 }


	 @Override
	 BufferedWriter createBufferedWriter(ExportRequest request) throws IOException{
		 // The writer uses the DateConverted path while the reader uses the original one; the json
		 // zip variants go through XSBZipFileStreamIO.
		 BufferedWriter bufferedWriter = null;
		 if( request.getType().equalsIgnoreCase("json") )
			 bufferedWriter = new BufferedWriter(new FileWriter(
					new File(getExportProcessedFilePath(request))));
		 else if( request.getType().equalsIgnoreCase("json zip") )
			 bufferedWriter = new BufferedWriter(
					new OutputStreamWriter(
					new XSBZipFileStreamIO().createOutputStream(
									getExportProcessedFilePath(request), request.getPath())));
		 return bufferedWriter;
	 }
	 
	 protected static String getExportFilePath(ExportRequest exportRequest) {
	        String ext = exportRequest.getType();

	        if (ext.equals("json zip")) {
	            ext = "json.zip";
	        }
	        return FilesByReportsCommon.createExportPath(exportRequest, ext);
	    }
	    
	    protected static String getExportProcessedFilePath(ExportRequest exportRequest) {
	        String ext = exportRequest.getType();

	        if (ext.equals("json zip")) {
	            ext = "json.zip";
	        }
	        return FilesByReportsCommon.createExportConvertedPath(exportRequest, ext, "DateConverted");
	    }
	    
	    @Override
	    public long getProcessedCount() {
	    	return linesProcessed;
	    }
	    
	    @Override
	    public String getLastMessage() {
	    	return lastMessage;
	    }

	    @Override
	    void cleanup( ExportRequest exportRequest ) {
	    
	    	// Deletes the original export path, not the converted output. A failed delete is only
	    	// logged.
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
