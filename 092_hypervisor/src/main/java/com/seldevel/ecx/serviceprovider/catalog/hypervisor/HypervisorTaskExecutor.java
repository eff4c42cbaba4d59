/*
 * Sets up each task of the hypervisor catalog job. It registers the resolve, catalog and
 * maintenance types with the inventory base class and runs its setup. It then builds a
 * HypervisorTaskInfo from the policy snapshot and stores it in the task context, where the resolve
 * chunk reads it. A resolve task records how many source nodes there are, and it ends as completed
 * when the policy has no sources. A catalog task records its source node URI, removes a node that
 * is no longer valid from the policy, and reads an optional connection timeout.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.seldevel.ecx.serviceprovider.catalog.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.catalog.InventoryTaskExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.catalog.SourceNodeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("spHypervisorTaskExecutor")
@Scope("prototype")
public class HypervisorTaskExecutor extends InventoryTaskExecutor {
	/**
	 * Filled from the application.catalog.interval.time property.
	 */
	@Autowired
	@Value("${application.catalog.interval.time}")
	private String catalogIntervalTime;
	
	/**
	 * Maps short type codes to DTO classes; it is filled only for catalog tasks.
	 */
	private Map<String, Class<? extends DTOProviderBase>> typeMap;

	/**
	 * Sets the inherited taskType that beforeExecution branches on.
	 */
	private HypervisorTaskExecutor(String taskType) {
		this.taskType = taskType;
	}

	private static final Logger logger = LoggerFactory
			.getLogger(HypervisorTaskExecutor.class);

	@Override
	public ExecutionResult beforeExecution(TaskContext taskContext) {	
		// The inventory type and all task and chunk types are set before super.beforeExecution
		// runs.
		inventoryType = "hypervisor";

		super.initTaskProperties(HypervisorServiceProviderConstants.TASK_TYPE_RESOLVE, HypervisorServiceProviderConstants.TASK_TYPE_CATALOG, HypervisorServiceProviderConstants.TASK_TYPE_MAINTENANCE);
		super.initChunkProperties(HypervisorServiceProviderConstants.CHUNK_TYPE_RESOLVE, HypervisorServiceProviderConstants.CHUNK_TYPE_CATALOG, HypervisorServiceProviderConstants.CHUNK_TYPE_MAINTENANCE);
		
		ExecutionResult result = super.beforeExecution(taskContext);
		
		HypervisorTaskInfo hypervisorTaskInfo = new HypervisorTaskInfo();
		EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext().getPolicySnapshot();
		hypervisorTaskInfo.setPolicyId(policyDTO.getId());

		Long sessionID = taskContext.getSessionId();
		hypervisorTaskInfo.setSessionId(sessionID);

		Map<String, Object> policySpec = policyDTO.getSpec();
		// An empty map when the spec is null; it is null when the spec has no "option" entry, and
		// the timeout check allows for that.
		Map<String, Object> options = (policySpec != null) ? (Map<String, Object>)policySpec.get(HypervisorServiceProviderConstants.POLICY_DEF_OPTIONS) : Collections.emptyMap();
		hypervisorTaskInfo.setOptions(options);
		if (taskType.equalsIgnoreCase(HypervisorServiceProviderConstants.TASK_TYPE_RESOLVE)) {
			// One sub-job per source node; the resolve chunk makes a catalog task for each.
			hypervisorTaskInfo.setSubJobsCount(SourceNodeUtils.getNumberOfNodes(taskContext));

			// With no sources (null spec, no "source" key or an empty list) a warning is logged
			// and the result is set to COMPLETED, whatever the superclass returned.
			if (policySpec == null || policySpec.get(HypervisorServiceProviderConstants.POLICY_DEF_SOURCES) == null
					|| ((ArrayList<Object>)policySpec.get(HypervisorServiceProviderConstants.POLICY_DEF_SOURCES)).size() == 0) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.NO_HYPERVISORS_REGISTERED);
				result.setStatus(XSBStatus.COMPLETED);
			}
		}
		else if (taskType.equalsIgnoreCase(HypervisorServiceProviderConstants.TASK_TYPE_CATALOG)) {
			initTypeMap();
			
			@SuppressWarnings("unchecked")
			Map<String, Object> source = (Map<String, Object>)taskContext.getProperty("sourceNodeObj");
			String sourceNodeURI = (String)source.get(HypervisorServiceProviderConstants.SOURCE_SPEC_NODE_URI);
			
			// isSourceNodeStillValid and sourceNode are inherited; a node no longer valid is
			// removed from the policy by id and name.
			if (!isSourceNodeStillValid) {
				// The node id is the last path segment of the URI, without any query
				String id = null;
				// "a/b/1001?x=1" gives "1001", and "a/b/1001" also gives "1001".
				if (sourceNodeURI.indexOf("?") > -1) {
					id = sourceNodeURI.substring(sourceNodeURI.lastIndexOf("/") + 1,
							sourceNodeURI.indexOf("?"));
				} else {
					id = sourceNodeURI.substring(sourceNodeURI.lastIndexOf("/") + 1);
				}
				HypervisorCommon nodeId = new HypervisorCommon();
				nodeId.setId(id);
				nodeId.setName(sourceNode);
				super.removeNodeFromPolicy(nodeId);
			}

			hypervisorTaskInfo.setSourceNodeURI(sourceNodeURI);

			// The value is turned to a string and trimmed, so " 30 " gives 30; a blank value is
			// skipped, and non-numeric text makes parseInt throw NumberFormatException out of this
			// method.
			if (options != null && options.get(HypervisorServiceProviderConstants.POLICY_DEF_TIMEOUT) != null) {
				Object objTimeout = options.get(HypervisorServiceProviderConstants.POLICY_DEF_TIMEOUT);
				if (objTimeout.toString().trim().length() > 0) {
					hypervisorTaskInfo.setConnectionTimeout(Integer.parseInt(objTimeout.toString().trim()));
				}
			}
		}
		// Stored for every task type, including maintenance, which gets only the policy id,
		// session id and options.
		taskContext.setProperty(HypervisorServiceProviderConstants.HYPERVISOR_TASK_INFO,hypervisorTaskInfo);
		return result;
	}
		
	/**
	 * Built once per instance, with keys TAG, FLDR, VOL, VM and VDSK.
	 */
	private void initTypeMap() {
		if (typeMap == null) {
			typeMap = new HashMap<String, Class<? extends DTOProviderBase>>();
			typeMap.put("TAG", HypervisorTagDTO.class);
			typeMap.put("FLDR", HypervisorFolderDTO.class);
			typeMap.put("VOL", HypervisorVolumeDTO.class);
			typeMap.put("VM", HypervisorVirtualMachineDTO.class);
			typeMap.put("VDSK", HypervisorVirtualDiskDTO.class);
		}
	}
}
