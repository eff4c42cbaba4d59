/*
 * Configures the inventory base task executor for application catalogs by naming its catalog and
 * maintenance task and chunk types before running the base beforeExecution. For a catalog task
 * whose source node is no longer valid, according to the inherited flag isSourceNodeStillValid, it
 * takes the node id from the node's href and removes that node from the policy.
 */
package com.seldevel.ecx.serviceprovider.catalog.application.cal;

import com.seldevel.ecx.serviceprovider.common.application.domain.ApplicationServer;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.catalog.InventoryTaskExecutor;

import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Class to implement the catalog application job task executor.
 */
@Component("appCatalogCalCatalogTaskExecutorBean")
@Scope("prototype")
public class ApplicationCatalogTaskExecutor extends InventoryTaskExecutor {

	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {

		super.inventoryType = "application";

		// These names must match the types accepted by the chunk executor factory, which handles
		// APPLICATION_CATALOG_CAL_CATALOG_CHUNK and APPLICATION_CATALOG_CAL_MAINTENANCE_CHUNK.
		super.initTaskProperties(null,
				"APPLICATION_CATALOG_CAL_CATALOG_TASK",
				"APPLICATION_CATALOG_CAL_MAINTENANCE_TASK");

		super.initChunkProperties(null, "APPLICATION_CATALOG_CAL_CATALOG_CHUNK",
				"APPLICATION_CATALOG_CAL_MAINTENANCE_CHUNK");

		ExecutionResult result = super.beforeExecution(taskContext);
		// remove the source node from the policy if it is no longer valid.
		if (taskType.equalsIgnoreCase("APPLICATION_CATALOG_CAL_CATALOG_TASK")) {

			@SuppressWarnings("unchecked")
			Map<String, Object> source = (Map<String, Object>) taskContext.getProperty("sourceNodeObj");
			String sourceNodeURI = (String) source.get("href");
			if (!isSourceNodeStillValid) {
				String id = null;

				// The id is the last path segment without any query string; for example
				// "…/appserver/7?x=1" and "…/appserver/7" both give "7".
				if (sourceNodeURI.indexOf("?") > -1) {
					id = sourceNodeURI.substring(sourceNodeURI.lastIndexOf("/") + 1,
							sourceNodeURI.indexOf("?"));
				} else {
					id = sourceNodeURI.substring(sourceNodeURI.lastIndexOf("/") + 1);
				}

				// Only the id and the name are filled in, which is all removeNodeFromPolicy
				// receives about the node.
				ApplicationServer nodeId = new ApplicationServer();
				nodeId.setId(id);
				nodeId.setName(sourceNode);
				super.removeNodeFromPolicy(nodeId);
			}
		}

		return result;
	}
}
