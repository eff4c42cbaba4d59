/*
 * Resolves a storage workflow's source selection into EMC VNX nodes, then expands the workflow's
 * root sub-policies into child task parameters. A snapshot sub-policy gives one task per node; any
 * other type gives one replication task per LUN of each node. beforeExecution reads the workflow
 * name and id, the helpers and the user session, then builds the resolver. next performs the
 * resolution once and returns a single token object. process rejects that token when no nodes were
 * found. consume builds the task list. afterExecution works out the resolution status and records
 * a summary. sourceNodes and failedObjects are filled in next and read by the later steps, and
 * progress is sent out through a TaskStatusUpdater.
 */
package com.seldevel.ecx.serviceprovider.protection.emcvnx.lifecycle.resolve;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.seldevel.ecx.serviceprovider.protection.emcvnx.messages.LogMessages;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.EMCVNXProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.FunctionalityNotSupported;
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

@Component("emcVNXResolveChunkExecutor")
@Scope("prototype")
public class ResolveChunkExecutorSWF implements ChunkExecutor {

    private static final Logger logger = LoggerFactory.getLogger (ResolveChunkExecutorSWF.class);

    private TaskContext taskContext;

    /**
     * Makes resolution run only on the first next call; every later call returns null.
     */
    private boolean processed = false;

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private ProtectionSourceSpecResolutionFactory sourceResolutionFactory;

    List<Object> sourceSelection;

    private ProtectionJobHelperSWF jobHelper;

    private StorageWorkFlowHelper swfHelper;

    private SummaryTaskInfo sti;

    private String swfName;

    private String swfID;

    /**
     * These sub-policy fields are overwritten for each sub-policy in consume and read by
     * getTaskParameters. They only describe the sub-policy currently being expanded.
     */
    private String subPolicyType;

    private String subPolicySubType;

    private String subPolicyName;

    private String subPolicyId;

    private String subPolicyLabel;

    /**
     * Keys come from the resolver, or are SOURCE_NODE_RESOLUTION when resolution throws. Any key
     * containing "volume" is reported as a failed volume; every other key is reported as a failed
     * node.
     */
    private final Map<String, String> failedObjects = new HashMap<> ();

    private TaskStatusUpdater taskStatusUpdate;

    private ProtectionSourceSpecResolver sourceSpecResolver;

    private List<EMCVNXProviderNode> sourceNodes;

    /**
     * Publishes the workflow name and marks the resolve step as processing. printTaskResolveEnd
     * removes that processing entry again.
     */
    void printTaskResolveStart () {
        String key = messageSource.getMessage (XSBEnv.getLogLocale (), LogMessages.PROTECTION_STORAGE_WORKFLOW_NAME);
        taskStatusUpdate.setStatus (key, swfName);

        key = messageSource.getMessage (XSBEnv.getLogLocale (), LogMessages.PROTECTION_RESOLVE_JOBDEF);
        final String value = messageSource.getMessage (XSBEnv.getLogLocale (), LogMessages.PROTECTION_STATUS_PROCESSING);
        taskStatusUpdate.setStatus (key, value);
        taskStatusUpdate.sendStatusUpdate ();
    }

    /**
     * Replaces the processing entry with the resolved node names joined by commas, so nodes A and
     * B appear as "A,B". Failed entries are then split into node and volume lists.
     */
    void printTaskResolveEnd () {
        String key = messageSource.getMessage (XSBEnv.getLogLocale (), LogMessages.PROTECTION_RESOLVE_JOBDEF);
        taskStatusUpdate.removeEntry (key);
        key = messageSource.getMessage (XSBEnv.getLogLocale (), LogMessages.PROTECTION_RESOLVED_NODES);
        List<String> nodes = new ArrayList<> ();
        for (final EMCVNXProviderNode node : sourceNodes) {
            nodes.add (node.getName ());
        }
        taskStatusUpdate.setStatus (key, StringUtils.join (nodes.toArray (), ","));

        if (failedObjects.size () > 0) {
            List<String> failedNodes = new ArrayList<> ();
            List<String> failedVolumes = new ArrayList<> ();
            for (final Map.Entry<String, String> entry : failedObjects.entrySet ()) {
                if (entry.getKey ().contains ("volume")) {
                    failedVolumes.add (entry.getKey ());
                } else {
                    failedNodes.add (entry.getKey ());
                }
            }
            if (failedNodes.size () > 0) {
                key =
                        messageSource.getMessage (XSBEnv.getLogLocale (), LogMessages.PROTECTION_FAILED_TO_RESOLVE_NODES);
                taskStatusUpdate.setStatus (key, StringUtils.join (failedNodes.toArray (), ","));
            }

            if (failedVolumes.size () > 0) {
                key = messageSource.getMessage (XSBEnv.getLogLocale (),
                        LogMessages.PROTECTION_FAILED_TO_RESOLVE_VOLUMES);
                taskStatusUpdate.setStatus (key, StringUtils.join (failedVolumes.toArray (), ","));
            }
        }
        taskStatusUpdate.sendStatusUpdate ();
    }

