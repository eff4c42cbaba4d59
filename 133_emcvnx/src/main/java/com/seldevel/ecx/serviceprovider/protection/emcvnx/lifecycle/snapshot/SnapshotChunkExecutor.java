/*
 * Takes snapshots on the storage array of the LUNs or file systems selected on one source node,
 * trims older snapshots under the sub-policy's retention options, and records volumes, snapshots,
 * recovery points, node details and a per-task summary in the catalog. beforeExecution must run
 * first, because it loads the task parameters, job helper, catalog provider and retention options
 * that every later step reads. The first next() call resolves the node, opens a client session and
 * fills selectedVolumes, and each later call hands out one volume until the iterator runs out.
 * process() creates and condenses a snapshot for that volume, and consume() catalogs the pair.
 * Per-run state is kept in instance fields: the session, the failure maps, protectedVolumes,
 * protectionTime and the cached snapshot labels. afterExecution closes the session, works out the
 * final status and reports it.
 */
package com.seldevel.ecx.serviceprovider.protection.emcvnx.lifecycle.snapshot;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClientParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCondenseReq;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXFileSystem;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshot;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSnapshotCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSystemInfo;
import com.seldevel.ecx.serviceprovider.protection.emcvnx.messages.LogMessages;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.utility.GuidGenerator;
import com.syncsort.dp.xsb.commons.utility.TimeConversionUtil;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.persistence.dto.SubPolicyStatus;
import com.syncsort.dp.xsb.serviceprovider.commons.EMCVNXProviderNode;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.EMCVNXVolumeHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.LifeCyclePolicyHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionSourceSpecResolver;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.EMCVNXVolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.ProtectionSourceSpecResolutionFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.type.ProtectionTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * This is a SnapshotChunkExecutor responsible for taking snapshot of VNX object
 * (lun/filesystem), condensing snapshot if retention policy is set and catalog
 * protection information.
 *
 *
 */
@Component("emcVNXSnapshotChunkExecutor")
@Scope("prototype")
public class SnapshotChunkExecutor implements ChunkExecutor {

    private static final Logger    logger                           = LoggerFactory.getLogger(SnapshotChunkExecutor.class.getSimpleName());
    private static final String    DESCR                            = "Snapshot created by ECX";
    /**
     * Snapshot names longer than this are cut to their first 63 characters in getSnapshotName.
     */
    private static final int       MAX_NAME_LENGTH                  = 63;

    /**
     * Set in beforeExecution; nearly every other method reads parameters or the job session
     * context through it.
     */
    private TaskContext            taskContext                      = null;
    /**
     * Stays false until the first next() call finishes setup without an exception, so a failed
     * setup leaves it false.
     */
    private boolean                processed                        = false;
    @Autowired
    private EnumMessageSource      messageSource                    = null;
    /**
     * Opened at the end of getNodeAndCreateSession and closed in afterExecution; it stays null if
     * setup stops before the session is opened.
     */
    private EMCVNXClient           client                           = null;
    @Autowired
    private EMCVNXProvider         emcVnxSvcProv                    = null;
    @Autowired
    private ProtectionSourceSpecResolutionFactory sourceResolutionFactory;
    private ProtectionJobHelper    jobHelper                        = null;
    private SummaryTaskInfo        sti                              = null;
    /**
     * Keyed by primary key, so a volume the resolver reports twice is snapshotted only once.
     */
    private final Map<String, DTOProviderBase> selectedVolumes      = new HashMap<String, DTOProviderBase>();
    /**
     * Primary key mapped to the failure message, for volumes whose snapshot creation threw; only
     * the catalogFailed* methods read it.
     */
    private final Map<String, String> failedVolumesId               = new HashMap<String, String>();
    /**
     * Filled when the snapshot was created but condensing failed; the volume is still catalogued
     * as protected.
     */
    private final Map<String, String> partiallySuccessfulVolumesId  = new HashMap<String, String>();
    /**
     * Volume name mapped to the failure message, shown in the task summary and joined into
     * lastErrorMessage; setup failures in next() are also stored here, keyed by the exception
     * message itself.
     */
    private final Map<String, String> failedVolumeNames             = new HashMap<String, String>();
    private final Map<String, String> partiallySuccessfulVolumeNames= new HashMap<String, String>();
    /**
     * Created once, after setup in the first next() call; it walks selectedVolumes in hash order.
     */
    private Iterator               selectedVolumesItr               = null;
    /**
     * Volumes catalogued by consume; its size decides whether the task is FAILED and whether task
     * info is catalogued.
     */
    private final Map<String, DTOProviderBase> protectedVolumes     = new HashMap<String, DTOProviderBase>();
    private List<EMCVNXLun>        emcVnxLuns                       = new ArrayList<EMCVNXLun>();
    private List<EMCVNXFileSystem> emcVnxFileSystems                = new ArrayList<EMCVNXFileSystem>();
    @Autowired
    private EMCVNXVolumeHelperFactory emcVnxVolumeHelperFactory     = null;
    /**
     * When both retention values are zero, condense does nothing for any volume.
     */
    private int                    retentionAge;
    private int                    retentionInstances;
    ProtectionCatalogProviderContext catalogProvider                = null;
    private String                 subPolicyType;
    private String                 subPolicySubType;
    private String                 subPolicyName;
    private String                 subPolicyId;
    private String                 subPolicyLabel;
    private TaskStatusUpdater      taskStatusUpdate;
    private long                   protectionTime                   = 0L;   // protection
                                                                            // time
                                                                            // generated
                                                                            // for
                                                                            // the
                                                                            // current
                                                                            // run
    private String                 recPointprimaryKey               = null;
    /**
     * Lazy cache of snapshot labels, filled by the first getSnapPrefixes call that gets a non-null
     * volume.
     */
    private Set<String>            snapLabels                       = null;
    private EMCVNXProviderNode     sourceNode                       = null;
    private ProtectionSourceSpecResolver sourceSpecResolver         = null;
    private String                 sourceNodeStr;
    private List<Object>            sourceSelection                 = null;
    @Autowired
    private LifeCyclePolicyHelperFactory policyHelperFactory        = null;
    /**
     * Replaced in beforeExecution by the policy spec's "view"; "lun" selects LUNs and any other
     * value selects file systems.
     */
    private String                 view                             = "lun";
    private String                 swfName;
    private String                 swfID;
    private String                 accessType;

