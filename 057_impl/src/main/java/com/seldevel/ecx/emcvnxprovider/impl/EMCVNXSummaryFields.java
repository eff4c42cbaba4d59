/*
 * Static lookup from object type name to summary field names. Only filesystem is registered,
 * giving name and type; any other type returns null.
 */
package com.seldevel.ecx.emcvnxprovider.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMCVNXSummaryFields {
	private static final Map<String, List<String>> fields_map = new HashMap<String, List<String>>(); 
	
	static {
		fields_map.put("filesystem", Arrays.asList("name", "type"));
	}

	
	public static List<String> getFields(String type) {
		return fields_map.get(type);
	}
}
