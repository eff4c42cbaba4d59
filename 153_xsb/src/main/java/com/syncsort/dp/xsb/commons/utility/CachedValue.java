package com.syncsort.dp.xsb.commons.utility;

/** A value worked out once and then served from memory. */
public interface CachedValue<T> {

	T get();
}