    /**
     * gets the policy options defined with in the sub policy
     */
    void getPolicyOptions() {
        // Needs jobHelper, subPolicyName and taskContext, so beforeExecution assigns those before
        // it calls this method.
        retentionAge = jobHelper.getRetentionAgeOption(subPolicyName);
        taskContext.getJobsessionContext().setProperty("OPTION_RETENTION_AGE", retentionAge);
        retentionInstances = jobHelper.getRetentionInstanceOption(subPolicyName);
        taskContext.getJobsessionContext().setProperty("OPTION_RETENTION_INSTANCES", retentionInstances);
        // Instances take precedence in the log line: with 3 instances and 7 days of age it logs
        // "instances" and 3, and with 0 instances it logs "age" and 7.
        String retentionType = retentionInstances > 0 ? "instances" : "age";
        int retentionCount = retentionInstances > 0 ? retentionInstances : retentionAge;
        // The prefix built here is used only in the log message below.
        String snapshotPrefix = ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId, jobHelper.getLabel(subPolicyName), taskContext.getJobsessionContext().getPolicySnapshot().getId());
        // createSnapshot uses this value to choose between checkpoint access and protocol access.
        accessType = jobHelper.getSnapshotAccessType(subPolicyName);
        LogUtil.jobLog(
                logger,
                this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SNAPSHOT_POLICY_OPTIONS,
                        new Object[]{ retentionType, retentionCount, snapshotPrefix, this.accessType}));

    }

    /**
     * gets the snapshot name created by concatening snapshot prefix and sucb
     * volume name
     *
     * @param vol
     * @return
     */
    private String getSnapshotName(DTOProviderBase vol) {
        // The base name depends only on the sub-policy and the policy id, so every volume in the
        // run shares it and only the appended volume name tells them apart.
        String snapShotName = jobHelper.getSnapshotName( subPolicyId, subPolicyName,
                taskContext.getJobsessionContext().getPolicySnapshot().getId(), "emcvnx");
        snapShotName += "_" + vol.getName();

        // For example, a 45-character base plus "_" plus a 20-character volume name gives 66
        // characters, which is cut to 63 and drops the last three characters of the volume name.
        if (snapShotName.length() > MAX_NAME_LENGTH) {
            snapShotName = snapShotName.substring(0, MAX_NAME_LENGTH);
        }
        return snapShotName;
    }

    /**
     * creates a client session towards the emc vnx source node; on success one
     * can get the reference of the EMCVNXClient
     *
     * @return
     */
    public EMCVNXClient createEMCVNXSession() {
        // Takes the address and credentials from sourceNode, so the node must already be resolved
        // by getNodeAndCreateSession.
        EMCVNXClientParam client = new EMCVNXClientParam(this.sourceNode.getHostAddress(), this.sourceNode.getUsername(), this.sourceNode.getPassword());
        return emcVnxSvcProv.createConnection(client);
    }

    /**
     * destroys the client session towards emc vnx
     *
     * @param client
     */
    public void destroyEMCVNXSession(EMCVNXClient client) {
        // The null check lets afterExecution call this even when setup ended before a session was
        // opened.
        if (client != null) {

            emcVnxSvcProv.destroyConnection(client);
        }

    }

    /**
     * Loads the source selection for the sub-policy; a null selection raises
     * InvalidPolicyDefinitionException, which next() catches and records as a setup failure.
     */
    void getSourceSelectionSpec() {
        sourceSelection = jobHelper.getSourceSelection(subPolicyName);
        if (sourceSelection == null) {
            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN)
                    + " (source is not primary)";
            throw new InvalidPolicyDefinitionException(message);

        }
    }

    /**
     * gets the source selection and adds the selected luns or filesystems to
     * the selectedVolumes map
     */
    void getSourceSelection() {

        List<String> selectedVols = new ArrayList<String>();
        // Only the list that matches the view is filled, so catalogFailedLuns and
        // catalogFailedFileSystems each read just the list for their own view.
        if (view.equals("lun")) {
            emcVnxLuns = this.sourceSpecResolver.getEMCVNXLuns( this.sourceNode);
            for (EMCVNXLun lun : emcVnxLuns) {
                selectedVolumes.put(lun.getPrimaryKey(), lun);
                selectedVols.add(lun.getName());
            }
        } else {
            emcVnxFileSystems = this.sourceSpecResolver.getEMCVNXFileSystems( this.sourceNode);
            for (EMCVNXFileSystem fs : emcVnxFileSystems) {
                selectedVolumes.put(fs.getPrimaryKey(), fs);
                selectedVols.add(fs.getName());
            }
        }
        logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SNAPSHOT_VOLUME_SELECTION,
                new Object[]{ this.sourceNodeStr, StringUtils.join(selectedVols.iterator(), ",")}));
        // Sends the count of selected volumes to the task status before the empty check, so an
        // empty selection reports 0 before the exception is thrown.
        printTaskSelectedVolumes();

        // An empty selection is treated as a policy definition error; next() catches it, records
        // the message and returns null, so no volume is processed.
        if (selectedVolumes.size() < 1) {
            String message = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN)
                    + " (no eligible luns/filesystems found, check your selection and options(unsupported))";
            logger.error(message);
            throw new InvalidPolicyDefinitionException(message);

        }
    }

    /**
     * creates snapshot for the object
     *
     * @param source
     * @return
     */
    private EMCVNXSnapshot createSnapshot(final DTOProviderBase source) {
        String snapShotName = getSnapshotName(source);
        LogUtil.jobLog(
                logger,
                this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SNAPSHOT_CREATE,
                        new Object[]{ snapShotName, source.getName(), this.sourceNode.getName()}));
        EMCVNXSnapshotCreateParam createParam = new EMCVNXSnapshotCreateParam();
        createParam.setName(snapShotName);
        createParam.setDescription(DESCR);
        // Auto-delete is switched off, so old snapshots are removed here only through condense.
        createParam.setIsAutoDelete(false);
        // A null access type or "ckpt" gives a checkpoint snapshot; any other value, such as
        // "protocol", gives protocol access.
        if(this.accessType != null && ! this.accessType.equals("ckpt"))
        {
            createParam.setFilesystemAccessType(EMCVNXGlobalEnum.FilesystemSnapAccessTypeEnum.Protocol);
        }
        else
        {
            createParam.setFilesystemAccessType(EMCVNXGlobalEnum.FilesystemSnapAccessTypeEnum.Checkpoint);
        }

        String id ;
        // The snapshot is taken on the volume's storage resource id; any source that is not a file
        // system is cast to a LUN.
        if ( source instanceof EMCVNXFileSystem) {
            id = ( (EMCVNXFileSystem) source).getStorageResource().getId();
        }
        else {
            id = ( (EMCVNXLun) source).getStorageResource().getId();
        }
        printTaskSelectedVolumes();
        // Exceptions thrown by the provider reach process(), which records the volume as failed.
        return emcVnxSvcProv.createSnapshot(this.client, id, createParam);
    }

    /**
     * Runs after the array-side condense: it asks the volume helper for the snapshots it returns
     * for these prefixes, this sub-policy and this job, and condenses each one's catalog entry.
     */
    private void condenseCatalog(DTOProviderBase volume, List<String> snapPrefixes) {

        // need to set parent before we invoke the getVolume helper method
        volume.setHost( this.sourceNode.getName());
        EMCVNXVolumeHelper volHelper = this.emcVnxVolumeHelperFactory.getVolumeHelper( this.sourceNode, volume);
        List<EMCVNXSnapshot> snapshots = volHelper.getSnapShotsNotInStorage(snapPrefixes, subPolicyName, taskContext
                .getJobsessionContext().getJobId());

        CatalogCondense catCondense = new CatalogCondense();
        logger.info("Number of snapshots for condensing:" + snapshots.size());
        for (EMCVNXSnapshot snapshot : snapshots) {
            catCondense.condenseEMCVNXSnapshot(snapshot, this.catalogProvider, true);
        }
    }

    /**
     * Builds the label set once, from the catalogued labels for this job and sub-policy plus the
     * current prefix, so snapshots from this run match even before any are catalogued.
     */
    private List<String> getSnapPrefixes(DTOProviderBase volume) {

        // With a null volume and no cache yet, nothing is loaded; catalogTaskInfo calls this with
        // null only after consume has filled the cache through a volume.
        if (this.snapLabels == null && volume != null) {
            EMCVNXVolumeHelper volHelper = this.emcVnxVolumeHelperFactory.getVolumeHelper( this.sourceNode, volume);
            this.snapLabels = volHelper.getCatalogedSnapShotLabels( this.taskContext.getJobsessionContext()
                    .getJobId(), subPolicyName);
            this.snapLabels.add(jobHelper.getSnapshotPrefix( this.subPolicyId, subPolicyName, this.taskContext
                    .getJobsessionContext().getPolicySnapshot().getId()));
        }
        // Returns a copy, so callers such as EMCVNXCondenseReq can change their list without
        // touching the cached set.
        return new ArrayList<String>( this.snapLabels);
    }

    private void condense(DTOProviderBase volume) {
        // Retention of zero days and zero instances means no retention is set, so neither the
        // array nor the catalog is condensed.
        if (retentionAge == 0 && retentionInstances == 0) {
            return;
        }
        List<String> snapPrefixes = getSnapPrefixes(volume);
        EMCVNXCondenseReq cReq = new EMCVNXCondenseReq();
        cReq.setAgeInDays(retentionAge);
        cReq.setNumInstances(retentionInstances);
        cReq.setSnapshotPrefixes(snapPrefixes);
        String id;
        if (volume instanceof EMCVNXFileSystem) {
            id = ((EMCVNXFileSystem) volume).getStorageResource().getId();
        }
        else {
            id = ((EMCVNXLun) volume).getStorageResource().getId();
        }
        // The array is condensed before the catalog, so if the provider call throws, the catalog
        // is left as it was and process() marks the volume as partially successful.
        emcVnxSvcProv.condense(this.client, id, cReq);
        condenseCatalog(volume, snapPrefixes);
    }

    /**
     * Builds the protection record shared by volumes, snapshots and the node; a null volume gives
     * node-level info without snapshot name or labels.
     */
    private ProtectionInfo getProtectionInfo(String recPoint, DTOProviderBase volume) {
        ProtectionInfo info = new ProtectionInfo();
        ObjectMapper om = new ObjectMapper();
        // TreeMap and TreeSet keep the serialised JSON in sorted order, for example
        // {"node1":["lun5"]} for one volume.
        Map<String, Set<String>> storageInfo = new TreeMap<String, Set<String>>();
        info.setPolicyName(taskContext.getJobsessionContext().getPolicySnapshot().getName());
        info.setSubPolicyName(subPolicyName);
        info.setSubPolicyLabel(subPolicyLabel);
        info.setSubPolicyType(subPolicyType);
        info.setSubPolicySubType(subPolicySubType);
        info.setProtectionTime(protectionTime);
        if (volume != null) {
            Set<String> volumes = new TreeSet<String>();
            volumes.add(volume.getName());
            storageInfo.put( this.sourceNode.getName(), volumes);
        }
        else {
            // At node level the node maps to null, so the JSON becomes {"node1":null}.
            storageInfo.put( this.sourceNode.getName(), null);
        }
        try {
            info.setStorageInfo(om.writeValueAsString(storageInfo));
        }
        catch (Exception e) {
            logger.error("Failed to set storageInfo", e);
        }
        info.setRecoveryPoint(recPoint);

        // these are only set for volumes
        if (volume != null) {
            // Recomputes the same name createSnapshot used, because both are built from the same
            // sub-policy, policy id and volume name.
            info.setSnapShotName(getSnapshotName(volume));
            info.setSnapLabels(getSnapPrefixes(volume));
        }

        return info;
    }

    /**
     * creates recovery point object and appends the key in catalog manager and
     * updates with recover point's key with catalog provider
     */
    public void catalogRecoveryPoint(EMCVNXSnapshot snapshot) {
        // Creates one recovery point for each catalogued snapshot and remembers its key for the
        // records persisted after it.
        RecoveryPoint rp = new RecoveryPoint();
        String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
        rp.setPolicyName(policyName);
        rp.setPolicyType(taskContext.getJobsessionContext().getPolicySnapshot().getType());
        rp.setPolicyId(taskContext.getJobsessionContext().getPolicySnapshot().getId());
        rp.setSubPolicyName(subPolicyName);
        rp.setSubPolicyLabel(subPolicyLabel);
        rp.setProtectionTime(protectionTime);
        rp.setName(policyName);
        // The GUID seed appends the snapshot's primary key to the session id (long plus String
        // gives string concatenation), so each snapshot in a session gets its own recovery point
        // key.
        rp.setPrimaryKey(GuidGenerator.generateGUID(
                policyName + taskContext.getJobsessionContext().getPolicySnapshot().getId()
                                + taskContext.getJobsessionContext().getPolicySnapshot().getType(),
                (taskContext.getSessionId().longValue() + snapshot.getPrimaryKey())));
        catalogProvider.persistProviderObjects( this.sourceNode.getName(), this.sourceNode.getId(), new RecoveryPoint[]{ rp});

        // Overwritten on each call; catalogNode later uses the key from the last snapshot
        // catalogued, or null if none was.
        this.recPointprimaryKey = rp.getPrimaryKey();
    }

    /**
     * catalogs the snapshot and moves the lun's entry to success hash map
     *
     * @param volume
     * @param snapshot
     */
    private void catalogSnapshotAndVolume(DTOProviderBase volume, EMCVNXSnapshot snapshot) {
        // Must come first, because both ProtectionInfo objects below carry the recovery point key
        // it sets.
        catalogRecoveryPoint(snapshot);

        // need to set high level information
        volume.setProtectionInfo(getProtectionInfo( this.recPointprimaryKey, volume));
        // Records the snapshot's primary key on the volume, linking the volume to this run's
        // snapshot.
        volume.getProtectionInfo().setSnapshotIds(new String[]{ snapshot.getPrimaryKey()});
        volume.setSiteId( this.sourceNode.getSiteId());
        volume.setProviderNodeId( this.sourceNode.getId());
        volume.setProviderUniqueId( this.sourceNode.getUniqueId());
        // The volume's parent is the node's unique id, and the snapshot's parent (set below) is
        // the volume's primary key.
        volume.setParentPrimaryKey( this.sourceNode.getUniqueId());
        volume.setHost( this.sourceNode.getName());

        // The volume is persisted before the snapshot, so the snapshot's parent key points at a
        // volume that is already catalogued.
        catalogProvider.persistProviderObjects( this.sourceNode.getName(), this.sourceNode.getId(), new DTOProviderBase[]{ volume});

        snapshot.setParentPrimaryKey(volume.getPrimaryKey());
        // A separate ProtectionInfo is built for the snapshot, so marking it primary does not
        // change the volume's record.
        snapshot.setProtectionInfo(getProtectionInfo( this.recPointprimaryKey, volume));
        snapshot.getProtectionInfo().setPrimary(true);
        // need to set volume information in snapshot
        snapshot.setRecoveryPoint( this.recPointprimaryKey);
        snapshot.setSiteId( this.sourceNode.getSiteId());
        snapshot.setProviderUniqueId( this.sourceNode.getUniqueId());
        snapshot.setProviderNodeId( this.sourceNode.getId());
        snapshot.setHost( this.sourceNode.getName());
        ProtectionInfo.VolumeInfo volumeInfo = new ProtectionInfo.VolumeInfo();
        volumeInfo.setName(volume.getName());
        volumeInfo.setPrimaryKey(volume.getPrimaryKey());
        volumeInfo.setNodeName( this.sourceNode.getName());
        volumeInfo.setProviderNodeId( this.sourceNode.getId());
        volumeInfo.setSiteId( this.sourceNode.getSiteId());
        // set it as primary
        snapshot.getProtectionInfo().setPrimaryVolumeInfo(volumeInfo);

        catalogProvider.persistProviderObjects( this.sourceNode.getName(), this.sourceNode.getId(), new EMCVNXSnapshot[]{ snapshot});

        // Only volumes that reach this point count as protected for the task info and the final
        // status.
        protectedVolumes.put(volume.getPrimaryKey(), volume);
    }

    /**
     * Builds a key such as "1001_Gold_7" from job id, sub-policy name and SOURCE_NODEID;
     * startTask, stopTask and catalogTaskInfo all use it, so they refer to the same task record.
     */
    private String getProtectionTaskInfoPrimaryKey() {
        return taskContext.getJobsessionContext().getJobId() + "_" + subPolicyName + "_" + taskContext.getParameters().getParameter("SOURCE_NODEID");
    }

    /**
     * catalogs the task information
     *
     * @param status
     */
    private void catalogTaskInfo(String status) {

        // Looks up the latest task instance for this job and sub-policy across all nodes, to carry
        // its policy status forward.
        ProtectionTaskInfo protectionTaskInfo = catalogProvider.getLatestProtectionTaskInstance(
                this.taskContext.getJobsessionContext().getJobId(), this.subPolicyName, null, null);
        SubPolicyStatus policyStatus = null;
        String primaryKey = null;

        if (protectionTaskInfo != null) {

            policyStatus = protectionTaskInfo.getPolicyStatus();
            // An earlier instance with no primary key is deleted, because the record persisted
            // below is always keyed.
            if (protectionTaskInfo.getPrimaryKey() == null) {
                catalogProvider.deleteProtectionTaskInstance(this.taskContext.getJobsessionContext().getJobId(),
                        this.subPolicyName);

            }
            // When no earlier instance exists, policyStatus stays null and the new record carries
            // no policy status.
            policyStatus.setCurrentStatus(status);

        }
        ProtectionTaskInfo jInfo = new ProtectionTaskInfo();
        jInfo.setPolicyId(this.taskContext.getJobsessionContext().getPolicySnapshot().getId());
        jInfo.setPolicyName(this.taskContext.getJobsessionContext().getPolicySnapshot().getName());
        jInfo.setSubPolicyName(this.subPolicyName);
        jInfo.setSubPolicyLabel(this.subPolicyLabel);
        jInfo.setSubPolicyType(this.subPolicyType);
        jInfo.setSubPolicySubType(this.subPolicySubType);
        jInfo.setProtectionTime(this.protectionTime);
        jInfo.setParentSubPolicyName(this.jobHelper.getParentSubPolicyName(jInfo.getSubPolicyName()));
        jInfo.setParentSubPolicyType(this.jobHelper.getSubPolicyType(jInfo.getParentSubPolicyName()));
        jInfo.setStatus(status);
        // Relies on the label cache filled during consume; this method runs only when
        // protectedVolumes is non-empty, so at least one volume has filled it.
        jInfo.setPolicyLabels(getSnapPrefixes(null));
        jInfo.setJobId(taskContext.getJobsessionContext().getJobId());
        jInfo.setPolicyStatus(policyStatus);

        List<ProtectionTaskInfo.VolumeInfo> pVols = new ArrayList<ProtectionTaskInfo.VolumeInfo>();
        for (Map.Entry<String, DTOProviderBase> entry : protectedVolumes.entrySet()) {
            ProtectionTaskInfo.VolumeInfo pVol = new ProtectionTaskInfo.VolumeInfo();
            pVol.setNode(entry.getValue().getHost());
            pVol.setVolumeName(entry.getValue().getName());
            pVol.setVolumePk(entry.getValue().getPrimaryKey());
            pVol.setProtectionTime(entry.getValue().getProtectionInfo().getProtectionTime());
            pVol.setSnapShotName(entry.getValue().getProtectionInfo().getSnapShotName());
            pVols.add(pVol);
        }

        jInfo.setProtectedVolumes(pVols);
        // For example "Daily(Gold:node1)" for policy Daily, sub-policy Gold and node node1.
        jInfo.setName(jInfo.getPolicyName() + "(" + jInfo.getSubPolicyName() + ":" + this.sourceNode.getName() + ")");
        primaryKey = getProtectionTaskInfoPrimaryKey();
        jInfo.setPrimaryKey(primaryKey);

        // For PARTIAL or STOPPED runs, volumes protected in the previous run on this node are
        // carried over, so a partial run does not drop them from the record.
        if (status != XSBStatus.COMPLETED.name()) {

            updateProtectedVolumeListFromPrevious(jInfo);
        }

        // Deletes every stored record and version with this primary key before persisting, so only
        // one task record per job, sub-policy and node remains.
        List<Object> filter = new ArrayList<Object>();
        Map<String, Object> obj = new HashMap<String, Object>();
        obj.put("property", "\"pK\"");
        obj.put("value", primaryKey);
        obj.put("op", "\"=\"");
        filter.add(obj);
        this.catalogProvider.delete(new ProtectionTaskInfo(), filter.toString(),
                FilterCriteria.CollectionCriteria.BASEANDVERSION.name());

        catalogProvider.persistProviderObjects( this.sourceNode.getName(), this.sourceNode.getId(), new ProtectionTaskInfo[]{ jInfo});

    }

    /**
     * update the protected volume list with previous successful conpleted
     * states of the volumes from previous run also this is called only in
     * pertial save scenario
     *
     * @param jInfo
     */
    private void updateProtectedVolumeListFromPrevious(ProtectionTaskInfo jInfo) {

        // Unlike the lookup in catalogTaskInfo, this one filters by the source node id, so only
        // this node's previous volumes are merged.
        ProtectionTaskInfo catJinfo = this.catalogProvider.getLatestProtectionTaskInstance(taskContext
                .getJobsessionContext().getJobId(), this.subPolicyName, this.sourceNode.getId(), null);

        if (catJinfo != null) {
            List<ProtectionTaskInfo.VolumeInfo> catPvols = catJinfo.getProtectedVolumes();
            for (ProtectionTaskInfo.VolumeInfo vol : catPvols) {
                // A volume protected in this run keeps its new entry; a previous entry is added
                // only for volumes not protected now.
                if (!protectedVolumes.containsKey(vol.getVolumePk())) {
                    jInfo.getProtectedVolumes().add(vol);
                }
            }

        }
    }

    /**
     * catalogs the failed luns
     */
    private void catalogFailedLuns() {
        // The array is sized by the failure count and filled from the resolved LUN list, matching
        // entries by primary key.
        if (failedVolumesId.size() > 0) {
            EMCVNXLun[] vols = new EMCVNXLun[failedVolumesId.size()];
            int i = 0;
            for (EMCVNXLun nvol : this.emcVnxLuns) {
                if (failedVolumesId.containsKey(nvol.getPrimaryKey())) {
                    ProtectionInfo info = new ProtectionInfo();
                    info.setPolicyName(taskContext.getJobsessionContext().getPolicySnapshot().getName());
                    info.setSubPolicyName(subPolicyName);
                    info.setSubPolicyLabel(subPolicyLabel);
                    info.setSubPolicyType(subPolicyType);
                    info.setSubPolicySubType(subPolicySubType);
                    // The failure message from process() becomes the volume's last error in the
                    // catalog.
                    info.setLastErrorMessage(failedVolumesId.get(nvol.getPrimaryKey()));
                    nvol.setProtectionInfo(info);
                    nvol.setParentPrimaryKey( this.sourceNode.getUniqueId());
                    vols[i++] = nvol;
                }
            }
            catalogProvider.persistProviderObjects( this.sourceNode.getName(), this.sourceNode.getId(), vols);
        }
    }

    /**
     * catalogs the failed FS
     */
    private void catalogFailedFileSystems() {
        // Same steps as catalogFailedLuns, but reading the file-system list built for the
        // file-system view.
        if (failedVolumesId.size() > 0) {
            EMCVNXFileSystem[] vols = new EMCVNXFileSystem[failedVolumesId.size()];
            int i = 0;
            for (EMCVNXFileSystem nvol : this.emcVnxFileSystems) {
                if (failedVolumesId.containsKey(nvol.getPrimaryKey())) {
                    ProtectionInfo info = new ProtectionInfo();
                    info.setPolicyName(taskContext.getJobsessionContext().getPolicySnapshot().getName());
                    info.setSubPolicyName(subPolicyName);
                    info.setSubPolicyLabel(subPolicyLabel);
                    info.setSubPolicyType(subPolicyType);
                    info.setSubPolicySubType(subPolicySubType);
                    info.setLastErrorMessage(failedVolumesId.get(nvol.getPrimaryKey()));
                    nvol.setProtectionInfo(info);
                    nvol.setParentPrimaryKey( this.sourceNode.getUniqueId());
                    vols[i++] = nvol;
                }
            }
            catalogProvider.persistProviderObjects( this.sourceNode.getName(), this.sourceNode.getId(), vols);
        }
    }

    /**
     * catalogs the information associated with node
     */
    private void catalogNode() {
        // update system information, add protection info, and others
        EMCVNXSystemInfo srcNodeSystemInfo = this.emcVnxSvcProv.getSystemInfo(this.client);
        // Node-level protection info carries the last recovery point key and no volume, so it has
        // no snapshot name or labels.
        srcNodeSystemInfo.setProtectionInfo(getProtectionInfo( this.recPointprimaryKey, null));
        srcNodeSystemInfo.setSiteId( this.sourceNode.getSiteId());
        srcNodeSystemInfo.setProviderUniqueId( this.sourceNode.getUniqueId());
        srcNodeSystemInfo.setName( this.sourceNode.getName());
        srcNodeSystemInfo.setProviderNodeId( this.sourceNode.getId());
        srcNodeSystemInfo.setHost( this.sourceNode.getName());
        catalogProvider.persistProviderObjects( this.sourceNode.getName(), this.sourceNode.getId(), new EMCVNXSystemInfo[]{ srcNodeSystemInfo});

    }

    /**
     * prints the task status information
     */
    void printTaskSnapshotStart() {
        // Sends the workflow name, the sub-policy label or name, and an "identifying source
        // volumes" action as one status update.
        String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_STORAGE_WORKFLOW_NAME);
        taskStatusUpdate.setStatus(key, swfName);

        String value;
        if (subPolicyLabel != null && !subPolicyLabel.isEmpty()) {
            key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_SUBPOLICY_LABEL);
            // Strips the workflow id in brackets, so "Gold(12)" with swfID "12" is shown as
            // "Gold".
            value = subPolicyLabel.replaceAll("\\(" + swfID + "\\)", "");

        }
        else {
            key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_SUBPOLICY_NAME);
            value = subPolicyName.replaceAll("\\(" + swfID + "\\)", "");

        }
        taskStatusUpdate.setStatus(key, value);
        value = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.PROTECTION_IDENTIFY_SOURCEVOLUMES);
        key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_STATUS_PROCESSING);
        taskStatusUpdate.setStatus(key, value);
        taskStatusUpdate.sendStatusUpdate();

    }

    /**
     * prints the task status information with selected volumes while selection
     * is in progress
     */
    void printTaskSelectedVolumes() {
        String key = messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.PROTECTION_IDENTIFY_SOURCEVOLUMES);
        // Removes the "identifying source volumes" entry, which the selected-volume count
        // replaces.
        taskStatusUpdate.removeEntry(key);
        key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_SELECTED_VOLUMES);
        String[] volumes = null;
        volumes = new String[selectedVolumes.size()];
        int i = 0;
        for (Map.Entry<String, DTOProviderBase> entry : selectedVolumes.entrySet()) {
            volumes[i++] = entry.getValue().getName();
        }

        // Only the count of selected volumes is reported; the names collected above are not sent.
        int selectedVolSize = volumes != null ? selectedVolumes.size() : 0;
        taskStatusUpdate.setStatus(key, selectedVolSize);
        taskStatusUpdate.sendStatusUpdate();

    }

    /**
     * prints the status of task at particular instance
     *
     * @param msg
     */
    void printTaskCurrentAction(String msg) {
        String key = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PROTECTION_STATUS_PROCESSING);

        // A null message clears the processing entry; afterExecution uses this once the work is
        // done.
        if (msg != null) {
            taskStatusUpdate.setStatus(key, msg);
        }
        else {
            taskStatusUpdate.removeEntry(key);
        }
        taskStatusUpdate.sendStatusUpdate();

    }

    /**
     * this is called before execution by job and task context and this loads
     * required parameters for task execution such as policy name, sub policy
     * name, etc.. etc
     */
    public void beforeExecution(TaskContext context) {
        // Every later step reads this context, so it is stored first.
        this.taskContext = context;
        swfName = (String) this.taskContext.getParameters().getParameter("storageworkflowname");
        swfID = (String) this.taskContext.getParameters().getParameter("storageworkflowid");
        this.taskStatusUpdate = new TaskStatusUpdater( this.taskContext);

        this.sti = new SummaryTaskInfo( this.taskContext.getTaskId(),
                context.getParameters().getTaskType());
        this.subPolicyName = (String) this.taskContext.getParameters().getParameter("subpolicyName");
        this.subPolicyId = (String) this.taskContext.getParameters().getParameter("subpolicyId");
        this.sti.setSubPolicyName(this.subPolicyName);

        this.subPolicyLabel = (String) this.taskContext.getParameters().getParameter("subpolicylabel");
        // Without a label parameter, the sub-policy name is used as the label everywhere it is
        // shown or catalogued.
        if (this.subPolicyLabel == null) {
            this.subPolicyLabel = this.subPolicyName;
        }
        this.sti.setSubPolicyLabel(this.subPolicyLabel);

        this.subPolicyType = (String) this.taskContext.getParameters().getParameter("subpolicyType");
        this.subPolicySubType = (String) this.taskContext.getParameters().getParameter("subpolicySubType");

        // The job helper and catalog provider come from the job session and must be set there
        // before this task runs.
        this.jobHelper = (ProtectionJobHelper) this.taskContext.getJobsessionContext().getProperty("JOB_HELPER");

        this.catalogProvider = (ProtectionCatalogProviderContext) this.taskContext.getJobsessionContext()
                .getProperty("catalogProvider");
        this.sourceNodeStr = (String) this.taskContext.getParameters().getParameter("SOURCE_NODENAME");

        this.sti.setNodeName( this.sourceNodeStr);

        EndeavourPolicyDTO policy = taskContext.getJobsessionContext().getPolicySnapshot();
        // Overrides the "lun" default; the value decides which volume type getSourceSelection and
        // next() use.
        view = (String) policy.getSpec().get("view");

        LogUtil.jobLog(logger, this.messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.START_SNAPSHOT_TASK, new Object[]{ taskContext.getTaskId(), this.sourceNodeStr}));

        // Runs after jobHelper, subPolicyName and subPolicyId are set, because getPolicyOptions
        // reads all three.
        getPolicyOptions();
        printTaskSnapshotStart();
    }

    /**
     * Called only from the first next() call; any exception thrown here goes to next()'s catch.
     */
    private void getNodeAndCreateSession() {
        getSourceSelectionSpec();
        SessionIdentifier platSession = (SessionIdentifier) taskContext.getJobsessionContext().getProperty(
                "userSessionId");

        this.sourceSpecResolver = this.sourceResolutionFactory.getLifeCyclePolicyHelper(this.sourceSelection,
                platSession.getID(), this.taskContext.getJobsessionContext().getRunAsUserContext());

        String msg = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.GET_SOURCE_NODE_INFO);
        printTaskCurrentAction(msg);
        List<EMCVNXProviderNode> nodes = this.sourceSpecResolver.getEMCVNXNodes();
        // Picks the node whose id equals the SOURCE_NODEID parameter; if none matches, sourceNode
        // stays null.
        for (EMCVNXProviderNode node : nodes) {
            if (node.getId().equals(this.taskContext.getParameters().getParameter("SOURCE_NODEID"))) {
                this.sourceNode = node;
                break;
            }
        }

        // A cancel seen here returns before the task is started and before a session is opened, so
        // client stays null.
        if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
            return;
        }
        LifeCyclePolicyHelper policyHelper = this.policyHelperFactory.getLifeCyclePolicyHelper( null, null);
        // Marks the task as started under the same key that stopTask uses in afterExecution.
        policyHelper.startTask( this.taskContext, getProtectionTaskInfoPrimaryKey());
        this.client = this.createEMCVNXSession();
    }

    /**
     * should return one by one object for all the chunk of volumes
     */
    public Object next() {
        // A cancelled job gets null, which ends the run without further setup or cataloging.
        if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
            return null;
        }

        // Setup runs on the first call only; a failure here leaves processed false and returns
        // null.
        if ( !this.processed) {
            try {
                // catches any failure in session for luns

                getNodeAndCreateSession();

                getSourceSelection();

            }
            catch (Exception e) {
                // The setup failure is recorded by its message, so it shows in the summary and in
                // lastErrorMessage even though no volume is named.
                failedVolumeNames.put(e.getMessage(), e.getMessage());
                return null;
            }

            // update taskstatus with selected views and taskname as processing
            String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.PROTECTION_CREATING_SNAPSHOT);

            printTaskCurrentAction(msg);

            // The iterator is made after selectedVolumes is complete, because adding entries later
            // would invalidate it.
            selectedVolumesItr = selectedVolumes.entrySet().iterator();
            // One timestamp per run, so every volume, snapshot, recovery point and the task record
            // share the same protection time.
            this.protectionTime = System.currentTimeMillis();
            processed = true;
        }

        // Hands out one volume per call, as the raw map value, which process() casts to
        // DTOProviderBase.
        if (this.selectedVolumesItr.hasNext()) {
            @SuppressWarnings("rawtypes") Map.Entry entry = (Map.Entry) this.selectedVolumesItr.next();
            return entry.getValue();

        }
        else {
            // Once the volumes are used up, the node and the volumes that failed for the current
            // view are catalogued before null is returned.
            this.catalogNode();
            // add the failedluns to the catalog
            if (this.view.equals("lun")) {
                this.catalogFailedLuns();
            }
            else {
                this.catalogFailedFileSystems();
            }
        }
        return null;
    }

    /**
     * creates and condenses the snapshot of the current object and returns the
     * object mapped to its snapshot
     */
    public Object process(Object item) {
        // A cancel returns null, which consume skips, so nothing is catalogued for this item.
        if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
            return null;
        }
        EMCVNXSnapshot snapshot = null;
        DTOProviderBase emcObject = (DTOProviderBase) item;

        try {
            // create a snapshot
            snapshot = createSnapshot(emcObject);
        }
        catch (Exception e) {

            // add the exception and volume name to this module's failedVolumes
            // datastructure
            logger.error( this.messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.VOLUME_SNAPSHOT_FAILED, new Object[]{
                            this.sourceNode.getName(), emcObject.getName(), e.getMessage()}));
            String msg = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SNAPSHOT_FAILED_MSG,
                    new Object[]{ e.getMessage()});
            // The volume goes into both failure maps: by key for the catalog and by name for the
            // summary; null is returned, so consume catalogs nothing for it.
            failedVolumesId.put(emcObject.getPrimaryKey(), msg);
            failedVolumeNames.put(emcObject.getName(), msg);
            return null;
        }
        try {
            // update task status
            String msg = this.messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.PROTECTION_CONDENSING_SNAPSHOT, new Object[]{ emcObject.getName()});
            printTaskCurrentAction(msg);
            // Condense errors do not stop the volume from being catalogued; they only mark it as
            // partially successful.
            condense(emcObject);

        }
        catch (Exception e) {
            // add the exception and volume name to this module's partially
            // successful volumes datastructure
            logger.error( this.messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.VOLUME_SNAPSHOT_RETENTION_UPDATE_FAILED, new Object[]{
                            this.sourceNode.getName(), emcObject.getName(), e.getMessage()}));
            String msg = messageSource.getMessage(XSBEnv.getLogLocale(),
                    LogMessages.SNAPSHOT_CONDENSE_FAILURE_MSG, new Object[]{ e.getMessage()});
            partiallySuccessfulVolumesId.put(emcObject.getPrimaryKey(), msg);
            partiallySuccessfulVolumeNames.put(emcObject.getName(), msg);
        }

        // Returns a single-entry map from the volume to its new snapshot; consume expects exactly
        // this shape.
        Map<DTOProviderBase, EMCVNXSnapshot> data = new HashMap<DTOProviderBase, EMCVNXSnapshot>();
        data.put(emcObject, snapshot);
        return data;
    }

    /**
     * catalogs the volumes and snapshots produced by process; no parameters
     * for follow-up tasks are returned
     */
    public List<JobTaskParameters> consume(final Object item) {
        List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
        // Null items from failed or cancelled process() calls are skipped.
        if (item != null) {
            @SuppressWarnings("unchecked") Map<DTOProviderBase, EMCVNXSnapshot> data = (Map<DTOProviderBase, EMCVNXSnapshot>) item;
            for (Map.Entry<DTOProviderBase, EMCVNXSnapshot> entry : data.entrySet()) {
                catalogSnapshotAndVolume(entry.getKey(), entry.getValue());
            }
        }
        return jobParams;
    }

    /**
     * frees the resources invoked at the end of the stage once the processing
     * of the chunk of objects are complete
     */
    public void afterExecution( XSBStatus status) {

        // Closes the session first; a null client is ignored.
        this.destroyEMCVNXSession(client);

        printTaskCurrentAction(null);

        SummaryTaskInfo.AdditionalInfo info = new SummaryTaskInfo.AdditionalInfo();
        info.setFailedObjects( this.failedVolumeNames);
        info.setPartiallySuccessfulObjects( this.partiallySuccessfulVolumeNames);
        info.setType("Volumes");
        List<SummaryTaskInfo.AdditionalInfo> infoList = new ArrayList<SummaryTaskInfo.AdditionalInfo>();
        infoList.add(info);
        this.sti.setAdditionalInfo(infoList);

        // add summary task info to job context
        JobAndTaskContextUtils.addSummaryTaskInfo(this.taskContext, this.sti);
        // Starts at COMPLETED; a cancel changes it to STOPPED, and any condense failure then
        // overrides either with PARTIAL.
        String snapshotStatus = XSBStatus.COMPLETED.name();
        if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
            snapshotStatus = XSBStatus.STOPPED.name();
            status = XSBStatus.STOPPED;
        }
        if (this.partiallySuccessfulVolumeNames.size() > 0) {
            snapshotStatus = XSBStatus.PARTIAL.name();
            status = XSBStatus.PARTIAL;

        }
        // With no protected volumes the task is FAILED, and the task-info record below is not
        // written.
        if (this.protectedVolumes.size() == 0) {
            status = XSBStatus.FAILED;
        }

        if (protectedVolumes.size() > 0) {
            catalogTaskInfo(snapshotStatus);
        }

        // A null status that no rule above replaced is reported as UNKNOWN.
        this.sti.setExecutionResult( status == null ? XSBStatus.UNKNOWN : status);

        // log task completion with time taken

        String timeCompletion = TimeConversionUtil.convertTime(this.sti.getElapsedTime());
        LogUtil.jobLog(logger, this.messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.END_SNAPSHOT_TASK, new Object[]{this.taskContext.getTaskId(),
                        this.sti.getNodeName(), timeCompletion, this.sti.getExecutionResult().toString()}));
        StringBuilder errMsg = new StringBuilder();

        // Joins the failure messages with "|", for example "msgA|msgB"; with no failures,
        // lastErrorMessage stays null.
        for (Map.Entry<String, String> entity : this.failedVolumeNames.entrySet()) {
            if (errMsg.length() > 0) {
                errMsg.append("|");
            }
            errMsg.append(entity.getValue());
        }

        String lastErrorMessage = null;
        if (errMsg.length() > 0) {
            lastErrorMessage = errMsg.toString();
        }
        LifeCyclePolicyHelper policyHelper = this.policyHelperFactory.getLifeCyclePolicyHelper( null, null);
        // Stops the task under the same key used by startTask, passing the final status and the
        // joined errors.
        policyHelper.stopTask( this.taskContext, status, lastErrorMessage, getProtectionTaskInfoPrimaryKey());

    }

}
