/*
 * Resolves the source storage nodes for a storage workflow run and turns them into child task
 * parameters for snapshot or replication tasks. beforeExecution reads the workflow name and id and
 * two helpers from the job session context, gets a resolver from the factory, stores that resolver
 * back in the session context and publishes a processing status. next runs resolution once and
 * hands out a single placeholder item. process rejects that item when no nodes were found, and
 * consume walks the trigger's root sub policies to build tasks per node or per volume.
 * afterExecution derives the final status from the resolved nodes and the recorded failures and
 * files a summary.
 */
package com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.resolve;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.protection.storage.StorageProtectionSourceSpecResolver;
import com.seldevel.ecx.serviceprovider.protection.storage.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonJobLogs;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelperSWF;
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
 * Prototype scope gives each lookup a new instance, so the per-run fields below are not shared
 * between task executions.
 */
@Component("storageResolveChunkExecutor")
@Scope("prototype")
/**
 * This is resolve chunk of policy execution. This resolve chunk will later create snapshot chunk or
 * replication chunk based on the storage workflow definition
 */
public class ResolveChunkExecutor implements ChunkExecutor {

    private static final Logger logger = LoggerFactory.getLogger(ResolveChunkExecutor.class);

    /**
     * Set in beforeExecution and read by every other method, so beforeExecution has to run before
     * anything else.
     */
    private TaskContext taskContext;
    /**
     * Guards next so resolution runs only once; it is set in the finally block, so a failed
     * attempt also ends the iteration.
     */
    private boolean processed = false;
    @Autowired
    private EnumMessageSource messageSource;
    @Autowired
    private ProtectionSourceSpecResolutionFactory sourceResolutionFactory;
    private ProtectionJobHelperSWF jobHelper;
    private StorageWorkFlowHelper swfHelper;
    private SummaryTaskInfo sti;

    /**
     * This field and the sub policy fields below are shared state: consume overwrites the sub
     * policy fields for each sub policy, and getTaskParameters copies them into every task built
     * during that iteration.
     */
    private String swfName;
    private String swfID;
    private String subPolicyType;
    private String subPolicySubType;
    private String subPolicyName;
    private String subPolicyId;
    private String subPolicyLabel;
    /**
     * Maps a failed object (a resolver key, a node name or "SOURCE_NODE_RESOLUTION") to its
     * message; next and getVolumes fill it, and printTaskResolveEnd and afterExecution read it.
     */
    private final Map<String, String> failedObjects = new HashMap<>();
    private TaskStatusUpdater taskStatusUpdate;
    private StorageProtectionSourceSpecResolver sourceSpecResolver;
    /**
     * Starts empty so that process and afterExecution see zero nodes when resolution throws.
     */
    private List<PluginStorageCatalogServer> sourceNodes = new ArrayList<>();

    /**
     * Publishes the workflow name and a processing entry for the resolve step, then sends both
     * entries in one update; the status keys are message texts from LogUtil.
     */
    void printTaskResolveStart() {
        // Add and send storage workflow name and resolve state to the task status
        String key = LogUtil.getMessage(null, LogMessages.PROTECTION_STORAGE_WORKFLOW_NAME, new Object[0]);
        taskStatusUpdate.setStatus(key, swfName);
        key = LogUtil.getMessage(null, LogMessages.PROTECTION_RESOLVE_JOBDEF, new Object[0]);
        String value = LogUtil.getMessage(null, LogMessages.PROTECTION_STATUS_PROCESSING, new Object[0]);
        taskStatusUpdate.setStatus(key, value);
        taskStatusUpdate.sendStatusUpdate();
    }

