/*
 * Joins page bodies into one JSON array: "[" first, a comma and newline between pages, "]" last.
 */
package com.seldevel.ecx.log.collect.step.collector.http.download.paging;

public class JsonPagedResultFormatter implements PagedResultFormatter {

	@Override
	public String beforeFirstEntry() {
		return "[\n";
	}

	@Override
	public String betweenEntries() {
		return ",\n";
	}

	@Override
	public String afterLastEntry() {
		return "\n]";
	}

}
