/*
 * Groups properties by host in a map of maps, filled one entry at a time by addProperty or from a
 * list in the constructor.
 */
package com.seldevel.ecx.application.saphana.impl.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostsPropertyDTO {
	
	private Map<String, Map<String, Object>> allProperties = new HashMap<String, Map<String, Object>>();

	public HostsPropertyDTO() {
		
	}
	
	public HostsPropertyDTO(List<HostPropertyDTO> propertyList) {
		for (HostPropertyDTO dto : propertyList) {
			addProperty(dto.getHOST(), dto.getKEY(), dto.getVALUE());
		}
	}
	
	/**
	 * Creates the inner map on first use of a host; a repeated host and key pair replaces the
	 * earlier value.
	 */
	public void addProperty(String host, String key, Object value) {
		if (!allProperties.containsKey(host)) {
			allProperties.put(host, new HashMap<String, Object>());
		}
		allProperties.get(host).put(key, value);
	}
	
	/**
	 * A known host returns the stored map itself, so changes to it change this object; an unknown
	 * host gets a new empty map that is not kept.
	 */
	public Map<String, Object> getPropertyForHost(String host) {
		if (allProperties.containsKey(host)) {
			return allProperties.get(host);
		}
		return new HashMap<String, Object>();
	}
	
	/**
	 * Returns null when either the host or the key is missing.
	 */
	public Object getPropertyValueForHost(String host, String property) {
		Object retValue = null;

		if (allProperties.containsKey(host) && allProperties.get(host).containsKey(property)) {
			return allProperties.get(host).get(property);
		}

		return retValue;
	}

}
