/*
 * Judges whether a downloaded page holds data; paging ends at the first page that does not.
 */
package com.seldevel.ecx.log.collect.step.collector.http.download.paging;

public interface ContinuationTester {

	boolean hasData(String content);

}
