package com.seldevel.ecx.api.script.resource;

/**
 * Body of PUT /{scriptId}: the script metadata that may be changed.
 */
public class MetadataUpdateRequest {

	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
