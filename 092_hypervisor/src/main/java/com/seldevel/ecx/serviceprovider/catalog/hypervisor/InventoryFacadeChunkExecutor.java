/*
 * Contract for inventory chunk executors: set up catalog inventory, run post-task work, and check
 * for duplicate inventory tasks per vCenter.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.syncsort.dp.xsb.job.TaskContext;

public interface InventoryFacadeChunkExecutor {
	void afterInventoryTask();
	Boolean isDuplicateInventoryTaskRunning(String vCenter);
	Boolean hasDuplicateInvetoryTaskCompleted(String vCenter);
	void initCatalogInventory(TaskContext ctx, InventoryTaskParam params);
}
