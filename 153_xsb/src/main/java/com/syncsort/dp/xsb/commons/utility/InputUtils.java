/*
 * Each check either returns its input unchanged, so it can be written inline in an assignment, or
 * throws IllegalArgumentException. The single-argument overloads use a fixed message that includes
 * the rejected value where there is one.
 */
package com.syncsort.dp.xsb.commons.utility;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;

/** Checks of constructor and method inputs; each returns its checked input or throws IllegalArgumentException. */
public final class InputUtils {

	private InputUtils() {
	}

	/** A non-blank string that is a valid path on this system. */
	public static Path requireValidPath(String path) {
		// Runs first so that null and whitespace-only strings fail with IllegalArgumentException
		// instead of reaching Paths.get.
		requireNonBlank(path);
		try {
			return Paths.get(path);
		} catch (InvalidPathException e) {
			// Converts the NIO exception so callers only ever see IllegalArgumentException from
			// this class.
			throw new IllegalArgumentException("Invalid path: " + path, e);
		}
	}

	public static int requirePositive(int value) {
		// Zero is rejected along with negative values.
		if (value <= 0) {
			throw new IllegalArgumentException("Value must be positive: " + value);
		}
		return value;
	}

	public static long requirePositive(long value) {
		if (value <= 0) {
			throw new IllegalArgumentException("Value must be positive: " + value);
		}
		return value;
	}

	public static String requireNonBlank(String value) {
		return requireNonBlank(value, "Value must not be blank");
	}

	public static String requireNonBlank(String value, String message) {
		// Trimming means "   " counts as blank. The value returned is the original, untrimmed
		// string.
		if (value == null || value.trim().isEmpty()) {
			throw new IllegalArgumentException(message);
		}
		return value;
	}

	public static int requirePositive(int value, String message) {
		if (value <= 0) {
			throw new IllegalArgumentException(message);
		}
		return value;
	}

	/** A non-null collection without null elements. */
	public static <T extends Collection<?>> T requireContainsNonNull(T values) {
		if (values == null) {
			throw new IllegalArgumentException("Collection must not be null");
		}
		// Iterates instead of calling contains(null). An empty collection passes.
		for (Object value : values) {
			if (value == null) {
				throw new IllegalArgumentException("Collection must not contain null");
			}
		}
		return values;
	}
}
