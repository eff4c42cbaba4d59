package com.syncsort.dp.xsb.commons.utility;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Converts an object into another type through its JSON form (e.g. a map into a typed catalog object). */
public final class ObjectMappingUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private ObjectMappingUtil() {
	}

	public static <T> T convert(Object source, Class<T> type) {
		return source == null ? null : MAPPER.convertValue(source, type);
	}
}
