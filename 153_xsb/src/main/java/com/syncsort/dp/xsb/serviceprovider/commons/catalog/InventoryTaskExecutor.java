package com.syncsort.dp.xsb.serviceprovider.commons.catalog;

import com.syncsort.dp.xsb.api.commons.job.NodeId;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.messages.Messages;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.ExecutionResult;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.JobStore;
import com.syncsort.dp.xsb.job.executor.TaskExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the tasks of an inventory job ({@link InventoryJobExecutor}): the resolve task, one catalog
 * task per source node (its index in the policy's "source" list is the task parameter "JobIndex") and
 * the maintenance task. The subclass names the inventory type and the task and chunk types before
 * calling beforeExecution, which picks the task's chunk type and, for a catalog task, its source
 * (task property "sourceNodeObj", sourceNode = its name) and whether the source's node is still
 * registered.
 */
public abstract class InventoryTaskExecutor implements TaskExecutor {

	private static final Logger logger = LoggerFactory.getLogger(InventoryTaskExecutor.class);

	/** The task's executor type; taken from the task when the subclass does not set it. */
	protected String taskType;
	protected String inventoryType;
	protected TaskContext taskContext;
	protected SummaryTaskInfo sti;
	/** Name of the catalog task's source node. */
	protected String sourceNode;
	/** False when the catalog task's source node is no longer registered. */
	protected boolean isSourceNodeStillValid = true;

	private String resolveTaskType;
	private String catalogTaskType;
	private String maintenanceTaskType;
	private String resolveChunkType;
	private String catalogChunkType;
	private String maintenanceChunkType;

	@Autowired
	private JobStore jobStore;

	protected void initTaskProperties(String resolveTaskType, String catalogTaskType, String maintenanceTaskType) {
		this.resolveTaskType = resolveTaskType;
		this.catalogTaskType = catalogTaskType;
		this.maintenanceTaskType = maintenanceTaskType;
	}

	protected void initChunkProperties(String resolveChunkType, String catalogChunkType, String maintenanceChunkType) {
		this.resolveChunkType = resolveChunkType;
		this.catalogChunkType = catalogChunkType;
		this.maintenanceChunkType = maintenanceChunkType;
	}

	@Override
	@SuppressWarnings("unchecked")
	public ExecutionResult beforeExecution(TaskContext taskContext) {
		this.taskContext = taskContext;
		if (taskType == null) {
			taskType = taskContext.getParameters().getTaskExecutorType();
		}
		sti = new SummaryTaskInfo(taskContext.getTaskId(), taskContext.getParameters().getTaskType());
		ExecutionResult result = new ExecutionResult();
		result.setResults("Started");

		if (taskType.equalsIgnoreCase(resolveTaskType)) {
			taskContext.setStepExecutorType(resolveChunkType);
			CommonJobLogs.jobLogStartPolicyResolution(logger, taskContext.getSessionId(), taskContext.getTaskId(),
					SourceNodeUtils.getNumberOfNodes(taskContext));
		} else if (taskType.equalsIgnoreCase(catalogTaskType)) {
			taskContext.setStepExecutorType(catalogChunkType);
			List<Map<String, Object>> sources = (List<Map<String, Object>>) taskContext.getJobsessionContext()
					.getPolicySnapshot().getSpec().get("source");
			Integer jobIndex = (Integer) taskContext.getParameters().getParameter("JobIndex");
			Map<String, Object> source = sources.get(jobIndex.intValue());
			taskContext.setProperty("sourceNodeObj", source);
			sourceNode = (String) source.get("name");
			sti.setNodeName(sourceNode);
			Object invalid = taskContext.getJobsessionContext().getProperty(InventoryJobExecutor.INVALID_SOURCE_NODES);
			isSourceNodeStillValid = !(invalid instanceof Collection && ((Collection<?>) invalid).contains(source.get("href")));
			LogUtil.jobLog(logger, Messages.START_POLICY_TASK, sourceNode, taskContext.getTaskId());
		} else if (taskType.equalsIgnoreCase(maintenanceTaskType)) {
			taskContext.setStepExecutorType(maintenanceChunkType);
			CommonJobLogs.jobLogStartMaintTask(logger, taskContext.getParameters().getTaskType(), taskContext.getTaskId());
		}
		return result;
	}

	/**
	 * The chunks' outcome decides the task's: a stop request gives STOPPED, else a failed or partial
	 * flag of the task (TASK_STATUS_FAILED, TASK_STATUS_PARTIAL) FAILED or PARTIAL; a maintenance
	 * task takes its cleanup status (CLEANUP_TASK_STATUS) when there is one.
	 */
	@Override
	public ExecutionResult afterExecution(XSBStatus status) {
		status = status == null ? XSBStatus.UNKNOWN : status;
		ExecutionResult result = new ExecutionResult();
		result.setStatus(status);
		result.setResults(status);
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
			result.setStatus(XSBStatus.STOPPED);
		} else if (Boolean.TRUE.equals(taskContext.getProperty("TASK_STATUS_FAILED"))) {
			result.setStatus(XSBStatus.FAILED);
		} else if (Boolean.TRUE.equals(taskContext.getProperty("TASK_STATUS_PARTIAL"))) {
			result.setStatus(XSBStatus.PARTIAL);
		}
		if (taskType.equalsIgnoreCase(maintenanceTaskType) && taskContext.getProperty("CLEANUP_TASK_STATUS") instanceof XSBStatus) {
			result.setStatus((XSBStatus) taskContext.getProperty("CLEANUP_TASK_STATUS"));
		}
		sti.setExecutionResult(result.getStatus());
		try {
			taskContext.getJobsessionContext().addPropertyToList("SUMMARY_TASK_INFO", sti);
		} catch (Exception e) {
			logger.warn(inventoryType + " task summary update failed: " + e.getLocalizedMessage());
		}
		if (taskType.equalsIgnoreCase(resolveTaskType)) {
			CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), sti);
		} else if (taskType.equalsIgnoreCase(maintenanceTaskType)) {
			CommonJobLogs.jobLogEndMaintTask(logger, sti);
		} else {
			CommonJobLogs.jobLogEndTask(logger, sti);
		}
		return result;
	}

	/**
	 * Drops the node's entries (those whose href ends with the node's id) from the source list of the
	 * job's policy, as stored.
	 */
	@SuppressWarnings("unchecked")
	protected void removeNodeFromPolicy(NodeId node) {
		Long policyId = taskContext.getJobsessionContext().getPolicySnapshot().getId();
		Map<String, Object> row = jobStore.getPolicy(policyId);
		if (row == null) {
			return;
		}
		Map<String, Object> policy = jobStore.fromJson((String) row.get("body"));
		Object spec = policy.get("spec");
		Object sources = spec instanceof Map ? ((Map<String, Object>) spec).get("source") : null;
		if (!(sources instanceof List)) {
			return;
		}
		for (Iterator<?> it = ((List<?>) sources).iterator(); it.hasNext();) {
			Object href = ((Map<String, Object>) it.next()).get("href");
			if (href != null && String.valueOf(href).replaceAll("\\?.*$", "").endsWith("/" + node.getNodeId())) {
				it.remove();
			}
		}
		jobStore.updatePolicy(policyId, (String) row.get("name"), (String) row.get("type"), policy);
		logger.info(inventoryType + " node " + node.getName() + " (" + node.getNodeId() + ") is no longer registered;"
				+ " removed from policy " + policyId);
	}

	@Override
	public TaskContext getTaskContext() {
		return taskContext;
	}

	@Override
	public void stop(Map<String, Object> params) {
		JobAndTaskContextUtils.setJobCancelRequested(taskContext);
	}

	@Override
	public void cancel(Map<String, Object> params) {
	}

	@Override
	public void customAction(String actionName, Map<String, Object> params) {
	}
}