    @Override
    public void beforeExecution (final TaskContext context) {
        taskContext = context;
        // The updater must exist before printTaskResolveStart at the end of this method.
        this.taskStatusUpdate = new TaskStatusUpdater (context);
        this.swfName = (String) taskContext.getParameters ().getParameter ("storageworkflowname");
        this.swfID = (String) taskContext.getParameters ().getParameter ("storageworkflowid");

        this.sti = new SummaryTaskInfo (this.taskContext.getTaskId (), context.getParameters ().getTaskType ());
        this.jobHelper =
                (ProtectionJobHelperSWF) taskContext.getJobsessionContext ().getProperty ("JOB_HELPER");
        this.swfHelper =
                (StorageWorkFlowHelper) taskContext.getJobsessionContext ().getProperty ("SWF_HELPER");

        final SessionIdentifier session = (SessionIdentifier) taskContext.getJobsessionContext ().getProperty ("userSessionId");

        // Throws InvalidPolicyDefinitionException when the job helper gives no source selection,
        // so no resolver is built for it.
        getSourceSelection ();

        this.sourceSpecResolver = sourceResolutionFactory.getLifeCyclePolicyHelper (sourceSelection, session.getID (),
                taskContext.getJobsessionContext ().getRunAsUserContext ());
        this.printTaskResolveStart ();

    }

    @Override
    public Object next () {
        if (processed == false) {
            processed = true;
            try {
                sourceNodes = sourceSpecResolver.getEMCVNXNodes ();
                failedObjects.putAll (sourceSpecResolver.getFailedSourceSelections ());

                printTaskResolveEnd ();
                // A new Object is just a token; nothing reads its contents. It lets process and
                // consume run once for the whole resolution.
                return new Object ();
            } catch (final Exception e) {
                final String msg = messageSource.getMessage (XSBEnv.getLogLocale (),
                        LogMessages.PROTECTION_FAILED_FIND_SOURCE_NODES, new Object[] { e.getMessage () });
                logger.error (msg);
                // On failure sourceNodes stays unset and next returns null. afterExecution then
                // marks the task FAILED.
                failedObjects.put ("SOURCE_NODE_RESOLUTION", msg);
            }
        }
        return null;
    }

    @Override
    public Object process (final Object item) {
        // If resolution succeeded but found zero nodes, the token arrives here and the task fails
        // with an invalid-definition error instead of producing no child tasks.
        if (item != null && sourceNodes.size () < 1) {
            String message = messageSource.getMessage (XSBEnv.getLogLocale (), LogMessages.ERROR_INVALID_POLICY_DEFN);
            message = message + " (no source nodes resolved)";
            throw new InvalidPolicyDefinitionException (message);
        }
        return item;
    }

    /**
     * Common base for every child task: task name basicOneStepJob, weight 1, the current
     * sub-policy fields, and the workflow name and id.
     */
    private JobTaskParameters getTaskParameters () {
        final JobTaskParameters jp = new JobTaskParameters ();
        jp.setJobsessionId (taskContext.getSessionId ());
        jp.setTaskName ("basicOneStepJob");
        jp.setWeight (1);
        jp.setParameter ("subpolicyType", subPolicyType);
        jp.setParameter ("subpolicySubType", subPolicySubType);
        jp.setParameter ("subpolicyName", subPolicyName);
        jp.setParameter ("subpolicyId", subPolicyId);
        jp.setParameter ("subpolicylabel", subPolicyLabel);
        jp.setParameter ("storageworkflowname", swfName);
        jp.setParameter ("storageworkflowid", swfID);
        return jp;
    }

