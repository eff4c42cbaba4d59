/*
 * Resolves a storage workflow's source selection into IBM provider nodes and turns them into child
 * job task definitions for each root sub-policy of the workflow. beforeExecution reads the
 * workflow parameters and the job and workflow helpers from the job session context, builds the
 * source resolver and posts a "processing" status. The first next call resolves the nodes and
 * returns one token object, and every later call returns null. process rejects a token when no
 * nodes were found, and consume builds the task parameters per sub-policy and checks which
 * sub-policy combinations are allowed. afterExecution turns the shared failedObjects map and the
 * resolved node list into the final summary status.
 */
package com.seldevel.ecx.serviceprovider.protection.ibmsvc.lifecycle.resolve;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.serviceprovider.protection.ibmsvc.messages.LogMessages;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelperSWF;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionSourceSpecResolver;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageWorkFlowHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.ProtectionSourceSpecResolutionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a new instance, which the per-task state held in the fields
 * below requires.
 */
@Component("ibmSvcResolveChunkExecutor")
@Scope(value = "prototype")
public class ResolveChunkExecutorSWF implements ChunkExecutor {

	private static final Logger logger = LoggerFactory.getLogger(ResolveChunkExecutorSWF.class);

	private TaskContext taskContext;

	/**
	 * Set on the first next call so resolution runs at most once per instance.
	 */
	private boolean processed = false;

	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private ProtectionSourceSpecResolutionFactory sourceResolutionFactory;
	List<Object> sourceSelection;
	private ProtectionJobHelperSWF jobHelper;
	private StorageWorkFlowHelper swfHelper;
	/**
	 * The sub-policy fields below are overwritten on each pass of the loop in consume and read by
	 * getTaskParameters, so tasks pick up whichever sub-policy is current.
	 */
	private SummaryTaskInfo sti;
	private String swfName;
	private String swfID;
	private String subPolicyType;
	private String subPolicySubType;
	private String subPolicyName;
	private String subPolicyId;
	private String subPolicyLabel;
	/**
	 * Keys containing "volume" are reported as failed volumes and all other keys as failed nodes;
	 * next also adds the key SOURCE_NODE_RESOLUTION when resolution throws.
	 */
	private final Map<String, String> failedObjects = new HashMap<>();
	private TaskStatusUpdater taskStatusUpdate;
	private ProtectionSourceSpecResolver sourceSpecResolver;
	/**
	 * Stays null until next succeeds; afterExecution treats null or empty as a failed resolution.
	 */
	private List<IBMProviderNode> sourceNodes;
	/**
	 * Kept across SNAPSHOT sub-policies so resource ids do not repeat: two snapshot sub-policies
	 * over two nodes get suffixes 0,1 and then 2,3.
	 */
	private int flashCopyTaskIndex = 0;

