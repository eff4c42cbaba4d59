/*
 * Exposes a throttle's id and rate as strings and applies throttle parameters to a given lun,
 * reporting failure as StorageThrottleException.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageThrottleException;

public interface StorageThrottle extends StoragePathObject {
	
	String getThrottleId();
	String getThrottleRate();
	
	void updateStorageThrottle(String lun, StorageThrottleParam param) throws StorageThrottleException;
}
