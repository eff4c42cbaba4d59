package com.syncsort.dp.xsb.commons.utility;

import java.util.HashMap;
import java.util.Map;

/** Map helpers. */
public final class MapUtil {

	private MapUtil() {
	}

	/** A modifiable shallow copy; a null map gives an empty one. */
	public static <K, V> Map<K, V> copy(Map<? extends K, ? extends V> map) {
		return map == null ? new HashMap<K, V>() : new HashMap<K, V>(map);
	}
}