	/**
	 * Posts the resolve entry that printTaskResolveEnd later removes, so it must run first.
	 */
	void printTaskResolveStart() {
		String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_STORAGE_WORKFLOW_NAME);
		taskStatusUpdate.setStatus(key, this.swfName);
		key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_RESOLVE_JOBDEF);
		String value = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_STATUS_PROCESSING);
		taskStatusUpdate.setStatus(key, value);
		taskStatusUpdate.sendStatusUpdate();
	}

	/**
	 * Replaces the "processing" entry with the comma-joined resolved node names and lists any
	 * failures, split into nodes and volumes.
	 */
	void printTaskResolveEnd() {
		String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_RESOLVE_JOBDEF);
		taskStatusUpdate.removeEntry(key);
		key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_RESOLVED_NODES);
		List<String> nodes = new ArrayList<String>();
		for (IBMProviderNode node : sourceNodes)
			nodes.add(node.getName());
		taskStatusUpdate.setStatus(key, StringUtils.join(nodes.toArray(), ","));

		if (failedObjects.size() > 0) {
			List<String> fNodes = new ArrayList<String>();
			List<String> fVolumes = new ArrayList<String>();
			for (Map.Entry<String, String> entry : failedObjects.entrySet()) {
				// The match is a case-sensitive substring test on the key, not on the value.
				if (entry.getKey().contains("volume")) {
					fVolumes.add(entry.getKey());
				} else {
					fNodes.add(entry.getKey());
				}
			}
			if (fNodes.size() > 0) {
				key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_FAILED_TO_RESOLVE_NODES);
				taskStatusUpdate.setStatus(key, StringUtils.join(fNodes.toArray(), ","));
			}
			if (fVolumes.size() > 0) {
				key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_FAILED_TO_RESOLVE_VOLUMES);
				taskStatusUpdate.setStatus(key, StringUtils.join(fVolumes.toArray(), ","));
			}
		}
		taskStatusUpdate.sendStatusUpdate();
	}

	@Override
	public void beforeExecution(TaskContext context) {
		ResolveChunkExecutorSWF.this.taskContext = context;
		taskStatusUpdate = new TaskStatusUpdater(taskContext);
		swfName = (String) taskContext.getParameters().getParameter("storageworkflowname");
		swfID = (String) taskContext.getParameters().getParameter("storageworkflowid");
		sti = new SummaryTaskInfo(taskContext.getTaskId(), context.getParameters().getTaskType());
		jobHelper = (ProtectionJobHelperSWF) this.taskContext.getJobsessionContext().getProperty("JOB_HELPER");
		swfHelper = (StorageWorkFlowHelper) this.taskContext.getJobsessionContext().getProperty("SWF_HELPER");

		SessionIdentifier session = (SessionIdentifier) this.taskContext.getJobsessionContext()
				.getProperty("userSessionId");
		// Must run before the resolver is built because the resolver takes sourceSelection; throws
		// if the policy has no selection.
		getSourceSelection();

		sourceSpecResolver = sourceResolutionFactory.getLifeCyclePolicyHelper(sourceSelection, session.getID(),
				taskContext.getJobsessionContext().getRunAsUserContext());
		// Relies on taskStatusUpdate and swfName being set above.
		printTaskResolveStart();
	}

	@Override
	public Object next() {
		if (!processed) {
			processed = true;
			try {
				// On any exception sourceNodes stays null and null is returned, so afterExecution
				// reports FAILED.
				sourceNodes = sourceSpecResolver.getIBMNodes();
				failedObjects.putAll(sourceSpecResolver.getFailedSourceSelections());
				printTaskResolveEnd();
				// Only whether the token is null matters; process passes it through unchanged.
				return new Object();
			} catch (Exception e) {
				String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.PROTECTION_FAILED_FIND_SOURCE_NODES, new Object[] { e.getMessage() });
				logger.error(msg);
				failedObjects.put("SOURCE_NODE_RESOLUTION", msg);
			}
		}
		return null;
	}

	@Override
	public Object process(Object item) {
		// The null check comes first, so a token of null never reaches the sourceNodes lookup; a
		// token with zero resolved nodes rejects the policy.
		if (item != null && sourceNodes.size() < 1) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN)
					+ " (no source nodes resolved)";
			throw new InvalidPolicyDefinitionException(message);
		}
		return item;
	}

	/**
	 * Every task gets weight 1 and the current sub-policy fields, so call it only after consume
	 * has set them.
	 */
	private JobTaskParameters getTaskParameters() {
		JobTaskParameters jp = new JobTaskParameters();
		jp.setJobsessionId(taskContext.getSessionId());
		jp.setTaskName("basicOneStepJob");
		jp.setWeight(1);
		jp.setParameter("subpolicyType", subPolicyType);
		jp.setParameter("subpolicySubType", subPolicySubType);
		jp.setParameter("subpolicyName", subPolicyName);
		jp.setParameter("subpolicyId", subPolicyId);
		jp.setParameter("subpolicylabel", subPolicyLabel);
		jp.setParameter("storageworkflowname", swfName);
		return jp;
	}

	private List<JobTaskParameters> getFlashCopyTasks() {
		List<JobTaskParameters> jobParams = new ArrayList<>();
		// A cancel request yields no tasks for this sub-policy rather than an error.
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
			return jobParams;

		int index = flashCopyTaskIndex;
		for (IBMProviderNode node : sourceNodes) {
			JobTaskParameters jp = getTaskParameters();
			jp.setTaskExecutorType("IBM_SVC_FLASHCOPY_TASK");
			jp.setTaskType("FlashCopy(" + node.getName() + ")");
			// For session "S1", node id "7" and index 0 the id is "S1_7_0".
			jp.setResourceId(taskContext.getSessionId() + "_" + node.getId() + "_" + (index++));
			jp.setParameter("SOURCE_NODEID", node.getId());
			jp.setParameter("SOURCE_NODENAME", node.getName());
			jobParams.add(jp);
		}
		flashCopyTaskIndex = index;
		return jobParams;
	}

	private List<JobTaskParameters> getSafeGuardTasks() {
		List<JobTaskParameters> jobParams = new ArrayList<>();
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
			return jobParams;

		// Unlike the flash copy counter, this index restarts at 0 on every call.
		int index = 0;
		for (IBMProviderNode node : sourceNodes) {
			JobTaskParameters jp = getTaskParameters();
			jp.setTaskExecutorType("IBM_SVC_SAFEGUARD_TASK");
			jp.setTaskType("Safeguarded Copy(" + node.getName() + ")");
			jp.setResourceId(taskContext.getSessionId() + "_" + node.getId() + "_" + (index++));
			jp.setParameter("SOURCE_NODEID", node.getId());
			jp.setParameter("SOURCE_NODENAME", node.getName());
			jobParams.add(jp);
		}
		return jobParams;
	}

	/**
	 * Reads spec.option.createconsistencygroup; a missing spec, option map or flag all give false.
	 */
	private boolean isConsistencyGroupEnabled() {
		Object spec = taskContext.getJobsessionContext().getPolicySnapshot().getSpec();
		if (spec != null) {
			@SuppressWarnings("unchecked")
			Map<String, Object> options = (Map<String, Object>) ((Map<String, Object>) spec).get("option");
			Boolean cc = (options == null) ? null : (Boolean) options.get("createconsistencygroup");
			if (cc != null) {
				return cc.booleanValue();
			}
		}
		return false;
	}

	private List<JobTaskParameters> getGlobalMirrorCGTasks(int nSubpolicies) {
		List<JobTaskParameters> jobParams = new ArrayList<>();
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
			return jobParams;
		// Consistency-group ids start at 1000, so the first node in session "S1" with id "7" gets
		// "S1_7_1000".
		int index = 1000;

		for (IBMProviderNode node : sourceNodes) {
			JobTaskParameters jp = getTaskParameters();
			jp.setTaskExecutorType("IBM_SVC_REPLICATION_TASK_CG");
			jp.setTaskType("IBM_SVC_REPLICATION_TASK_CG(" + node.getName() + ")");
			jp.setResourceId(taskContext.getSessionId() + "_" + node.getId() + "_" + (index++));
			jp.setParameter("SOURCE_NODEID", node.getId());
			jp.setParameter("SOURCE_NODENAME", node.getName());
			// With more than one root sub-policy, every replication task asks for a new session
			// id.
			if (nSubpolicies > 1) {
				jp.setParameter("PARAMETER_USE_NEWSESSIONID", true);
			}
			jobParams.add(jp);
		}
		return jobParams;
	}

	void printSelectedVolumes(String nodeName, List<String> selVols) {
		String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_SELECTED_VOLUMES) + " ("
				+ nodeName + ")";
		taskStatusUpdate.setStatus(key, StringUtils.join(selVols.iterator(), ","));
		taskStatusUpdate.sendStatusUpdate();
	}

	/**
	 * Asks the resolver for the node's volumes using the current sub-policy's
	 * skip-flash-copy-target option, then logs and posts their names.
	 */
	List<IBMSVCVolume> getVolumes(IBMProviderNode node) {
		List<IBMSVCVolume> ibmVolumes = new ArrayList<>();
		// Replaces the empty list built above, which is never used.
		ibmVolumes = sourceSpecResolver.getIBMVolumes(node,
				this.jobHelper.getSkipFCTargetVolumeOption(this.subPolicyName), true);
		List<String> selVols = new ArrayList<String>();
		for (IBMSVCVolume vol : ibmVolumes) {
			selVols.add(vol.getName());
		}
		logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SNAPSHOT_VOLUME_SELECTION,
				new Object[] { node.getName(), StringUtils.join(selVols.iterator(), ",") }));
		printSelectedVolumes(node.getName(), selVols);
		return ibmVolumes;
	}

	private List<JobTaskParameters> getGlobalMirrorTasks(int nSubpolicies) {
		List<JobTaskParameters> jobParams = new ArrayList<>();
		if (JobAndTaskContextUtils.isJobCancelRequested(taskContext))
			return jobParams;
		int index = 0;

		for (IBMProviderNode node : sourceNodes) {
			List<IBMSVCVolume> volumes = getVolumes(node);
			for (IBMSVCVolume volume : volumes) {
				JobTaskParameters jp = getTaskParameters();
				jp.setTaskExecutorType("IBM_SVC_REPLICATION_TASK");
				jp.setTaskType("GlobalMirror(" + volume.getName() + "@" + node.getName() + ")");
				// The volume primary key is joined to the node id with no separator: key "v5",
				// node "7", index 0 in session "S1" gives "S1_v57_0". The index runs across all
				// nodes and volumes of one call.
				jp.setResourceId(taskContext.getSessionId() + "_" + volume.getPrimaryKey() + node.getId() + "_"
						+ (index++));
				jp.setParameter("SOURCE_NODEID", node.getId());
				jp.setParameter("SOURCE_NODENAME", node.getName());
				jp.setParameter("REPLICATION_SOURCE_VOLUME_PK", volume.getPrimaryKey());
				if (nSubpolicies > 1) {
					jp.setParameter("PARAMETER_USE_NEWSESSIONID", true);
				}
				jobParams.add(jp);
			}
		}
		return jobParams;
	}

	@Override
	public List<JobTaskParameters> consume(Object item) {
		// Each entry is a map whose "name" value identifies the sub-policy to the job helper.
		List<Object> provisionData = swfHelper.getRootSubPoliciesForTrigger(swfID);
		List<JobTaskParameters> jobTaskParameters = new ArrayList<JobTaskParameters>();
		// count is the number of incremental sub-policies, counted only when there is more than
		// one sub-policy. More than one incremental sub-policy rejects the policy.
		int count = 0;
		boolean hasSafeguardSubPolicy = false;
		for (Object data : provisionData) {
			subPolicyName = (String) ((Map<?, ?>) data).get("name");
			subPolicyId = this.jobHelper.getSubPoilicyId(this.subPolicyName);
			subPolicyType = this.jobHelper.getSubPolicyType(this.subPolicyName);
			subPolicySubType = this.jobHelper.getSubPolicySubType(this.subPolicyName);
			subPolicyLabel = this.jobHelper.getLabel(this.subPolicyName);
			boolean isIncrementalEnabled = this.jobHelper.getIncrementalFlashCopyOption(this.subPolicyName);
			if (isIncrementalEnabled && provisionData.size() > 1)
				count++;

			// SNAPSHOT goes to flash copy and SAFEGUARD to safeguarded copy; any other type is
			// replication, per node when consistency groups are enabled and per volume otherwise.
			if (subPolicyType.equals("SNAPSHOT")) {
				jobTaskParameters.addAll(getFlashCopyTasks());
			} else if (subPolicyType.equals("SAFEGUARD")) {
				hasSafeguardSubPolicy = true;
				jobTaskParameters.addAll(getSafeGuardTasks());
			} else if (isConsistencyGroupEnabled())
				jobTaskParameters.addAll(getGlobalMirrorCGTasks(provisionData.size()));
			else
				jobTaskParameters.addAll(getGlobalMirrorTasks(provisionData.size()));
		}
		// Checked only after all tasks are built, so a rejected policy discards them; a safeguard
		// sub-policy must be the only root sub-policy.
		if (provisionData.size() > 1) {
			if (hasSafeguardSubPolicy) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.ERROR_SAFEGUARD_WITH_OTHER_SUBPOLICY);
				logger.error(message);
				throw new InvalidPolicyDefinitionException(message);
			}
		}

		if (count > 1) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.ERROR_MULTIPLE_INCREMETAL_FLASHCOPY);
			logger.error(message);
			throw new InvalidPolicyDefinitionException(message);
		}
		// The built list is handed to the helper with the job session context, and its result is
		// what the job runs.
		return JobAndTaskContextUtils.addPreAndPostSnapJobTask(taskContext.getJobsessionContext(), jobTaskParameters);
	}

	@Override
	public void afterExecution(XSBStatus status) {

		// Overrides the incoming status: no nodes gives FAILED, otherwise any recorded failure
		// gives PARTIAL, and a null status left over becomes UNKNOWN.
		if (this.sourceNodes == null || this.sourceNodes.size() == 0) { // no nodes could be discovered - something went wrong
			status = XSBStatus.FAILED;
		} else if (this.failedObjects.size() > 0) {
			status = XSBStatus.PARTIAL;
		}
		sti.setExecutionResult(status == null ? XSBStatus.UNKNOWN : status);
		SummaryTaskInfo.AdditionalInfo info = new SummaryTaskInfo.AdditionalInfo();
		// The same map that next and printTaskResolveEnd used is attached to the summary.
		info.setFailedObjects(failedObjects);
		info.setType("RESOLUTION");
		List<SummaryTaskInfo.AdditionalInfo> infoList = new ArrayList<SummaryTaskInfo.AdditionalInfo>();
		infoList.add(info);
		sti.setAdditionalInfo(infoList);
		JobAndTaskContextUtils.addSummaryTaskInfo(taskContext, sti);
		CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), sti);
	}

	/**
	 * Stores the selection in the field rather than returning it; an empty list passes and only
	 * null rejects the policy.
	 */
	void getSourceSelection() {
		sourceSelection = jobHelper.getSourceSelection();
		if (sourceSelection == null) {
			String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN)
					+ " (no source specified)";
			throw new InvalidPolicyDefinitionException(message);
		}
	}
}
