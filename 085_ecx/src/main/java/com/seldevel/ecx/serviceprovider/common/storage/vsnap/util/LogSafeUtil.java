/*
 * Masks selected values before an object is logged: getSafeString(Object) turns the object into a
 * map with the given Jackson mapper, getSafeMap and getSafeList copy it recursively, and the copy
 * is written back as JSON. A value is masked only when its map key matches a name in FIELDS,
 * ignoring case, and new maps and lists are built, so the input is left unchanged.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogSafeUtil {

		private final ObjectMapper mapper;
		/**
		 * Key names whose string values, or the string items of their list values, are masked;
		 * isSafeField compares against them ignoring case.
		 */
		private static final List<String> FIELDS;

		static{
			FIELDS = new ArrayList<>();
			FIELDS.add("api_key");
			FIELDS.add("api_secret");
			FIELDS.add("endpoint");
			FIELDS.add("cert_data");
			FIELDS.add("remote_pass");
			FIELDS.add("remote_certificates");
			FIELDS.add("local_certificates");
		}

	    public LogSafeUtil(ObjectMapper mapper) {
	        this.mapper = mapper;
	    }

	    public String getSafeString(Object object) throws JsonProcessingException {
	        Map<?, ?> map = mapper.convertValue(object, Map.class);
	        map = getSafeMap(map);
	        String str = mapper.writeValueAsString(map);
	        return str;
	    }

	    public Map<?,?> getSafeMap(Map<?, ?> map) {
	        Map<Object, Object> safeMap = new HashMap<Object, Object>();
	        for (Map.Entry<?, ?> entry : map.entrySet()) {
	            Object value;
	            if (entry.getValue() instanceof Map) {
	                value = getSafeMap((Map<?, ?>)entry.getValue());
	            }
	            else if (entry.getValue() instanceof List) {
	                value = getSafeList((List<?>)entry.getValue());
	                // Masking runs after getSafeList, so only direct string items are replaced,
	                // and maps inside the list are masked by their own keys; for example
	                // {"endpoint":["a1"]} gives ["XX"].
	                if (entry.getKey() instanceof String && isSafeField((String)entry.getKey())) {
	                    List<Object> maskedList = new ArrayList<Object>();
	                    for (Object item : (List<?>)value) {
	                        maskedList.add(item instanceof String ? getSafeString((String)item) : item);
	                    }
	                    value = maskedList;
	                }
	            }
	            else if (entry.getKey() instanceof String &&
	            		entry.getValue() instanceof String &&
	                     isSafeField((String)entry.getKey())) {
                         value = getSafeString((String)entry.getValue());
                     }
	            else {
	                value = entry.getValue();
	            }
	            // A HashMap is used, so the key order of the input is not kept in the output JSON.
	            safeMap.put(entry.getKey(), value);
	        }
	        return safeMap;
	    }

	    public Object getSafeList(List<?> list) {
	        // Lists are only copied here; whether their string items are masked depends on the
	        // enclosing key in getSafeMap.
	        List<Object> safeList = new ArrayList<Object>(list.size());
	        for (Object value : list) {
	            Object safeValue;
	            if (value instanceof Map) {
	                safeValue = getSafeMap((Map<?, ?>)value);
	            }
	            else if (value instanceof List) {
	                safeValue = getSafeList((List<?>)value);
	            }
	            else {
	                safeValue = value;
	            }
	            safeList.add(safeValue);
	        }
	        return safeList;
	    }

	    public static boolean isSafeField(String key) {
	        return FIELDS.stream()
	                .anyMatch(field -> field.equalsIgnoreCase(key));
	    }

	    public static String getSafeString(String str) {
	       // The regex "." matches each character except line terminators, so "s3cr" becomes
	       // "XXXX" and the length stays visible.
	       String safeStr = str.replaceAll(".", "X");
	        return safeStr;
	    }
	}