    void printTaskResolveEnd() {
        String key = LogUtil.getMessage(null, LogMessages.PROTECTION_RESOLVE_JOBDEF, new Object[0]);
        // Drops the processing entry so the sent status shows only the outcome of resolution.
        taskStatusUpdate.removeEntry(key);
        // Update resolved nodes.
        key = LogUtil.getMessage(null, LogMessages.PROTECTION_RESOLVED_NODES, new Object[0]);
        List<String> nodes = new ArrayList<>();
        for (PluginStorageCatalogServer node : sourceNodes) {
            nodes.add(node.getName());
        }
        // Comma-joined node names; with no nodes the value is an empty string.
        taskStatusUpdate.setStatus(key, StringUtils.join(nodes.toArray(), ","));
        // Add failed notification
        if (failedObjects.size() > 0) {
            List<String> failedNodes = new ArrayList<>();
            List<String> failedVolumes = new ArrayList<>();
            for (Map.Entry<String, String> entry : failedObjects.entrySet()) {
                // Keys containing "volume" are listed as failed volumes and all others as failed
                // nodes. When this runs from next, the map holds only the resolver's failed source
                // selections, because volume listing failures are added later during consume.
                if (entry.getKey().contains("volume"))
                    failedVolumes.add(entry.getKey());
                else
                    failedNodes.add(entry.getKey());                      
                
            }
            if (failedNodes.size() > 0) {
                key = LogUtil.getMessage(null, LogMessages.PROTECTION_FAILED_TO_RESOLVE_NODES, new Object[0]);
                taskStatusUpdate.setStatus(key, StringUtils.join(failedNodes.toArray(), ","));
            }
            if (failedVolumes.size() > 0) {
                key = LogUtil.getMessage(null, LogMessages.PROTECTION_FAILED_TO_RESOLVE_VOLUMES, new Object[0]);
                taskStatusUpdate.setStatus(key, StringUtils.join(failedVolumes.toArray(), ","));
            }            
        }
        // End of resolve
        taskStatusUpdate.sendStatusUpdate();
    }

    @Override
    public void beforeExecution(TaskContext context) {

        taskContext = context;
        // The print methods use this updater, so it must exist before printTaskResolveStart is
        // called below.
        taskStatusUpdate = new TaskStatusUpdater(context);
        // Get storage workflow name/id from the task parameters
        swfName = (String) taskContext.getParameters().getParameter("storageworkflowname");
        swfID = (String) taskContext.getParameters().getParameter("storageworkflowid");
        // Create summary task info for this task
        sti = new SummaryTaskInfo(taskContext.getTaskId(), context.getParameters().getTaskType());
        // The helpers are read from the job session context under these keys; jobHelper is
        // dereferenced right below, so it must already be stored there.
        jobHelper = (ProtectionJobHelperSWF) taskContext.getJobsessionContext()
            .getProperty("JOB_HELPER");
        swfHelper = (StorageWorkFlowHelper) taskContext.getJobsessionContext()
            .getProperty("SWF_HELPER");
        // Get source selection object from job helper and ask source resolution factory which resolver
        // needs to be pick up
        sourceSpecResolver = (StorageProtectionSourceSpecResolver) sourceResolutionFactory
            .getLifeCyclePolicyHelper(jobHelper.getSourceSelection(), null,
                                      taskContext.getJobsessionContext().getRunAsUserContext());
        // initialize with task context
        sourceSpecResolver.initalize(context);
        // set into context so that it will be used later
        taskContext.getJobsessionContext().setProperty("sourceSpecResolver", sourceSpecResolver);
        printTaskResolveStart();
    }

    @Override
    public Object next() {

        if (!processed) {
            try {
                sourceNodes = sourceSpecResolver.getStorageNodes();
                failedObjects.putAll(sourceSpecResolver.getFailedSourceSelections());
                printTaskResolveEnd();
                // A fresh placeholder whose content carries no data; it only signals that exactly
                // one item is available, so process and consume run once.
                return new Object();
            } catch (Exception e) {
                String msg = LogUtil.getMessage(null, LogMessages.PROTECTION_FAILED_FIND_SOURCE_NODES,
                                                new Object[] {e.getMessage() });
                logger.error(msg);
                failedObjects.put("SOURCE_NODE_RESOLUTION", msg);
            } finally {
                processed = true;
            }
        }
        return null;
    }

