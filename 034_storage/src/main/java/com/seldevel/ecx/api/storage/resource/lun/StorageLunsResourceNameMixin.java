/*
 * Jackson mix-in that serializes a collection's element list under the key storageLuns.
 */
package com.seldevel.ecx.api.storage.resource.lun;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageLunsResourceNameMixin {
	@JsonProperty("storageLuns")
	public List<StorageLunResource> getElements();
}
