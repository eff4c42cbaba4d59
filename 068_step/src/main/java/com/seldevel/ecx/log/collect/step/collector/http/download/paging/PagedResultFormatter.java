/*
 * Supplies the text written before, between and after page bodies.
 */
package com.seldevel.ecx.log.collect.step.collector.http.download.paging;

public interface PagedResultFormatter {

	String beforeFirstEntry();
	String betweenEntries();
	String afterLastEntry();

}
