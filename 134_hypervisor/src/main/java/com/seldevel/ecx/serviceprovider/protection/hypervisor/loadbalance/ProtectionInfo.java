/*
 * Jackson-bound holder for a VM's storage snapshots that skips unknown JSON properties and marks a
 * null snapshot value with ECJsonIgnoreNullValue.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProtectionInfo {

	@ECJsonIgnoreNullValue
	StorageSnapshots StorageSnapshots;

	public StorageSnapshots getStorageSnapshots() {
		return StorageSnapshots;
	}

	public void setStorageSnapshots(StorageSnapshots storageSnapshots) {
		StorageSnapshots = storageSnapshots;
	}
}
