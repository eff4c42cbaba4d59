package com.syncsort.dp.xsb.commons.utility;

/** A condition on a value. */
public interface Predicate<T> {

	boolean test(T value);
}
