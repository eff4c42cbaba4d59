/*
 * Builds an insertion-ordered set from varargs, so set("a", "b", "a") gives [a, b].
 */
package com.syncsort.dp.xsb.commons.utility;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** Collection helpers. */
public final class CollectionsUtil {

	private CollectionsUtil() {
	}

	@SafeVarargs
	public static <T> Set<T> set(T... elements) {
		return new LinkedHashSet<T>(Arrays.asList(elements));
	}
}
