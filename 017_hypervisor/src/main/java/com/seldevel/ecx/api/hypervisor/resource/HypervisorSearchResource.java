/*
 * Holds one search result's summary as an untyped map, and ignores any other JSON fields when
 * deserialized.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HypervisorSearchResource {
	Map summary;
	

	
	public Map getSummary() {
		return summary;
	}

	public void setSummary(Map summary) {
		this.summary = summary;
	}

	
}
