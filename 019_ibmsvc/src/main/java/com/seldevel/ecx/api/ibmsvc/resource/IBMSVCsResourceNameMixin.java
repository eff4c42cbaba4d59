package com.seldevel.ecx.api.ibmsvc.resource;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Jackson mix-in that names the collection's element list "ibmsvcs" in JSON.
 */
public interface IBMSVCsResourceNameMixin {
	@JsonProperty("ibmsvcs")
	public List<IBMSVCResource> getElements();
}
