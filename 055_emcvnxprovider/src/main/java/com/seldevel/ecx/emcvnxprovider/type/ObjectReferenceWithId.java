package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A reference to another object of the array by its id, as the REST API writes it ({"id": ...}).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ObjectReferenceWithId {

	private String id;

	public ObjectReferenceWithId() {
	}

	public ObjectReferenceWithId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
