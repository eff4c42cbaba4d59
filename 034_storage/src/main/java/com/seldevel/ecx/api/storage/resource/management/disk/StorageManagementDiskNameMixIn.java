/*
 * Jackson mix-in that gives a collection's element list the key disks in the serialized JSON,
 * through the element getter it declares.
 */
package com.seldevel.ecx.api.storage.resource.management.disk;

import com.seldevel.ecx.api.storage.resource.management.pool.StorageManagementPoolResource;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface StorageManagementDiskNameMixIn {
	 @JsonProperty("disks")
	 public List<StorageManagementPoolResource> getElements();
}
