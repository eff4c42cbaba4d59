/*
 * Request body for unregistering a storage server, carrying one storage id. Its static helpers
 * split or join a combined id of the form type.id, such as "sp.1001".
 */
package com.seldevel.ecx.api.storage.domain;

import com.syncsort.dp.xsb.commons.annotations.ECSchemaClass;
import com.syncsort.dp.xsb.commons.annotations.ECSchemaControls;
import com.syncsort.dp.xsb.commons.annotations.ECSchemaParameter;

@ECSchemaClass(title = "Unregistration of Storage Server", schemaType = "ecschemaparameter")
public class StorageUnregisterRequest {
	
	@ECSchemaParameter(required = true, promptText = "Storage Id", helpText = "Storage to unregister", type = "string")
	@ECSchemaControls(controlType = "dropdown", key = "storageId", label = "Select storage", value = "", required = true, order = 1)
	private String storageId;

	public String getStorageId() {
		return storageId;
	}

	public void setStorageId(String storageId) {
		this.storageId = storageId;
	}

	/**
	 * Returns the text before the first dot, so "sp.1001" gives "sp"; a null argument throws
	 * NullPointerException.
	 */
	public static String getStorageType(String storageId) {
		return storageId.split("\\.")[0];
	}
	
	/**
	 * Returns the text between the first and second dot, so "sp.1001" gives "1001"; input with no
	 * dot throws ArrayIndexOutOfBoundsException.
	 */
	public static String getStorageId(String storageId) {
		return storageId.split("\\.")[1];
	}
	
	/**
	 * Inverse of the two splitters: ("sp", "1001") yields "sp.1001".
	 */
	public static String getStorageIdString(String storageType, String storageId) {
		return String.format("%s.%s", storageType, storageId);
	}
}
