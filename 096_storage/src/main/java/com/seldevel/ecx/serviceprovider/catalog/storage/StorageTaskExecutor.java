/*
 * Prepares storage inventory tasks on top of the shared inventory executor. Before execution it
 * sets the storage type, task and chunk names, builds a StorageTaskInfo from the policy snapshot
 * and the task context, and stores it under STORAGE_TASK_INFO for the chunk executors. Resolve
 * tasks record how many source nodes there are. Catalog tasks record the node URI, remove the node
 * from the policy when the base class flags it as no longer valid, and read the timeout. After a
 * catalog task completes, the job session's provider context condenses the node's catalog data.
 */
package com.seldevel.ecx.serviceprovider.catalog.storage;

import com.seldevel.ecx.serviceprovider.catalog.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.CatNode;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.catalog.InventoryTaskExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.catalog.SourceNodeUtils;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Class used to implement {@link TaskExecutor} Interface.This class implements
 * method called before and after the execution of Task. This class also carries
 * the Catalog Service Provider processing specific to the task.
 * 
 * 
 */

@Component(StorageServiceProviderConstants.TASK_EXECUTOR_BEAN_NAME)
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class StorageTaskExecutor extends InventoryTaskExecutor {
	private static final Logger logger = LoggerFactory
			.getLogger(StorageTaskExecutor.class);
	/**
	 * Fixed when the executor is built and compared without regard to case. A maintenance task
	 * matches neither branch, so its StorageTaskInfo holds only policy id, session id and options.
	 */
	private final String taskType;
	private StorageCatalogProviderContext catCtx;

	private StorageTaskExecutor(String taskType) {
		super();
		this.taskType = taskType;
	}

	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		// These setup steps come before super.beforeExecution, so the base class runs with the
		// storage inventory type and the storage task and chunk names already in place.
		this.inventoryType = "storage";
		super.initTaskProperties(
				StorageServiceProviderConstants.TASK_TYPE_RESOLVE,
				StorageServiceProviderConstants.TASK_TYPE_CATALOG,
				StorageServiceProviderConstants.TASK_TYPE_MAINTENANCE);
		super.initChunkProperties(
				StorageServiceProviderConstants.CHUNK_TYPE_RESOLVE,
				StorageServiceProviderConstants.CHUNK_TYPE_CATALOG,
				StorageServiceProviderConstants.CHUNK_TYPE_MAINTENANCE);
		ExecutionResult result = super.beforeExecution(taskContext);

		StorageTaskInfo storageTaskInfo = new StorageTaskInfo();

		EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext()
				.getPolicySnapshot();
		storageTaskInfo.setPolicyId(policyDTO.getId());

		Long sessionID = taskContext.getSessionId();
		storageTaskInfo.setSessionId(sessionID);

		Map<String, Object> policySpec = policyDTO.getSpec();
		// A missing spec gives an empty map. A spec with no "option" entry gives null, which is
		// why the timeout check below tests options for null.
		Map<String, Object> options = (policySpec != null) ? (Map<String, Object>) policySpec
				.get(StorageServiceProviderConstants.POLICY_DEF_OPTIONS)
				: Collections.<String, Object> emptyMap();
		storageTaskInfo.setOptions(options);

		if (taskType
				.equalsIgnoreCase(StorageServiceProviderConstants.TASK_TYPE_RESOLVE)) {

			// resolve task: one sub job per source node
			storageTaskInfo.setSubJobsCount(SourceNodeUtils
					.getNumberOfNodes(taskContext));
		} else if (taskType
				.equalsIgnoreCase(StorageServiceProviderConstants.TASK_TYPE_CATALOG)) {
			Map<String, Object> source = (Map<String, Object>) taskContext
					.getProperty("sourceNodeObj");
			String sourceNodeURI = (String) source
					.get(StorageServiceProviderConstants.SOURCE_SPEC_NODE_URI);
			// The flag is read only after super.beforeExecution has run.
			if (!super.isSourceNodeStillValid) {
				// node id is the last path segment, without any query string
				String id = null;
				// Takes the text after the last "/" and before "?": ".../nodes/7?x=1" and
				// ".../nodes/7" both give "7". With no "/", lastIndexOf returns -1, so the id
				// starts at index 0.
				if (sourceNodeURI.indexOf("?") > -1) {
					id = sourceNodeURI.substring(
							sourceNodeURI.lastIndexOf("/") + 1,
							sourceNodeURI.indexOf("?"));
				} else {
					id = sourceNodeURI.substring(sourceNodeURI
							.lastIndexOf("/") + 1);
				}

				// The node is identified by the parsed id together with the base class's
				// sourceNode; the other two fields are null.
				CatNode nodeId = new CatNode(id, super.sourceNode, null, null);
				super.removeNodeFromPolicy(nodeId);
			}

			storageTaskInfo.setSourceNodeURI(sourceNodeURI);

			if (options != null
					&& options
							.get(StorageServiceProviderConstants.POLICY_DEF_TIMEOUT) != null) {
				Object objTimeout = options
						.get(StorageServiceProviderConstants.POLICY_DEF_TIMEOUT);
				// A blank or all-space timeout is skipped. A value like " 30 " is trimmed and sets
				// 30. Text that is not a number makes Integer.parseInt throw
				// NumberFormatException.
				if (objTimeout.toString().trim().length() > 0) {
					storageTaskInfo.setConnectionTimeout(Integer
							.parseInt(objTimeout.toString().trim()));
				}
			}

		}

		// Stored for every task type, so chunk executors can always look it up under this key.
		taskContext.setProperty(StorageServiceProviderConstants.STORAGE_TASK_INFO,
				storageTaskInfo);

		return result;
	}

	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		// The base class's afterExecution runs first. Its result is returned unchanged whether or
		// not condensing happens.
		ExecutionResult result = super.afterExecution(status);
		if (taskType
				.equalsIgnoreCase(StorageServiceProviderConstants.TASK_TYPE_CATALOG)) {

			catCtx = (StorageCatalogProviderContext) taskContext
					.getJobsessionContext()
					.getProperty(
							StorageServiceProviderConstants.STORAGE_CATALOG_PROVIDER);

			// Condensing runs only when the status is COMPLETED; any other status skips it.
			if (status == XSBStatus.COMPLETED) {
				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
						LogMessages.Task_Condense_Data,sti.getTaskId(),sti.getNodeName());				
				catCtx.catalogNSearchCondense((Map<String, Object>) taskContext
						.getProperty("sourceNodeObj"));
			}

		}
		return result;
	}
}
