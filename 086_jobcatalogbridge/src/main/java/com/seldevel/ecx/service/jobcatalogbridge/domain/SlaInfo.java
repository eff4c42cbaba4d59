package com.seldevel.ecx.service.jobcatalogbridge.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One storage workflow entry of a policy snapshot; only its id is read.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class SlaInfo {

	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
