/*
 * Caches objects fetched by href, keeping one entry per requested class under each href, and
 * counts calls answered from the cache. On a miss it fetches through Util.getRestObject and stores
 * the result, even null, under the requested class.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

import com.syncsort.dp.xsb.commons.SessionIdentifier;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Cache catalog objects retrieved by href
 *
 */
public class CatalogCache {

	public CatalogCache(SessionIdentifier sessionId) {
		this.sessionId = sessionId;
	}

	private SessionIdentifier sessionId;

	private Map<String, Map<Class<?>, Object>> map = new HashMap<String, Map<Class<?>, Object>>();
	private int hits;

	public <T> T getCatalogObject(String href, Class<T> type) {
		return getCatalogObject(href, null, type);
	}

	public <T> T getCatalogObject(String href, String site, Class<T> type) {
		return getCatalogObject(href, true, site, type);
	}

	public <T> T getCatalogObject(String href, boolean decodeQueryString, Class<T> type) {
		return getCatalogObject(href, decodeQueryString, null, type);
	}

	public <T> T getCatalogObject(String href, boolean decodeQueryString, String site, Class<T> type) {
		T obj = null;
		Map<Class<?>, Object> classMap = map.get(href);
		if (classMap == null) {
			classMap = new HashMap<Class<?>, Object>();
			map.put(href, classMap);
		}
		if (classMap.containsKey(type)) {
			obj = type.cast(classMap.get(type));
		} else {
			// look for an entry cached under a supertype of type
			for (Map.Entry<Class<?>, Object> entry : classMap.entrySet()) {
				// The key must be a supertype of the requested type and the value an instance of
				// it; a String cached under Object.class satisfies a request for String.class, and
				// when several entries match the last one iterated wins.
				if (entry.getKey().isAssignableFrom(type) && type.isInstance(entry.getValue())) {
					obj = type.cast(entry.getValue());
				}
			}
		}
		// A cached null counts as a miss, so it is fetched again and adds no hit.
		if (obj != null) {
			hits++;
		} else {
			obj = com.seldevel.ecx.serviceprovider.recovery.common.Util.getRestObject(sessionId, href, decodeQueryString, site, type);
			classMap.put(type, obj);
		}
		return obj;
	}

	public int getHits() {
		return hits;
	}

}
