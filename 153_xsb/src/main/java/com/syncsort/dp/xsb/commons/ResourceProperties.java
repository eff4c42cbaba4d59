/*
 * Holds a resource's free-form properties in an insertion-ordered map and converts that map to and
 * from JSON through one shared Jackson ObjectMapper. Callers read a JSON string with
 * deserializeFromJSONString, then get, set or test properties, then write the map back with
 * serializeAsJSON. JSON failures both ways turn into unchecked XSBExceptions.
 */
package com.syncsort.dp.xsb.commons;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Free-form properties of a resource, kept as a JSON object string in the resource's record. */
public class ResourceProperties {

	/**
	 * One static mapper serves every call; Jackson's ObjectMapper is thread-safe for reading and
	 * writing once configured.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final Map<String, Object> properties;

	public ResourceProperties() {
		this(new LinkedHashMap<String, Object>());
	}

	private ResourceProperties(Map<String, Object> properties) {
		this.properties = properties;
	}

	/** Properties from their JSON string; a null or empty string gives no properties. */
	public static ResourceProperties deserializeFromJSONString(String json) {
		if (json == null || json.trim().isEmpty()) {
			return new ResourceProperties();
		}
		try {
			Map<String, Object> map = MAPPER.readValue(json, new TypeReference<LinkedHashMap<String, Object>>() {
			});
			// The JSON text null parses to a null map. An empty map replaces it so the getters
			// never meet null.
			return new ResourceProperties(map == null ? new LinkedHashMap<String, Object>() : map);
		} catch (IOException e) {
			throw new XSBException("Invalid resource properties: " + e.getMessage(), e);
		}
	}

	public String serializeAsJSON() {
		try {
			return MAPPER.writeValueAsString(properties);
		} catch (IOException e) {
			throw new XSBException("Cannot serialize resource properties: " + e.getMessage(), e);
		}
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public boolean hasProperty(String name) {
		return properties.containsKey(name);
	}
}
