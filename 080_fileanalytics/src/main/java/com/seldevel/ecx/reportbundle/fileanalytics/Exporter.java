/*
 * Template for rewriting an export file line by line. process opens a reader and a writer through
 * the subclass and passes each line through convertLine with the shared formatter. It writes the
 * result back with a line break, closes both streams, fills a Results object and asks the subclass
 * to clean up. Subclasses supply the streams, the per-line conversion, the cleanup, and the
 * processed count and last message reported in Results.
 */
package com.seldevel.ecx.reportbundle.fileanalytics;

import com.syncsort.dp.xsb.reports.common.exception.XSBReportException;
import com.syncsort.dp.xsb.reports.dto.ExportRequest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract  class Exporter {
	public static final Logger logger = LoggerFactory.getLogger(Exporter.class);
	
	/**
	 * This is an inner class, so each Results belongs to an Exporter instance. count is the number
	 * of lines written, and processedCount is what the subclass reports as converted.
	 */
	public class Results {
		private long count = 0;
		private long processedCount = 0;
		private boolean complete = false;
		private String lastMessage="";
		
		public String getLastMessage() {
			return lastMessage;
		}
		public void setLastMessage(String lastMessage) {
			this.lastMessage = lastMessage;
		}
		public boolean isComplete() {
			return complete;
		}
		public void setComplete(boolean complete) {
			this.complete = complete;
		}
		public long getCount() {
			return count;
		}
		public void setCount(long count) {
			this.count = count;
		}
		public long getProcessedCount() {
			return processedCount;
		}
		public void setProcessedCount(long processedCount) {
			this.processedCount = processedCount;
		}
	}
	
	private SimpleDateFormat formatter = null;
	public SimpleDateFormat getFormatter() {
		return formatter;
	}
	public void setFormatter(SimpleDateFormat formatter) {
		this.formatter = formatter;
	}
	
	public Results process(ExportRequest request, Locale locale){
		BufferedReader bufferedReader = null;
		BufferedWriter bufferedWriter = null;
		// With no formatter set, a minute-resolution pattern in the given locale is used. It is
		// stored in the field, so later calls reuse it.
		if( formatter == null )
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", locale);
		
		String current = null;
		long count = 0;
		Results retVal = new Results();
		try{
			bufferedReader = createBufferedReader(request);
			bufferedWriter = createBufferedWriter(request);
			// Either factory returns null for a type it does not handle. The result is then marked
			// incomplete, the finally block still closes whichever stream did open, and cleanup is
			// not called.
			if( bufferedReader == null || bufferedWriter == null ) {
				logger.error(String.format("Failed to perform exporter conversion for specified format (%s).", 
						request.getType()));
				retVal.setComplete(false);
				return retVal;
			}
			
			while( (current = bufferedReader.readLine()) != null ) {
				String convertedData = convertLine(current, locale, formatter );
				bufferedWriter.write(convertedData);
				bufferedWriter.newLine();
				count++;
			}
		} catch (Exception ex) {
			// Any failure while opening, reading, converting or writing is rethrown wrapped. The
			// Results fields and the cleanup call below are then skipped.
			throw new XSBReportException("Failed to perform exporter conversion.", ex);
		}
		finally{
			if( bufferedReader != null ) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					logger.warn("Failure to close bufferReader.");
				}
			}
			
			if( bufferedWriter != null ) {
				try {
					// Flushing before close pushes out the last buffered lines. A failure here is
					// only logged, so process still reports complete.
					bufferedWriter.flush();
					bufferedWriter.close();
				} catch (IOException e) {
					logger.warn("Failure to close bufferedWriter");
				}
			}
		}
		retVal.setComplete(true);
		retVal.setCount(count);
		retVal.setProcessedCount(getProcessedCount());
		retVal.setLastMessage(getLastMessage());
		cleanup(request);
		return retVal;
	}
	
	abstract String convertLine(String currentLine, Locale locale, SimpleDateFormat formatter );
	abstract BufferedReader createBufferedReader(ExportRequest request) throws FileNotFoundException;
	abstract BufferedWriter createBufferedWriter(ExportRequest request) throws IOException;
	abstract void cleanup( ExportRequest request );
	abstract long getProcessedCount();
	abstract String getLastMessage();
	
}
