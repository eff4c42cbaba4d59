package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An IP port of a storage processor.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXIpPort {

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
