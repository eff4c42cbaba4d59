package com.syncsort.dp.xsb.commons.utility;

/** A cached value that was computed before it was cached. */
public final class PrecachedValue<T> implements CachedValue<T> {

	private final T value;

	private PrecachedValue(T value) {
		this.value = value;
	}

	public static <T> PrecachedValue<T> of(T value) {
		return new PrecachedValue<T>(value);
	}

	@Override
	public T get() {
		return value;
	}
}