    @Override
    public Object process(Object item) {

        // validation of source nodes. If it doesn't return proper source node we should fail the job
        if (item != null && sourceNodes.size() < 1) {
            String message = LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_DEFN_BASIC, new Object[0]) + " (no source nodes resolved)";
            throw new InvalidPolicyDefinitionException(message);
        }
        return item;
    }

    /** Create the common task parameters required for one step job */
    private JobTaskParameters getTaskParameters() {

        // Built new for each task, so tasks do not share a parameter object; each task is a
        // basicOneStepJob with weight 1.
        JobTaskParameters jp = new JobTaskParameters();
        jp.setJobsessionId(taskContext.getSessionId());
        jp.setTaskName("basicOneStepJob");
        jp.setWeight(1);
        // sub policy parameters
        jp.setParameter("subpolicyType", subPolicyType);
        jp.setParameter("subpolicySubType", subPolicySubType);
        jp.setParameter("subpolicyName", subPolicyName);
        jp.setParameter("subpolicyId", subPolicyId);
        jp.setParameter("subpolicylabel", subPolicyLabel);
        // Storage workflow name/id
        jp.setParameter("storageworkflowname", swfName);
        jp.setParameter("storageworkflowid", swfID);
        return jp;
    }

    private List<JobTaskParameters> getSnapshotTasks() {

        List<JobTaskParameters> jobParams = new ArrayList<>();
        // If the job is being cancelled, an empty list is returned and no snapshot tasks are
        // scheduled.
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            return jobParams;
        }
        // The counter keeps resource ids unique per node; for session "S" and storage id "7", the
        // first node gets "S_7_0".
        int index = 0;
        for (PluginStorageCatalogServer node : sourceNodes) {
            JobTaskParameters jp = getTaskParameters();
            jp.setTaskExecutorType("STORAGE_SNAPSHOT_TASK");
            // Update for whole node snapshot
            jp.setTaskType("Snapshot(" + node.getName() + ")");
            jp.setResourceId(taskContext.getSessionId() + "_" + node.getStorageId() + "_" + (index++));
            jp.setParameter("SOURCE_NODEID", node.getStorageId());
            jp.setParameter("SOURCE_NODENAME", node.getName());
            jobParams.add(jp);

        }
        return jobParams;
    }
    
    
    void printSelectedVolumes(String nodeName, List<String> selectedVols) {

        // Replace dots with dashes in the node name used in the status key
        nodeName = nodeName.replaceAll("\\.", "-");
        String key = LogUtil.getMessage(null, LogMessages.PROTECTION_SELECTED_VOLUMES, new Object[0]) + " (" + nodeName + ")";
        // Sends one update per node; an empty volume list gives an empty value.
        taskStatusUpdate.setStatus(key, StringUtils.join(selectedVols.iterator(), ","));
        taskStatusUpdate.sendStatusUpdate();
    
    }

 
    private boolean isConsistencyGroupEnabled() {

        // The spec is cast to a map whose "option" map holds a Boolean "createconsistencygroup"; a
        // null spec, a missing option map or a missing flag all give false.
        Object spec = taskContext.getJobsessionContext().getPolicySnapshot().getSpec();
        if (spec != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> options = (Map<String, Object>) ((Map<String, Object>) spec).get("option");
            if (options == null)
                return false;
            Boolean cc = (Boolean) options.get("createconsistencygroup");
            if (cc != null)
                return (boolean) cc;
        }
        return false;
    }

    @Override
    public List<JobTaskParameters> consume(Object item) {

        // getting all root sub policies from the trigger definition.
        List<Object> subPolicies = swfHelper.getRootSubPoliciesForTrigger(swfID);
        List<JobTaskParameters> jobTaskParameters = new ArrayList<>();
        for (Object subPolicy : subPolicies) {
            // Each sub policy is a map with a "name", and every other attribute is looked up by
            // that name through jobHelper.
            subPolicyName = (String) ((Map<String, Object>) subPolicy).get("name");
            subPolicyId = jobHelper.getSubPoilicyId(subPolicyName);
            subPolicyType = jobHelper.getSubPolicyType(subPolicyName);
            subPolicySubType = jobHelper.getSubPolicySubType(subPolicyName);
            subPolicyLabel = jobHelper.getLabel(subPolicyName);
            // Any type other than "SNAPSHOT" is handled as replication; the consistency group
            // option is policy-wide, so it picks the same replication form for every non-snapshot
            // sub policy. A null type throws NullPointerException here.
            if (subPolicyType.equals("SNAPSHOT")) {
                jobTaskParameters.addAll(getSnapshotTasks());
            } else if (isConsistencyGroupEnabled()) {
                // Passes the number of root sub policies so that each task can be flagged to use a
                // new session id when there is more than one.
                jobTaskParameters.addAll(getReplicationCGTasks(subPolicies.size()));
            } else {
                jobTaskParameters.addAll(getReplicationTasks(subPolicies.size()));
            }
        }
        // add pre and post snapshot job tasks
        return JobAndTaskContextUtils.addPreAndPostSnapJobTask(taskContext.getJobsessionContext(), jobTaskParameters);
    }

    private List<JobTaskParameters> getReplicationCGTasks(int nSubpolicies) {

        List<JobTaskParameters> jobParams = new ArrayList<>();
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            return jobParams;
        }
        // Starts at 1000, so the first node's resource id is "S_7_1000" for session "S" and
        // storage id "7".
        int index = 1000;
        // The node-to-volume map is stored in the session context before the tasks are built;
        // building it also lists each node's volumes, publishes them and records failed listings.
        taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_REPLICATION_SRC_NODE_AND_VOLUMES",
                                                       getNodeVolumesMapForReplication());
        // get All source nodes tasks
        for (PluginStorageCatalogServer node : sourceNodes) {
            JobTaskParameters jp = getTaskParameters();
            jp.setTaskExecutorType("STORAGE_REPLICATION_TASK");
            jp.setTaskType("Replication(" + node.getName() + ")");
            jp.setResourceId(taskContext.getSessionId() + "_" + node.getStorageId() + "_" + (index++));
            jp.setParameter("SOURCE_NODENAME", node.getName());
            jp.setParameter("STORAGE_ID", node.getStorageId());
            jp.setParameter("STORAGE_TYPE", node.getStorageType());
            jp.setParameter("SOURCE_NODENAME", node.getName());

            if (nSubpolicies > 1) {
                // use a new session id when there are several sub policies
                jp.setParameter("PARAMETER_USE_NEWSESSIONID", true);
            }
            jobParams.add(jp);
        }
        return jobParams;
    }

    List<PluginStorageCatalogVolume> getVolumes(PluginStorageCatalogServer node) {
        
        // Starts as an empty list so that the code after the try block also works when listing
        // fails.
        List<PluginStorageCatalogVolume> volumes = new ArrayList<>();
        try{
            // If listing volumes fails, the error is logged, the node is recorded as failed and an
            // empty list is used. The node then yields no per-volume replication tasks and maps to
            // an empty list in the consistency-group map.
            volumes = sourceSpecResolver.getStorageVolumes(node);
        }catch(Exception e){
            String msg = "Failed to get volumes = "+e.getMessage();
            logger.error(msg);
            failedObjects.put(node.getName(), msg);
        }
        List<String> selectedVols = new ArrayList<>();
        for (PluginStorageCatalogVolume vol : volumes) {
            selectedVols.add(vol.getName());
        }
        // Logs and publishes the selection even when it is empty, so a node with no volumes still
        // shows up in the task status.
        logger.info(LogUtil.getMessage(null, LogMessages.SNAPSHOT_VOLUME_SELECTION, new Object[] {node.getName(), StringUtils.join(selectedVols.iterator(), ",")}));
        printSelectedVolumes(node.getName(), selectedVols);
        return volumes;
    }

    private Map<String, List<String>> getNodeVolumesMapForReplication() {
        // Keys are node storage ids and values are storage volume ids, not volume names.
        Map<String, List<String>> nodeAndVolumesmap = new HashMap<>();
        for (PluginStorageCatalogServer node : sourceNodes) {
            List<String> volumes = new ArrayList<>();
            for (PluginStorageCatalogVolume volume : getVolumes(node)) {
                volumes.add(volume.getStorageVolumeId());
            }
            nodeAndVolumesmap.put(node.getStorageId(), volumes);
        }
        return nodeAndVolumesmap;
    }

    private List<JobTaskParameters> getReplicationTasks(int nSubpolicies) {

        List<JobTaskParameters> jobParams = new ArrayList<>();

        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {

            return jobParams;
        }

        // A single counter runs across all nodes and volumes, so indices keep increasing from one
        // node to the next.
        int index = 0;

        // Get All source nodes tasks
        for (PluginStorageCatalogServer node : sourceNodes) {

            // getVolumes lists the volumes again for every replication sub policy and republishes
            // the selection status each time.
            for (PluginStorageCatalogVolume volume : getVolumes(node)) {
                JobTaskParameters jp = getTaskParameters();
                jp.setTaskExecutorType("STORAGE_REPLICATION_TASK");
                jp.setTaskType("Replication(" + volume.getName() + "@" + node.getName() + ")");
                // The volume primary key and the storage id are joined with no separator, for
                // example "S_" + "v1" + "7" + "_0" gives "S_v17_0"; the index keeps the ids
                // distinct.
                jp.setResourceId(taskContext.getSessionId() + "_" + volume.getPrimaryKey() + node.getStorageId() + "_" + (index++));
                jp.setParameter("STORAGE_ID", node.getStorageId());
                jp.setParameter("STORAGE_TYPE", node.getStorageType());
                jp.setParameter("SOURCE_NODENAME", node.getName());
                // Tells the replication task which single volume it handles.
                jp.setParameter("REPLICATION_SOURCE_VOLUME_PK", volume.getPrimaryKey());                    
                if (nSubpolicies > 1) {
                    // use a new session id when there are several sub policies
                    jp.setParameter("PARAMETER_USE_NEWSESSIONID", true);
                }
                jobParams.add(jp);
            }
        }

       return jobParams;

    }

    @Override
    public void afterExecution(XSBStatus status) {
        // Zero resolved nodes forces FAILED; otherwise any recorded failure turns the incoming
        // status into PARTIAL, even when it was FAILED. In all other cases the incoming status is
        // kept, and a null status becomes UNKNOWN below.
        if(sourceNodes.size() == 0) status = XSBStatus.FAILED;
        else if(failedObjects.size() > 0) status = XSBStatus.PARTIAL;
        
        sti.setExecutionResult(status == null ? XSBStatus.UNKNOWN: status);
        SummaryTaskInfo.AdditionalInfo info = new SummaryTaskInfo.AdditionalInfo();
        // The failedObjects map itself is passed in, tagged with the RESOLUTION type.
        info.setFailedObjects(failedObjects);
        info.setType("RESOLUTION");
        List<SummaryTaskInfo.AdditionalInfo> infoList = new ArrayList<>();
        infoList.add(info);
        sti.setAdditionalInfo(infoList);
        // The summary is added to the task context first and then logged as the end of policy
        // resolution.
        JobAndTaskContextUtils.addSummaryTaskInfo(taskContext, sti);
        CommonJobLogs.jobLogEndPolicyResolution(logger, taskContext.getSessionId(), sti);

    }
}
