/*
 * Takes snapshots of the volumes one sub-policy selects on one source node, as a chunk executor
 * driven through beforeExecution, next, process, consume and afterExecution. beforeExecution reads
 * task parameters and policy options. The first next call resolves the node, opens a provider
 * session and fills selectedVolumes, and later calls hand out one volume each. process takes a
 * flash copy, adds a mapping to a consistency group, or sets up an incremental mapping, recording
 * failures in shared maps. consume catalogs results and, once the volumes run out, prepares and
 * starts the group and returns condense tasks; afterExecution closes the session and derives the
 * final status.
 */
package com.seldevel.ecx.serviceprovider.protection.ibmsvc.lifecycle.flashcopy;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.exception.IBMSVCException;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClientParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupPrepareParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupStartParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFCConsistGroupStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyChangeParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopyStopParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCMirror;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeCreateParam;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolumeDeleteParam;
import com.seldevel.ecx.serviceprovider.protection.ibmsvc.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.utility.GuidGenerator;
import com.syncsort.dp.xsb.commons.utility.TimeConversionUtil;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.persistence.dto.SubPolicyStatus;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.IBMVolumeHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.LifeCyclePolicyHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionSourceSpecResolver;
import com.syncsort.dp.xsb.serviceprovider.commons.type.IBMIncFlashCopyVolume;
import com.syncsort.dp.xsb.serviceprovider.commons.type.ProtectionTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.syncsort.dp.xsb.serviceprovider.protection.common.IBMIncVolumeInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.IbmIncrementalFlashcopy;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SnapshotTaskProgressCollector;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the configuration, the message keys, the storage-pool choice and hooks that
 * adjust create, prepare and start parameters, while this base class holds the per-task state
 * every step shares. Within this class, fields such as processed and the result maps are only ever
 * set or added to, never reset, so reusing an instance carries one run's results into the next.
 */
public abstract class FlashCopyChunkExecutorBase implements ChunkExecutor {

    private static final Logger logger = LoggerFactory.getLogger(FlashCopyChunkExecutorBase.class.getSimpleName());

    /**
     * Status string compared exactly against each resolved volume's status in
     * getUnsupportedVolumes; a volume whose status equals it is reported as unsupported.
     */
    private static final String VOL_OFFLINE = "offline";
    /**
     * Upper bound on generated target volume and mapping names; getTargetVolumeFlashCopyName cuts
     * longer names to their first 63 characters.
     */
    private static final int MAX_NAME_LENGTH = 63;

    /**
     * Set in beforeExecution; almost every method reads job, policy and parameter data through it,
     * so beforeExecution must run before next, process, consume or afterExecution.
     */
    private TaskContext taskContext;
    /**
     * Provider session opened at the end of getNodeAndCreateSession and passed to every provider
     * call; destroyIBMSession closes it and sets it back to null.
     */
    protected IBMSVCClient client;
    /**
     * False until the first next call finishes its setup; the setup block is guarded by it, so
     * node lookup, session creation and volume resolution happen once per task.
     */
    private boolean processed = false;
    /**
     * Set by findIncrementalFCConsistencyGroup to true when existing incremental mappings already
     * belong to one group; catalogTaskInfo then consults that group's history to fill the
     * group-created flag of the task record.
     */
    private boolean isIncFcCgExistForPolicy = false;

    protected IbmIncrementalFlashcopy ibmIncFlashcopy;

    /**
     * Read from the job session context in beforeExecution and possibly null, so processFlashCopy
     * and afterExecution check it before use.
     */
    protected SnapshotTaskProgressCollector snapshotTaskProgressCollector;
    protected ProtectionJobHelper jobHelper;
    protected SummaryTaskInfo sti;
    /**
     * Volumes to snapshot, keyed by primary key; filled once in getSourceSelection and walked by
     * selectedVolumesItr, so duplicate primary keys collapse to one entry.
     */
    protected final Map<String, IBMSVCVolume> selectedVolumes = new HashMap<>();
    /**
     * Primary key to error message for volumes whose snapshot or mapping failed; in consistency
     * group mode a single entry makes next stop handing out volumes and start group cleanup, and
     * catalogFailedVolumes persists these messages.
     */
    protected final Map<String, String> failedVolumesId = new HashMap<>();
    /**
     * Primary key to message for volumes whose snapshot exists but a later step failed; its
     * name-keyed twin below decides the PARTIAL result in afterExecution.
     */
    protected final Map<String, String> partiallySuccessfulVolumesId = new HashMap<>();
    /**
     * Name to message for failures, shown in the task summary and joined with '|' into the last
     * error message; next also stores setup exceptions here, keyed by their own message.
     */
    protected final Map<String, String> failedVolumeNames = new HashMap<>();
    protected final Map<String, String> partiallySuccessfulVolumeNames = new HashMap<>();
    /**
     * Source volume name to the incremental mapping already on the system, or null when none was
     * found; filled only when both consistency groups and incremental copies are on.
     */
    protected final Map<String, IBMSVCFlashCopy> srcVolToIncFCMap = new HashMap<>();

    /**
     * Raw iterator over selectedVolumes entries, created once on the first next call; consume
     * tests hasNext to detect the last volume, so it relies on next having run first.
     */
    protected Iterator selectedVolumesItr;
    /**
     * Primary key to each volume cataloged with a snapshot in this run; its size decides FAILED in
     * afterExecution and its contents become the protected volume list of the task record.
     */
    protected final Map<String, IBMSVCVolume> protectedVolumes = new HashMap<>();
    /**
     * Incremental target volumes created by processIncFcConsistencyGroup; cleanupFailedIncFCCG
     * force-deletes each of them when any volume in the group failed.
     */
    protected List<IBMSVCVolume> ecxCreatedVolumes = new ArrayList<>();
    /**
     * All volumes the resolver returned; catalogFailedVolumes walks this list, not
     * selectedVolumes, to find the failed ones.
     */
    protected List<IBMSVCVolume> ibmVolumes = new ArrayList<>();
    protected Set<String> stoppedRCConsistGrpIbmIdSet = new HashSet<>();
    /**
     * Read from the sub-policy in getPolicyOptions and stored in the job session context; a
     * positive instance count is reported in preference to the age in the options message.
     */
    protected int retentionAge;
    protected int retentionInstances;

    // unsupported volume options
    protected boolean skipunsupportedvolumes;
    protected boolean skipFCtargets;
    protected boolean skipGCMVvols;

    /**
     * Catalog access taken from the job session context in beforeExecution; every persist, query
     * and delete in this class goes through it.
     */
    ProtectionCatalogProviderContext catalogProvider;
    protected String subPolicyType;
    protected String subPolicySubType;
    protected String subPolicyName;
    protected String subPolicyId;
    protected String subPolicyLabel;
    protected String swfName;
    protected TaskStatusUpdater taskStatusUpdate;
    /**
     * Wall-clock milliseconds stamped once on the first next call, after setup succeeds; every
     * recovery point, protection info and task record of this run carries this same value.
     */
    protected long protectionTime = 0;
    /**
     * Primary key of the recovery point cataloged most recently; catalogRecoveryPoint has to run
     * before getProtectionInfo so volume and snapshot records point at the matching recovery
     * point.
     */
    protected String recPointprimaryKey;
    /**
     * Cache of snapshot label sets per volume name, so the catalog lookup in getSnapPrefixes runs
     * once per volume.
     */
    protected Map<String, Set<String>> snapLabels = new HashMap<>();
    /**
     * Names of flash copies created or cataloged so far; its size is the snapshot count shown in
     * the task status.
     */
    protected List<String> flashCopyNames = new ArrayList<>();
    protected IBMProviderNode sourceNode;
    protected ProtectionSourceSpecResolver sourceSpecResolver;
    protected String sourceNodeStr;

    // policy options
    protected List<Object> sourceSelection;

    /**
     * Cache of generated target names per source volume name; the first call to
     * getTargetVolumeFlashCopyName for a volume fixes its name for the rest of the task.
     */
    protected Map<String, String> targetVolumeNames = new HashMap<>();
    protected SessionIdentifier platSession;
    /**
     * Group used for this task; created lazily by getFCConsistencyGroupName or adopted from an
     * existing incremental mapping by findIncrementalFCConsistencyGroup, and reused once set.
     */
    protected IBMSVCFCConsistGroup consistencyGroup = null;
    /**
     * Taken from the policy spec's createconsistencygroup option; switches process between
     * per-volume copies and group mappings that consume prepares and starts together.
     */
    protected boolean consistencyGrpEnabled = false;
    protected boolean incrementalFcEnabled = false;
    /**
     * True when the sub-policy disables stretching or the subclass reports no support; mirrored
     * sources then get single-copy targets and a non-mirrored pool choice.
     */
    protected boolean disableStretching = false;
    protected IBMSVCFCConsistGroup existingCG = null;

    /**
     * Hooks each subclass supplies: its configuration, whether incremental and stretched volumes
     * are supported, and which storage pool target and incremental volumes use; when
     * getIncMdiskGroupId returns null the source volume's own pool is used instead.
     */
    protected abstract FlashCopyExecutorConfig getFlashCopyExecutorConfig();
    protected abstract boolean isIncrementalFcSupported();
    protected abstract boolean isStretchingVolumeSupported();
    protected abstract String getMdiskGroupId(IBMSVCVolume vol, boolean mirroredVolume);
    /**
     * Getting the mdiskgroup name for the volume.
     * This is required for jobmessages
     */
    protected abstract String getMdiskGroupName(IBMSVCVolume vol);
    protected abstract String getIncMdiskGroupId(IBMSVCVolume vol, boolean mirroredVolume);

    /**
     * The two checks run on the first next call, before and after volume resolution; the process
     * hooks receive parameter objects after the common fields are set and may change them just
     * before they are sent.
     */
    protected abstract void checkPolicySpec();
    protected abstract void checkSourceVolumes();
    protected abstract void processVolumeCreateParam(IBMSVCVolume volume, IBMSVCVolumeCreateParam volMkParam);
    protected abstract void processFlashCopyCreateParam(IBMSVCFlashCopyCreateParam mkParam);
    protected abstract void processFCConsistGroupStartParam(IBMSVCFCConsistGroupStartParam startParam);

    /**
     * When true, group preparation passes the safeguarded flag to the provider and consume warns
     * if the sub-policy asks for a security scan.
     */
    protected abstract boolean isSafeguarded();

    /**
     * Message keys per subclass, so job log text can differ between snapshot types while the flow
     * stays the same.
     */
    protected abstract LogMessages getPolicyOptionsMessageEnum();
    protected abstract LogMessages getFcmapCreateMessageEnum();
    protected abstract LogMessages getSnapshotCreateMessageEnum();
    protected abstract LogMessages getFcmapCreateFailedMessageEnum();
    protected abstract LogMessages getFcmapFailedMessageEnum();
    protected abstract LogMessages getFccgCreateMessageEnum();
    protected abstract LogMessages getPrepareStartCcFailedMessageEnum();
    protected abstract LogMessages getPrepareCcMessageEnum();
    protected abstract LogMessages getPrepareCcFailedMessageEnum();
    protected abstract LogMessages getPrepareCcStateUpdateFailedMessageEnum();
    protected abstract LogMessages getStartCcMessageEnum();
    protected abstract LogMessages getStartCcFailedMessageEnum();
    protected abstract LogMessages getProtectedSnapshotNameMessageEnum();

    protected boolean isIncrementalFcEnabled() {
        return this.incrementalFcEnabled;
    }

