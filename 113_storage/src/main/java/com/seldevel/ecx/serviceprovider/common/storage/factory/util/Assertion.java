/*
 * Throws a caller-supplied throwable when a value is null or, for strings, empty; the throwable
 * must itself be non-null, otherwise NullPointerException is thrown even for a valid value.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.util;

import java.util.Objects;

public class Assertion {

	private Assertion() {
	}

	public static <T extends Throwable> void notNullOrThrow(Object object, T throwable) throws T {
		Objects.requireNonNull(throwable);
		if (object == null) {
			throw throwable;
		}
	}

	public static <T extends Throwable> void notEmptyOrThrow(String string, T throwable) throws T {
		Objects.requireNonNull(throwable);
		if (string == null || string.isEmpty()) {
			throw throwable;
		}
	}

}
