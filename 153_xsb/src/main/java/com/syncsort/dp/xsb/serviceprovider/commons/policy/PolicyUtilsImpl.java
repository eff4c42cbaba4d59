package com.syncsort.dp.xsb.serviceprovider.commons.policy;

import java.util.Map;

/**
 * Reads settings of an inventory policy's spec.
 */
public class PolicyUtilsImpl {

	/** The spec's limit of parallel tasks ("option" → "maxtasks"), 0 when it sets none. */
	public static Integer getMaxThreads(Map<String, Object> spec) {
		if (spec == null || !(spec.get("option") instanceof Map)) {
			return 0;
		}
		Object value = ((Map<?, ?>) spec.get("option")).get("maxtasks");
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String && ((String) value).trim().matches("\\d+")) {
			return Integer.valueOf(((String) value).trim());
		}
		return 0;
	}
}