    /**
     * Reads retention, skip and consistency options for the sub-policy, stores retention and skip
     * values in the job session context and logs a summary; incremental copies are switched off
     * with a log line when the subclass does not support them. Example: retentionInstances 5 gives
     * type 'instances' and count 5, while retentionInstances 0 with retentionAge 30 gives 'age'
     * and 30.
     */
    void getPolicyOptions() {
        retentionAge = jobHelper.getRetentionAgeOption(subPolicyName);
        taskContext.getJobsessionContext().setProperty("OPTION_RETENTION_AGE", retentionAge);

        retentionInstances = jobHelper.getRetentionInstanceOption(subPolicyName);
        taskContext.getJobsessionContext().setProperty("OPTION_RETENTION_INSTANCES", retentionInstances);
        skipunsupportedvolumes = jobHelper.getSkipUnsupportedVolumeOption(subPolicyName);
        taskContext.getJobsessionContext().setProperty("OPTION_DISABLE_SKIP_UNSUPPORTED_VOLS", skipunsupportedvolumes);

        String retentionType = (retentionInstances > 0) ? "instances" : "age";
        int retentionCount = (retentionInstances > 0) ? retentionInstances : retentionAge;

        skipFCtargets = jobHelper.getSkipFCTargetVolumeOption(subPolicyName);
        skipGCMVvols = jobHelper.getSkipGMCVVolumeOption(subPolicyName);
        // Reads the policy snapshot through taskContext, so taskContext has to be set before this
        // method runs.
        consistencyGrpEnabled = isConsistencyGroupEnabled();
        this.incrementalFcEnabled = jobHelper.isIncrementalFlashCopy(subPolicyName);
        if (incrementalFcEnabled && (!isIncrementalFcSupported())) {
            LogUtil.jobLog(logger, getFlashCopyExecutorConfig().getMessageSource()
                           .getMessage(XSBEnv.getLogLocale(), LogMessages.INCREMENTAL_FC_NOT_SUPPORTED));
            this.incrementalFcEnabled = false;
        }

        //if the stretching is disabled via option we should not perform stretching tests
        disableStretching = jobHelper.isStretchingDisabled(subPolicyName);
        // Stretching stays enabled only when both the option and the subclass allow it; either one
        // saying no leaves disableStretching true.
        if (!disableStretching) {
            if (!isStretchingVolumeSupported()) {
                disableStretching = true;
            }
        }
        logger.info("DISABLE STRETCHING: " + disableStretching);

        // This prefix only feeds the log message; target names come from jobHelper.getSnapshotName
        // in getTargetVolumeFlashCopyName.
        String flashCopyPrefix = ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId,
                                 jobHelper.getLabel(subPolicyName),
                                 taskContext.getJobsessionContext().getPolicySnapshot().getId());
        // log the chosen options to the job message log
        LogUtil.jobLog(logger, getFlashCopyExecutorConfig().getMessageSource()
                       .getMessage(XSBEnv.getLogLocale(), getPolicyOptionsMessageEnum(),
                                   new Object[] {
                                       retentionType,
                                       retentionCount,
                                       flashCopyPrefix,
                                       skipFCtargets,
                                       skipGCMVvols,
                                       consistencyGrpEnabled}));
    }

    /**
     * Reads spec.option.createconsistencygroup from the policy snapshot; a missing spec, options
     * map or value all give false. The spec and its options are cast to Map, so any other shape
     * raises ClassCastException.
     */
    private boolean isConsistencyGroupEnabled() {
        EndeavourPolicyDTO policy = taskContext.getJobsessionContext().getPolicySnapshot();

        Object spec = policy.getSpec();
        if (spec != null) {
            Map options = (Map) ((Map) spec).get("option");
            Boolean cc = (options == null) ? null : (Boolean) options.get("createconsistencygroup");

            if (cc != null) {
                return cc.booleanValue();
            }
        }

        return false;
    }

    /**
     * Builds the target volume and mapping name as the sub-policy snapshot name, an underscore and
     * the source volume name, using incremental naming when asked, and caches it by volume name.
     * The cache ignores the flag, so later calls, such as getProtectionInfo passing false, return
     * what the first call produced. Example: a 55-character snapshot name plus '_vol01' is 61
     * characters and kept; plus '_database_vol01' it is 70 and cut to 63.
     */
    private String getTargetVolumeFlashCopyName(IBMSVCVolume vol, boolean isIncrementalFc) {
        if (targetVolumeNames.containsKey(vol.getName())) {
            return targetVolumeNames.get(vol.getName());
        }

        String targetName = null;
        if (!isIncrementalFc) {
            targetName = jobHelper.getSnapshotName(subPolicyId, subPolicyName,
                                                   taskContext.getJobsessionContext().getPolicySnapshot().getId(),
                                                   "ibmsvc") + "_" + vol.getName();
        } else {
            targetName = jobHelper.getIncrSnapshotName(subPolicyId, subPolicyName,
                                                       taskContext.getJobsessionContext().getPolicySnapshot().getId(),
                                                       "ibmsvc") + "_" + vol.getName();
        }

        // names longer than 63 characters are truncated
        if (targetName.length() > MAX_NAME_LENGTH) {
            targetName = targetName.substring(0, MAX_NAME_LENGTH);
        }

        targetVolumeNames.put(vol.getName(), targetName);

        return targetName;
    }

    /**
     * Opens a provider connection with the source node's host address and credentials; sourceNode
     * must already be resolved, which is why this runs last in getNodeAndCreateSession.
     */
    private IBMSVCClient createIBMSession() {
        IBMSVCClientParam param = new IBMSVCClientParam(sourceNode.getHostAddress(),
                sourceNode.getUsername(),
                sourceNode.getPassword());
        return getFlashCopyExecutorConfig().getIbmProv().createConnection(param);
    }

    /**
     * Does nothing when no session exists; nulling client afterwards makes
     * catalogSnapshotAndVolume and catalogFailedVolumes skip their provider refresh calls.
     */
    private void destroyIBMSession() {
        if (client != null) {
            getFlashCopyExecutorConfig().getIbmProv().destroyConnection(client);
            client = null;
        }
    }

    /**
     * Throws InvalidPolicyDefinitionException when the sub-policy has no source selection; it runs
     * first in getNodeAndCreateSession because the resolver is built from sourceSelection.
     */
    void getSourceSelectionSpec() {
        sourceSelection = jobHelper.getSourceSelection(subPolicyName);
        if (sourceSelection == null) {
            String message = getFlashCopyExecutorConfig().getMessageSource()
                             .getMessage(XSBEnv.getLogLocale(),
                                         LogMessages.ERROR_INVALID_POLICY_DEFN) + " (source is not primary)";
            throw new InvalidPolicyDefinitionException(message);
        }
    }

    /**
     * Maps the lower-cased primary key of each offline volume in ibmVolumes to the localized
     * offline error; an empty map means no resolved volume is offline. Depends on
     * getSourceSelection having filled ibmVolumes.
     */
    Map<String, String> getUnsupportedVolumes() {
        Map<String, String> exclList = new HashMap<>();

        for (IBMSVCVolume ibmVol : ibmVolumes) {
            if (ibmVol.getStatus().equals(VOL_OFFLINE)) {
                String message = getFlashCopyExecutorConfig().getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_OFFLINE_VOL);
                exclList.put(ibmVol.getPrimaryKey().toLowerCase(), message);
            }
        }

        return exclList;
    }

    /**
     * Resolves the node's volumes, passing skipFCtargets to the resolver, and indexes them by
     * primary key in selectedVolumes. The task status is updated before the emptiness check, so a
     * failing run still shows zero selected volumes.
     */
    void getSourceSelection() {
        ibmVolumes = sourceSpecResolver.getIBMVolumes(sourceNode, skipFCtargets, true);

        List<String> selectedVols = new ArrayList<>();

        for (IBMSVCVolume vol : ibmVolumes) {
            selectedVolumes.put(vol.getPrimaryKey(), vol);
            selectedVols.add(vol.getName());
        }
        logger.info(getFlashCopyExecutorConfig().getMessageSource()
                    .getMessage(XSBEnv.getLogLocale(), LogMessages.SNAPSHOT_VOLUME_SELECTION,
                                new Object[] {
                                    sourceNodeStr,
                                    StringUtils.join(selectedVols.iterator(), ",")}));
        printTaskSelectedVolumes();
        // An empty selection after resolution counts as an invalid policy; next records the
        // message as a failure and rethrows it.
        if (selectedVolumes.size() < 1) {
            String message = getFlashCopyExecutorConfig().getMessageSource()
                             .getMessage(XSBEnv.getLogLocale(),
                                         LogMessages.ERROR_INVALID_POLICY_DEFN) + " (no eligible volumes found, check your selection and options(unsupported))";

            logger.error(message);
            throw new InvalidPolicyDefinitionException(message);
        }
    }

    /**
     * Returns the group name, creating the group on the storage node under the sub-policy snapshot
     * name on first use and keeping it in consistencyGroup. Later calls, and calls after
     * findIncrementalFCConsistencyGroup adopted a group, make no provider call.
     */
    private String getFCConsistencyGroupName() {
        if (consistencyGroup == null) {
            String consistencyGroupName = jobHelper.getSnapshotName(subPolicyId, subPolicyName,
                                          taskContext.getJobsessionContext().getPolicySnapshot().getId(), "ibmsvc");
            LogUtil.jobLog(logger,
                           getFlashCopyExecutorConfig().getMessageSource().getMessage(
                               XSBEnv.getLogLocale(), getFccgCreateMessageEnum(), new Object[] {
                                   consistencyGroupName, sourceNode.getName()
                               }));
            IBMSVCFCConsistGroupCreateParam param = new IBMSVCFCConsistGroupCreateParam();
            param.setName(consistencyGroupName);
            consistencyGroup = getFlashCopyExecutorConfig().getIbmProv().createFCConsistGroup(client, param, null);
        }

        return consistencyGroup.getName();
    }
    
    /*
     * this method queries by Job id to see if there is an incremental CG object with
     * given jobId.Returns consistency group if it is exists else return null
     */
    private IBMSVCFCConsistGroup getIncFcConsistencyGroupNameFromCatalog() {
        // The filter combines jobId with protectionInfo.subPolicyName, so groups of other
        // sub-policies in the same job are excluded; at most 2048 are fetched and only the first
        // is returned.
        String jobId = taskContext.getJobsessionContext().getJobId();
        // getting all the cg which are related to this jobs.
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        List<IBMSVCFCConsistGroup> ibmCGListForJob = catalogProvider
                                                     .query(new IBMSVCFCConsistGroup(),
                                                                filterString, null, 0, 2048,
                                                                FilterCriteria.CollectionCriteria.BASEONLY.name());

        if (ibmCGListForJob.isEmpty() || ibmCGListForJob == null) {
            // no CG cataloged for this job yet
            return null;
        }

        return ibmCGListForJob.get(0);

    }

    /**
     * Creates a target volume matching the source: same capacity in bytes, same IO group, node
     * chosen by the provider, pool from getMdiskGroupId, auto-expanding with rsize 0%. It gets two
     * copies when the source is mirrored and stretching is allowed, and is flagged as a replica
     * when the source is in an active-active relationship. The volume is re-read by its new ID, so
     * callers get provider-filled fields such as the primary key.
     */
    private IBMSVCVolume createVolume(IBMSVCVolume source, String name) {
        boolean isReplicaVol = false;
        boolean mirroredVolume = isMirroredVolume(source) && !disableStretching;

        IBMSVCVolumeCreateParam volMkParam = new IBMSVCVolumeCreateParam();

        volMkParam.setAutoexpand(Boolean.TRUE);
        volMkParam.setIogrp(source.getIoGroupName());

        volMkParam.setNode(getFlashCopyExecutorConfig().getIbmProv().getVolumeNodeId(client, source));
        volMkParam.setMdiskgrp(getMdiskGroupId(source, mirroredVolume));
        volMkParam.setName(name);
        volMkParam.setRsize("0%");
        volMkParam.setSize(source.getCapacity());
        volMkParam.setUnit("b");

        // The subclass hook sees all common fields and may override them; the copies setting below
        // is applied after it when the source is mirrored.
        processVolumeCreateParam(source, volMkParam);
        if (isVolumeActiveActiveRelationship(getFlashCopyExecutorConfig().getIbmProv(), client, source)) {
            isReplicaVol = true;
        }
        if (mirroredVolume) {
            logger.info("SET COPIES 2, mdiskgrp: " + volMkParam.getMdiskgrp());
            volMkParam.setCopies(2);
        }

        String newVolumeId = getFlashCopyExecutorConfig().getIbmProv().createVolume(client, volMkParam, isReplicaVol);
        return getFlashCopyExecutorConfig().getIbmProv().getVolumeWithIbmId(client, newVolumeId);
    }

    /**
     * Mirrored means exactly two copies; a null volume or any other copy count gives false.
     */
    private boolean isMirroredVolume(IBMSVCVolume volume) {
        // a volume with two copies is treated as mirrored
        if (volume != null) {
            if (volume.getCopyCount().intValue() == 2) {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds an incremental flash copy helper bound to this session, prefix and storage node, with
     * the incremental pool from the subclass or, when that is null, the source volume's own pool.
     */
    private IbmIncrementalFlashcopy getIbmIncrementalFlashcopy(IBMSVCVolume source, String incSnapPrefix) {
        IbmIncrementalFlashcopy ibmIncFc = new IbmIncrementalFlashcopy();
        ibmIncFc.setIbmProv(getFlashCopyExecutorConfig().getIbmProv());
        ibmIncFc.setClient(client);
        ibmIncFc.setIncSnapPrefix(incSnapPrefix);
        boolean mirroredVolume = isMirroredVolume(source) && !disableStretching;
        String  incMdiskId     = getIncMdiskGroupId(source, mirroredVolume);
        incMdiskId =  (incMdiskId != null) ? incMdiskId : source.getMdiskGrpId();
        ibmIncFc.setmDiskGroupId(incMdiskId);
        ibmIncFc.setStorageName(sourceNode.getName());

        return ibmIncFc;
    }
    
    /**
     * For each selected volume, asks the helper for an incremental mapping already on the system
     * and stores it, or null, under the volume name. One try surrounds the whole loop, so an
     * exception is logged and ends the scan; volumes after it get no entry, which
     * processIncFcConsistencyGroup handles the same as null by creating a new mapping.
     */
    private void findIncrementalFlashCopyMappings(String incSnapPrefix) {
        try {
            for (Map.Entry<String, IBMSVCVolume> entry : selectedVolumes.entrySet()) {

                IBMSVCVolume source = entry.getValue();
                if (incrementalFcEnabled) {
                    IbmIncrementalFlashcopy ibmIncFc = getIbmIncrementalFlashcopy(source, incSnapPrefix);
                    IBMSVCFlashCopy alreadyIncFCMapping = ibmIncFc.getAlreadyExistsFcMapping(source);
                    srcVolToIncFCMap.put(source.getName(), alreadyIncFCMapping);
                }
            }
        } catch (Exception e) {
            LogUtil.jobLogError(logger, e.getMessage());
        }
    }

    /**
     * Creates the target volume and a mapping from source to target inside the task's group,
     * without starting it; the group itself is created here on the first call. If the mapping
     * fails, the new target is force-deleted and the exception rethrown, leaving
     * processFCConsistencyGroup to record the failure.
     */
    private void createFlashCopyMapping(IBMSVCVolume source) {
        String targetName = getTargetVolumeFlashCopyName(source, false);
        LogUtil.jobLog(logger, getFlashCopyExecutorConfig().getMessageSource()
                       .getMessage(XSBEnv.getLogLocale(), getFcmapCreateMessageEnum(), new Object[] {
                                       targetName, source.getName(), getMdiskGroupName(source), sourceNode.getName()
                                   }));
        IBMSVCVolume vol = createVolume(source, targetName);

        try {
            IBMSVCFlashCopyCreateParam fcCreateParam = new IBMSVCFlashCopyCreateParam();
            fcCreateParam.setConsistgrp(getFCConsistencyGroupName());
            fcCreateParam.setCleanrate(getCleanRateFromConfig());
            fcCreateParam.setCopyrate(getCopyRateFromConfig());
            fcCreateParam.setTargetVolumeId(vol.getPrimaryKey());
            fcCreateParam.setName(targetName);
            getFlashCopyExecutorConfig().getIbmProv().mkFCMap(client, source.getPrimaryKey(), fcCreateParam);
        } catch (Exception e) {
            IBMSVCVolumeDeleteParam param = new IBMSVCVolumeDeleteParam();
            param.setForce(true);
            getFlashCopyExecutorConfig().getIbmProv().deleteVolume(client, vol.getPrimaryKey(), param);
            throw e;
        }
    }
    
    public boolean isVolumeActiveActiveRelationship(IBMSVCProvider provider,IBMSVCClient client,IBMSVCVolume vol) {
    	IBMSVCVolume sourceVol = vol;
    	IBMSVCMirror[] mirrors = null;
    	IBMSVCSystemInfo systemInfo = provider.getSystemInfo(client);
    	
    	String codeLevel = systemInfo.getCodeLevel();
    	logger.info("SVC verison "+codeLevel);
    	String[] words = codeLevel.split(" ");
    	if(words[0] != null) {
    		String[] version = words[0].split("\\.");
        	String majorVerison = version[0];
        	Integer major = Integer.valueOf(majorVerison);
        	String minorVerison = version[1];
        	Integer minor = Integer.valueOf(minorVerison);
        	String miniVersion = version[2];
        	
        	if (major < 7) {
        		return false;
        	} else if (major == 7) {
        		if(minor < 5 ) {
        			logger.info("Hyperswap not supported for this Version of Svc");
        			return false;
        		}
        		logger.info("Hyperswap supported for this verison of Svc");
        	}
        	try {
        		 mirrors = provider.getMirrors(client, "activeactive");
        	} catch (Exception e) {
        		logger.info("Exception occured while getting active active volume"+ e);
        		return false;
        	}
        	// Volume IDs are compared case-insensitively against both ends of every relationship,
        	// and the first match returns true.
        	for(IBMSVCMirror mirror : mirrors) {
        		if(mirror.getMasterVdiskId().equalsIgnoreCase(vol.getIbmSvcVolumeId())) {
        			logger.info("Mater volume "+mirror.getMasterVdiskName()+" Mirror "+mirror.getName() +" is in Active Active relationship");
        			return true;
        		}else if(mirror.getAuxVdiskId().equalsIgnoreCase(vol.getIbmSvcVolumeId())) {
        			logger.info("Aux volume "+mirror.getAuxVdiskName()+" Mirror "+mirror.getName()+ " is in Active Active relationship");
        			return true;
        		}
        	}
        	return false;
    	} else {
    		logger.info("SVC verison null , Hyperswap not supported for this Version of Svc");
    		return false;
    	}
    }

    /**
     * Creates a target volume and a flash copy from the source to it under the cached target name,
     * and returns the mapping read back from the provider. Active-active sources pin the copy to
     * the source's IO group, and a group is set only when consistency groups are on without
     * incremental copies. Any failure, including a missing start time, force-deletes the target
     * and rethrows the original exception.
     */
    private IBMSVCFlashCopy createFlashCopy(IBMSVCVolume source) {
        String targetName = getTargetVolumeFlashCopyName(source, false);
        LogUtil.jobLog(logger, getFlashCopyExecutorConfig().getMessageSource()
                       .getMessage(XSBEnv.getLogLocale(), getSnapshotCreateMessageEnum(), new Object[] {
                                       targetName, source.getName(), getMdiskGroupName(source), sourceNode.getName()
                                   }));
        IBMSVCVolume vol = createVolume(source, targetName);
        String flashCopyId = "";
        IBMSVCFlashCopy flashCopy = null;

        try {
            IBMSVCFlashCopyCreateParam flashCopyCreateParam = new IBMSVCFlashCopyCreateParam();
            flashCopyCreateParam.setCleanrate(getCleanRateFromConfig());
            flashCopyCreateParam.setCopyrate(getCopyRateFromConfig());
            flashCopyCreateParam.setTargetVolumeId(vol.getPrimaryKey());
            if(isVolumeActiveActiveRelationship(getFlashCopyExecutorConfig().getIbmProv(), client, source)) {
            	flashCopyCreateParam.setIogrp(source.getIoGroupId());
            }
            flashCopyCreateParam.setName(targetName);

            if (consistencyGrpEnabled && !(incrementalFcEnabled)) {
                flashCopyCreateParam.setConsistgrp(getFCConsistencyGroupName());
            }

            processFlashCopyCreateParam(flashCopyCreateParam);

            String id = source.getPrimaryKey();
            flashCopyId = getFlashCopyExecutorConfig().getIbmProv().createFlashCopy(client, id, flashCopyCreateParam);
            // One-second pause before reading the mapping back; the start time read next decides
            // success or failure.
            try {
                Thread.sleep(1000);
            } catch (Exception ignored) {
                // ignore
            }
            flashCopy = getFlashCopyExecutorConfig().getIbmProv().getFlashCopy(client, source.getPrimaryKey(), flashCopyId);

            // A mapping without a start time is treated as stopped abnormally, which fails this
            // volume and removes its target.
            if (flashCopy.getStartTime() == null) {
                throw new XSBException("FlashCopy (" + targetName + ") was stopped abnormally.");
            }
        } catch (Exception e) {
            IBMSVCVolumeDeleteParam param = new IBMSVCVolumeDeleteParam();
            param.setForce(true);
            getFlashCopyExecutorConfig().getIbmProv().deleteVolume(client, vol.getPrimaryKey(), param);
            throw e;
        }

        // Recorded only after success, so the snapshot count in the task status reflects copies
        // actually created.
        flashCopyNames.add(targetName);
        printTaskSelectedVolumes();

        return flashCopy;
    }

    /**
     * Returns the labels cataloged for this volume under the current job and sub-policy plus the
     * current snapshot prefix, cached per volume name, with the Set removing duplicates. A null
     * volume yields only the current prefix and caches nothing.
     */
    private List<String> getSnapPrefixes(IBMSVCVolume volume) {

        Set<String> prefixes = null;
        if (volume != null) {
            // get snapshot prefixes
            if (snapLabels.containsKey(volume.getName())) {
                prefixes = snapLabels.get(volume.getName());

            } else {
                IBMVolumeHelper volHelper = getFlashCopyExecutorConfig().getIbmVolumeHelperFactory().getVolumeHelper(sourceNode, volume);
                prefixes = volHelper.getCatalogedFlashCopyLabels(taskContext.getJobsessionContext().getJobId(), subPolicyName);
                prefixes.add(jobHelper.getSnapshotPrefix(subPolicyId, subPolicyName,
                                                         taskContext.getJobsessionContext().getPolicySnapshot().getId()));
                snapLabels.put(volume.getName(), prefixes);

            }
        } else {
            prefixes = new HashSet<String>();
            prefixes.add(jobHelper.getSnapshotPrefix(subPolicyId, subPolicyName,
                                                     taskContext.getJobsessionContext().getPolicySnapshot().getId()));

        }

        return new ArrayList<String>(prefixes);
    }

    /**
     * Builds protection info for this run from policy and sub-policy fields, protectionTime and
     * the given recovery point; with a volume it also adds the cached target name and the label
     * list, while node and group records pass null and get neither.
     */
    private ProtectionInfo getProtectionInfo(String recPoint, IBMSVCVolume volume) {
        ProtectionInfo info = new ProtectionInfo();
        info.setPolicyName(taskContext.getJobsessionContext().getPolicySnapshot().getName());
        info.setSubPolicyName(subPolicyName);
        info.setSubPolicyLabel(subPolicyLabel);
        info.setSubPolicyType(subPolicyType);
        info.setSubPolicySubType(subPolicySubType);
        info.setProtectionTime(protectionTime);
        info.setRecoveryPoint(recPoint);
        if (volume != null) {
            info.setSnapShotName(getTargetVolumeFlashCopyName(volume, false));
            info.setSnapLabels(getSnapPrefixes(volume));
        }

        return info;
    }

    /**
     * Persists a recovery point for one snapshot and remembers its key in recPointprimaryKey. The
     * key is a GUID from policy name, ID and type plus the session ID followed by the snapshot
     * primary key; since the long is added to a String, that second part is their text joined, so
     * each snapshot in a session gets its own recovery point.
     */
    public void catalogRecoveryPoint(IBMSVCFlashCopy snapshot) {
        RecoveryPoint rp = new RecoveryPoint();
        String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();

        rp.setPolicyName(policyName);
        rp.setPolicyType(taskContext.getJobsessionContext().getPolicySnapshot().getType());
        rp.setPolicyId(taskContext.getJobsessionContext().getPolicySnapshot().getId());
        rp.setSubPolicyName(subPolicyName);
        rp.setSubPolicyLabel(subPolicyLabel);
        rp.setProtectionTime(protectionTime);
        rp.setName(policyName);
        rp.setPrimaryKey(GuidGenerator.generateGUID(
                             policyName + taskContext.getJobsessionContext().getPolicySnapshot().getId()
                             + taskContext.getJobsessionContext().getPolicySnapshot().getType(),
                             taskContext.getSessionId().longValue() + snapshot.getPrimaryKey()));
        rp.setIbmSvcFlashCopies(new IBMSVCFlashCopy[] {
                                    snapshot
                                });

        catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(), rp);

        recPointprimaryKey = rp.getPrimaryKey();

    }
    
    /**
     * Re-reads the group from the provider so its current mapping list is cataloged, then persists
     * it with node-level protection info; does nothing when no group was created or adopted. Uses
     * recPointprimaryKey from the last cataloged snapshot.
     */
    private void catalogConsistencyGroup() {
        if (consistencyGroup != null) {
            IBMSVCFCConsistGroup grp = getFlashCopyExecutorConfig().getIbmProv()
                                       .getFCConsistGroup(client, consistencyGroup.getPrimaryKey(), null);
            grp.setProtectionInfo(getProtectionInfo(recPointprimaryKey, null));
            grp.setSiteId(sourceNode.getSiteId());
            grp.setProviderNodeId(sourceNode.getId());
            grp.setProviderUniqueId(sourceNode.getUniqueId());
            grp.setParentPrimaryKey(sourceNode.getUniqueId());
            grp.setHost(sourceNode.getName());
            catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(), grp);
        }
    }
    
    /**
     * Catalogs one snapshot in a fixed order: recovery point first so recPointprimaryKey is
     * current, then the source volume, then the snapshot with the volume as parent. The volume is
     * refreshed when its copies are unknown and a session exists; a refresh failure keeps the old
     * object. Adding the volume to protectedVolumes is what makes the run count as having
     * protected something.
     */
    private void catalogSnapshotAndVolume(IBMSVCVolume volume, IBMSVCFlashCopy snapshot) {
        catalogRecoveryPoint(snapshot);

        if ((volume.getCopies() == null) && (client != null)) {
            // get copies info
            try {
                volume = getFlashCopyExecutorConfig().getIbmProv().getVolume(client, volume.getPrimaryKey());
            } catch (IBMSVCException e) {
                // ignore since we can still catalog the volume without this info
            }
        }
        volume.setProtectionInfo(getProtectionInfo(recPointprimaryKey, volume));
        volume.getProtectionInfo().setSnapshotIds(new String[] {
                                                      snapshot.getPrimaryKey()
                                                  });
        volume.setSiteId(sourceNode.getSiteId());
        volume.setProviderNodeId(sourceNode.getId());
        volume.setProviderUniqueId(sourceNode.getUniqueId());
        volume.setParentPrimaryKey(sourceNode.getUniqueId());
        volume.setHost(sourceNode.getName());
        catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(), volume);
        snapshot.setParentPrimaryKey(volume.getPrimaryKey());

        snapshot.setProtectionInfo(getProtectionInfo(recPointprimaryKey, volume));

        snapshot.getProtectionInfo().setPrimary(true);
        snapshot.setRecoveryPoint(recPointprimaryKey);
        snapshot.setSiteId(sourceNode.getSiteId());
        snapshot.setProviderUniqueId(sourceNode.getUniqueId());
        snapshot.setProviderNodeId(sourceNode.getId());
        snapshot.setHost(sourceNode.getName());
        // Summary of the source volume stored inside the snapshot's protection info, alongside the
        // primary flag and recovery point set above.
        ProtectionInfo.VolumeInfo volumeInfo = new ProtectionInfo.VolumeInfo();
        volumeInfo.setName(volume.getName());
        volumeInfo.setPrimaryKey(volume.getPrimaryKey());
        volumeInfo.setNodeName(sourceNode.getName());
        volumeInfo.setProviderNodeId(sourceNode.getId());
        volumeInfo.setSiteId(sourceNode.getSiteId());
        snapshot.getProtectionInfo().setPrimaryVolumeInfo(volumeInfo);

        catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(), snapshot);
        protectedVolumes.put(volume.getPrimaryKey(), volume);

    }

    /**
     * Task record key: job ID, sub-policy name and source node ID joined with underscores, so job
     * 42, sub-policy 'gold' and node 7 give '42_gold_7'. startTask, stopTask and catalogTaskInfo
     * all use this key, so they refer to one record.
     */
    private String getProtectionTaskInfoPrimaryKey() {
        return taskContext.getJobsessionContext().getJobId() + "_" + subPolicyName + "_" + taskContext.getParameters().getParameter("SOURCE_NODEID");
    }

    /**
     * Replaces the task record for this job and sub-policy: reads the latest one to keep its
     * policy status and group ID, builds a new record with the volumes protected in this run,
     * deletes the old one and persists the new. afterExecution calls it only when at least one
     * volume was protected.
     */
    private void catalogTaskInfo(String status) {
        boolean lastRunIsCreatedByyEcx = false;
        String cgId = null;
        ProtectionTaskInfo protectionTaskInfo = catalogProvider.getLatestProtectionTaskInstance(taskContext.getJobsessionContext().getJobId(),
                                                subPolicyName,
                                                null,
                                                null);

        SubPolicyStatus policyStatus = null;

        if (protectionTaskInfo != null) {
            policyStatus = protectionTaskInfo.getPolicyStatus();
            cgId = protectionTaskInfo.getConsistencyGroupId();
            if (protectionTaskInfo.getPrimaryKey() == null) {
                // instance without primary key, clean it up
                catalogProvider.deleteProtectionTaskInstance(taskContext.getJobsessionContext().getJobId(),
                                                             subPolicyName);
            }

            policyStatus.setCurrentStatus(status);
        }

        ProtectionTaskInfo jInfo = new ProtectionTaskInfo();

        jInfo.setPolicyId(taskContext.getJobsessionContext().getPolicySnapshot().getId());
        jInfo.setPolicyName(taskContext.getJobsessionContext().getPolicySnapshot().getName());
        jInfo.setSubPolicyName(subPolicyName);
        jInfo.setSubPolicyLabel(subPolicyLabel);
        jInfo.setSubPolicyType(subPolicyType);
        jInfo.setSubPolicySubType(subPolicySubType);
        jInfo.setProtectionTime(protectionTime);

        jInfo.setParentSubPolicyName(jobHelper.getParentSubPolicyName(jInfo.getSubPolicyName()));
        jInfo.setParentSubPolicyType(jobHelper.getSubPolicyType(jInfo.getParentSubPolicyName()));
        jInfo.setStatus(status);
        jInfo.setPolicyLabels(getSnapPrefixes(null));
        jInfo.setJobId(taskContext.getJobsessionContext().getJobId());
        jInfo.setPolicyStatus(policyStatus);

        List<ProtectionTaskInfo.VolumeInfo> pVols = new ArrayList<ProtectionTaskInfo.VolumeInfo>();
        for (Map.Entry<String, IBMSVCVolume> entry : protectedVolumes.entrySet()) {
            ProtectionTaskInfo.VolumeInfo pVol = new ProtectionTaskInfo.VolumeInfo();
            pVol.setNode(entry.getValue().getHost());
            pVol.setVolumeName(entry.getValue().getName());
            pVol.setVolumePk(entry.getValue().getPrimaryKey());
            pVol.setProtectionTime(entry.getValue().getProtectionInfo().getProtectionTime());
            pVol.setSnapShotName(entry.getValue().getProtectionInfo().getSnapShotName());
            pVols.add(pVol);
        }

        jInfo.setProtectedVolumes(pVols);
        jInfo.setName(jInfo.getPolicyName() + "(" + jInfo.getSubPolicyName() + ":" + sourceNode.getName() + ")");
        jInfo.setPrimaryKey(getProtectionTaskInfoPrimaryKey());
        // For incremental groups the created flag depends on history. With no earlier record it is
        // true for a newly created group and false for an adopted one; with an earlier record
        // carrying a group ID it is true only if an adopted group has some record marked true.
        // Plain groups are always marked true.
        if (consistencyGrpEnabled) {
            jInfo.setConsistencyGroupId(consistencyGroup.getPrimaryKey());
            jInfo.setConsistencyGroupName(consistencyGroup.getName());
            if (incrementalFcEnabled) {

                if (isIncFcCgExistForPolicy) {
                    lastRunIsCreatedByyEcx = isExistingCreatedByECX(consistencyGroup.getPrimaryKey(),
                                             consistencyGroup.getName());
                }

                boolean isCreatedByEcx = (cgId != null) ? lastRunIsCreatedByyEcx : !isIncFcCgExistForPolicy;

                jInfo.setCGCreatedByEcx(isCreatedByEcx);
            } else {
                jInfo.setCGCreatedByEcx(true);
            }

        }

        if (status != XSBStatus.COMPLETED.name()) {
            updateProtectedVolumeListFromPrevious(jInfo);
        }

        // Delete then persist, so only one record per job and sub-policy remains.
        catalogProvider.deleteProtectionTaskInstance(jInfo.getJobId(),
                subPolicyName);

        catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(),
                                               jInfo);


    }

    /**
     * Queries task records, versions included, that name this group by both ID and name, up to
     * 2048, and returns true at the first one carrying the created flag; no matches or a null
     * result give false.
     */
    private boolean isExistingCreatedByECX(String cgId, String cgName) {
        String jobId = taskContext.getJobsessionContext().getJobId();
        // getting all the task infos which refer to this cg
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("consistencyGroupId", "=", cgId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "consistencyGroupName", "=", cgName);
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        List<ProtectionTaskInfo> jInfos = catalogProvider
                                          .query(new ProtectionTaskInfo(),
                                                     filterString, null, 0, 2048,
                                                     FilterCriteria.CollectionCriteria.BASEANDVERSION.name());

        if (jInfos != null) {
            // scan the history of the cg and check if at least
            // one of them is created by ECX
            for (ProtectionTaskInfo jInfo : jInfos) {
                if (jInfo.isCGCreatedByEcx()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Appends to the new record every volume from the latest cataloged record for this node that
     * this run did not protect, so a run that protected fewer volumes keeps the earlier ones
     * listed.
     */
    private void updateProtectedVolumeListFromPrevious(ProtectionTaskInfo jInfo) {
        ProtectionTaskInfo catJinfo = catalogProvider.getLatestProtectionTaskInstance(taskContext.getJobsessionContext().getJobId(),
                                      subPolicyName,
                                      sourceNode.getId(),
                                      null);

        if (catJinfo != null) {
            List<ProtectionTaskInfo.VolumeInfo> catPvols = catJinfo.getProtectedVolumes();
            for (ProtectionTaskInfo.VolumeInfo vol : catPvols) {
                if (!protectedVolumes.containsKey(vol.getVolumePk())) {
                    jInfo.getProtectedVolumes().add(vol);
                }
            }
        }
    }

    /**
     * Persists each failed volume found in ibmVolumes in one batch, with protection info carrying
     * its error message. Volumes lacking copy details are refreshed when a session exists and the
     * fresh object is stored; on refresh failure the resolved object is used. It is reached only
     * from next after the last volume, and next returns earlier in group mode once any volume
     * failed.
     */
    private void catalogFailedVolumes() {
        if (failedVolumesId.size() > 0) {
            IBMSVCVolume[] vols = new IBMSVCVolume[failedVolumesId.size()];

            int i = 0;
            for (IBMSVCVolume nvol : ibmVolumes) {
                if (failedVolumesId.containsKey(nvol.getPrimaryKey())) {
                    ProtectionInfo info = new ProtectionInfo();

                    info.setPolicyName(taskContext.getJobsessionContext().getPolicySnapshot().getName());
                    info.setSubPolicyName(subPolicyName);
                    info.setSubPolicyLabel(subPolicyLabel);
                    info.setSubPolicyType(subPolicyType);
                    info.setSubPolicySubType(subPolicySubType);
                    info.setLastErrorMessage(failedVolumesId.get(nvol.getPrimaryKey()));

                    nvol.setProtectionInfo(info);
                    nvol.setParentPrimaryKey(sourceNode.getUniqueId());
                    if ((nvol.getCopies() == null) && (client != null)) {
                        // get copies info
                        try {
                            IBMSVCVolume fresh = getFlashCopyExecutorConfig().getIbmProv().getVolume(client, nvol.getPrimaryKey());
                            fresh.setProtectionInfo(info);
                            fresh.setParentPrimaryKey(sourceNode.getUniqueId());
                            vols[i++] = fresh;
                        } catch (IBMSVCException e) {
                            // ignore since we can still catalog the volume without this info
                            vols[i++] = nvol;
                        }
                    } else {
                        vols[i++] = nvol;
                    }
                }
            }

            catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(), vols);
        }
    }

    /**
     * Persists the storage node's system info together with its IO groups and node-level
     * protection info; called once from next after the last volume, using whatever recovery point
     * was cataloged last.
     */
    private void catalogNode() {
        IBMSVCSystemInfo srcNodeSystemInfo = getFlashCopyExecutorConfig().getIbmProv().getSystemInfo(client);
        srcNodeSystemInfo.setIoGroup(getFlashCopyExecutorConfig().getIbmProv().getIoGroups(client));
        srcNodeSystemInfo.setProtectionInfo(getProtectionInfo(recPointprimaryKey, null));
        srcNodeSystemInfo.setSiteId(sourceNode.getSiteId());
        srcNodeSystemInfo.setProviderUniqueId(sourceNode.getUniqueId());
        srcNodeSystemInfo.setName(sourceNode.getName());
        srcNodeSystemInfo.setProviderNodeId(sourceNode.getId());
        srcNodeSystemInfo.setHost(sourceNode.getName());
        catalogProvider.persistProviderObjects(sourceNode.getName(), sourceNode.getId(), srcNodeSystemInfo);
    }


    // task status utility methods

    void printTaskSnapshotStart() {
        // Shows the sub-policy label, or its name when there is no label, and marks source volume
        // identification as in progress; beforeExecution fills a missing label from the name
        // before calling this, so from there the label branch is taken.
        String key;

        if (subPolicyLabel == null) {
            key = getFlashCopyExecutorConfig().getMessageSource().getMessage(XSBEnv.getLogLocale(),
                    LogMessages.PROTECTION_SUBPOLICY_NAME);
            taskStatusUpdate.setStatus(key, subPolicyName);
        } else {
            key = getFlashCopyExecutorConfig().getMessageSource().getMessage(XSBEnv.getLogLocale(),
                    LogMessages.PROTECTION_SUBPOLICY_LABEL);
            taskStatusUpdate.setStatus(key, subPolicyLabel);
        }


        key = getFlashCopyExecutorConfig().getMessageSource().getMessage(
                  XSBEnv.getLogLocale(),
                  LogMessages.PROTECTION_IDENTIFY_SOURCEVOLUMES);
        String value = getFlashCopyExecutorConfig().getMessageSource().getMessage(
                           XSBEnv.getLogLocale(),
                           LogMessages.PROTECTION_STATUS_PROCESSING);
        taskStatusUpdate.setStatus(key, value);
        taskStatusUpdate.sendStatusUpdate();
    }

    /**
     * Replaces the identifying-volumes status entry with two counts: selected volumes and flash
     * copies recorded so far. It is called after resolution and after each successful copy, so the
     * snapshot count rises as the task runs.
     */
    void printTaskSelectedVolumes() {
        String key = getFlashCopyExecutorConfig().getMessageSource().getMessage(
                         XSBEnv.getLogLocale(),
                         LogMessages.PROTECTION_IDENTIFY_SOURCEVOLUMES);
        taskStatusUpdate.removeEntry(key);

        key = getFlashCopyExecutorConfig().getMessageSource().getMessage(
                  XSBEnv.getLogLocale(),
                  LogMessages.PROTECTION_SELECTED_VOLUMES);
        String[] volumes = new String[selectedVolumes.size()];
        int i = 0;
        for (Map.Entry<String, IBMSVCVolume> entry : selectedVolumes.entrySet()) {
            volumes[i++] = entry.getValue().getName();
        }

        int selectedVolSize = (volumes != null) ? volumes.length : 0;
        taskStatusUpdate.setStatus(key, selectedVolSize);



        key = getFlashCopyExecutorConfig().getMessageSource().getMessage(
                  XSBEnv.getLogLocale(),
                  getProtectedSnapshotNameMessageEnum());
        int flashCopySize = (flashCopyNames != null) ? flashCopyNames.size() : 0;
        taskStatusUpdate.setStatus(key, flashCopySize);
        taskStatusUpdate.sendStatusUpdate();
    }

    /**
     * Sets the current action text, or removes the entry when msg is null, then pushes the update;
     * afterExecution passes null to clear it.
     */
    void printTaskCurrentAction(String msg) {
        String key = getFlashCopyExecutorConfig().getMessageSource().getMessage(
                         XSBEnv.getLogLocale(),
                         LogMessages.PROTECTION_STATUS_PROCESSING);
        if (msg != null) {
            taskStatusUpdate.setStatus(key, msg);
        } else {
            taskStatusUpdate.removeEntry(key);
        }

        taskStatusUpdate.sendStatusUpdate();
    }

    /**
     * Captures the task context and reads sub-policy name, ID, label, type and subtype, workflow
     * name and source node name from task parameters, plus the job helper, catalog and progress
     * collector from the job session. A missing ID is looked up by name and a missing label falls
     * back to the name. Options and start status come last because both read the fields set here.
     */
    public void beforeExecution(TaskContext context) {
        this.taskContext = context;
        this.taskStatusUpdate = new TaskStatusUpdater(context);
        this.sti = new SummaryTaskInfo(taskContext.getTaskId(), context.getParameters().getTaskType());
        subPolicyName = (String) taskContext.getParameters().getParameter("subpolicyName");
        subPolicyId = (String) taskContext.getParameters().getParameter("subpolicyId");
        jobHelper = (ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER");
        if (subPolicyId == null) {
            subPolicyId = this.jobHelper.getSubPoilicyId(subPolicyName);
        }
        swfName = (String) taskContext.getParameters().getParameter("storageworkflowname");
        this.sti.setSubPolicyName(subPolicyName);
        subPolicyLabel = (String) taskContext.getParameters().getParameter("subpolicylabel");
        if (subPolicyLabel == null) {
            subPolicyLabel = subPolicyName;
        }
        this.sti.setSubPolicyLabel(subPolicyLabel);
        subPolicyType = (String) taskContext.getParameters().getParameter("subpolicyType");
        subPolicySubType = (String) taskContext.getParameters().getParameter("subpolicySubType");

        jobHelper = (ProtectionJobHelper)taskContext.getJobsessionContext().getProperty("JOB_HELPER");
        catalogProvider = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");
        sourceNodeStr = (String) taskContext.getParameters().getParameter("SOURCE_NODENAME");
        this.sti.setNodeName(sourceNodeStr);

        snapshotTaskProgressCollector = (SnapshotTaskProgressCollector) taskContext.getJobsessionContext().getProperty("snapshotTaskProgressCollectionObject");

        LogUtil.jobLog(logger,
                       getFlashCopyExecutorConfig().getMessageSource().getMessage(
                           XSBEnv.getLogLocale(), LogMessages.START_SNAPSHOT_TASK,
                           new Object[] {
                               taskContext.getTaskId(),
                               sourceNodeStr
                           }));

        getPolicyOptions();
        printTaskSnapshotStart();
    }

    /**
     * Validates the source selection, builds the resolver with the platform session and run-as
     * user, and picks the node whose ID equals the SOURCE_NODEID parameter; with no match
     * sourceNode stays null. On cancel it returns before startTask, leaving client null. Otherwise
     * the task is marked started under getProtectionTaskInfoPrimaryKey and the provider session is
     * opened.
     */
    private void getNodeAndCreateSession() {
        getSourceSelectionSpec();

        // get the platform session
        platSession = (SessionIdentifier) taskContext.getJobsessionContext().getProperty("userSessionId");

        sourceSpecResolver = getFlashCopyExecutorConfig().getSourceResolutionFactory().getLifeCyclePolicyHelper(
                                 sourceSelection,
                                 platSession.getID(),
                                 taskContext.getJobsessionContext().getRunAsUserContext());

        String msg = getFlashCopyExecutorConfig().getMessageSource().getMessage(XSBEnv.getLogLocale(), LogMessages.GET_SOURCE_NODE_INFO);
        printTaskCurrentAction(msg);

        List<IBMProviderNode> nodes = sourceSpecResolver.getIBMNodes();

        for (IBMProviderNode node : nodes) {
            if (node.getId().equals(taskContext.getParameters().getParameter("SOURCE_NODEID"))) {
                sourceNode = node;
                break;
            }
        }
        
        if(JobAndTaskContextUtils.isJobCancelRequested(taskContext)) return;
        
        //Task Id for Update Status
        LifeCyclePolicyHelper policyHelper = getFlashCopyExecutorConfig().getPolicyHelperFactory().getLifeCyclePolicyHelper(null, null);
        policyHelper.startTask(taskContext, getProtectionTaskInfoPrimaryKey());
        client = createIBMSession();
    }

    /**
     * Called by Job Executor to get next item when executing chunk.
     * Returns Volume for IBMSVCFlashCopy to process
     */
    public Object next() {
        // A cancel returns null so no more items are handed out; because this check precedes
        // setup, a task cancelled before its first item never opens a session.
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            return null;
        }

        // One-time setup in a fixed order: policy check, node and session, volume resolution, then
        // the subclass volume check, which needs selectedVolumes filled.
        if (!processed) {
            // entry point

            try {
                // get policy spec
                checkPolicySpec();

                // get node and create session
                getNodeAndCreateSession();

                // get source selection
                getSourceSelection();

                // check source volumes
                checkSourceVolumes();
            } catch (Exception e) {
                // The exception message is stored as both key and value, so it reaches the summary
                // and last error message. A failure whose message names the missing volume group
                // ID ends the item stream quietly; any other exception propagates.
                this.failedVolumeNames.put(e.getMessage(), e.getMessage());
                // no snapshot is taken when a volume has no volume group id
                if (e.getMessage() != null
                        && e.getMessage().contains(LogMessages.ERROR_NO_VOLUMEGROUP_ID_WITH_VOLUME.toString())) {
                    return null;
                }
                throw e;
            }

            // Only grouped incremental mode needs the existing mappings and their group before
            // processing, since processIncFcConsistencyGroup decides per volume whether to create
            // or move a mapping.
            if ((consistencyGrpEnabled) && (incrementalFcEnabled)) {
                findIncrementalFlashCopyMappings(getIncSnapPrefix());
                findIncrementalFCConsistencyGroup();
            }

            selectedVolumesItr = selectedVolumes.entrySet().iterator();
            // Stamped after setup succeeds, so every catalog record of this run shares one time.
            this.protectionTime = System.currentTimeMillis();

            processed = true;
        }

        // if consistency group was enabled, we need to clean up in event of failures
        if (consistencyGrpEnabled && (failedVolumesId.size() > 0)) {
            if (incrementalFcEnabled) {
                cleanupFailedIncFCCG();
                return null;
            }
            try {
                getFlashCopyExecutorConfig().getIbmProv().condenseFccg(client, consistencyGroup);
            } catch (Exception e) {
                logger.error(
                    getFlashCopyExecutorConfig().getMessageSource().getMessage(
                        XSBEnv.getLogLocale(), LogMessages.CLEANUP_CONSISTENCY_GRP_FAILED,
                        new Object[] {
                            sourceNode.getName(), e.getMessage()
                        }));
            }

            return null;
        }

        // get next selected volume
        if (selectedVolumesItr.hasNext()) {
            Map.Entry<String, IBMSVCVolume> entry =
                (Map.Entry<String, IBMSVCVolume>) selectedVolumesItr.next();

            return entry.getValue();
        } else {
            // The iterator is exhausted: catalog the node and any failed volumes, then null ends
            // the stream.
            catalogNode();
            catalogFailedVolumes();
        }

        return null;
    }


    /**
     * Undoes incremental group work after a failure: each found existing mapping is changed with
     * group name '0', and each target volume created by processIncFcConsistencyGroup is
     * force-deleted.
     */
    private void cleanupFailedIncFCCG() {
        for (Map.Entry<String, IBMSVCFlashCopy> entry : srcVolToIncFCMap.entrySet()) {
            IBMSVCFlashCopy alreadyIncFc = entry.getValue();
            if (alreadyIncFc != null) {
                changeConsistencyGroup(alreadyIncFc, "0");
            }
        }

        for (IBMSVCVolume ecxCreatedVol : ecxCreatedVolumes) {
            IBMSVCVolumeDeleteParam param = new IBMSVCVolumeDeleteParam();
            param.setForce(true);
            getFlashCopyExecutorConfig().getIbmProv().deleteVolume(client, ecxCreatedVol.getPrimaryKey(), param);
        }
    }


    /**
     * Collects the groups of existing incremental mappings. None: nothing is adopted and a group
     * is created by name on first use. One: it becomes consistencyGroup and
     * isIncFcCgExistForPolicy is set. More than one throws and fails setup. Example: three volumes
     * whose mappings sit in group 5, group 5 and no group give one distinct ID, so group 5 is
     * adopted.
     */
    private void findIncrementalFCConsistencyGroup() {
        IBMSVCFCConsistGroup existingCG = null;
        Set<String> existingCgs = new HashSet<>();
        for (Map.Entry<String, IBMSVCFlashCopy> entry : srcVolToIncFCMap.entrySet()) {
            String srcVolName = entry.getKey();
            IBMSVCFlashCopy alreadyExistingIncFC = entry.getValue();

            if (alreadyExistingIncFC == null) {
                LogUtil.jobLog(logger, "No Inc flash copy mapping present for source volume " + srcVolName);
                continue;
            }
            String alreadyIncCgName = alreadyExistingIncFC.getGroupName();
            String alreadyIncCGId = alreadyExistingIncFC.getGroupId();

            if (alreadyIncCGId != null) {
                LogUtil.jobLog(logger, "Inc flash copy mapping for source volume  " + srcVolName + " is already part of consistency group  " + alreadyIncCgName);
                existingCgs.add(alreadyIncCGId);
            } else {
                LogUtil.jobLog(logger, "Inc flash copy mapping for source volume " + srcVolName + " is not part of any consistency group ");
            }
        }

        int existingCgsize = existingCgs.size();
        if (0 == existingCgsize) {
            isIncFcCgExistForPolicy = false;
        } else if (1 == existingCgsize) {
            String existingIncCgId = existingCgs.iterator().next();
            consistencyGroup = getFlashCopyExecutorConfig().getIbmProv().getFCConsistGroup(client, existingIncCgId, null);
            isIncFcCgExistForPolicy = true;

        } else {
            String message = "Incremental flashcopy mappings are part of multiple consistency groups ";
            LogUtil.jobLogError(logger, message);
            throw new XSBException(message);
        }

    }

    /**
     * Drives the group through stop (incremental only), prepare and start, and for incremental
     * copies with a nonzero copy rate waits until copying ends. Prepare and start failures are
     * logged and rethrown; consume catches them and returns null.
     */
    private void preparendStartConsistencyGroup() {
        IBMSVCFCConsistGroup grp = getFlashCopyExecutorConfig().getIbmProv().getFCConsistGroup(client, consistencyGroup.getPrimaryKey(),
                                   null);

        if (incrementalFcEnabled) {
            IBMSVCFCConsistGroupStopParam stop = new IBMSVCFCConsistGroupStopParam();
            // An incremental group still copying is stopped first, then polled every 30 seconds
            // until its status is stopped or contains idle or copied.
            if (grp.getStatus().equalsIgnoreCase("copying")) {
                getFlashCopyExecutorConfig().getIbmProv().stopFCConsistGroup(client, consistencyGroup.getPrimaryKey(), stop, null);
                do {
                    try {
                        Thread.sleep(30000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new XSBException("Interrupted while waiting for consistency group " + grp.getName() + " to stop.");
                    }
                    grp = getFlashCopyExecutorConfig().getIbmProv().getFCConsistGroup(client, consistencyGroup.getPrimaryKey(), null);
                } while (!(grp.getStatus().equalsIgnoreCase("stopped")) &&
                        !(grp.getStatus().contains("idle")) &&
                        !(grp.getStatus().contains("copied")));
            }
        }

        // prepare
        int ntry;
        try {
            LogUtil.jobLog(logger,
                           getFlashCopyExecutorConfig().getMessageSource().getMessage(
                               XSBEnv.getLogLocale(), getPrepareCcMessageEnum(),
                               new Object[] {
                                   sourceNode.getName(), grp.getName()
                               }));
            IBMSVCFCConsistGroupPrepareParam param = new IBMSVCFCConsistGroupPrepareParam();
            // Incremental groups are prepared with the restore flag; the safeguarded flag comes
            // from the subclass.
            if (incrementalFcEnabled) {
                param.setRestore(true);
            }
            getFlashCopyExecutorConfig().getIbmProv().prepareFCConsistGroup(client, grp.getPrimaryKey(), param, isSafeguarded(), null);
            ntry = 0;
        } catch (Exception e) {
            logger.error(getFlashCopyExecutorConfig().getMessageSource().getMessage(
                             XSBEnv.getLogLocale(), getPrepareCcFailedMessageEnum(), new Object[] {
                                 sourceNode.getName(), grp.getName(), e.getMessage()
                             }));
            throw e;
        }

        // check prepare status, give up waiting after the retries are used up
        do {
            // Polls every 30 seconds for Prepared with ntry counting from 0; at ntry 21, after 21
            // waits or about 10.5 minutes, it logs the current status and stops waiting, and the
            // start below is still attempted.
            grp = getFlashCopyExecutorConfig().getIbmProv().getFCConsistGroup(client, consistencyGroup.getPrimaryKey(), null);
            if (!grp.getStatus().equalsIgnoreCase("Prepared")) {
                if (ntry <= 20) {
                    try {
                        Thread.sleep(30000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ++ntry;
                } else {
                    logger.error(getFlashCopyExecutorConfig().getMessageSource().getMessage(
                                     XSBEnv.getLogLocale(), getPrepareCcStateUpdateFailedMessageEnum(), new Object[] {
                                         sourceNode.getName(), grp.getName(), grp.getStatus()
                                     }));
                    break;
                }
            }
        } while (!grp.getStatus().equalsIgnoreCase("Prepared"));

        // start
        try {
            String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
            LogUtil.jobLog(logger, getFlashCopyExecutorConfig().getMessageSource()
                           .getMessage(XSBEnv.getLogLocale(), getStartCcMessageEnum(), new Object[] {
                                           sourceNode.getName(), grp.getName(), policyName
                                       }));
            IBMSVCFCConsistGroupStartParam param = new IBMSVCFCConsistGroupStartParam();
            // The subclass may adjust start parameters before the group is started.
            processFCConsistGroupStartParam(param);
            getFlashCopyExecutorConfig().getIbmProv().startFCConsistGroup(client, grp.getPrimaryKey(), param, null);

            IBMSVCFlashCopy[] fcopies = null;

            // A group object without its mapping list is re-read so the copy rates can be checked.
            if (grp.getFlashCopies() == null || grp.getFlashCopies().length == 0) {
                grp = getFlashCopyExecutorConfig().getIbmProv().getFCConsistGroup(client, grp.getPrimaryKey(), null);
            }

            fcopies = grp.getFlashCopies();

            // Stays true only if every mapping's copy rate is 0; then no background copy runs and
            // the wait below is skipped.
            boolean fcMappingsHaveZeroCopyRate = true;

            for (IBMSVCFlashCopy fcopy : fcopies) {
                logger.info("copy rate for fc mapping: " + fcopy.getFcmId() + " set to: " + fcopy.getCopyRate());

                if (fcopy.getCopyRate() > 0) {
                    fcMappingsHaveZeroCopyRate = false;
                    break;
                }
            }

            // Waits in 30-second steps while the group is neither copied nor idle and some mapping
            // is still copying below 100%. Example: three mappings, one at 100%, one not copying
            // and one copying at 40% leave size 1, so waiting continues.
            if (incrementalFcEnabled && (!fcMappingsHaveZeroCopyRate)) {
                // wait until all fc mappings have completed the copying and all incremental FC mappings shift to copied state
                int size;
                do {
                    try {
                        Thread.sleep(30000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw new XSBException("Interrupted while waiting for consistency group " + grp.getName() + " to finish copying.");
                    }
                    grp = getFlashCopyExecutorConfig().getIbmProv().getFCConsistGroup(client, consistencyGroup.getPrimaryKey(), null);
                    fcopies = grp.getFlashCopies();
                    size = fcopies.length;
                    for (IBMSVCFlashCopy fcopy : fcopies) {
                        if ((fcopy.getProgress() == 100) || (!(fcopy.getStatus().contains("copying")))) {
                            size--;
                        }
                    }
                } while (!(grp.getStatus().contains("copied")) && !(grp.getStatus().contains("idle")) && (size != 0));
            }
        } catch (Exception e) {
            logger.error(getFlashCopyExecutorConfig().getMessageSource().getMessage(
                             XSBEnv.getLogLocale(), getStartCcFailedMessageEnum(), new Object[] {
                                 sourceNode.getName(), grp.getName(), e.getMessage()
                             }));
            throw e;
        }
    }

    /**
     * Maps each source volume, read fresh from the provider, to its mapping in the group's current
     * mapping list; a null group gives an empty map, and both return paths give the same map.
     */
    private Map<IBMSVCVolume, IBMSVCFlashCopy> condenseConsistencyGroup() {
        Map<IBMSVCVolume, IBMSVCFlashCopy> volFlashCopyMappings = new HashMap<IBMSVCVolume, IBMSVCFlashCopy>();
        IBMSVCFCConsistGroup grp = getFlashCopyExecutorConfig().getIbmProv().getFCConsistGroup(client, consistencyGroup.getPrimaryKey(),
                                   null);
        if (grp != null) {
            for (IBMSVCFlashCopy fc : grp.getFlashCopies()) {
                IBMSVCVolume volume = getFlashCopyExecutorConfig().getIbmProv().getVolume(client, fc.getSourceVolumeId());
                volFlashCopyMappings.put(volume, fc);
            }
            if ((incrementalFcEnabled)) {
                return volFlashCopyMappings;
            }
        }
        return volFlashCopyMappings;
    }

    /**
     * Catalogs the group's results after it started. Incremental mode skips sources not selected
     * in this run, copies used capacity onto the incremental target, records new incremental
     * volumes, then takes a flash copy of the incremental target and catalogs it under the source
     * volume. Plain mode catalogs each mapping directly and updates the status counts. The group
     * record is persisted last.
     */
    private void postProcessFCConsistencyGroup() {
        Map<IBMSVCVolume, IBMSVCFlashCopy> volFlashCopyMappings = condenseConsistencyGroup();
        for (Map.Entry<IBMSVCVolume, IBMSVCFlashCopy> entry : volFlashCopyMappings.entrySet()) {
            IBMSVCVolume sourceVol = entry.getKey();
            IBMSVCFlashCopy fc = entry.getValue();


            if (this.incrementalFcEnabled) {
                if (selectedVolumes.get(sourceVol.getPrimaryKey()) == null) {
                    continue;
                }
                IBMSVCVolume incFcVol = getFlashCopyExecutorConfig().getIbmProv().getVolume(client, fc.getTargetVolumeId());
                setUsedCapacityForIncFlashCopyVolume(sourceVol, incFcVol);
                IBMIncVolumeInfo incFcVolInfo = null;
                // A mapping found before processing means the incremental volume already existed,
                // so it is passed as not freshly created and setIncFlashCopyVolumeInfo catalogs
                // nothing for it.
                if (srcVolToIncFCMap.get(sourceVol.getName()) != null) {
                    incFcVolInfo = new IBMIncVolumeInfo(incFcVol, false, consistencyGroup.getIbmSvcFCConsistGroupId(), fc.getPrimaryKey());
                } else {
                    incFcVolInfo = new IBMIncVolumeInfo(incFcVol, true, consistencyGroup.getIbmSvcFCConsistGroupId(), fc.getPrimaryKey());
                }

                String incFcVolPk = incFcVol.getPrimaryKey();
                setIncFlashCopyVolumeInfo(sourceVol.getName(), sourceVol.getPrimaryKey(), incFcVolInfo, sourceNode.getName(),
                                          sourceVol.getProviderNodeId(), incFcVolPk);
                //** create the flash copy for sync the incremental one 
                IBMSVCFlashCopy incFc = createFlashCopy(incFcVol);
                // condense
                try {
                    String msg = getFlashCopyExecutorConfig().getMessageSource().getMessage(
                                     XSBEnv.getLogLocale(), LogMessages.PROTECTION_CONDENSING_SNAPSHOT,
                                     new Object[] {
                                         sourceVol.getName()
                                     });
                } catch (Exception e) {
                    logger.error(getFlashCopyExecutorConfig().getMessageSource().getMessage(
                                     XSBEnv.getLogLocale(), LogMessages.VOLUME_SNAPSHOT_RETENTION_UPDATE_FAILED,
                                     new Object[] {
                                         sourceNode.getName(), sourceVol.getName(), e.getMessage()
                                     }));
                    String msg = getFlashCopyExecutorConfig().getMessageSource().getMessage(
                                     XSBEnv.getLogLocale(), LogMessages.SNAPSHOT_CONDENSE_FAILURE_MSG,
                                     new Object[] {
                                         e.getMessage()
                                     });
                    partiallySuccessfulVolumesId.put(sourceVol.getPrimaryKey(), msg);
                    partiallySuccessfulVolumeNames.put(sourceVol.getName(), msg);
                }

                // The copy was taken of the incremental target, so its source fields are pointed
                // back at the original volume before cataloging.
                incFc.setSourceVolumeId(sourceVol.getPrimaryKey());
                incFc.setSourceVolumeName(sourceVol.getName());

                catalogSnapshotAndVolume(sourceVol, incFc);
            } else {
                // catalog
                catalogSnapshotAndVolume(sourceVol, fc);
                flashCopyNames.add(fc.getName());
                printTaskSelectedVolumes();
            }
        }

        catalogConsistencyGroup();
    }

    /**
     * Copies the first copy's used capacity from the source onto the incremental target's first
     * copy when only the source has it; either side without copies leaves it unchanged. Only the
     * in-memory object changes.
     */
    private void setUsedCapacityForIncFlashCopyVolume(IBMSVCVolume sourceVolume, IBMSVCVolume incFlashCopyVolume) {
        if (sourceVolume.getCopies() != null && sourceVolume.getCopies().length > 0) {
            if (incFlashCopyVolume.getCopies() != null && incFlashCopyVolume.getCopies().length > 0) {
                IBMSVCVolume.Copy sourceCopy = sourceVolume.getCopies()[0];
                IBMSVCVolume.Copy incCopy = incFlashCopyVolume.getCopies()[0];
                if ((sourceCopy.getUsedCapacity() != null) && (incCopy.getUsedCapacity() == null)) {
                    incCopy.setUsedCapacity(sourceCopy.getUsedCapacity());
                }
            }

        }

    }

    /**
     * Asks the provider to set the mapping's group to the given name.
     */
    private void changeConsistencyGroup(IBMSVCFlashCopy existingIncFC, String consistencyGrpName) {
        IBMSVCFlashCopyChangeParam param = new IBMSVCFlashCopyChangeParam();
        param.setConsistGroup(consistencyGrpName);
        getFlashCopyExecutorConfig().getIbmProv().changeFlashCopy(client, existingIncFC.getPrimaryKey(), param);
    }

    /**
     * Processes a volume for an incremental flash copy consistency group:
     * creates the incremental FC mapping if none exists, otherwise stops a
     * copying mapping and moves it into the policy's consistency group.
     */
    private Object processIncFcConsistencyGroup(IBMSVCVolume volume) {
        // The group name is fetched first, which creates the group when none was adopted. A
        // mapping already in a group is left as is; setup rejects mappings spread over several
        // groups, so that is the adopted group. Failures are logged and recorded in the failed
        // maps and the volume is still returned, so next starts group cleanup on its following
        // call.
        IBMIncVolumeInfo incFcVolInfo = null;
        IBMSVCFlashCopy existingIncFC = srcVolToIncFCMap.get(volume.getName());
        String consistencyGrpName = getFCConsistencyGroupName();
        // if incrmental fc is not present, then follow same pattern as not incremental fc.
        try {
            if (existingIncFC == null) {
                String targetName = getTargetVolumeFlashCopyName(volume, true);


                IbmIncrementalFlashcopy ibmIncFlashcopy = new IbmIncrementalFlashcopy();
                ibmIncFlashcopy.setIbmProv(getFlashCopyExecutorConfig().getIbmProv());
                ibmIncFlashcopy.setClient(client);
                String incSnapPrefix = getIncSnapPrefix();
                ibmIncFlashcopy.setIncSnapPrefix(incSnapPrefix);
                boolean mirroredVolume = isMirroredVolume(volume) && !disableStretching;
                String  incMdiskId     = getIncMdiskGroupId(volume, mirroredVolume);
                incMdiskId =  (incMdiskId != null) ? incMdiskId : volume.getMdiskGrpId();
                ibmIncFlashcopy.setmDiskGroupId(incMdiskId);
                ibmIncFlashcopy.setStorageName(sourceNode.getName());
                ibmIncFlashcopy.setPolicyConsistencyGroupName(consistencyGrpName);
                logger.info("flashCopyIncrementalCopyRate: " + getFlashCopyExecutorConfig().getFlashCopyIncrementalCopyRate());
                logger.info("flashCopyIncrementalCleanRate: " + getFlashCopyExecutorConfig().getFlashCopyIncrementalCleanRate());
                incFcVolInfo = ibmIncFlashcopy.createIncrementalFlashCopy(volume, targetName, String.valueOf(
                                   getFlashCopyExecutorConfig().getFlashCopyIncrementalCopyRate()), String.valueOf(
                                   getFlashCopyExecutorConfig().getFlashCopyIncrementalCleanRate()));
                // Remembered so cleanupFailedIncFCCG can force-delete it if any volume in the
                // group fails.
                this.ecxCreatedVolumes.add(incFcVolInfo.getIncVolume());
                return volume;

            } else {
                if (existingIncFC.getGroupId() != null) {
                    return volume;
                }

                //** stop Incremental flash copy mapping if it is active
                String fcMappingId = existingIncFC.getPrimaryKey();
                IBMSVCFlashCopy ibmFCmap = getFlashCopyExecutorConfig().getIbmProv().getFlashCopy(client, null, fcMappingId);
                // A copying mapping is stopped first and polled every 30 seconds until it is
                // copied, stopped or idle_or_copied, before being moved into the policy group.
                if (ibmFCmap.getStatus().equalsIgnoreCase("copying")) {
                    IBMSVCFlashCopyStopParam stop = new IBMSVCFlashCopyStopParam();
                    getFlashCopyExecutorConfig().getIbmProv().stopFlashCopy(client, fcMappingId, false, stop);
                    do {
                        try {
                            Thread.sleep(30000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            throw new XSBException("Interrupted while waiting for FlashCopy mapping " + fcMappingId + " to stop.");
                        }
                        ibmFCmap = getFlashCopyExecutorConfig().getIbmProv().getFlashCopy(client, null, fcMappingId);
                    } while (!(ibmFCmap.getStatus().equalsIgnoreCase("copied")) &&
                            !(ibmFCmap.getStatus().equalsIgnoreCase("stopped")) &&
                            !(ibmFCmap.getStatus().equalsIgnoreCase("idle_or_copied")));
                }
                // **  change consistency group
                changeConsistencyGroup(existingIncFC, consistencyGrpName);
            }

            return volume;

        } catch (Exception e) {
            logger.error(getFlashCopyExecutorConfig().getMessageSource().getMessage(
                             XSBEnv.getLogLocale(), getFcmapCreateFailedMessageEnum(), new Object[] {
                                 sourceNode.getName(), volume.getName(), e.getMessage()
                             }));
            String msg = getFlashCopyExecutorConfig().getMessageSource().getMessage(
                             XSBEnv.getLogLocale(), getFcmapFailedMessageEnum(), new Object[] {
                                 e.getMessage()
                             });
            failedVolumesId.put(volume.getPrimaryKey(), msg);
            failedVolumeNames.put(volume.getName(), msg);
        }

        return volume;
    }

    /**
     * Creates the target volume and a grouped mapping; a failure is logged and recorded so next
     * starts group cleanup, and the volume is returned either way.
     */
    private Object processFCConsistencyGroup(IBMSVCVolume volume) {
        try {
            createFlashCopyMapping(volume);
        } catch (Exception e) {
            logger.error(getFlashCopyExecutorConfig().getMessageSource().getMessage(
                             XSBEnv.getLogLocale(), getFcmapCreateFailedMessageEnum(), new Object[] {
                                 sourceNode.getName(), volume.getName(), e.getMessage()
                             }));
            String msg = getFlashCopyExecutorConfig().getMessageSource().getMessage(
                             XSBEnv.getLogLocale(), getFcmapFailedMessageEnum(), new Object[] {
                                 e.getMessage()
                             });
            failedVolumesId.put(volume.getPrimaryKey(), msg);
            failedVolumeNames.put(volume.getName(), msg);
        }

        return volume;
    }

    /**
     * Takes one snapshot outside a group, incremental or plain, and returns a one-entry map from
     * volume to flash copy for consume to catalog. A snapshot failure is recorded and returns
     * null, which consume skips. In plain mode the current action shows a condensing message for
     * the volume.
     */
    private Object processFlashCopy(IBMSVCVolume volume) {
        IBMSVCFlashCopy flashcopy = null;

        try {
            if (incrementalFcEnabled) {
                String incSnapPrefix = getIncSnapPrefix();

                flashcopy = createIncrementalFlashCopy(volume, incSnapPrefix);

                // The copy is of the incremental target, so its source fields are pointed back at
                // the original volume before cataloging.
                flashcopy.setSourceVolumeId(volume.getPrimaryKey());
                flashcopy.setSourceVolumeName(volume.getName());
            } else {
                flashcopy = createFlashCopy(volume);
            }
        } catch (Exception e) {
            // * Log a message about snapshot failure on this volume
            logger.error(getFlashCopyExecutorConfig().getMessageSource().getMessage(
                             XSBEnv.getLogLocale(), LogMessages.VOLUME_SNAPSHOT_FAILED,
                             new Object[] {
                                 sourceNode.getName(), volume.getName(), e.getMessage()
                             }));
            String msg = getFlashCopyExecutorConfig().getMessageSource().getMessage(
                             XSBEnv.getLogLocale(), LogMessages.SNAPSHOT_FAILED_MSG, new Object[] {
                                 e.getMessage()
                             });
            failedVolumesId.put(volume.getPrimaryKey(), msg);
            failedVolumeNames.put(volume.getName(), msg);

            return null;
        }

        try {
            // * Show the snapshot condensation step for each volume in the task status
            if (!incrementalFcEnabled) {
                String msg = getFlashCopyExecutorConfig().getMessageSource().getMessage(
                                 XSBEnv.getLogLocale(), LogMessages.PROTECTION_CONDENSING_SNAPSHOT,
                                 new Object[] {
                                     volume.getName()
                                 });
                printTaskCurrentAction(msg);
            }
        } catch (Exception e) {
            logger.error(getFlashCopyExecutorConfig().getMessageSource().getMessage(
                             XSBEnv.getLogLocale(), LogMessages.VOLUME_SNAPSHOT_RETENTION_UPDATE_FAILED,
                             new Object[] {
                                 sourceNode.getName(), volume.getName(), e.getMessage()
                             }));
            String msg = getFlashCopyExecutorConfig().getMessageSource().getMessage(
                             XSBEnv.getLogLocale(), LogMessages.SNAPSHOT_CONDENSE_FAILURE_MSG,
                             new Object[] {
                                 e.getMessage()
                             });
            partiallySuccessfulVolumesId.put(volume.getPrimaryKey(), msg);
            partiallySuccessfulVolumeNames.put(volume.getName(), msg);
        }

        // Reports the snapshot to the shared progress collector under this task's resource ID when
        // a collector was provided.
        if (snapshotTaskProgressCollector != null) {
            snapshotTaskProgressCollector.addSnapshotInfo(taskContext.getParameters().getResourceId(),
                    new SnapshotTaskProgressCollector.SnapshotInfo(volume.getHost(), volume.getName(), flashcopy.getName()));
        }

        Map<IBMSVCVolume, IBMSVCFlashCopy> data = new HashMap<IBMSVCVolume, IBMSVCFlashCopy>();
        data.put(volume, flashcopy);

        return data;
    }

    /**
     * Creates or updates the incremental target through the helper with the incremental copy and
     * clean rates, logs which happened, catalogs a new incremental volume, then takes a plain
     * flash copy of the incremental target and returns it. The incremental target is named through
     * the incremental branch of getTargetVolumeFlashCopyName, while createFlashCopy keys on the
     * incremental volume's own name and so gets a separate cached name.
     */
    private IBMSVCFlashCopy createIncrementalFlashCopy(IBMSVCVolume source, String incSnapPrefix) {
        String targetName = getTargetVolumeFlashCopyName(source, true);

        IbmIncrementalFlashcopy ibmIncFlashcopy = new IbmIncrementalFlashcopy();
        ibmIncFlashcopy.setIbmProv(getFlashCopyExecutorConfig().getIbmProv());
        ibmIncFlashcopy.setClient(client);
        ibmIncFlashcopy.setIncSnapPrefix(incSnapPrefix);
        boolean mirroredVolume = isMirroredVolume(source) && !disableStretching;
        String  incMdiskId     = getIncMdiskGroupId(source, mirroredVolume);
        incMdiskId =  (incMdiskId != null) ? incMdiskId : source.getMdiskGrpId();
        ibmIncFlashcopy.setmDiskGroupId(incMdiskId);
        ibmIncFlashcopy.setStorageName(sourceNode.getName());
        logger.info("flashCopyIncrementalCopyRate createIncrementalFlashCopy: " + getFlashCopyExecutorConfig().getFlashCopyIncrementalCopyRate());
        logger.info("flashCopyIncrementalCleanRate createIncrementalFlashCopy: " + getFlashCopyExecutorConfig().getFlashCopyIncrementalCleanRate());
        IBMIncVolumeInfo incFcVolInfo = ibmIncFlashcopy.createIncrementalFlashCopy(source, targetName, String.valueOf(
                                            getFlashCopyExecutorConfig().getFlashCopyIncrementalCopyRate()), String.valueOf(
                                            getFlashCopyExecutorConfig().getFlashCopyIncrementalCleanRate()));
        IBMSVCVolume incFcVol = incFcVolInfo.getIncVolume();

        if (incFcVolInfo.isFreshlyCreated()) {
            // a fresh incremental volume would have been created.
            // Log a message about creation of incremental volume.
            LogUtil.jobLog(logger,
                           getFlashCopyExecutorConfig().getMessageSource().getMessage(
                               XSBEnv.getLogLocale(), LogMessages.INCREMENTAL_VOLUME_CREATED,
                               new Object[] {
                                   source.getName(),
                                   incFcVol.getName()
                               }));
        } else {
            // a preexisting incremental volume would have been updated.
            // Log a message about updating of incremental volume.
            LogUtil.jobLog(logger,
                           getFlashCopyExecutorConfig().getMessageSource().getMessage(
                               XSBEnv.getLogLocale(), LogMessages.INCREMENTAL_VOLUME_UPDATED,
                               new Object[] {
                                   source.getName(),
                                   incFcVol.getName()
                               }));
        }

        String incFcVolPk = incFcVol.getPrimaryKey();

        setIncFlashCopyVolumeInfo(source.getName(), source.getPrimaryKey(), incFcVolInfo, sourceNode.getName(),
                                  source.getProviderNodeId(), incFcVolPk);
        //** create a (non-incremental) flash copy to sync the incremental based on the incremental volume
        IBMSVCFlashCopy incFc = createFlashCopy(incFcVol);

        // condense
        try {
            String msg = getFlashCopyExecutorConfig().getMessageSource().getMessage(
                             XSBEnv.getLogLocale(), LogMessages.PROTECTION_CONDENSING_SNAPSHOT,
                             new Object[] {
                                 source.getName()
                             });
        } catch (Exception e) {
            logger.error(getFlashCopyExecutorConfig().getMessageSource().getMessage(
                             XSBEnv.getLogLocale(), LogMessages.VOLUME_SNAPSHOT_RETENTION_UPDATE_FAILED,
                             new Object[] {
                                 sourceNode.getName(), source.getName(), e.getMessage()
                             }));
            String msg = getFlashCopyExecutorConfig().getMessageSource().getMessage(
                             XSBEnv.getLogLocale(), LogMessages.SNAPSHOT_CONDENSE_FAILURE_MSG,
                             new Object[] {
                                 e.getMessage()
                             });
            partiallySuccessfulVolumesId.put(source.getPrimaryKey(), msg);
            partiallySuccessfulVolumeNames.put(source.getName(), msg);
        }

        return incFc;
    }

    /**
     * Catalogs an incremental volume record only for a freshly created volume, linking it to the
     * source volume, node, this job ID, sub-policy name and, when known, policy name, with incFcPk
     * as its primary key; preexisting incremental volumes are not re-cataloged.
     */
    private void setIncFlashCopyVolumeInfo(String sourceVolName, String sourceVolumePk,
                                           IBMIncVolumeInfo ibmIncFcVolInfo, String storageServerName, String storageServerId, String incFcPk) {

        boolean isFreshlyCreated = ibmIncFcVolInfo.isFreshlyCreated();
        String jobId = taskContext.getJobsessionContext().getJobId();
        String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
        if (isFreshlyCreated) {
            Map<String, String> newJobIdAndPolName = new HashMap<String, String>();
            Map<String, String> newJobIdAndSubPolicyName = new HashMap<String, String>();
            newJobIdAndSubPolicyName.put(jobId, subPolicyName);
            IBMIncFlashCopyVolume ibmIncFcVol = new IBMIncFlashCopyVolume();
            ibmIncFcVol.setVolumeName(ibmIncFcVolInfo.getIncVolume().getName());
            ibmIncFcVol.setIncVolumePk(ibmIncFcVolInfo.getIncVolume().getPrimaryKey());
            ibmIncFcVol.setNodeName(storageServerName);
            ibmIncFcVol.setNodeId(sourceNode.getId());
            ibmIncFcVol.setPolicy_jobIds(new String [] {
                                             jobId
                                         });
            ibmIncFcVol.setSourceVolumePk(sourceVolumePk);
            ibmIncFcVol.setPrimaryKey(incFcPk);
            ibmIncFcVol.setJobIdsAndSubPolicyNames(newJobIdAndSubPolicyName);
            if (policyName != null) {
                newJobIdAndPolName.put(jobId, policyName);
                ibmIncFcVol.setJobIdAndPolicyNames(newJobIdAndPolName);
            }

            catalogIBMIncFCVolume(ibmIncFcVol);
        }
    }

    /**
     * True only when the volume's job-to-policy map has an entry for the current job equal to the
     * current policy name; a missing map or entry gives false.
     */
    private boolean isJobIdAndPolicyNamesPresent(IBMIncFlashCopyVolume incFcvol) {
        Map<String, String> jobidanspolicynames = incFcvol.getJobIdAndPolicyNames();
        String currentJobId = taskContext.getJobsessionContext().getJobId();
        String currentPolName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
        String policyName;
        if (jobidanspolicynames == null) {
            return false;
        }

        policyName = jobidanspolicynames.get(currentJobId);

        if (policyName == null) {
            return false;
        }
        if (currentPolName.equals(policyName)) {
            return true;
        }

        return false;
    }

    private List<String> getAlreadyExistingPolicyJobId(String[] alreadyExistingJobIds, String jobId) {
        List<String> newJobIdList = new ArrayList<String>();
        if (!(newJobIdList.contains(jobId))) {
            newJobIdList.add(jobId);
        }

        return newJobIdList;
    }

    /**
     * Deletes any record for the same volume name and job, then persists the new one, so each job
     * keeps one record per incremental volume.
     */
    private void catalogIBMIncFCVolume(IBMIncFlashCopyVolume incFcSvcVol) {
        // removing the entries already cataloged for this volume and job
        updateIbmIncInfoAlreadyCataloged(incFcSvcVol);
        // adding the new entry for the incremental volume
        catalogProvider.persistProviderObjects(null, incFcSvcVol.getNodeName(), incFcSvcVol);
    }

    /**
     * Queries up to 1024 records matching the volume name and this job; when any exist, deletes
     * with the same filter.
     */
    private void updateIbmIncInfoAlreadyCataloged(IBMIncFlashCopyVolume incFcVol) {
        String jobId = taskContext.getJobsessionContext().getJobId();
        // Creating filter to get Objects which have this volume name and the same job id
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("volumeName", "=", incFcVol.getVolumeName());

        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", jobId);
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        List<IBMIncFlashCopyVolume> incFcInfo = catalogProvider.query(new IBMIncFlashCopyVolume(), filterString, null, 0, 1024,
                                                FilterCriteria.CollectionCriteria.BASEONLY.name());

        if (incFcInfo != null && (!incFcInfo.isEmpty())) {
            catalogProvider.delete(new IBMIncFlashCopyVolume(), filterString, FilterCriteria.CollectionCriteria.BASEONLY.name());

        }
    }

    /**
     * Called by executor to process each input item
     */
    public Object process(Object item) {
        // A cancel returns null, leaving consume nothing to catalog.
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            return null;
        }

        IBMSVCVolume volume = (IBMSVCVolume) item;
        // Dispatch by mode: grouped incremental, grouped plain, or one snapshot per volume; only
        // the last returns a map for consume to catalog, while the grouped paths return the
        // volume.
        if (consistencyGrpEnabled) {
            if (incrementalFcEnabled) {
                return processIncFcConsistencyGroup(volume);
            } else {
                return processFCConsistencyGroup(volume);
            }
        } else {
            return processFlashCopy(volume);
        }
    }

    /**
     * Called by Job Executor to consume processed item.
     */
    public List<JobTaskParameters> consume(Object item) {
        // Catalogs each per-volume snapshot map in non-group mode. When no volumes remain, group
        // mode prepares, starts and catalogs the group, a safeguarded run warns about a requested
        // security scan, and condense tasks are returned. A prepare or start failure is logged and
        // returns null instead of a list.
        List<JobTaskParameters> jobTaskParameters = new ArrayList<JobTaskParameters>();

        if (!(consistencyGrpEnabled)) {
            // catalog non-consistency group flash copy
            if (item != null) {
                @SuppressWarnings("unchecked")
                Map<IBMSVCVolume, IBMSVCFlashCopy> data = (Map<IBMSVCVolume, IBMSVCFlashCopy>) item;
                for (Map.Entry<IBMSVCVolume, IBMSVCFlashCopy> entry : data.entrySet()) {
                    catalogSnapshotAndVolume(entry.getKey(), entry.getValue());
                }
            }
        }

        // Runs once the iterator is empty, so the group is prepared and started after every
        // volume's mapping was created.
        if (!selectedVolumesItr.hasNext()) {
            if (consistencyGrpEnabled) {
                try {
                    preparendStartConsistencyGroup();
                } catch (Exception e) {
                    logger.error(getFlashCopyExecutorConfig().getMessageSource().getMessage(
                                     XSBEnv.getLogLocale(), getPrepareStartCcFailedMessageEnum(),
                                     new Object[] {
                                         e.getMessage()
                                     }));
                    return null;
                }

                postProcessFCConsistencyGroup();
            }

            // security scan is not supported for safeguarded copies, warn if the SLA requests one
            if (isSafeguarded()) {
                ProtectionJobHelper protectionJobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
                // Re-reads the sub-policy name from the parameters before fetching its options.
                subPolicyName = (String) taskContext.getParameters().getParameter("subpolicyName");
                Map<String, Object> subOptions = protectionJobHelper.getOptions(subPolicyName);
                if ((subOptions != null) && (!subOptions.isEmpty())) {

                    Object scanOption = subOptions.get("securityscan");

                    if ((scanOption != null) && (scanOption instanceof Map)) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> option = (Map<String, Object>) scanOption;
                        Object value = option.get("needSecurityScan");
                        // Only a Boolean true under securityscan.needSecurityScan produces the
                        // warning; the task itself continues.
                        if ((value != null) && (value instanceof Boolean) && ((Boolean) value).booleanValue()) {
                            LogUtil.jobLogWarn(logger, MessageFormat.format(
                                                   "SLA {0} indicates that a security scan should be performed during backup but it is not supported for the current backup type. Skipping security scan.",
                                                   taskContext.getJobsessionContext().getPolicySnapshot().getPolicyName()));
                        }
                    }
                }
            }
            jobTaskParameters.addAll(getCatalogCondenseTasks());
        }

        return jobTaskParameters;
    }

    /**
     * when all volumes are processed, creates one catalog condense task per source node.
     */
    private List<JobTaskParameters> getCatalogCondenseTasks() {
        // Returns an empty list on cancel. Resource IDs join session ID, node ID and a counter
        // starting at 2000, e.g. '100_7_2000' then '100_8_2001', keeping tasks for several nodes
        // distinct. The resolver's full node list is used, not only sourceNode.
        List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();

        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            return jobParams;
        }

        // one task per node
        int index = 2000;
        List<IBMProviderNode> sourceNodes = sourceSpecResolver.getIBMNodes();
        for (IBMProviderNode node : sourceNodes) {
            JobTaskParameters jp = getTaskParameters();
            jp.setTaskExecutorType("IBM_SVC_FLASHCOPY_CONDENSE_TASK");
            jp.setTaskType("CatalogCondense(" + node.getName() + ")");
            jp.setResourceId(taskContext.getSessionId() + "_" + node.getId() + "_" + index++);
            jp.setParameter("SOURCE_NODEID", node.getId());
            jp.setParameter("SOURCE_NODENAME", node.getName());
            jobParams.add(jp);
        }

        return jobParams;
    }

    /**
     * Copies sub-policy parameters under the same keys beforeExecution reads, so the new task
     * resolves the same sub-policy; node parameters are added by the caller.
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

    /**
     * Called by Job Executor after item processing, passing the status of execution
     */
    public void afterExecution(XSBStatus status) {
        // Closes the session first, then builds the summary, status and task record. Status is
        // overridden in order: stop request gives CANCELLED, cancel gives STOPPED, any partial
        // volume gives PARTIAL, and no protected volume gives FAILED above all. Example: a
        // cancelled run with one protected and one partial volume ends PARTIAL. The finally block
        // tells the progress collector the task ended even if this method throws.
        try {
            destroyIBMSession();
            printTaskCurrentAction(null);

            SummaryTaskInfo.AdditionalInfo info = new SummaryTaskInfo.AdditionalInfo();
            info.setFailedObjects(failedVolumeNames);
            info.setPartiallySuccessfulObjects(partiallySuccessfulVolumeNames);
            info.setType("Volumes");
            List<SummaryTaskInfo.AdditionalInfo> infoList = new ArrayList<SummaryTaskInfo.AdditionalInfo>();
            infoList.add(info);
            sti.setAdditionalInfo(infoList);

            JobAndTaskContextUtils.addSummaryTaskInfo(taskContext, this.sti);

            String snapshotStatus = XSBStatus.COMPLETED.name();

            if (JobAndTaskContextUtils.isJobStopRequested(taskContext)) {
                // This early execution result is overwritten below by the final status.
                sti.setExecutionResult(XSBStatus.CANCELLED);
                status = XSBStatus.CANCELLED;
            }

            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                snapshotStatus = XSBStatus.STOPPED.name();
                status = XSBStatus.STOPPED;
            }

            if (partiallySuccessfulVolumeNames.size() > 0) {
                snapshotStatus = XSBStatus.PARTIAL.name();
                status = XSBStatus.PARTIAL;
            }

            if (protectedVolumes.size() == 0) {
                status = XSBStatus.FAILED;
            }

            // The task record is written only when something was protected, carrying COMPLETED,
            // STOPPED or PARTIAL as the snapshot status.
            if (protectedVolumes.size() > 0) {
                catalogTaskInfo(snapshotStatus);
            }

            sti.setExecutionResult((status == null) ? XSBStatus.UNKNOWN : status);
            String timeCompletion = TimeConversionUtil.convertTime(sti.getElapsedTime());

            // pass/fail summary
            LogUtil.jobLog(logger,
                           getFlashCopyExecutorConfig().getMessageSource().getMessage(
                               XSBEnv.getLogLocale(),
                               LogMessages.END_SNAPSHOT_TASK,
                               new Object[] {
                                   taskContext.getTaskId(),
                                   sti.getNodeName(),
                                   timeCompletion,
                                   sti.getExecutionResult().toString()
                               }));

            // Failure messages joined with '|' become the last error passed to stopTask; no
            // failures gives null.
            StringBuilder errMsg = new StringBuilder();
            for (Map.Entry<String, String> entity : failedVolumeNames.entrySet()) {
                if (errMsg.length() > 0) {
                    errMsg.append("|");
                }
                errMsg.append(entity.getValue());
            }

            String lastErrorMessage = null;
            if (errMsg.length() > 0) {
                lastErrorMessage = errMsg.toString();
            }

            LifeCyclePolicyHelper policyHelper = getFlashCopyExecutorConfig().getPolicyHelperFactory().getLifeCyclePolicyHelper(null, null);
            policyHelper.stopTask(taskContext, status, lastErrorMessage, getProtectionTaskInfoPrimaryKey());
        } finally {
            if (snapshotTaskProgressCollector != null) {
                snapshotTaskProgressCollector.snapshotTaskCompleted(taskContext.getParameters().getResourceId());
            }
        }
    }

    /**
     * Returns the snapshot prefix used for incremental flash copies.
     */
    private String getIncSnapPrefix() {
        // Incremental prefix derived from the sub-policy ID and policy ID; used both to find
        // existing incremental mappings and to create new ones.
        Long policyId = taskContext.getJobsessionContext().getPolicySnapshot().getId();
        String incSnapPrefix = jobHelper.getIncSnapshotPrefix(subPolicyId, policyId);
        return incSnapPrefix;
    }

    /**
     * Rates from the executor configuration, logged at each call and converted to text for the
     * provider parameters.
     */
    private String getCleanRateFromConfig() {
        logger.info("Flash copy clean rate: " + getFlashCopyExecutorConfig().getFlashCopyCleanRate());
        return String.valueOf(getFlashCopyExecutorConfig().getFlashCopyCleanRate());
    }

    private String getCopyRateFromConfig() {
        logger.info("Flash copy copy rate: " + getFlashCopyExecutorConfig().getFlashCopyCopyRate());
        return String.valueOf(getFlashCopyExecutorConfig().getFlashCopyCopyRate());
    }

}
