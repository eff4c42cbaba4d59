package com.syncsort.dp.xsb.commons.search;

/** What a search looks for: which page of the matches, over how many entries, in which locale. */
public class SearchContext {

	private final int pageIndex;
	private final int pageSize;
	private final long total;
	private final String locale;

	public SearchContext(int pageIndex, int pageSize, long total, String locale) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.total = total;
		this.locale = locale;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	/** Number of entries searched through. */
	public long getTotal() {
		return total;
	}

	public String getLocale() {
		return locale;
	}
}
