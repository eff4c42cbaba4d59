package com.syncsort.dp.xsb.commons.search;

/** Decides whether an entry matches a search. */
public interface SearchMatcher<T> {

	boolean matches(T value);
}
