package com.syncsort.dp.xsb.commons.utility;

import java.util.stream.Stream;

/** Helpers for functional-style code. */
public final class Functionals {

	private Functionals() {
	}

	/** The value of an optional as a stream of zero or one element. */
	public static <T> Stream<T> stream(java.util.Optional<T> optional) {
		return optional.isPresent() ? Stream.of(optional.get()) : Stream.<T>empty();
	}
}
