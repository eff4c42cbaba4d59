package com.seldevel.ecx.catalog.restore.restoration.job;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The id and name of a resource (policy or job) as returned by the REST API that created it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class IdentifiableResource {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