    private List<JobTaskParameters> getSnapshotTasks () {
        final List<JobTaskParameters> jobParams = new ArrayList<> ();
        if (JobAndTaskContextUtils.isJobCancelRequested (taskContext)) {
            // job requested cancel - create no tasks
            return jobParams;
        }

        int index = 0;
        for (final EMCVNXProviderNode node : sourceNodes) {
            final JobTaskParameters jp = getTaskParameters ();
            jp.setTaskExecutorType ("EMC_VNX_SNAPSHOT_TASK");
            jp.setTaskType ("Snapshot(" + node.getName () + ")");
            // Example: session S, node id 7, first node gives "S_7_0". The running index keeps ids
            // distinct even if the same node appears twice.
            jp.setResourceId (taskContext.getSessionId () + "_" + node.getId () + "_" + index++);
            jp.setParameter ("SOURCE_NODEID", node.getId ());
            jp.setParameter ("SOURCE_NODENAME", node.getName ());
            jobParams.add (jp);
        }
        return jobParams;
    }

    /**
     * The key includes the node name, so each node gets its own status entry.
     */
    void printSelectedVolumes (final String nodeName, final List<String> selectedVols) {
        final String key =
                messageSource.getMessage (XSBEnv.getLogLocale (), LogMessages.PROTECTION_SELECTED_VOLUMES) + " (" +
                        nodeName + ")";
        taskStatusUpdate.setStatus (key, StringUtils.join (selectedVols.iterator (), ","));
        taskStatusUpdate.sendStatusUpdate ();
    }

    /**
     * Fetches the node's LUNs from the resolver, then logs and publishes their names before
     * returning the same list.
     */
    List<EMCVNXLun> getLuns (final EMCVNXProviderNode node) {
        List<EMCVNXLun> luns = new ArrayList<EMCVNXLun> ();
        luns = sourceSpecResolver.getEMCVNXLuns (node);

        final List<String> selectedLuns = new ArrayList<> ();
        for (final EMCVNXLun vol : luns) {
            selectedLuns.add (vol.getName ());
        }
        logger.info (messageSource.getMessage (XSBEnv.getLogLocale (), LogMessages.SNAPSHOT_VOLUME_SELECTION,
                new Object[] { node.getName (), StringUtils.join (selectedLuns.iterator (), ",") }));
        printSelectedVolumes (node.getName (), selectedLuns);
        return luns;
    }

    /**
     * File system names use the same volume-selection message and status key as LUNs.
     */
    List<EMCVNXFileSystem> getFileSystems (final EMCVNXProviderNode node) {
        List<EMCVNXFileSystem> fileSystems = new ArrayList<EMCVNXFileSystem> ();

        fileSystems = sourceSpecResolver.getEMCVNXFileSystems (node);

        final List<String> selectedLuns = new ArrayList<> ();
        for (final EMCVNXFileSystem fs : fileSystems) {
            selectedLuns.add (fs.getName ());
        }
        logger.info (messageSource.getMessage (XSBEnv.getLogLocale (), LogMessages.SNAPSHOT_VOLUME_SELECTION,
                new Object[] { node.getName (), StringUtils.join (selectedLuns.iterator (), ",") }));
        printSelectedVolumes (node.getName (), selectedLuns);
        return fileSystems;
    }

