/*
 * Wraps one storage management pool for the REST response. The pool's fields are flattened into
 * this resource's JSON through JsonUnwrapped, next to the links inherited from the base class.
 */
package com.seldevel.ecx.api.storage.resource.management.pool;

import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementPool;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;

@ECDefaultVisibility
public class StorageManagementPoolResource extends BaseResourceSupport {

	@JsonUnwrapped
	private StorageManagementPool storagePool;

	public StorageManagementPool getStoragePool() {
		return storagePool;
	}

	public void setStoragePool(StorageManagementPool storagePool) {
		this.storagePool = storagePool;
	}

	@JsonIgnore
	public String getName() {
		// Throws NullPointerException if no pool has been set; JsonIgnore keeps this convenience
		// getter out of the serialized output.
		return storagePool.getName();
	}

}
