package com.syncsort.dp.xsb.commons.search;

import java.util.stream.Stream;

/** Reads a block of the entries searched through. */
public interface SearchDataRetriever<T> {

	Stream<T> getData(int startIndex, int size, String locale);
}
