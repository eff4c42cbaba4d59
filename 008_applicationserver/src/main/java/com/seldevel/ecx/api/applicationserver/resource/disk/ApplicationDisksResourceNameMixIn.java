package com.seldevel.ecx.api.applicationserver.resource.disk;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Serializes the elements of the disks collection resource as "disks".
 */
public interface ApplicationDisksResourceNameMixIn {

	/**
	 * The signature must match CollectionResource.getElements for the rename to take effect.
	 */
	@JsonProperty("disks")
	List<ApplicationDiskResource> getElements();
	
}
