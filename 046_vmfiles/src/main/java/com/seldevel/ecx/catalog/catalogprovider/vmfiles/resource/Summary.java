/*
 * Accumulates file counts and one start/end timestamp for a catalog run and formats them into a
 * one-line statistics string.
 */
package com.seldevel.ecx.catalog.catalogprovider.vmfiles.resource;

import java.text.MessageFormat;

public class Summary {
	private long total ;
	private long skipped ;
	/**
	 * Zero means processing has not started; QueryIteratorImpl relies on this to detect its first
	 * call.
	 */
	private long startTm = 0; 
	private long endTm = 0; 
	private static String STATS_WITHTIME_FORMAT = " Processing time :{0} ms  Total Files:{1}  Skipped Files:{2}";
	private static String STATS_WITHOUTTIME_FORMAT = "Total Files:{0}  Skipped Files:{1}";
	public long getStartTm() {
		return startTm;
	}
	public long incrTotal() {
		total++;
		return total;
	}
	public long incrTotal(long lvalue) {
		total += lvalue;
		return total;
	}
	public long incrSkipped() {
		skipped++;
		return skipped;
	}
	public long incrSkipped(long lvalue) {
		skipped += lvalue;
		return skipped;
	}
	public long getTotal() {
		return total;
	}
	public long getSkipped() {
		return skipped;
	}

	public void startProcessing() {
		 startTm = System.currentTimeMillis();
	}
	
	public void doneProcessing() {
		endTm = System.currentTimeMillis();
	}
	
	/**
	 * Returns 0 unless the end time is after the start, for example before doneProcessing has run.
	 */
	public long getProcessingTime() {
		return (endTm > startTm ? (endTm - startTm) : 0);
	}

	public String getStats () {
		// The timed format is used only once startProcessing has set a nonzero start.
		if(startTm > 0) {
			return MessageFormat.format(STATS_WITHTIME_FORMAT, getProcessingTime(), getTotal() , getSkipped());
		}
		return MessageFormat.format(STATS_WITHOUTTIME_FORMAT, getTotal(), getSkipped());
	}
	
}