    /**
     * nSubpolicies is the number of root sub-policies in the workflow, passed in from consume.
     */
    private List<JobTaskParameters> getReplicationTasks (final int nSubpolicies) {
        final EndeavourPolicyDTO policy = taskContext.getJobsessionContext ().getPolicySnapshot ();
        final String view = (String) policy.getSpec ().get ("view");

        // Only the "lun" view is accepted. Any other view throws FunctionalityNotSupported, and
        // this check comes before the cancel check.
        if (!view.equals ("lun")) {
            final String message = messageSource.getMessage (XSBEnv.getLogLocale (), LogMessages.REPL_NOT_SUPPORTED);
            logger.error (message);
            throw new FunctionalityNotSupported (message);
        }


        final List<JobTaskParameters> jobParams = new ArrayList<> ();
        if (JobAndTaskContextUtils.isJobCancelRequested (taskContext)) {
            // job requested cancel - create no tasks
            return jobParams;
        }

        int index = 0;
        for (final EMCVNXProviderNode node : sourceNodes) {
            final List<EMCVNXLun> volumes = getLuns (node);
            for (final EMCVNXLun volume : volumes) {
                final JobTaskParameters jp = getTaskParameters ();

                jp.setTaskExecutorType ("EMC_VNX_REPLICATION_TASK");
                jp.setTaskType ("Replication(" + volume.getName () + "@" + node.getName () + ")");
                // The volume key and node id are joined with no separator. Session S, volume key
                // 12, node 3 and index 0 give "S_123_0".
                jp.setResourceId (taskContext.getSessionId () + "_" + volume.getPrimaryKey () + node.getId () + "_" +
                        index++);
                jp.setParameter ("SOURCE_NODEID", node.getId ());
                jp.setParameter ("SOURCE_NODENAME", node.getName ());
                jp.setParameter ("REPLICATION_SOURCE_VOLUME_PK", volume.getPrimaryKey ());
                // The flag is set only when the workflow has more than one root sub-policy.
                if (nSubpolicies > 1) {
                    jp.setParameter ("PARAMETER_USE_NEWSESSIONID", true);
                }

                jobParams.add (jp);
            }
        }
        return jobParams;
    }


    @Override
    public List<JobTaskParameters> consume (final Object item) {
        // Each root sub-policy adds its own tasks. Example: 2 nodes with 3 LUNs each, plus one
        // SNAPSHOT and one other sub-policy, gives 2 snapshot and 6 replication tasks, 8 in total.
        final List<Object> subPolicies = swfHelper.getRootSubPoliciesForTrigger (swfID);
        final List<JobTaskParameters> JobTaskParameters = new ArrayList<> ();
        for (final Object subPolicy : subPolicies) {

            // Each sub-policy entry is a map, and its name is the key for every helper lookup that
            // follows.
            subPolicyName = (String) ((Map) subPolicy).get ("name");
            subPolicyId = jobHelper.getSubPoilicyId (subPolicyName);
            subPolicyType = jobHelper.getSubPolicyType (subPolicyName);
            subPolicySubType = jobHelper.getSubPolicySubType (subPolicyName);
            subPolicyLabel = jobHelper.getSubPolicyLabel (subPolicyName);
            if (subPolicyType.equals ("SNAPSHOT")) {
                JobTaskParameters.addAll (getSnapshotTasks ());
            } else {
                JobTaskParameters.addAll (getReplicationTasks (subPolicies.size ()));
            }
        }
        return JobTaskParameters;
    }

    @Override
    public void afterExecution (XSBStatus status) {
        // Order of checks: no resolved nodes gives FAILED whatever status came in; otherwise any
        // failed object gives PARTIAL; otherwise the incoming status is kept, with null turned
        // into UNKNOWN.
        if (sourceNodes == null || sourceNodes.size () == 0) {
            status = XSBStatus.FAILED;
        } else if (failedObjects.size () > 0) {
            status = XSBStatus.PARTIAL;
        }
        sti.setExecutionResult (status == null ? XSBStatus.UNKNOWN : status);
        final SummaryTaskInfo.AdditionalInfo info = new SummaryTaskInfo.AdditionalInfo ();
        // The summary carries the same failed-object map that printTaskResolveEnd reported, tagged
        // as RESOLUTION.
        info.setFailedObjects (this.failedObjects);
        info.setType ("RESOLUTION");
        final List<SummaryTaskInfo.AdditionalInfo> infoList = new ArrayList<> ();
        infoList.add (info);
        sti.setAdditionalInfo (infoList);
        // Adds the summary to the task context, then writes the end-of-resolution job log line
        // from it.
        JobAndTaskContextUtils.addSummaryTaskInfo (taskContext, sti);
        CommonJobLogs.jobLogEndPolicyResolution (logger, taskContext.getSessionId (), sti);
    }

    void getSourceSelection () {
        sourceSelection = jobHelper.getSourceSelection ();
        if (sourceSelection == null) {
            String message = messageSource.getMessage (XSBEnv.getLogLocale (), LogMessages.ERROR_INVALID_POLICY_DEFN);
            message = message + " (no source specified)";
            throw new InvalidPolicyDefinitionException (message);
        }
    }
}
