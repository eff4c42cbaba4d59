package com.syncsort.dp.xsb.commons.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** The page of matching entries a search asked for, and how many entries matched in all. */
public class SearchResults<T> {

	private final SearchContext context;
	private final List<T> pageEntries = new ArrayList<T>();
	private long numberOfMatchingElements;

	public SearchResults(SearchContext context) {
		this.context = context;
	}

	public SearchContext getContext() {
		return context;
	}

	public long getNumberOfMatchingElements() {
		return numberOfMatchingElements;
	}

	public void setNumberOfMatchingElements(long numberOfMatchingElements) {
		this.numberOfMatchingElements = numberOfMatchingElements;
	}

	/** Adds entries of the requested page, in order. */
	public void appendAllMatchingElements(Collection<? extends T> elements) {
		pageEntries.addAll(elements);
	}

	public List<T> getPageEntries() {
		return pageEntries;
	}
}
