package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Response wrapper for vSphere nodes (the hypervisor registry's "hypervisors") and IBM SVC provider
 * nodes. Each list is null when the JSON omits it, and unknown properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ProviderVSphereObjects {
	@JsonProperty
	private Links links;
	
	@JsonProperty("hypervisors")
	List<ProviderNode> vspheres;
	
	@JsonProperty
	List<ProviderNode> ibmsvcs;

	

	public List<ProviderNode> getIbmsvcs() {
		return ibmsvcs;
	}

	public void setIbmsvcs(List<ProviderNode> ibmsvcs) {
		this.ibmsvcs = ibmsvcs;
	}

	public List<ProviderNode> getVspheres() {
		return vspheres;
	}

	public void setVspheres(List<ProviderNode> vspheres) {
		this.vspheres = vspheres;
	}

	@JsonIgnoreProperties(ignoreUnknown=true)
    public static class Links {
		  @JsonProperty
	      private Link self;
    }

	@JsonIgnoreProperties(ignoreUnknown=true)
    public static class Link {
		  @JsonProperty
	      private String rel;
		  @JsonProperty
	      private String href;
		  
    }
}
