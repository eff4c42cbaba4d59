package com.syncsort.dp.xsb.commons.utility;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Makes stable identifiers: the same inputs always give the same GUID. */
public final class GuidGenerator {

	private GuidGenerator() {
	}

	public static String generateGUID(String namespace, String name) {
		return UUID.nameUUIDFromBytes((namespace + ":" + name).getBytes(StandardCharsets.UTF_8)).toString();
	}
}
