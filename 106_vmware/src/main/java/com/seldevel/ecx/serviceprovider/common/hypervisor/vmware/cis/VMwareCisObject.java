package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cis;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A vSphere object as the CIS tagging service names it: its managed object id and type.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VMwareCisObject {

	@JsonProperty("id")
	private String id;

	@JsonProperty("type")
	private String type;

	public VMwareCisObject() {
	}

	public VMwareCisObject(String id, String type) {
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
