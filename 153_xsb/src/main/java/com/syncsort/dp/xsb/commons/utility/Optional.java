/*
 * Holds a value that may be absent, where a null field means empty; every empty instance returned
 * by empty(), ofNullable or map is the single shared EMPTY. The nested Function, Consumer and
 * Supplier interfaces are the callbacks that map, ifPresent and orElseThrow accept.
 */
package com.syncsort.dp.xsb.commons.utility;

import java.util.NoSuchElementException;

/** A value that may be absent. */
public final class Optional<T> {

	/** Maps a present value. */
	public interface Function<F, R> {
		R apply(F input);
	}

	/** Receives a present value. */
	public interface Consumer<V> {
		void accept(V value);
	}

	/** Supplies a value on demand. */
	public interface Supplier<V> {
		V get();
	}

	/**
	 * Shared by every empty result. empty() can cast it to any type because it holds no T.
	 */
	private static final Optional<?> EMPTY = new Optional<Object>(null);

	private final T value;

	private Optional(T value) {
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	public static <T> Optional<T> empty() {
		return (Optional<T>) EMPTY;
	}

	/**
	 * Rejects null so that of() always yields a present value; use ofNullable for values that may
	 * be null.
	 */
	public static <T> Optional<T> of(T value) {
		if (value == null) {
			throw new NullPointerException();
		}
		return new Optional<T>(value);
	}

	public static <T> Optional<T> ofNullable(T value) {
		return value == null ? Optional.<T>empty() : new Optional<T>(value);
	}

	public T get() {
		if (value == null) {
			throw new NoSuchElementException("No value present");
		}
		return value;
	}

	public boolean isPresent() {
		return value != null;
	}

	public boolean isEmpty() {
		return value == null;
	}

	public void ifPresent(Consumer<? super T> action) {
		if (value != null) {
			action.accept(value);
		}
	}

	public <U> Optional<U> map(Function<? super T, ? extends U> mapper) {
		// A mapper that returns null gives an empty result, not a present null.
		return value == null ? Optional.<U>empty() : Optional.<U>ofNullable(mapper.apply(value));
	}

	public T orElse(T other) {
		return value != null ? value : other;
	}

	/**
	 * The supplier is called only when the value is empty.
	 */
	public <X extends Throwable> T orElseThrow(Supplier<? extends X> exceptionSupplier) throws X {
		if (value == null) {
			throw exceptionSupplier.get();
		}
		return value;
	}

	/**
	 * The exception is built by the caller even when a value is present; it is thrown only when
	 * the value is empty.
	 */
	public <X extends Throwable> T orElseThrow(X exception) throws X {
		if (value == null) {
			throw exception;
		}
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares the held values, so any two empty instances are equal, and an instance of this
		// class never equals a java.util.Optional.
		return obj instanceof Optional && java.util.Objects.equals(value, ((Optional<?>) obj).value);
	}

	@Override
	public int hashCode() {
		// An empty instance hashes to 0.
		return java.util.Objects.hashCode(value);
	}

	@Override
	public String toString() {
		return value == null ? "Optional.empty" : "Optional[" + value + "]";
	}
}
