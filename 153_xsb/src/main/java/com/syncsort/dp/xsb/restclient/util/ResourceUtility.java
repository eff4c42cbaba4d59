package com.syncsort.dp.xsb.restclient.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Converts objects read from REST answers (JSON trees, maps) into other types.
 */
public final class ResourceUtility {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private ResourceUtility() {
	}

	public static <T> T buildResourceFromDomainObject(Object domainObject, Class<T> clazz) {
		return domainObject == null ? null : MAPPER.convertValue(domainObject, clazz);
	}
}
