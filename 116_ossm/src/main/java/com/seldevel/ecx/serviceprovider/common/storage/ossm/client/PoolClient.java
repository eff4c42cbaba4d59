/*
 * Lists pools, initializes one by id, and deletes one by id, optionally zeroing its data disks.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

import java.util.List;

public interface PoolClient {
	List<Pool> getPools();

	void initializePool(String id);

	void deletePool(String id, boolean zeroingDataDisks);
}
