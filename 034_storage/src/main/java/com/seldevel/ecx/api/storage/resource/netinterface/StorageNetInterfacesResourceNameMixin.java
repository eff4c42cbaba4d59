/*
 * Gives the collection's element list the JSON key storageNetInterfaces when mixed into the
 * collection.
 */
package com.seldevel.ecx.api.storage.resource.netinterface;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageNetInterfacesResourceNameMixin {

	@JsonProperty(value = "storageNetInterfaces")
	public List<StorageNetInterfaceResource> getElements();

}
