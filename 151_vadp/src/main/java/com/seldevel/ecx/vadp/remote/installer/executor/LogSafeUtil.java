package com.seldevel.ecx.vadp.remote.installer.executor;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class used to mutate JSON strings (usually, in the form of Object) for writing safely in logs.
 * 
 *
 */
public class LogSafeUtil {

	/*
	 * List of fields (case insensitive) 
	 */
	private final static List<String> FIELDS = new ArrayList<>();
	static {
		// Matched ignoring case by isSafeField, so a key such as "guest_password" is masked as
		// well.
		FIELDS.add("GUEST_USER");
		FIELDS.add("GUEST_PASSWORD");
		FIELDS.add("GUEST_PUB_KEY");
		FIELDS.add("GUEST_PUB_KEY_FINGERPRINT");
	}

	private final ObjectMapper mapper;

	/**
	 * Constructor
	 */
	public LogSafeUtil(ObjectMapper mapper) {
		this.mapper = mapper;
	}

	/**
	 * Convert the Java Object into safe JSON string.
	 * 
	 * @param object Object convertible to a map
	 * @return The safe JSON string.
	 * @throws JsonProcessingException
	 */
	public String getSafeString(Object object) throws JsonProcessingException {

		// Converting to a map first lets getSafeMap walk any bean as nested maps and lists before
		// it is written out.
		Map<?, ?> map = mapper.convertValue(object, Map.class);
		map = getSafeMap(map);
		String str = mapper.writeValueAsString(map);
		return str;
	}

	/**
	 * Get a safe map where each character of eligible key values is replaced with "X"
	 * 
	 * @param map Input map
	 * @return Updated Map
	 */
	public Map<?, ?> getSafeMap(Map<?, ?> map) {
		// Results go into a new map, so the caller's map keeps its real values.
		Map<Object, Object> safeMap = new HashMap<>();
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			Object value;
			// A matching key masks only a String value. Map and list values are walked instead, so
			// only their own matching String entries get masked.
			if (entry.getValue() instanceof Map) {
				value = getSafeMap((Map) entry.getValue());
			} else if (entry.getValue() instanceof List) {
				value = getSafeList((List) entry.getValue());
			} else if (entry.getKey() instanceof String && entry.getValue() instanceof String
					&& isSafeField((String) entry.getKey())) {
				value = getSafeString((String) entry.getValue());
			}else {
				value = entry.getValue();
			}
				

			safeMap.put(entry.getKey(), value);
		}
		return safeMap;
	}

	/**
	 * Get the safe copy of the list by looking up Map/arrays inside the list
	 * 
	 * @param list Actual list
	 * @return Safe list
	 */
	public Object getSafeList(List<?> list) {
		// No key applies to list elements, so plain strings in a list are copied unchanged.
		List<Object> safeList = new ArrayList<>(list.size());
		for (Object value : list) {
			Object safeValue;
			if (value instanceof Map) {
				safeValue = this.getSafeMap((Map) value);
			} else if (value instanceof List) {
				safeValue = this.getSafeList((List) value);
			} else {
				safeValue = value;
			}
			safeList.add(safeValue);
		}
		return safeList;
	}

	/**
	 * Return true if input key is eligible to hide its value in map.
	 * 
	 * @param key Name of the key
	 * @return true if safe, false otherwise
	 */
	public static boolean isSafeField(String key) {
		return FIELDS.stream().anyMatch(x -> x.equalsIgnoreCase(key));
	}

	/**
	 * Get a safe string by replacing each character by "X".
	 * 
	 * @param str Actual string
	 * @return Safe string
	 */
	public static String getSafeString(String str) {
		// Length is kept, so "abc" becomes "XXX". "." does not match line terminators, so any
		// newlines stay as they are.
		String safeStr = str.replaceAll(".", "X");
		return safeStr;
	}
}
