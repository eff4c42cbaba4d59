/*
 * Wraps a search response: its "results" array deserializes into HypervisorSearchResource entries,
 * and any other top-level fields are ignored.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HypervisorSearchResources {

	List<HypervisorSearchResource> results;

	public List<HypervisorSearchResource> getResults() {
		return results;
	}

	public void setResults(List<HypervisorSearchResource> results) {
		this.results = results;
	}


}
