package com.syncsort.dp.xsb.commons.search;

import java.util.function.Supplier;

/** Finds the entries that match, giving the page the context asks for. */
public interface Searcher<T> {

	SearchResults<T> search(SearchContext context, SearchMatcher<T> matcher,
			Supplier<? extends SearchDataRetriever<T>> retrieverFactory);
}
