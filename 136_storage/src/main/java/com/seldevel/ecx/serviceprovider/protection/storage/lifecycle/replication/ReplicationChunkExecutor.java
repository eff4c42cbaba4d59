package com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.replication;

import com.seldevel.ecx.serviceprovider.common.storage.StorageCondenseResults;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupAddVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupRemoveVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageOffloadException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCompletedAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDoneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.protection.storage.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.utility.GuidGenerator;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.AggregateFreeSpaceError;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.CommonStorageReplicationInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.LifeCyclePolicyHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ReplicationSourceInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageReplicationProgressUpdate;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageVolumeHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.StorageVolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * ReplicationChunkExecutor - runs in the replication task.
 */
@Component("storageReplicationChunkExecutor")
@Scope("prototype")
public class ReplicationChunkExecutor implements ChunkExecutor {
    /**
     * The logger is keyed by the simple class name, so log filtering must use that name and not
     * the fully qualified one.
     */
    private static final Logger logger = LoggerFactory.getLogger(ReplicationChunkExecutor.class.getSimpleName());

    /**
     * Set only in beforeExecution; nearly every other method reads the job session or task
     * parameters through it, so beforeExecution must run before next, process or afterExecution.
     */
    private TaskContext taskContext;

    /**
     * Default prefix for auto-provisioned target volume names, used when the subpolicy gives no
     * volume label or an empty one.
     */
    private static final  String VOLUMELABEL = "spp_";

    /**
     * Upper bound on generated volume and snapshot names; longer names are cut to their first 63
     * characters.
     */
    private static final int MAX_NAME_LENGTH = 63;

    private static final Map<String, String> partiallySuccessfulVolumeNames = null;
    /**
     * Starts from the Spring property; init may replace it with a user preference when that
     * preference exists.
     */
    @Autowired
    @Value("${protection.protectionprovider.enforcetargetfreespace}")
    private boolean enforceTargetFreeSpace;

    @Autowired
    private EnumMessageSource messageSource;
    @Autowired
    private StorageVolumeHelperFactory storageVolumeHelperFactory;
    @Autowired
    private LifeCyclePolicyHelperFactory policyHelperFactory;
    @Autowired
    private StorageSessionFactory storageSessionFactory;
    /**
     * Used to open the "application" catalog that the application catalog context wraps.
     */
    @Autowired
    private CatalogFactory catalogFactory;

    // Policy information
    private String policyName;
    /**
     * Set once the first next() call has run initialization, so later calls skip it and keep
     * iterating.
     */
    private boolean processed = false;
    /**
     * True when the task parameter says the job runs several replications; catalog lookups for an
     * earlier group replication are then narrowed to this replicationTaskId.
     */
    private boolean isMultipleReplications = false;

    /**
     * Recovery point key passed in by the job; when null the task runs storage-only and
     * getRecoveryPointPk builds a key instead.
     */
    private String recoveryPointPk;

    // Source node, source volume
    private Map<String, ReplicationSourceInfo> nodeAndVolumesmap;
    /**
     * Iterator over selectedVolumes, created once after initialization; next() hands out one
     * volume per call until it runs dry.
     */
    private Iterator selectedVolumesItr;


    // Protection catalog provider
    private ProtectionJobHelper jobHelper;
    /**
     * Taken from the job session property "catalogProvider"; every persist, query and delete in
     * this class goes through it.
     */
    private ProtectionCatalogProviderContext catalogProvider;
    /**
     * Built in getSourcePolicyInformation and rebuilt on each condenseCatalog call before catalog
     * cleanup uses it.
     */
    private AppCatalogProviderContext appCatalogProviderContext;
    /**
     * Volume name (or, when initialization fails before any volume is selected, the source node
     * name) mapped to an error message. Any entry marks the task FAILED in afterExecution and
     * stops the consistency group phase from starting.
     */
    private final Map<String, String> failedVolumeNames = new HashMap<String, String>();

    // Policy and subpolicy information
    private String subPolicyName;
    private String subPolicyId;
    private String subPolicyType;
    private String subPolicySubType;
    private String subPolicyLabel;
    /**
     * Summary of this task, filled during the run and handed to the job context in afterExecution.
     */
    private SummaryTaskInfo sti;

    // more information about the target
    private Map<String, Object> destinationTarget = null;
    /**
     * Destination resources of the subpolicy; entries of type "pool" limit which target pools may
     * be picked.
     */
    private List<Object> destinationResources = null;
    /**
     * Cache of snapshot label sets per volume name, filled by getSnapPrefixes so repeated catalog
     * writes for one volume do not query the catalog again.
     */
    private Map<String, Set<String>> snapLabels = new HashMap<String, Set<String>>();
    /**
     * True when no recovery point key was passed in; passed to consistency group catalog
     * condensing.
     */
    private boolean storageOnly;

    // Destination storage
    private StorageServer dstNode;
    /**
     * Target storage pool picked for this task. Once set, later pool pickers compare new
     * candidates against it instead of starting from scratch.
     */
    private StoragePool dstSGPool = null;

    /**
     * Failed source volume ids with their messages, filled alongside failedVolumeNames.
     */
    Map<String, String> failedVolumesId = new HashMap<String, String>(); // list of failed volume ids and messages
    /**
     * Volume name to message for volumes that replicated but whose retention step failed; reported
     * as partial success and does not fail the task.
     */
    private final Map<String, String> partiallySuccessfulVolumes = new HashMap<String, String>();
    private TaskStatusUpdater taskStatusUpdate;

    // progress update
    private StorageReplicationProgressUpdate gmUpdate;

    /**
     * Session id stamped on every catalog persist; either the job session id or a value derived
     * from it by getNewSessionId.
     */
    private long newSessionId = 0;

    // Source storage
    private String replicationTaskId;
    /**
     * Storage workflow name passed to the quota checks on the destination.
     */
    private String swfName;
    /**
     * Opened in initializeTask and closed in afterExecution; also passed when listing replications
     * of volumes and groups.
     */
    private StorageSession storageSession;
    private StorageServer srcNode;
    private StorageCatalogStorage srcStorage;
    private StorageCatalogStorage dstStorage;

    /**
     * Source volumes of this task keyed by volume id. Being a HashMap, iteration order is
     * unspecified, which affects which volume is "first" wherever that matters.
     */
    private Map<String, StorageVolume> selectedVolumes = new HashMap<String, StorageVolume>();
    /**
     * Last known replication status per source volume id, used by checkVolumesReplicationStatus to
     * skip volumes already healthy or synchronized.
     */
    private Map<String, StorageReplication.Status> replicationVolumeStatus = new HashMap<String, StorageReplication.Status>();
    /**
     * Source volume id to its volume replication object, refreshed on every monitoring pass so
     * aborts act on the latest object.
     */
    private Map<String, StorageReplicationVolume> replicatedVolumes = new HashMap<String, StorageReplicationVolume>();
    /**
     * Source volume id to the snapshot name expected from this run: the target snapshot name on
     * the volume path, or the group snapshot name plus "." plus the volume name on the group path.
     */
    private Map<String, String> replicatedSnapNames = new HashMap<String, String>();
    /**
     * Source volume id to its volume snapshot inside the current group replication snapshot.
     */
    private Map<String, StorageSnapshot> srcToreplicationSnapshots = new HashMap<String, StorageSnapshot>();
    /**
     * Group name to the source volumes that belong in that group; rebuilt with the names of the
     * groups actually found or created.
     */
    private Map<String, List<StorageVolume>> consistencyGroupPrimaryMappings = new HashMap<String, List<StorageVolume>>();
    /**
     * Source node pools by id, filled by getPools. When empty, getConsistencyGroupPrimaryMappings
     * puts every selected volume into one group.
     */
    Map<String, StoragePool> spools = new HashMap<String, StoragePool>();

    /**
     * Source consistency groups by name, the set the group phase loops over.
     */
    private Map<String, StorageConsistencyGroup> consistencyPrimaryGroups = new HashMap<String, StorageConsistencyGroup>();
    /**
     * Destination consistency groups by name, filled only when the source node keeps separate
     * source and destination groups and supports volume replication.
     */
    private Map<String, StorageConsistencyGroup> consistencySecondaryGroups = new HashMap<String, StorageConsistencyGroup>();
    /**
     * Group name to its group replication, created or fetched by updateConsistencyGroupMirrors and
     * replaced on each monitoring pass.
     */
    private Map<String, StorageReplicationGroup> consistencyGroupReplications = new HashMap<String, StorageReplicationGroup>();
    /**
     * Source volume id to the source snapshot that was replicated; handed to the progress updater
     * in afterExecution.
     */
    private Map<String, StorageSnapshot> replicatedSnapshots = new HashMap<String, StorageSnapshot>();

    /**
     * Group name to the state carried from prepare to start to post-processing of its replication
     * snapshot.
     */
    private Map<String, StorageReplicationInfo> storageCGReplInfos = new HashMap<String, StorageReplicationInfo>();
    /**
     * Source volume id to the replication id that links source and destination catalog entries of
     * one run.
     */
    private Map<String, String> replicationSnapIds = new HashMap<String, String>();

    /**
     * Ids of target volumes created by this task. An id is removed once a replica to it exists;
     * ids still here at afterExecution are destroyed.
     */
    private Set<String> autoProvisionedVolumes = new HashSet<String>();

    /**
     * Whether the consistency group path runs; decided once in getSourcePolicyInformation.
     */
    private boolean consistencyGrpEnabled;
    private boolean isVadpReplication;
    private String srcStorageType;
    /**
     * Auto-delete option of the subpolicy, passed into replication parameters.
     */
    private boolean autoDelete;

    private SessionIdentifier platSession;
      /**
       * Incremental flash copy option of the subpolicy; switches monitoring to the incremental
       * volume and adds incremental storage parameters.
       */
      private boolean isIncrementalSnapshot;

      private Map<StorageVolume, StorageReplicationVolume> srcToRepVolumeMap = new HashMap();
	  
	@Autowired
    private PreferenceServiceFactory preferenceServiceFactory;

    /**
     * Setter so the preference factory can be supplied without field injection, for example in
     * tests.
     */
    public void setPreferenceServiceFactory(
            PreferenceServiceFactory preferenceServiceFactory) {
        this.preferenceServiceFactory = preferenceServiceFactory;
    }

    /**
     * Runs after injection: a stored preference overrides the property value, and any failure
     * reading it keeps the property value.
     */
    @PostConstruct
    private void init() {
        try {
            // try to load override value from preferences
            PreferenceService preferenceService = preferenceServiceFactory.getService();
            Boolean value = (Boolean) preferenceService.getValue("pref.protection.protectionprovider.enforcetargetfreespace");
            if (value != null) {
                enforceTargetFreeSpace = value;
            }
        } catch (Exception e) {
            // do nothing, use default.
        }
    }
	  
    /**
     * Holder for one group replication across its phases: the options and snapshot name suffix set
     * by prepare, the replication group, the source group, and the group snapshot found after
     * completion.
     */
    private class StorageReplicationInfo {
        private StorageConsistencyGroupSnapshot asyncConsistencyGroupSnapshot;
        private StorageReplicationGroup replicationGroup;
        private StorageConsistencyGroup consistencygroup;
        private StorageReplication.ReplicationParams options;
        private String suffix;

        public StorageReplicationGroup getReplicationGroup() {
            return replicationGroup;
        }

        public void setReplicationGroup(StorageReplicationGroup replicationGroup) {
            this.replicationGroup = replicationGroup;
        }

        public StorageReplication.ReplicationParams getOptions() {
            return options;
        }

        public void setOptions(StorageReplication.ReplicationParams options) {
            this.options = options;
        }

        public String getSuffix() {
            return suffix;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

        public StorageConsistencyGroup getConsistencygroup() {
            return consistencygroup;
        }

        public void setConsistencygroup(StorageConsistencyGroup consistencygroup) {
            this.consistencygroup = consistencygroup;
        }

        public StorageConsistencyGroupSnapshot getAsyncConsistencyGroupSnapshot() {
            return asyncConsistencyGroupSnapshot;
        }

        public void setAsyncConsistencyGroupSnapshot(StorageConsistencyGroupSnapshot asyncConsistencyGroupSnapshot) {
            this.asyncConsistencyGroupSnapshot = asyncConsistencyGroupSnapshot;
        }
    }

    /**
     * Reads "createconsistencygroup" from the "option" map of the policy spec first; only when the
     * spec is null or lacks that key does it fall back to the CG_ENABLED task parameter.
     */
    @SuppressWarnings("unchecked")
    private boolean isConsistencyGroupEnabled() {

        EndeavourPolicyDTO policy = taskContext.getJobsessionContext().getPolicySnapshot();
        Object spec = policy.getSpec();
        if (spec != null) {
            Map<String, Object> options = (Map<String, Object>) ((Map<String, Object>)spec).get("option");
            Boolean cc = (Boolean) options.get("createconsistencygroup");
            if (cc != null) {
                return cc;
            }
        }

        // try to look for option in task context parameters
        Boolean isCGEnabled = Boolean.valueOf((String)taskContext.getParameters().getParameter("CG_ENABLED"));
        // Boolean.valueOf on a missing or non-"true" parameter yields false, so an absent
        // CG_ENABLED means groups are disabled.
        if (isCGEnabled != null) {
            return isCGEnabled;
        }
        return false;
    }

    /**
     * print task source info - subPolicy name or label
     */
    void printTaskSourceInfo() {
        // Print sub policy name or label
        String key = null;
        String value = null;
        // A subpolicy label takes precedence over its name in the status display;
        // getSourcePolicyInformation already fills the label from the name when none exists.
        if (subPolicyLabel == null) {
            key = LogUtil.getMessage(null, LogMessages.PROTECTION_SUBPOLICY_NAME, new Object[0]);
            value = subPolicyName;
            taskStatusUpdate.setStatus(key, value);
        } else {
            key = LogUtil.getMessage(null, LogMessages.PROTECTION_SUBPOLICY_LABEL, new Object[0]);
            value = subPolicyLabel;
            taskStatusUpdate.setStatus(key, value);
        }
        taskStatusUpdate.sendStatusUpdate();
    }

    /**
     * print task current action
     *
     * @param msg text or null to clear status
     */
    void printTaskCurrentAction(String msg) {
        // Uses one fixed status key, so each call replaces the previous action text; null removes
        // the entry.
        String key = LogUtil.getMessage(null, LogMessages.PROTECTION_STATUS_PROCESSING, new Object[0]);
        if (msg != null) {
            taskStatusUpdate.setStatus(key, msg);
        } else {
            taskStatusUpdate.removeEntry(key);
        }
        taskStatusUpdate.sendStatusUpdate();
    }

    /**
     * Obtain source node/storage details
     *
     * @throws StorageConnectionException
     */
    private void getSourceServer() throws StorageConnectionException, StorageNotFoundException, MalformedURLException, RetrievalFailedException {
        // STORAGE_ID and STORAGE_TYPE come from task parameters; the storage record of the node is
        // read and converted to its catalog form so it can be persisted later.
        String srcStorageId = (String) taskContext.getParameters().getParameter("STORAGE_ID");
        srcStorageType = (String) taskContext.getParameters().getParameter("STORAGE_TYPE");
        srcNode = storageSession.getStorageServer(srcStorageId, null);
        srcStorage = ObjectMappingUtil
                .convert(storageSession.getStorage(srcNode.getStorageId())
                        .getCatalogObject(), StorageCatalogStorage.class);
        sti.setNodeName(srcNode.getName());
        // The user session is read from the job session for later use by this task.
        platSession = (SessionIdentifier) taskContext.getJobsessionContext().getProperty("userSessionId");
    }

    /**
     * Obtain policy details
     *
     */
    private void getSourcePolicyInformation() {
        // Must run after jobHelper is set, since a missing subpolicy id and the label are looked
        // up through it.
        policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
        subPolicyName = (String) taskContext.getParameters().getParameter("subpolicyName");
        subPolicyId = (String) taskContext.getParameters().getParameter("subpolicyId");
        if (subPolicyId == null) {
            // Falls back to looking up the subpolicy id by name when the task parameter does not
            // carry it.
            subPolicyId = jobHelper.getSubPoilicyId(subPolicyName);
        }
        subPolicyType = (String) taskContext.getParameters().getParameter("subpolicyType");
        subPolicySubType = (String) taskContext.getParameters().getParameter("subpolicySubType");
        subPolicyLabel = jobHelper.getSubPolicyLabel(subPolicyName);
        // With no label configured the name stands in for it, so subPolicyLabel is never null
        // after this point.
        if (subPolicyLabel == null) {
            subPolicyLabel = subPolicyName;
        }
        // A missing VADP_REPLICATION parameter yields false; when true, generated group names get
        // a "_vadp" part.
        Boolean isVadpRepl = Boolean.valueOf((String)taskContext.getParameters().getParameter("VADP_REPLICATION"));
        if (isVadpRepl != null) {
            isVadpReplication = isVadpRepl;
        }

        // load application catalog provider
        appCatalogProviderContext = new AppCatalogProviderContext((ApplicationCatalogProvider)catalogFactory.getCatalog("application", null).connect(null), taskContext.getJobsessionContext(), null);

        // Decided here once so every later branch sees the same value.
        consistencyGrpEnabled = isConsistencyGroupEnabled();
        logger.info("Source policy name("+policyName+") subPolicyName("+subPolicyName+") subPolicyLabel("+subPolicyLabel+") subPolicyType("+subPolicyType+")");
    }

    /**
     * Print last replicated instance time and name
     * @param lastReplicatedSnapName
     * @param lastReplicatedSnapCtime
     */
    void printTaskLastReplicationInfo(String lastReplicatedSnapName, long lastReplicatedSnapCtime) {
        String key = LogUtil.getMessage(null, LogMessages.LAST_REP_POINT, new Object[0]);
        String value = "";
        if (lastReplicatedSnapName != null) {
            // The creation time is taken in seconds and multiplied by 1000 for Date; for example
            // 1000 becomes 1000000 ms, one thousand seconds after the epoch.
            value = lastReplicatedSnapName + "(" + new Date(lastReplicatedSnapCtime * 1000L).toString() + ")";
            taskStatusUpdate.setStatus(key, value);
        } else {
            value = LogUtil.getMessage(null, LogMessages.NO_PREV_REP_INST_FOUND, new Object[0]);
            taskStatusUpdate.setStatus(key, value);
        }
        taskStatusUpdate.sendStatusUpdate();
    }

    /**
     * Print list of snapshots that will be replicated
     * @param snaps
     */
    void printSnapshotsTobeReplicatedInfo(String snaps) {
        String key = LogUtil.getMessage(null, LogMessages.SNAPSHOTS_TOBE_REPLICATED, new Object[0]);
        String value = snaps;
        taskStatusUpdate.setStatus(key, value);
        taskStatusUpdate.sendStatusUpdate();
    }

    /**
     * parse storage id from storage server url
     * @param url
     * @return
     * @throws MalformedURLException
     */
    private String getStorageId(String url) throws MalformedURLException {
        // Splitting a path that starts with "/" gives an empty first element, so for "/x/type/id"
        // the parts are "", "x", "type", "id" and index 3 is the id. A shorter path throws
        // ArrayIndexOutOfBoundsException.
        URL uu = new URL(url);
        String path = uu.getPath();
        String[] pathComps = path.split("/");
        return pathComps[3];
    }

    /**
     * Parse storagetype from storage server url
     * @param url
     * @return
     * @throws MalformedURLException
     */
    private String getStorageType(String url) throws MalformedURLException {
        // Same split as getStorageId; index 2 is the second path segment, "type" in "/x/type/id".
        URL uu = new URL(url);
        String path = uu.getPath();
        String[] pathComps = path.split("/");
        return pathComps[2];
    }

    /**
     * Get destination storageServer information
     *
     * @throws StorageConnectionException
     * @throws StorageNotFoundException
     */
    private void getDestinationServer(String url) throws StorageConnectionException, StorageNotFoundException, MalformedURLException, RetrievalFailedException {
        // The storage id is parsed from the destination href and the storage record is converted
        // to catalog form for later persisting.
        dstNode = storageSession.getStorageServer(getStorageId(url), null);
        dstStorage = ObjectMappingUtil
                .convert(storageSession.getStorage(dstNode.getStorageId())
                        .getCatalogObject(), StorageCatalogStorage.class);
    }

    /**
     * get name of primary key for the protection task info
     */
    private String getProtectionTaskInfoPrimaryKey(StorageVolume srcVolume) {
        // With groups the key is per source node, otherwise per volume; for job id 7, subpolicy
        // "rep1" and node id "n1" the group key is "7_rep1_n1".
        if (consistencyGrpEnabled) {
            return taskContext.getJobsessionContext().getJobId() + "_" + subPolicyName + "_" + srcNode.getId();
        } else {
            return taskContext.getJobsessionContext().getJobId() + "_" + subPolicyName + "_" + srcVolume.getId();
        }
    }

    /**
     * condense consistency group catalog
     *
     * @param node
     * @param snapPrefixes
     * @param consistencyGroup
     */
    private void condenseConsistencyGroupCatalog(StorageServer node,
    		List<String> snapPrefixes,
    		StorageConsistencyGroup consistencyGroup) throws StorageConnectionException, StorageConsistencyGroupGetException, StorageSnapshotGetException {
        // Removes catalog entries of group snapshots that matched the prefixes but are no longer
        // on the storage; called after the storage-side condense so the deleted ones are found.
        StorageVolumeHelper volHelper = storageVolumeHelperFactory.getVolumeHelper(node, null);

        List<StorageCatalogConsistencyGroupSnapshot> snapshots = volHelper
                .getConsistencyGroupSnapshotsNotInStorage(
                        consistencyGroup, snapPrefixes, subPolicyName,
                        taskContext.getJobsessionContext().getJobId());

        CatalogCondense catCondense = new CatalogCondense();
        logger.info("Catalog: Number of snapshots for condensing:" + snapshots.size());
        for (StorageCatalogConsistencyGroupSnapshot snapshot : snapshots) {
            logger.info("Condensing consistency group snapshot:" + snapshot.getName());
            catCondense.condenseStorageConsistencyGroupSnapshot(snapshot, catalogProvider, storageOnly);
        }
    }

    /**
     * Get list of catalogued snapshot for the source node in sub-policy/job
     * 
     * @param node
     * @return
     */
    public List<StorageCatalogSnapshot> getCatalogedSnapshots(StorageServer node) {
    	// Filters by job id, subpolicy name and storage id, and reads at most 8192 snapshots from
    	// the catalog.
    	List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", taskContext.getJobsessionContext().getJobId());
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageId", "=", node.getId());
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        List<StorageCatalogSnapshot> dbs = catalogProvider.query(new StorageCatalogSnapshot(),
            filterString,
            null,
            0,
            8192,
            FilterCriteria.CollectionCriteria.BASEONLY.name());
        return dbs;
    }

    /**
     * get consistency group snapshot prefixes for snapshot cleanup
     *
     */
    private List<String> getConsistencyGroupPrefixes(StorageServer node, String replicationSouce) {
    	// Collects every snapshot label already recorded in the catalog for this node, then adds
    	// the current and the legacy group prefix, so condensing matches snapshots named under
    	// either scheme. The set removes duplicates.
    	Set<String> labels = new HashSet<String>();
    	List<StorageCatalogSnapshot> snapshots = getCatalogedSnapshots(node);
    	for (StorageCatalogSnapshot snap : snapshots) {
    		if (snap.getProtectionInfo().getSnapLabels() != null) {
    			labels.addAll(snap.getProtectionInfo().getSnapLabels());
    		}
    	}
        String consistencyGroupPrefix = "";
        String legacyConsistencyGroupPrefix = "";
        String label = (String) jobHelper.getOption(subPolicyName, "label");
        label = (label != null)? label : subPolicyName;
        consistencyGroupPrefix = ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId, label, taskContext
                .getJobsessionContext().getPolicySnapshot().getId()
                .longValue());
        legacyConsistencyGroupPrefix = ProtectionServiceProviderUtils.getLegacySnapshotPrefix(label, taskContext
                .getJobsessionContext().getPolicySnapshot().getId(), subPolicyName, policyName);
        labels.add(consistencyGroupPrefix);
        labels.add(legacyConsistencyGroupPrefix);

    	return new ArrayList<String>(labels);
    }

    /**
     * Condense consistency group snapshots
     * Remove snapshots based on retention rules
     * Remove snapshots from catalog which are not available in the underlying storage
     *
     * @param node
     * @param consistencyGroup
     * @param retentionInstances
     * @param retentionAge
     * @throws StorageConnectionException
     */
    private void condenseConsistencyGroup(StorageServer node, StorageConsistencyGroup consistencyGroup,
            int retentionInstances, int retentionAge, String replicationSource) throws StorageConnectionException,
            StorageSnapshotCondenseException, StorageConsistencyGroupGetException, StorageSnapshotGetException {
        // Storage snapshots are condensed by age and count first, then the catalog is cleaned of
        // snapshots that are gone, in that order so the catalog step sees the deletions.
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                LogMessages.CONDENSING_CC.toString(), new Object[] {
            node.getName(), consistencyGroup.getName()
        });
        List<String> snapPrefixes = getConsistencyGroupPrefixes(node, replicationSource);
        consistencyGroup.condense(retentionAge, retentionInstances, snapPrefixes, null);
        condenseConsistencyGroupCatalog(node, snapPrefixes, consistencyGroup);
    }

    /**
     * remove any stale snapshots either not in storage server or catalog
     *
     * @param node
     * @param volume
     * @param retentionInstances
     * @param retentionAge
     * @throws StorageConnectionException
     * @throws StorageSnapshotCondenseException
     * @throws StorageSnapshotGetException
     */
    private void condense(StorageServer node, StorageVolume volume,
            int retentionInstances, int retentionAge) throws StorageConnectionException,
            StorageSnapshotGetException, StorageSnapshotCondenseException {
        // Deletes volume snapshots past retention that carry one of this subpolicy's prefixes,
        // then removes their catalog entries.
        String msg = LogUtil.getMessage(null, LogMessages.PROTECTION_CONDENSING_SNAPSHOT, new Object[] { volume.getName(), node.getName() });
        printTaskCurrentAction(msg);
        LogUtil.jobLog(logger, msg);

        List<String> snapPrefixes = getSnapPrefixes(node, volume);

        StorageCondenseResults deletedSnapRes = volume.condenseSnapshots(
                retentionAge, retentionInstances, snapPrefixes);

        // The logically deleted snapshot ids from the storage condense are passed on so the
        // catalog step can also drop those entries.
        condenseCatalog(node, volume, snapPrefixes, deletedSnapRes.getLogicallyDeletedSnapshots());
    }

    /**
     * Condense source and destination consistency group snapshots
     *
     * @param srcCG
     * @param dstCG
     */
    private void condenseConsistencyGroup(StorageConsistencyGroup srcCG, StorageConsistencyGroup dstCG)
            throws StorageConnectionException, StorageSnapshotCondenseException, StorageConsistencyGroupGetException, StorageSnapshotGetException {
        int retentionAge;
        int retentionInstances;

        // Source retention options apply to the source group, target retention options to the
        // destination group.
        retentionAge = jobHelper.getSourceRetentionAgeOption(subPolicyName);
        retentionInstances = jobHelper.getSourceRetentionInstanceOption(subPolicyName);

        condenseConsistencyGroup(srcNode, srcCG, retentionInstances, retentionAge, null);

        // Condense destination snapshots using target retention
        retentionAge = jobHelper.getTargetRetentionAgeOption(subPolicyName);
        retentionInstances = jobHelper.getTargetRetentionInstanceOption(subPolicyName);

        // For one storage type, matched by a fixed name ignoring case, the destination group is
        // the target of the group replication and its replication source server is passed along;
        // errors getting that replication are only logged.
        if (! srcNode.getStorageType().equalsIgnoreCase("pure")) {
            condenseConsistencyGroup(dstNode, dstCG, retentionInstances, retentionAge, null);
        } else {
            try {
                StorageReplicationGroup replGroup = getStorageCGReplica(srcCG.getName());
                condenseConsistencyGroup(dstNode, replGroup.getTarget(), retentionInstances, retentionAge, replGroup.getReplicationSourceServer());
            } catch (StorageReplicationCreateException | StorageReplicationStartException e) {
                logger.error(e.getMessage());
            }
        }
    }

    /**
     * Condense source and destination volume snapshots
     *
     * @param srcVolume
     * @param dstVolume
     * @throws StorageSnapshotCondenseException
     * @throws StorageSnapshotGetException
     */
    private void condense(StorageVolume srcVolume, StorageVolume dstVolume)
            throws StorageConnectionException, StorageSnapshotGetException,
            StorageSnapshotCondenseException {
        // The source side is condensed only when the source node keeps a source snapshot for each
        // replication; the destination side is condensed in every case.
        int retentionAge = jobHelper.getSourceRetentionAgeOption(subPolicyName);
        int retentionInstances = jobHelper
                .getSourceRetentionInstanceOption(subPolicyName);

        String msg = LogUtil.getMessage(null, LogMessages.PROTECTION_CONDENSING_SNAPSHOT, new Object[] { srcVolume.getName(), srcNode.getName() });
        printTaskCurrentAction(msg);
        LogUtil.jobLog(logger, msg);
        if (srcNode.supportsCompulsorySrcReplicationSnapshot()) {
            condense(srcNode, srcVolume, retentionInstances, retentionAge);
        }

        // Condense destination snapshots using target retention
        retentionAge = jobHelper.getTargetRetentionAgeOption(subPolicyName);
        retentionInstances = jobHelper.getTargetRetentionInstanceOption(subPolicyName);
        msg = LogUtil.getMessage(null, LogMessages.PROTECTION_CONDENSING_SNAPSHOT, new Object[] { dstVolume.getName(), dstNode.getName() });
        printTaskCurrentAction(msg);
        LogUtil.jobLog(logger, msg);
        condense(dstNode, dstVolume, retentionInstances, retentionAge);
    }

    /**
     * Get destination pool ids
     * @return
     */
    private List<String> getTargetSGPoolIDs() {
        // Returns ids of destination resources whose type is "pool"; an empty list when no
        // destination resources exist.
        List<String> sGs = new ArrayList<String>();
        if (destinationResources != null) {
            for (Object destRes : destinationResources) {
                @SuppressWarnings("unchecked")
                String resType = jobHelper.getResourceType((Map<String, Object>) destRes);
                if (resType.equals("pool")) {
                    @SuppressWarnings("unchecked")
                    String srId = jobHelper.getResourceId((Map<String, Object>) destRes);
                    sGs.add(srId);
                }
            }
        }
        return sGs;
    }

    /**
     * Print target Storage Pool information - name/node/free space
     */
    void printTargetSGPoolInfo() {
        String key = null;
        String value = null;
        // Prints nothing when no target pool has been picked yet.
        if (dstSGPool != null) {
            key = LogUtil.getMessage(null, LogMessages.TARGET_STORAGE_POOL, new Object[0]);
            value = LogUtil.getMessage(null, LogMessages.RESOURCE_INFO_BASIC, new Object[] { dstSGPool.getName(), dstNode.getName(),
                        "", ProtectionServiceProviderUtils.formatBytes(dstSGPool.getFreeSpace())
                    });
            taskStatusUpdate.setStatus(key, value);
            taskStatusUpdate.sendStatusUpdate();
        }
    }

    /**
     * Get target storage pool
     *
     * If the target volume is known, use its storage pool.
     *
     * Otherwise pick, among the destination resource pools of the subpolicy,
     * the valid pool with the most free space.
     *
     * @param dstVolume
     */
    private void getTargetStoragePoolInfo(StorageVolume dstVolume)throws StorageConnectionException, StoragePoolGetException {
		
        // An existing target volume fixes the pool, so the pool picker is skipped and that
        // volume's pool is used.
        if (dstVolume != null) {
        	// for an existing target, use the storage pool from existing target instead of picking one
            dstSGPool = dstNode.getStoragePool(dstVolume.getStoragePoolId());
            printTargetSGPoolInfo();
            return;
        }
		
        // Only pools that are valid and listed among the destination resources qualify; among them
        // the one with most free space wins. With pools A at 100 GB and B at 300 GB both listed, B
        // is picked.
        StoragePool[] sgPools = dstNode.getStoragePools();
        List<String> targSGPools = getTargetSGPoolIDs();
		
        double selectedOne;
        double currFreeSpace;
        // With no pool resources in the subpolicy, dstSGPool keeps its previous value, which may
        // still be null.
        if (targSGPools.size() > 0) {
        	for (StoragePool sg: sgPools) {
                if (sg.isValidSppPool() && targSGPools.contains(sg.getId())) {
                    currFreeSpace = sg.getFreeSpace();
                    // dstSGPool may already hold a pool from an earlier call, so a new candidate
                    // must beat it rather than start fresh.
                    if (dstSGPool == null) {
                        dstSGPool = sg;
                        continue;
                    } else {
                        selectedOne = dstSGPool.getFreeSpace();
                        if (selectedOne < currFreeSpace) {
                            dstSGPool = sg;
                        }
                    }
               }
        	}
        }

        printTargetSGPoolInfo();
    }

    /**
     * auto-pick a storage pool with most free space
     *
     */
    private void autoPickTargetSGPool(StorageVolume srcVolume) throws StorageConnectionException, StoragePoolGetException {
        // Same free-space rule as getTargetStoragePoolInfo but over every valid pool of the
        // destination node, without the subpolicy's pool list.
        String msg = LogUtil.getMessage(null, LogMessages.AUTO_PICK_TARGET_STORAGE_POOL, new Object[0]);
        printTaskCurrentAction(msg);

        StoragePool[] sgPools = dstNode.getStoragePools();

        double selectedOne;
        double currFreeSpace;
        for (StoragePool sg: sgPools) {
            if (sg.isValidSppPool()) {
                currFreeSpace = sg.getFreeSpace();
                if (dstSGPool == null) {
                    dstSGPool = sg;
                    continue;
                } else {
                    selectedOne = dstSGPool.getFreeSpace();
                    if (selectedOne < currFreeSpace) {
                        dstSGPool = sg;
                    }
                }
           }
        }

        printTargetSGPoolInfo();
    }

    /**
     * Get protection info
     *
     * @param isSourceSnap
     * @return
     */
    private ProtectionInfo getProtectionInfo(boolean isSourceSnap) {
        // Source snapshots are stored with sub-policy type "SNAPSHOT" and the real type kept as
        // original type; other entries use the subpolicy type for both. Protection time is the
        // current clock time.
        ProtectionInfo info = new ProtectionInfo();
        info.setPolicyName(policyName);
        info.setSubPolicyName(subPolicyName);
        if (isSourceSnap) {
            info.setSubPolicyType("SNAPSHOT");
            info.setOriginalSubPolicyType(subPolicyType);
        } else {
            info.setSubPolicyType(subPolicyType);
            info.setOriginalSubPolicyType(subPolicyType);
        }
        info.setSubPolicyLabel(subPolicyLabel);
        info.setSubPolicySubType(subPolicySubType);
        info.setProtectionTime(System.currentTimeMillis());
        info.setRecoveryPoint(getRecoveryPointPk());
        return info;
    }

    /**
     * Generate the volume name for the target storage.
     *
     * If the option for keeping the source volume name is set, use the same
     * volume name on the target.
     *
     * Otherwise the name is the volume label (default spp_) followed by a
     * unique id and the source volume name.
     *
     * @param srcVolume
     */
    private String getTargetVolumeName(StorageVolume srcVolume) {
        // If user chose to keep source volume name, we keep it.
        boolean keepSourceVolumeName = jobHelper.getKeepSourceVolumeNameOption(subPolicyName);
        // Keeping the source name skips the prefix, the unique id and the length cap.
        if (keepSourceVolumeName) return srcVolume.getName();

        String prefix = jobHelper
                .getVolumeLabelOption(subPolicyName);
        // A configured label gets a trailing underscore if it lacks one; for example "dr" becomes
        // "dr_".
        if (prefix == null || prefix.length() == 0) {
            prefix = VOLUMELABEL;
        } else {
            if (!prefix.endsWith("_")) {
                prefix = prefix + "_";
            }
        }
        // Sleep in global region of the code to ensure unique name for the
        // target volume.
        globalWait();
        // The name is prefix, unique id, "_", source name; for prefix "spp_", id "ID" and volume
        // "data" it is "spp_ID_data".
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);

        // The unique id depends on the source storage type; an unknown type name makes valueOf
        // throw IllegalArgumentException.
        String nameUniqueId = ProtectionServiceProviderUtils.getReplicationNameUniqueId(ProtectionServiceProviderUtils.StorageTypeForUniquetId.valueOf(srcVolume.getStorageType()));
        sb.append(nameUniqueId);
        sb.append("_");
        sb.append(srcVolume.getName());
        String s = sb.toString();
        // Names over 63 characters are cut to the first 63 and then trimmed of surrounding spaces.
        String volName = s.substring(0, Math.min(s.length(), MAX_NAME_LENGTH));
        volName = volName.trim();

        return volName;
    }

    /**
     * Static and synchronized, so every instance in the JVM waits in turn; two tasks naming
     * volumes at once are spread at least 2 seconds apart.
     */
    private static synchronized void globalWait() {
        try {
            // Sleeping for 2 seconds
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * With a volume it looks up the volume replication from that source volume; with null it looks
     * up the group replication from the source node to the destination node. Only the first row is
     * read.
     */
    private StorageCatalogReplication getLatestStorageReplicationInstance(
            StorageVolume srcVolume) {
        List<ApiFilterUtils.FilterSpec> filterSpecs = null;
        if (srcVolume != null) {
            filterSpecs = ApiFilterUtils.getFilterSpec("sourceObjectId", "=",srcVolume.getId());
            filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName","=", subPolicyName);
            filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.policyName","=", policyName);
            filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
                    "jobId", "=", taskContext.getJobsessionContext().getJobId());
            filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sourceStorageId","=", srcVolume.getStorageId());
            filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sourceStoragerServerId","=", srcVolume.getStorageServerId());
            filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationObjectType","=", "volume");

        } else {
            filterSpecs = ApiFilterUtils.getFilterSpec("sourceObjectId", "=", srcNode.getId());
            filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName","=", subPolicyName);
            filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.policyName","=", policyName);
            filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs,
                    "jobId", "=", taskContext.getJobsessionContext().getJobId());
            filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "targetObjectId","=", dstNode.getId());
            filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationObjectType","=", "group");
        }

        String filterString = ApiFilterUtils.getFilterString(filterSpecs);

        List<StorageCatalogReplication> dbs = catalogProvider.query(new StorageCatalogReplication(),
                filterString,
                null,
                0,
                1,
                FilterCriteria.CollectionCriteria.BASEONLY.name());
        if (dbs != null && dbs.size() > 0) {
            return dbs.get(0);
        }
        return null;
    }

    /**
     * Finds the group replication of this job and subpolicy between the two nodes, optionally only
     * for this replicationTaskId, reading up to 1024 rows.
     */
    private StorageCatalogReplication getLastStorageReplicationInfo(String poolName, boolean isMultipleRepl) {

        List<ApiFilterUtils.FilterSpec> filterSpecs = null;

        filterSpecs = ApiFilterUtils.getFilterSpec("sourceStoragerServerId", "=", srcNode.getId());
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName","=", subPolicyName);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.policyName","=", policyName);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", taskContext.getJobsessionContext().getJobId());
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "targetStorageServerId","=", dstNode.getId());
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationObjectType","=", "group");

        if (isMultipleRepl) {
            filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationTaskId", "=", replicationTaskId); 
        }

        String filterString = ApiFilterUtils.getFilterString(filterSpecs);

        List<StorageCatalogReplication> dbs = catalogProvider.query(new StorageCatalogReplication(),
                filterString,
                null,
                0,
                1024,
                FilterCriteria.CollectionCriteria.BASEONLY.name());

        // A node with one group per controller takes the first row; otherwise the source object
        // name, lowercased, must end with the pool name, and an empty pool name matches the first
        // row.
        if (srcNode.supportsSingleConsistencyGroupPerController()) {
            if (dbs != null && !dbs.isEmpty())
                return dbs.get(0);
        } else {
            // find out last replication instance
            for (StorageCatalogReplication replica : dbs) {
                if ((replica.getSourceObjectName().toLowerCase()).endsWith(poolName)) {
                    return replica;
                }
            }
        }

        return null;
    }

    /**
     * Returns the first catalog snapshot of the named source volume for the given recovery point
     * in this job, subpolicy and source node, or null.
     */
    private StorageCatalogSnapshot isVolumeInCatalog(String volumeName, String recoveryPoint) {
        List<ApiFilterUtils.FilterSpec> filterSpecs = null;
        filterSpecs = ApiFilterUtils.getFilterSpec("storageVolumeName", "=", volumeName);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.policyName", "=", policyName);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.recoveryPoint", "=", recoveryPoint);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", taskContext.getJobsessionContext().getJobId());
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageServerId", "=", srcNode.getId());

        String filterString = ApiFilterUtils.getFilterString(filterSpecs);

        List<StorageCatalogSnapshot> dbs = catalogProvider.query(new StorageCatalogSnapshot(),
                filterString,
                null,
                0,
                1024,
                FilterCriteria.CollectionCriteria.BASEONLY.name());

        // Only the first of up to 1024 matching rows is used.
        if (dbs.size() > 0) {
            return dbs.get(0);
        }
        return null;
    }

    /**
     * True when the catalog has a snapshot in the given group and group snapshot for this job and
     * subpolicy on the source node.
     */
    private boolean isVolumeInCG(String cgSnapshotId, String cgId) {
        List<ApiFilterUtils.FilterSpec> filterSpecs = null;

        filterSpecs = ApiFilterUtils.getFilterSpec("storageConsistencyGroupId", "=", cgId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageConsistencyGroupSnapshotId", "=", cgSnapshotId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.policyName", "=", policyName);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "jobId", "=", taskContext.getJobsessionContext().getJobId());
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageServerId", "=", srcNode.getId());

        String filterString = ApiFilterUtils.getFilterString(filterSpecs);

        List<StorageCatalogSnapshot> dbs = catalogProvider.query(new StorageCatalogSnapshot(),
                filterString,
                null,
                0,
                1024,
                FilterCriteria.CollectionCriteria.BASEONLY.name());

        if (dbs.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Find existing replication target volume
     *
     * @param repl
     * @return
     * @throws StorageVolumeNotFoundException
     */
    private StorageVolume findTargetVolumeInfoFromRelationship(StorageCatalogReplication repl)
    		throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException {
        // The target object id recorded in the catalog replication is looked up on the destination
        // node; a missing volume raises StorageVolumeNotFoundException.
        return dstNode.getVolume(repl.getTargetObjectId(), null);
    }

    /**
     * Get the target volume of an existing replication or auto-provision a new one
     *
     * @param srcVolume
     * @return
     * @throws StorageVolumeNotFoundException
     * @throws StorageConnectionException
     */
    private StorageVolume getDestinationVolume(StorageVolume srcVolume)
    		throws StorageConnectionException, StoragePoolGetException, StorageVolumeGetException, StorageVolumeNotFoundException, StorageVolumeCreateException {
        // With no recorded replication for the source volume a new target is auto-provisioned;
        // otherwise the recorded target is reused and its pool becomes the target pool.
        StorageVolume dstVolume = null;

        StorageCatalogReplication repInstance = getLatestStorageReplicationInstance(srcVolume);

        // The pool must be chosen before autoProvisionStorage, which creates the volume in
        // dstSGPool.
        if (repInstance == null) {
        	// target volume is unknown at this point, pick target storage pool first using null target volume
            getTargetStoragePoolInfo(dstVolume);
            dstVolume = autoProvisionStorage(srcVolume);
        } else {
            dstVolume = findTargetVolumeInfoFromRelationship(repInstance); 
        	// target storage pool picker needs to be aware of target volume
            getTargetStoragePoolInfo(dstVolume);
        }
        // dstSGPool must be set by now; the log call reads its name.
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.TARGET_VOLUME_INFO.toString(), new Object[] {
            dstNode.getName(),
            dstVolume.getName(),
            dstSGPool.getName()
        });
        logger.info("Target volume name: ("+dstVolume.getName()+") ID("+dstVolume.getId()+")");
        logger.info("Target node: ("+dstNode.getName()+") ProvID("+dstNode.getId()+")");
        return dstVolume;
    }

    /**
     * printTargetVolume volume
     *
     * @param dstVolume
     */
    void printTargetVolumeInfo(StorageVolume dstVolume) {
        // Shows the target volume name and destination node under one status key.
        String key = LogUtil.getMessage(null, LogMessages.TARGET_VOLUME, new Object[0]);
        String value = LogUtil.getMessage(null, LogMessages.RESOURCE_INFO_BASIC, new Object[] {
            dstVolume.getName(), dstNode.getName()
        });
        taskStatusUpdate.setStatus(key, value);
        taskStatusUpdate.sendStatusUpdate();
    }

    /**
     * Create empty target volume
     *
     * @param srcVolume
     * @param dstVolName
     * @return
     * @throws StorageVolumeCreateException
     * @throws StorageConnectionException
     */
    private StorageVolume createTargetVolume(StorageVolume srcVolume, String dstVolName)
    		throws StorageConnectionException, StorageVolumeCreateException, StoragePoolGetException {
        // The new volume is created from the source volume in the single picked pool.
        String msg = LogUtil.getMessage(null, LogMessages.CREATE_TARGET_VOLUME, new Object[0]);
     	printTaskCurrentAction(msg);
     	return dstNode.createVolume(dstVolName, srcVolume, new String[] {dstSGPool.getId()});
    	}

    /**
     * Deletes the catalog object with that primary key, base entry and versions.
     */
    private void removeObjectWithPk(DTOProviderBase obj, String pk) {
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", pk);
        String filter = ApiFilterUtils.getFilterString(filterSpecs);
        catalogProvider.delete(obj, filter, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
    }

    /**
     * Generate volume name and auto-provision storage. Catalog volume
     *
     * @param srcVolume
     * @return
     * @throws StorageVolumeCreateException
     * @throws StorageConnectionException
     * @throws AggregateFreeSpaceError
     */
    private StorageVolume autoProvisionStorage(StorageVolume srcVolume)
    		throws StorageConnectionException, StoragePoolGetException, StorageVolumeCreateException, StorageVolumeGetException  {
        // The name is built first because globalWait inside it spaces name creation, and the
        // failure message reuses it.
        String dstVolName = getTargetVolumeName(srcVolume);
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.AUTO_PROVISION_STORAGE.toString(), new Object[] {
            srcNode.getName() + ":" + srcVolume.getName(), dstNode.getName(), dstVolName
        });

        // When no pool was picked from the subpolicy's pools, any valid destination pool with most
        // free space is tried; if still none, the volume is recorded as failed and
        // AggregateFreeSpaceError is thrown.
        if (dstSGPool == null) {
            // pick target pool if it has not been yet
            autoPickTargetSGPool(srcVolume);
            if (dstSGPool == null) {
                long srcVolumeSize = srcVolume.getSize();
                String msg = LogUtil.getMessage(null, LogMessages.AGGR_ERR_NO_SPACE, new Object[] {
                    dstNode.getName(), dstVolName, ProtectionServiceProviderUtils.formatBytes(srcVolumeSize)
                });
                // Recorded before throwing so the summary lists the volume even though the
                // exception leaves this method.
                failedVolumeNames.put(srcVolume.getName(), msg);
                throw new AggregateFreeSpaceError(msg);
            }
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.AUTO_PICK_STORAGE_NONE_GIVEN.toString(),
                    new Object[] { srcNode.getName() + ":" + srcVolume.getName(), dstNode.getName(), dstSGPool.getName() });
        }

        // ensure quota
        ensureQuota(srcVolume);

         // create target volume
         StorageVolume dstVolume = createTargetVolume(srcVolume, dstVolName);
         // track auto-provisioned volumes
         autoProvisionedVolumes.add(dstVolume.getId());
         // The id is tracked before cataloging so afterExecution can destroy the volume if no
         // replica is ever created for it.
         catalogDestVolume(dstVolume);
         return dstVolume;
     }

    /**
     * Checks the quota on volume count for the workflow and subpolicy, then the size quota with
     * the source volume's used size added.
     */
    private void ensureQuota(StorageVolume srcVolume) throws StorageConnectionException, StorageVolumeGetException {
        StorageVolumeHelper volHelper = storageVolumeHelperFactory.getVolumeHelper(dstNode, null);
        volHelper.ensureQuotaNumber(swfName, subPolicyName,
                jobHelper);
        volHelper.ensureQuotaSize(swfName, subPolicyName, srcVolume.getUsedSize(),
                true, jobHelper, dstNode);
    }

    /**
     * Size check with nothing added; monitoring loops call it each pass and abort the transfer
     * when it throws.
     */
    private void ensureQuotaSize() throws StorageConnectionException, StorageVolumeGetException {
        StorageVolumeHelper volHelper = storageVolumeHelperFactory.getVolumeHelper(dstNode, null);
        volHelper.ensureQuotaSize(swfName, subPolicyName, 0L, false, jobHelper, dstNode);
    }

    /**
     * used to identify snapshots that are from this subpolicy
     *
     * Returns volume snapshot labels for the given volume.	
     * @param node
     * @param volume
     * @return
     */
    private List<String> getSnapPrefixes(StorageServer node, StorageVolume volume) {
    	Set<String> prefixes;
    	// Labels are cached per volume name; the first call reads cataloged labels for this job
    	// and subpolicy and adds the current snapshot prefix, so snapshots of this run match even
    	// before being cataloged.
    	if (volume != null) {
    		if (snapLabels.containsKey(volume.getName())) {
    			prefixes = snapLabels.get(volume.getName());
    		}  else {
    			StorageVolumeHelper volHelper = storageVolumeHelperFactory.getVolumeHelper(node, volume);
    			prefixes = volHelper.getCatalogedSnapshotLabels(taskContext.getJobsessionContext().getJobId(), subPolicyName);
                prefixes.add(jobHelper.getSnapshotPrefix(subPolicyId, subPolicyName, taskContext
                      .getJobsessionContext().getPolicySnapshot().getId(), replicationTaskId));
    			snapLabels.put(volume.getName(), prefixes);
    		}
    	} else {
   			prefixes = new HashSet<String>();
            prefixes.add(jobHelper.getSnapshotPrefix(subPolicyId, subPolicyName, taskContext
                  .getJobsessionContext().getPolicySnapshot().getId(), replicationTaskId));
            prefixes.add(jobHelper.getLegacySnapshotPrefix(subPolicyName, taskContext
                    .getJobsessionContext().getPolicySnapshot().getId()));
   			snapLabels.put(volume.getName(), prefixes);   		
    	}
    	return new ArrayList<String>(prefixes);
    }

    /**
     * Remove deleted snapshot entries from catalog
     *
     * @param node
     * @param volume
     * @param snapPrefixes
     * @param snapshotIds
     * @throws StorageConnectionException
     * @throws StorageSnapshotGetException
     */
    private void condenseCatalog(StorageServer node, StorageVolume volume, List<String> snapPrefixes, List<String> snapshotIds)
     		throws StorageConnectionException, StorageSnapshotGetException {
 		    // Catalog snapshots that match the prefixes but are gone from storage, or whose ids
 		    // are in snapshotIds, are each condensed out of the storage and application catalogs.
 		    StorageVolumeHelper volHelper = storageVolumeHelperFactory.getVolumeHelper(node, volume);

            List<StorageCatalogSnapshot> snapshots = volHelper
                    .getSnapshotsNotInStorage(volume, snapPrefixes,
                            subPolicyName, taskContext.getJobsessionContext().getJobId(), snapshotIds);

            // A fresh application catalog context is opened for each call.
            appCatalogProviderContext = new AppCatalogProviderContext((ApplicationCatalogProvider)catalogFactory.getCatalog("application", null).connect(null), taskContext.getJobsessionContext(), null);
            CatalogCondense catCondense = new CatalogCondense();
            // Cleanup storage snapshot catalog entries
            logger.info("Catalog: Number of snapshots for condensing:" + snapshots.size());
            for (StorageCatalogSnapshot snapshot : snapshots) {
                logger.info("Condense storage catalog snapshot:" + snapshot.getName());
                catCondense.condenseStorageSnapshot(snapshot,
                            catalogProvider,
                            appCatalogProviderContext,
                            true,
                            taskContext,
                            this.catalogFactory,
                            this.messageSource);
            }
     	}

    /**
     * Get snapshot name
     *
     * @param vol
     * @param appendVolName
     * @return
     */
    private String getSnapshotName(StorageVolume vol, boolean appendVolName) {
        // Appending the volume name gives "<name>_<volume>"; the result is cut to 63 characters
        // and trimmed.
        String targetName = jobHelper.getSnapshotName(subPolicyId, subPolicyName, taskContext
                .getJobsessionContext().getPolicySnapshot().getId(),
                vol.getStorageType(), replicationTaskId);
        if (appendVolName) {
            targetName = targetName + "_" + vol.getName();
        }
        if (targetName.length() > MAX_NAME_LENGTH) {
            targetName = targetName.substring(0, MAX_NAME_LENGTH);
        }
        targetName = targetName.trim();

        return targetName;
    }

    /**
     * Get snapshot name based on storage type
     *
     * @param storageType
     * @return
     */
    private String getSnapshotNameByStorageType(String storageType) {

        // Same base name as getSnapshotName without a volume part; cut to 63 characters but not
        // trimmed.
        String targetName = jobHelper.getSnapshotName(subPolicyId, subPolicyName, taskContext
                .getJobsessionContext().getPolicySnapshot().getId(),
                storageType, replicationTaskId);
            if (targetName.length() > MAX_NAME_LENGTH) {
                targetName = targetName.substring(0, MAX_NAME_LENGTH);
            }

        return targetName;
    }

    /**
     * find source volumes selected on nodes.
     *
     * @return
     * @throws StorageVolumeGetException
     * @throws StorageConnectionException
     * @throws StorageVolumeNotFoundException
     */
    @SuppressWarnings("unchecked")
    List<StorageVolume> getSourceVolumes() throws StorageConnectionException,  StorageVolumeGetException, StorageVolumeNotFoundException {
        // Three sources are tried: a single volume pk parameter returns at once; otherwise the
        // job-wide node map, then the per-task node map, and the per-task map wins when both exist
        // because it is read last.
        List<StorageVolume> vols = new ArrayList<StorageVolume>();
        List<String> srcVolPks = null;

        // check if parameter was supplied. this means that we will only use one volume.
        String srcStorageVolumePk = (String) taskContext.getParameters().getParameter("REPLICATION_SOURCE_VOLUME_PK");
        if (srcStorageVolumePk != null) {
            // single volume was provided
            vols.add(srcNode.getVolume(srcStorageVolumePk, null));
            return vols;
        }

        Map<String, List<String>> taskNodeAndVolumesmap = (Map<String, List<String>>) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_REPLICATION_SRC_NODE_AND_VOLUMES");
        if (taskNodeAndVolumesmap != null) {
            srcVolPks = taskNodeAndVolumesmap.get(srcNode.getId());
            if (srcVolPks == null) {
                String message = LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_DEFN_BASIC, new Object[0])
                        + " (no source volume pks available)";
                throw new InvalidPolicyDefinitionException(message);
            }
        }

        if (nodeAndVolumesmap != null) {
            // A node id missing from nodeAndVolumesmap makes get return null and the call throws
            // NullPointerException.
            srcVolPks = nodeAndVolumesmap.get(srcNode.getId()).getVolumePks();
            if (srcVolPks == null) {
                String message = LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_DEFN_BASIC, new Object[0])
                        + " (no source volume pks available)";
                throw new InvalidPolicyDefinitionException(message);
            }
        }
        // Each pk is resolved on the source node; a missing volume throws
        // StorageVolumeNotFoundException.
        for (String volpk: srcVolPks) {
            vols.add(srcNode.getVolume(volpk, null));
        }
        return vols;
    }

    /**
     * print task selected volumes. make sure to count volumes once.
     */
    void printTaskSelectedVolumes() {
        // Replaces the "identifying volumes" status entry with a count of selected volumes.
        String key = LogUtil.getMessage(null, LogMessages.PROTECTION_IDENTIFY_SOURCEVOLUMES, new Object[0]);
        taskStatusUpdate.removeEntry(key);
        key = LogUtil.getMessage(null,
                LogMessages.PROTECTION_SELECTED_VOLUMES, new Object[0]);
        String[] volumes = new String[selectedVolumes.size()];
        int i = 0;
        for (Map.Entry<String, StorageVolume> entry : selectedVolumes.entrySet()) {
            volumes[i++] = entry.getValue().getName();
        }
        int selectedVolSize = volumes != null ? volumes.length:0;
        taskStatusUpdate.setStatus(key, selectedVolSize);
        taskStatusUpdate.sendStatusUpdate();
    }

    /**
     * Get selected source volumes
     *
     * @throws StorageConnectionException
     * @throws StorageVolumeGetException
     * @throws StorageVolumeNotFoundException
     */
    void getSourceVolumeSelections() throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException {
        // Keying by volume id collapses duplicate pks into one volume.
        List<StorageVolume> srcVolumes = getSourceVolumes();
        List<String> selectedVols = new ArrayList<String>();
        for (StorageVolume vol : srcVolumes) {
            selectedVolumes.put(vol.getId(), vol);
            selectedVols.add(vol.getName());
        }
        logger.info(LogUtil.getMessage(null, LogMessages.SNAPSHOT_VOLUME_SELECTION, new Object[] { srcNode.getName(), StringUtils.join(selectedVols.iterator(), ",")}));
        printTaskSelectedVolumes();
        // No volumes at all fails the task with an invalid policy error.
        if (selectedVolumes.size() < 1) {
            String message = LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_DEFN_BASIC, new Object[0]) + " (no eligible volumes found, check your selection and options(unsupported))";
            logger.error(message);
            throw new InvalidPolicyDefinitionException(message);
        }
    }

    /**
     * verify if source node supports requested replication type.
     *   - regular volume replication
     *   - consistency group replication
     */
    private void verifyReplicationEligibility() {
        // Checks the group replication capability when groups are enabled, else plain replication;
        // an unsupported node throws InvalidPolicyDefinitionException.
        if (consistencyGrpEnabled) {
            // do we support consistency group replication
            if (! srcNode.supportsConsistencyGroupReplication()) {
                String message = LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_DEFN_BASIC, new Object[0])
                            + " (source node is not supporting consistency group replication)";
                logger.error(message);
                throw new InvalidPolicyDefinitionException(message);
            }
        } else {
            if (! srcNode.supportsReplication()) {
                String message = LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_DEFN_BASIC, new Object[0])
                        + " (source node is not supporting replication)";
                logger.error(message);
                throw new InvalidPolicyDefinitionException(message);
            }
        }
    }

    /**
     * initialization
     *  - handle any initialization after job is started and before task is started
     */
    @SuppressWarnings("unchecked")
    public void beforeExecution(TaskContext context) {
        // Order matters: the status updater, summary, catalog provider and jobHelper must exist
        // before getSourcePolicyInformation and the option reads below use them.
        this.taskContext = context;
        this.taskStatusUpdate = new TaskStatusUpdater(context);
        sti = new SummaryTaskInfo(taskContext.getTaskId(), context.getParameters().getTaskType());
        sti.setNodeName("UNKNOWN");
        sti.setSubPolicyName((String) taskContext.getParameters().getParameter("subpolicyName"));
        sti.setSubPolicyLabel((String) taskContext.getParameters().getParameter("subpolicylabel"));
        // get catalog provider from the job session context.
        catalogProvider = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");
        swfName = (String) taskContext.getParameters().getParameter("storageworkflowname");

        jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
        recoveryPointPk = (String) taskContext.getParameters().getParameter("recoveryPointPk");
        gmUpdate = (StorageReplicationProgressUpdate) taskContext.getJobsessionContext().getProperty("PROPERTY_NAME_COMMONSTORAGE_REPLICATIN_PROGRESS_UPDATER");

        // Set some parameters
        if (recoveryPointPk != null)
            storageOnly = false;
        else
            storageOnly = true;

        // Needs jobHelper and the task parameters set above.
        getSourcePolicyInformation();
        // A missing parameter gives false.
        isMultipleReplications = Boolean.valueOf((String) taskContext.getParameters().getParameter("JOB_CONTEXT_REPLICATION_MULTIPLE_REPLICATIONS"));

        // The per-task node map is stored under the property name followed by subPolicyId and
        // replicationTaskId; with no task id that map stays null.
        replicationTaskId = (String)taskContext.getParameters().getParameter("REPLICATION_TASKID");
        if (replicationTaskId != null && !replicationTaskId.isEmpty()) {
            nodeAndVolumesmap = (Map<String, ReplicationSourceInfo>)taskContext.getJobsessionContext()
                            .getProperty("JOB_CONTEXT_REPLICATION_SRC_NODE_AND_VOLUMES" + subPolicyId + replicationTaskId);
        }
        // retain existing sessionId or get the new one
        boolean useNewSessionId = Boolean.valueOf((String) taskContext.getParameters().getParameter("PARAMETER_USE_NEWSESSIONID"));
        // With PARAMETER_USE_NEWSESSIONID true, catalog entries get a session id different from
        // the job session.
        if (useNewSessionId == true) {
            newSessionId = getNewSessionId();
        } else {
            newSessionId = taskContext.getJobsessionContext().getSessionId();
        }

        // Auto-delete must be read before displayReplicationSubPolicyOptions, which prints it.
        autoDelete = jobHelper.getAutoDeleteOption(subPolicyName); 

        displayReplicationSubPolicyOptions();
  
        // incremental flash copy option of the subpolicy
        isIncrementalSnapshot = jobHelper.getIncrementalFlashCopyOption(subPolicyName);
     }

    /**
     * get a new sessionID,
     */
    private long getNewSessionId() {
        // Drops the last three digits and adds 950: 1412172973856 becomes 1412172973000, then
        // 1412172973950.
        long sessionId = taskContext.getJobsessionContext().getSessionId();
        // ex: 1412172973950 instead of 1412172973856
        long newSessionId = sessionId / 1000L * 1000L + 10 + 940;
        return newSessionId;
    }

    /**
     * get destination information
     * @throws StorageNotFoundException
     * @throws StorageConnectionException
     */
    private void getDestinationInformation() throws StorageConnectionException, StorageNotFoundException, MalformedURLException, RetrievalFailedException {
        // Reads the subpolicy destination and opens its storage server; needs storageSession
        // already created.
        destinationTarget = jobHelper.getDestinationTarget(subPolicyName);
        destinationResources = jobHelper.getDestinationResources(subPolicyName);
        // prepare target connection.
        getDestinationServer(jobHelper.getHref(destinationTarget));
    }

    /**
     * Create storage session object
     */
    private void getStorageSession() {
        // create storage session
        storageSession = storageSessionFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
    }

    /**
     * get source information
     * @throws StorageNotFoundException
     * @throws StorageConnectionException
     */
    private void getSourceInformation() throws StorageConnectionException, StorageNotFoundException,
    		MalformedURLException, StorageVolumeGetException, StorageVolumeNotFoundException, RetrievalFailedException {
        // Get source server and selected source volumes
        getSourceServer();
        // getSourceServer runs first because selecting volumes needs srcNode.
        getSourceVolumeSelections();
    }

    /**
     * get storage pools
     * @throws StorageConnectionException
     * @throws StoragePoolGetException
     */
    private void getPools() throws StorageConnectionException, StoragePoolGetException {
        // Replaces entries by id, so calling it twice leaves one entry per pool.
        StoragePool[] pools = srcNode.getStoragePools();
        for (StoragePool pool : pools) {
            spools.put(pool.getId(), pool);
        }	
    }

    /**
     * make pool a key.
     * @return
     */
    private Map<String, List<StorageVolume>> groupVolumesBasedOnPool() {
    	// Groups selected volumes by their pool id; each list keeps the HashMap iteration order of
    	// selectedVolumes.
    	Map<String, List<StorageVolume>> poolVolsMap = new HashMap<String, List<StorageVolume>>();
    	Iterator<Map.Entry<String, StorageVolume>> volItr = selectedVolumes.entrySet().iterator();
        while (volItr.hasNext()) {
            Map.Entry<String, StorageVolume> entry = volItr.next();
            List<StorageVolume> vols = poolVolsMap.get(entry.getValue().getStoragePoolId());
            if (vols == null) {
            	vols = new ArrayList<StorageVolume>();
            }
            vols.add(entry.getValue());
        	poolVolsMap.put(entry.getValue().getStoragePoolId(), vols);
        }
        logger.info("Selected storage pools: " + StringUtils.join(poolVolsMap.keySet().iterator(), ","));
        return poolVolsMap;
    }

    /**
     * Get consistency group name
     *
     * @param srcVolume
     * @param pool
     * @return
     */
    private String getConsistencyGroupName(StorageVolume srcVolume, String pool) {
    	// The last group replication of this job is looked up first so an existing group name can
    	// be reused.
    	StorageCatalogReplication repInstance = getLastStorageReplicationInfo(pool, isMultipleReplications);
    	// do we know naming restrictions for the storage type.
    	if (srcNode.supportsReplicationCGNameRestrictions()) {
    		// For nodes with group naming limits, an existing group is reused only when the
    		// catalog shows the volume's snapshot inside that group; otherwise a name is generated
    		// and formatted by the node.
    		String consistencyGroupName = "";
    		if (repInstance != null)	{
        		StorageCatalogSnapshot snapshot = isVolumeInCatalog(srcVolume.getName(), repInstance.getProtectionInfo().getRecoveryPoint());
        		// The recorded replication's primary key is used as the group id in the catalog
        		// lookup.
        		boolean isCG = snapshot != null && isVolumeInCG(snapshot.getStorageConsistencyGroupSnapshotId(), repInstance.getPrimaryKey());
        		if (isCG) {
        			consistencyGroupName = repInstance.getSourceObjectName();
        			return consistencyGroupName;
        		}
    		}
            logger.info("Storage " + srcNode.getStorageType() + " has naming restriction.");
            consistencyGroupName = ProtectionServiceProviderUtils.getSnapshotName(subPolicyId, null, taskContext
                    .getJobsessionContext().getPolicySnapshot().getId()
                    .longValue(), taskContext.getJobsessionContext().getPolicySnapshot().getName(), ProtectionServiceProviderUtils.StorageTypeForUniquetId.valueOf(srcNode.getStorageType()));				
    		return srcNode.formatReplicationCGName(consistencyGroupName);
    	} else {
    		// Without naming limits any recorded group replication is reused by its source object
    		// name.
    		if (repInstance != null)	{
    			logger.info("Last storageReplicationInfo recoverypoint"+repInstance.getRecoveryPoint());
    			return repInstance.getSourceObjectName();
    		} else if (isMultipleReplications) {
                // With several replications and none found for this task, a replication from any
                // task is reused only if the volume is cataloged inside that group.
                repInstance = getLastStorageReplicationInfo(pool, false);
                if (repInstance != null) {
                    StorageCatalogSnapshot snapshot = isVolumeInCatalog(srcVolume.getName(), repInstance.getProtectionInfo().getRecoveryPoint());
                    boolean isCG = snapshot != null && isVolumeInCG(snapshot.getStorageConsistencyGroupSnapshotId(), repInstance.getPrimaryKey());
                    if (isCG) {
                        return repInstance.getSourceObjectName();
                    }
                }
            }
    	}		
    	
    	// Fallback name: the snapshot prefix, optionally "_vadp", then "_repl" and "_" plus the
    	// pool.
    	String consistencyGroupName = ProtectionServiceProviderUtils.getSnapshotPrefix(subPolicyId, null, taskContext
    			.getJobsessionContext().getPolicySnapshot().getId()
    			.longValue(), replicationTaskId);

        if (isVadpReplication) {
            consistencyGroupName = consistencyGroupName + "_vadp";
        }
        consistencyGroupName = consistencyGroupName + "_repl";
    	if (pool != null) {
    		consistencyGroupName = consistencyGroupName + "_" + pool;
    	}
    	
    	// An empty pool leaves a trailing underscore that is dropped: "P_repl_" becomes "P_repl".
    	if (consistencyGroupName.endsWith("_")) {
    		consistencyGroupName =  consistencyGroupName.substring(0, consistencyGroupName.length() - 1);
    	}
    	return consistencyGroupName;
    }

    
    /*
     * similar to get repl CG, but vendor specific
     */
    @SuppressWarnings("unchecked")
    private void getConsistencyGroupPrimaryMappings() {
    	
    	// Without known pools, all selected volumes form one group named from the first volume;
    	// otherwise one group per pool named with the pool id.
    	if (spools.size() == 0) {
    		StorageVolume srcVol = null;
    		Iterator it = selectedVolumes.entrySet().iterator();
    		if (it.hasNext()) {
    			Map.Entry<String, StorageVolume> entry = (Map.Entry<String, StorageVolume>) it.next();
    			srcVol = entry.getValue();
    		}
    		// Passing "" makes getLastStorageReplicationInfo match any source object name and
    		// gives a name without pool suffix.
    		String consistencyGroupName = getConsistencyGroupName(srcVol, "");
    		consistencyGroupPrimaryMappings.put(consistencyGroupName, new ArrayList<StorageVolume>(selectedVolumes.values()));
    	} else {
    		for (Map.Entry<String, List<StorageVolume>> entry : groupVolumesBasedOnPool().entrySet()) {
    			StorageVolume srcVol = null;
	    		Iterator it = entry.getValue().iterator();
	    		if (it.hasNext()) {
	    			StorageVolume volume = (StorageVolume) it.next();
	    			srcVol = volume;
	    		}
	    		// The pool is looked up in spools by the map key, which is the volumes' pool id.
	    		String consistencyGroupName = getConsistencyGroupName(srcVol, spools.get(entry.getKey()).getId());
	    		consistencyGroupPrimaryMappings.put(consistencyGroupName, entry.getValue());
    		}
    	}
    }

    /**
     * get replication consistency group mappings
     */
    private void getReplicationConsistencyGroupMapping() {
    	
    	// Groups by pool but names each group without a pool part, so groups of different pools
    	// can get the same name.
    	for (Map.Entry<String, List<StorageVolume>> entry : groupVolumesBasedOnPool().entrySet()) {
    		StorageVolume srcVol = null;
    		Iterator it = entry.getValue().iterator();
    		if (it.hasNext()) {
    			StorageVolume volume = (StorageVolume) it.next();
    			srcVol = volume;
    		}
    		String consistencyGroupName = getConsistencyGroupName(srcVol, null);
    		consistencyGroupPrimaryMappings.put(consistencyGroupName, entry.getValue());
    	}
    }

    /**
     * Nodes without separate source and destination groups look up a replication group by name;
     * others a plain group. Any error is logged and gives null, which makes getConsistencyGroup
     * create one.
     */
    private StorageConsistencyGroup findConsistencyGroup(StorageServer server, String consistencyGroupName) {
        try {
        	if (!server.supportSeparateSourceDestinationCG()) {
        		return server.getReplicationConsistencyGroupByName(consistencyGroupName);
        	} else {
        		return server.getConsistencyGroup(consistencyGroupName);
        	}
        } catch (Exception e) {
            logger.info(LogUtil.getMessage(null, LogMessages.FIND_CG_FAILED, new Object[] {
                server.getName(), consistencyGroupName, e.getMessage()
            }));
        }
        return null;
    }

    /**
     * Creates the group when it is not found: a replication group paired with the destination
     * node, or a plain group in the named pool.
     */
    private StorageConsistencyGroup getConsistencyGroup(StorageServer server, String consistencyGroupName, String poolName)
    		throws StorageConnectionException, StorageConsistencyGroupCreateException {
        StorageConsistencyGroup consistencyGroup = findConsistencyGroup(server, consistencyGroupName);
        if (consistencyGroup == null) {
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CONSISTENCYGRP_CREATE.toString(), new Object[] {
                consistencyGroupName, server.getName(), poolName
            });
            if (!server.supportSeparateSourceDestinationCG()) {
            	consistencyGroup = server.createReplicationConsistencyGroup(consistencyGroupName, dstNode);
            } else {
            	consistencyGroup = server.createConsistencyGroup(consistencyGroupName, poolName);
            }
        }
        return consistencyGroup;
    }

    private void addVolumestoConsistencyGroup(StorageConsistencyGroup consistencyGroup)
    		throws StorageConnectionException, StorageVolumeGetException, StorageConsistencyGroupAddVolumeException {
    	// Adds only volumes the group does not already contain; volumes come from
    	// consistencyGroupPrimaryMappings under the group's name, so the mapping must be keyed by
    	// real group names.
    	List<String> existingCGVolIds = new ArrayList<String>();
    	for (StorageVolume vol : consistencyGroup.getVolumes()) {
    		existingCGVolIds.add(vol.getId());
    	}
        List<StorageVolume> volumes = consistencyGroupPrimaryMappings.get(consistencyGroup.getName());
        for (StorageVolume vol : volumes) {
        	if (!existingCGVolIds.contains(vol.getId())) {
        		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CONSISTENCYGRP_ADD_VOL.toString(), new Object[] {
        				consistencyGroup.getName(), srcNode.getName(), vol.getName()
        		});
        		// Each added volume carries a snapshot name ending in its own volume name.
        		consistencyGroup.addVolume(vol, getSnapshotName(vol, true), null, null);
        	}
        }
    }

    private void removeUnusedVolumesFromConsistencyGroup(StorageConsistencyGroup consistencyGroup)
    		throws StorageConnectionException, StorageVolumeGetException, StorageConsistencyGroupAddVolumeException, StorageConsistencyGroupRemoveVolumeException {
    	// Volumes in the group that are not in this task's mapping are removed in one call.
    	List<StorageVolume> cgVolumes = consistencyGroup.getVolumes();
    	List<String> volumeIds = new ArrayList<String>();
    	List<String> includedVolumeIds = new ArrayList<String>();
    	List<StorageVolume> volumes = consistencyGroupPrimaryMappings.get(consistencyGroup.getName());
    	for (StorageVolume vol : volumes) {
    		includedVolumeIds.add(vol.getId());
    	}
        for (StorageVolume vol : cgVolumes) {
        	if (! includedVolumeIds.contains(vol.getId())) {
        		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CONSISTENCYGRP_REM_VOL.toString(), new Object[] {
        				consistencyGroup.getName(), srcNode.getName(), vol.getName()
        		});
        		volumeIds.add(vol.getId());
        	}
        }
        // No call is made when nothing needs removing.
        if (volumeIds.size() > 0) {
        	consistencyGroup.removeVolumes(volumeIds);
        }
    }
    
    /**
     * loop through consistency groups, create/update consistency groups
     */
    private void updateReplicationCGMappings() throws StorageConnectionException, StorageConsistencyGroupCreateException {
    	// Rebuilds the mapping keyed by the name the found or created group reports, which may
    	// differ from the requested name.
    	Map<String, List<StorageVolume>> tmpCG = new HashMap<String, List<StorageVolume>>();
    	
    	for (Map.Entry<String, List<StorageVolume>> entry : consistencyGroupPrimaryMappings.entrySet()) {
        	StorageConsistencyGroup consistencyGroup = getConsistencyGroup(srcNode, entry.getKey(), null);
        	tmpCG.put(consistencyGroup.getName(), entry.getValue());
            consistencyPrimaryGroups.put(consistencyGroup.getName(), consistencyGroup);    		
    	}
    	// Replaced only after the loop, since the loop iterates over the old map.
    	consistencyGroupPrimaryMappings = tmpCG;
    }

	private void updateConsistencyPrimaryGroupMapping() throws StorageConnectionException, StorageConsistencyGroupCreateException {
    	Map<String, List<StorageVolume>> tmpCG = new HashMap<String, List<StorageVolume>>();

    	for (Map.Entry<String, List<StorageVolume>> entry : consistencyGroupPrimaryMappings.entrySet()) {
			// The pool name comes from the first volume of each group, which must be in spools.
			String poolName = spools.get(entry.getValue().get(0).getStoragePoolId()).getName();
			StorageConsistencyGroup consistencyGroup = getConsistencyGroup(srcNode, entry.getKey(), poolName);	
			tmpCG.put(consistencyGroup.getName(), entry.getValue());
            consistencyPrimaryGroups.put(consistencyGroup.getName(), consistencyGroup);    		
    	}
    	consistencyGroupPrimaryMappings = tmpCG;
    }

	/**
	 * store the destination consistency groups
	 */
	private void updateConsistencySecondaryGroupMapping() throws StorageConnectionException, StorageConsistencyGroupCreateException {
    	// For each group, the first volume with a recorded replication fixes the destination pool;
    	// with none, the pool picker runs. Pool and volume errors are wrapped in XSBException.
    	for (Map.Entry<String, List<StorageVolume>> entry : consistencyGroupPrimaryMappings.entrySet()) {
    		List<StorageVolume> volumes = entry.getValue();
			StorageVolume dstVolume = null;
			try {
	    		for (StorageVolume vol : volumes) {
		    		StorageCatalogReplication repInstance = getLatestStorageReplicationInstance(vol);
		    		if (repInstance != null) {
		    			dstVolume = findTargetVolumeInfoFromRelationship(repInstance);
		    			break;
		    		}
	    		}
				getTargetStoragePoolInfo(dstVolume);
            } catch (StoragePoolGetException | StorageVolumeNotFoundException | StorageVolumeGetException e) {
                throw new XSBException("Unable to get storage pool information" + e.getLocalizedMessage());
            }
            // The destination group is created in the picked pool when not found.
            StorageConsistencyGroup consistencyGroup = getConsistencyGroup(dstNode, entry.getKey(), dstSGPool.getName());
            consistencySecondaryGroups.put(consistencyGroup.getName(), consistencyGroup);
    	}
	}

    /**
     * Marks every selected volume as partially successful with the same message; used when group
     * condensing fails after replication succeeded.
     */
    private void populatePartiallyFailedConsistencyGroupSnapshotMessage(String msg) {
        Iterator<Map.Entry<String, StorageVolume>> volItr = selectedVolumes.entrySet().iterator();
        while (volItr.hasNext()) {
            Map.Entry<String, StorageVolume> entry = volItr.next();
            partiallySuccessfulVolumes.put(entry.getValue().getName(), msg);
        }
    }

    /**
     * Prepare the replication of all consistency groups
     *
     * @return
     * @throws StorageConnectionException
     * @throws StorageConsistencyGroupGetException
     * @throws StorageSnapshotGetException
     * @throws StorageSnapshotNotFoundException
     * @throws StorageSnapshotCreateException
     * @throws StorageVolumeGetException
     */
    private List<StorageReplicationProgressUpdate.VolInfo> prepareConsistencyGroups() throws StorageConnectionException, StorageConsistencyGroupGetException, StorageSnapshotGetException, StorageSnapshotNotFoundException, StorageSnapshotCreateException, StorageVolumeGetException {
        // Prepares every group, stores its state by group name and returns each member volume's
        // catalog key for the progress updater.
        String msg = LogUtil.getMessage(null, LogMessages.PREPARING_ALL_CC, new Object[0]);
        LogUtil.jobLog(logger, msg);
        List<StorageReplicationProgressUpdate.VolInfo> volumesInfo = new ArrayList<StorageReplicationProgressUpdate.VolInfo>();
        for (Map.Entry<String, StorageConsistencyGroup> entry : consistencyPrimaryGroups.entrySet()) {
            StorageReplicationInfo replInfo = prepareAsyncConsistencyGroupSnapshot(entry.getValue());
            storageCGReplInfos.put(replInfo.getConsistencygroup().getName(), replInfo);
            for (StorageVolume vol : replInfo.getConsistencygroup().getVolumes()) {
                // true marks the volume as taking part in the replication.
                volumesInfo.add(new StorageReplicationProgressUpdate.VolInfo(vol.getCatalogObject().getPrimaryKey(), true));
            }
        }
        return volumesInfo;
    }

    /**
     * Start the replication of all consistency groups
     *
     * @throws StorageConnectionException
     * @throws StorageConsistencyGroupGetException
     * @throws StorageSnapshotGetException
     * @throws StorageSnapshotNotFoundException
     * @throws StorageSnapshotCreateException
     * @throws StorageReplicationStartException
     */
    private void startConsistencyGroups() throws StorageConnectionException, StorageConsistencyGroupGetException, StorageSnapshotGetException, StorageSnapshotNotFoundException, StorageSnapshotCreateException, StorageReplicationStartException {
        // Needs prepareConsistencyGroups to have filled storageCGReplInfos under the same group
        // names.
        String msg = LogUtil.getMessage(null, LogMessages.START_ALL_CC_SNAPSHOTS, new Object[0]);
        LogUtil.jobLog(logger, msg);
        for (Map.Entry<String, StorageConsistencyGroup> entry : consistencyPrimaryGroups.entrySet()) {
            StorageReplicationInfo replInfo = storageCGReplInfos.get(entry.getKey());
            startAsyncConsistencyGroupSnapshot(replInfo);
        }
    }

    /**
     * Loop through consistency groups: get the replication snapshot, condense and catalog
     */
    private Object postProcessConsistencyGroups() throws StorageConnectionException, StorageConsistencyGroupGetException, StorageSnapshotGetException, StorageSnapshotNotFoundException, StorageSnapshotCreateException, StorageReplicationStartException, StorageReplicationGetException, StorageReplicationAbortException, StorageReplicationCreateException, StorageVolumeGetException {
    	// Per group: wait for and find the replication snapshot, condense, then catalog; the
    	// snapshot must be found first because cataloging reads it from the stored state.
    	try {
	        String msg = LogUtil.getMessage(null, LogMessages.ALL_CC_SNAPSHOTS_COMLETED, new Object[0]);
	        LogUtil.jobLog(logger, msg);
        
	        for (Map.Entry<String, StorageConsistencyGroup> entry : consistencyPrimaryGroups.entrySet()) {
	        	logger.info("Getting replication info for "+entry.getKey());
	            StorageReplicationInfo replInfo = storageCGReplInfos.get(entry.getKey());
	            logger.info("Getting replication snapshot"+replInfo.toString());
	            getAsyncStorageReplicationSnapshot(replInfo);
	            condenseConsistencyGroup(replInfo);
	        	catalogReplicationData(replInfo);
	        }
	        
    		return null;
    	} catch (Exception e) {
    		logger.info("", e.getStackTrace());
    		throw e;
    	}
    }

    /**
     * Set up the appropriate variables and catalog the volume and snapshot
     * 
     * @param node
     * @param storageVol
     * @param storageSnap
     * @param snapshotReplicationID
     * @param volParent
     */
    private void catalogSnapshotAndVolume(StorageServer node, 
    		StorageVolume storageVol, StorageSnapshot storageSnap, String snapshotReplicationID, StorageVolume volParent)
      throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException
    {
    	// With no parent, the entry is the primary side and gets snapshot info and labels; with a
    	// parent, the volume is a replica and only records the subpolicy that auto-provisioned it.
    	boolean isPrimary = true;
        // Convert volume from storage api dto to catalog dto
        StorageCatalogVolume volume = ObjectMappingUtil
                .convert(storageVol.getCatalogObject(),
                        StorageCatalogVolume.class);

        // A parent volume means this is the destination side of a replication.
        if (volParent != null) {
            // replicated volume
            volume.setAutoProvisionedsubPolicyName(subPolicyName);
            isPrimary = false;
        }

        // Only the primary volume records the source snapshot, its storage type and the
        // replication id.
        if (isPrimary) {
            volume.setProtectionInfo(getProtectionInfo(true));

            ProtectionInfo.StorageSnapshotInfo snapInfo = new ProtectionInfo.StorageSnapshotInfo();
            snapInfo.setStorageSnapshotId(storageSnap.getId());
            snapInfo.setStorageType(storageSnap.getStorageType());
            snapInfo.setSnapshotReplicationId(snapshotReplicationID);

            volume.getProtectionInfo().setSnapLabels(getSnapPrefixes(srcNode, storageVol));
            volume.getProtectionInfo().setStorageSnapshots(new ProtectionInfo.StorageSnapshotInfo[] {snapInfo});
            
        }
        // The volume is persisted before its snapshot so the snapshot can point at it as parent.
        catalogProvider.persistProviderObjects(node.getName(), node.getId(),
                newSessionId, new StorageCatalogVolume[] {
                    volume
                });

        // Catalog snapshot
        StorageCatalogSnapshot snapshot = ObjectMappingUtil
                .convert(storageSnap.getCatalogObject(),
                        StorageCatalogSnapshot.class);
        // The shared replication id links this snapshot with its counterpart on the other node.
        snapshot.setSnapshotReplicationId(snapshotReplicationID);
        snapshot.setParentPrimaryKey(storageVol.getId());

        // The primary flag decides whether the sub-policy type is stored as "SNAPSHOT" or the real
        // type.
        snapshot.setProtectionInfo(getProtectionInfo(isPrimary));
        snapshot.getProtectionInfo().setPrimary(isPrimary);
        snapshot.setRecoveryPoint(getRecoveryPointPk());
        
        snapshot.getProtectionInfo().setSnapLabels(getSnapPrefixes(srcNode, storageVol));

        
        // The primary volume info always names the source volume: the parent for a replica, the
        // volume itself otherwise.
        if (volParent != null) {
            ProtectionInfo.VolumeInfo volumeInfo = new ProtectionInfo.VolumeInfo();
            volumeInfo.setName(volParent.getName());
            volumeInfo.setPrimaryKey(volParent.getId());
            volumeInfo.setNodeName(srcNode.getName());
            volumeInfo.setProviderNodeId(srcNode.getId());
            volumeInfo.setSiteId(srcNode.getSiteId());
            snapshot.getProtectionInfo().setPrimaryVolumeInfo(volumeInfo);
        } else if (storageVol != null) {
            ProtectionInfo.VolumeInfo volumeInfo = new ProtectionInfo.VolumeInfo();
            volumeInfo.setName(storageVol.getName());
            volumeInfo.setPrimaryKey(storageVol.getId());
            volumeInfo.setNodeName(srcNode.getName());
            volumeInfo.setProviderNodeId(srcNode.getId());
            volumeInfo.setSiteId(srcNode.getSiteId());
            snapshot.getProtectionInfo().setPrimaryVolumeInfo(volumeInfo);
        }

        catalogProvider.persistProviderObjects(node.getName(), node.getId()
                , newSessionId, new StorageCatalogSnapshot[] {
                    snapshot
                });    	
    }

    /**
     * Set up the appropriate variables and catalog cc snapshot
     * 
     * @param node
     * @param storageSnap
     */
    private void catalogConsistencyGroupSnapshot(StorageServer node, StorageConsistencyGroupSnapshot storageSnap)
    {
        // The group snapshot is cataloged as primary with this task's recovery point.
        StorageCatalogConsistencyGroupSnapshot snapshot = ObjectMappingUtil
                .convert(storageSnap.getCatalogObject(),
                        StorageCatalogConsistencyGroupSnapshot.class);
        snapshot.setRecoveryPoint(getRecoveryPointPk());
        snapshot.setProtectionInfo(getProtectionInfo(true));
        snapshot.getProtectionInfo().setPrimary(true);
        catalogProvider.persistProviderObjects(node.getName(), node.getId(),
                newSessionId,
                new StorageCatalogConsistencyGroupSnapshot[] {
                    snapshot
        });    	
    }
    
    /**
     * Set up the appropriate variables and catalog cc
     * 
     * @param consistencyGroup
     */
    private void catalogConsistencyGroup(StorageServer node, StorageConsistencyGroup consistencyGroup)
    {
        // The group is cataloged as primary with this task's recovery point, on whichever node is
        // passed.
        StorageCatalogConsistencyGroup cg = ObjectMappingUtil
                .convert(consistencyGroup.getCatalogObject(),
                        StorageCatalogConsistencyGroup.class);
        cg.setRecoveryPoint(getRecoveryPointPk());
        cg.setProtectionInfo(getProtectionInfo(true));
        cg.getProtectionInfo().setPrimary(true);
        catalogProvider.persistProviderObjects(node.getName(), node.getId(),
                newSessionId,
                new StorageCatalogConsistencyGroup[] {
                    cg
        });
    }
    
    /**
     *  This is the catalog method for a CG replication.
     *  Catalog source node and storage, recovery point, source volumes and snapshots,
     *  destination volumes and snapshots, destination node and storage,
     *  replica and consistency groups with their snapshots.
     * 
     * @param storageReplInfo
     */
    private void catalogReplicationData(StorageReplicationInfo storageReplInfo)
        throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException, StorageConsistencyGroupGetException
    {
    	// gather all snapshot information
    	List<StorageSnapshot> storageSnapshots = new ArrayList<StorageSnapshot>();
    	// Needs the group snapshot found by getAsyncStorageReplicationSnapshot; with none this
    	// throws NullPointerException.
    	storageSnapshots.addAll(storageReplInfo.getAsyncConsistencyGroupSnapshot().getVolumeSnapshots(null));
            
    	// Catalog Source node and storage
    	catalogSrcNode();
    	catalogSrcStorage();
    	for (StorageSnapshot snap : storageSnapshots) {

            // Snapshots are matched to selected volumes by volume id; a snapshot of an unselected
            // volume gives null here.
            StorageVolume srcVolume = selectedVolumes.get(snap.getVolumeId());
            
            // assign reference
            String snapshotReplicationID = GuidGenerator.generateGUID(
                    srcVolume.getId(), String
                            .valueOf(System.currentTimeMillis()));
            // The id is made from the volume id and the current time and is reused for both sides
            // of the same volume.
            replicationSnapIds.put(srcVolume.getId(), snapshotReplicationID);
            replicatedSnapshots.put(srcVolume.getId(), snap);  
            /**
             * create a source recovery point and persist it for every volume.
             */
            catalogRecoveryPoint(srcVolume);
            	
            /**
             * set up variables and catalog source volume and snapshot
             */        
            catalogSnapshotAndVolume(srcNode, srcVolume, snap, replicationSnapIds.get(srcVolume.getId()), null);
            
        	if (srcNode.supportsVolumeReplication()) {
                // Set up destination snapshot
        		StorageSnapshot dstSnapshot = null;
        		
        		// get the snapshot name
                String shortSnapName = snap.getName().split("\\.")[0];
                // The destination snapshot is the first one whose name starts with the source
                // snapshot name before its first dot; "abc.vol1" gives "abc". This needs
                // replicatedVolumes to hold this volume's replica.
                StorageVolume dstVolume = replicatedVolumes.get(srcVolume.getId()).getTarget();

                logger.info("Looking for "+shortSnapName +" on "+ dstVolume);
            	for (StorageSnapshot destSnapshot : dstVolume.getSnapshots()) {
            		logger.info("snapshot "+destSnapshot.getName());
            		if (destSnapshot.getName().startsWith(shortSnapName)) {
            			dstSnapshot = destSnapshot;
            			break;
            		}
            	}            	

                // Catalog destination snapshot and volume
                if (dstSnapshot != null) {
                	// The destination volume and snapshot are cataloged with the source volume as
                	// parent, then the volume replica.
                	catalogSnapshotAndVolume(dstNode, dstVolume, dstSnapshot, replicationSnapIds.get(srcVolume.getId()), srcVolume);
                	// Catalog replication pair
                	catalogReplica(replicatedVolumes.get(srcVolume.getId()));
                } else {
                	// A missing destination snapshot fails only that volume; other volumes keep
                	// being cataloged.
                	logger.error("Unable to determine destination Snapshot, skipping cataloging");
                    failedVolumesId.put(srcVolume.getId(), "Unable to determine destination Snapshot");
                    failedVolumeNames.put(srcVolume.getName(), "Unable to determine destination Snapshot");                	
                }
        	}
    	}

        // Node, storage, group replica, group snapshot and group are persisted after all volumes.
        catalogDstStorage();
        catalogDestNode();
        catalogReplica(consistencyGroupReplications.get(storageReplInfo.getConsistencygroup().getName()));
        catalogConsistencyGroupSnapshot(srcNode, storageReplInfo.getAsyncConsistencyGroupSnapshot());
        catalogConsistencyGroup(srcNode, storageReplInfo.getConsistencygroup());
        try {
            StorageConsistencyGroupSnapshot dstCGSnapshot = null;
            // The destination group snapshot is matched by its name ending with the source group
            // snapshot name; with several matches the last wins.
            StorageReplicationGroup srGroup = getReplicatedStorageConsistencyGroup(storageReplInfo.getConsistencygroup().getName());
            List<StorageConsistencyGroupSnapshot> dstCGSnapshots = srGroup.getTarget().getSnapshots();
            for (StorageConsistencyGroupSnapshot snap : dstCGSnapshots) {
                if (snap.getName().endsWith(storageReplInfo.getAsyncConsistencyGroupSnapshot().getName())) {
                    dstCGSnapshot = snap;
                }
            }
            catalogConsistencyGroup(dstNode, srGroup.getTarget());
            if (dstCGSnapshot != null) {
                catalogConsistencyGroupSnapshot(dstNode, dstCGSnapshot);
                // Nodes without volume replication have no per-volume replicas, so destination
                // volume snapshots come from the group snapshot and map back to sources through
                // the replication group.
                if (! srcNode.supportsVolumeReplication()) {
                    // catalog destination snapshots
                    List<StorageSnapshot> snapshots = dstCGSnapshot.getVolumeSnapshots(null);
                    for (StorageSnapshot snap : snapshots) {
                        // A null source id means the destination volume has no source in this
                        // group and is skipped.
                        String sourceVolumeId = srGroup.getSourceVolumeId(snap.getVolumeId());
                        if (sourceVolumeId != null) {
                            StorageVolume srcVolume = selectedVolumes.get(sourceVolumeId);
                            catalogReplicatedSnapshot(snap
                                    , replicationSnapIds.get(sourceVolumeId), srcVolume);
                        }
                    }
                }
            }
    	} catch (StorageReplicationCreateException e) {
    		logger.error(e.getMessage());
    	} catch (StorageReplicationStartException e) {
    		logger.error(e.getMessage());
    	} catch (StorageVolumeGetException e) {
    		logger.error(e.getMessage());
    	}
    }
    
    /**
     * Prepare asynchronous consistency group replication.
     * On failure all the volumes are marked as failed.
     *
     * @throws StorageSnapshotNotFoundException
     * @throws StorageConnectionException
     * @throws StorageConsistencyGroupGetException
     * @throws StorageSnapshotCreateException
     * @throws StorageSnapshotGetException
     */
    private StorageReplicationInfo prepareAsyncConsistencyGroupSnapshot(StorageConsistencyGroup consistencyGroup)
    		throws StorageConnectionException, StorageConsistencyGroupGetException, StorageSnapshotGetException, StorageSnapshotNotFoundException, StorageSnapshotCreateException{
	    	// Any failure marks every selected volume as failed and is rethrown as XSBException.
	    	try {
	    		StorageReplicationInfo replInfo = prepareAsyncStorageReplication(consistencyGroup);
	    		return replInfo;
	    	} catch(Exception e) {
	    		logger.error(LogUtil.getMessage(null, LogMessages.CG_SNAPSHOT_CREATION_FAILED,new Object[] {srcNode.getName(), consistencyGroup.getName(), e.getMessage()}));
	    		// Fail this group and all the volumes in this group
	    		populateFailedConsistencyGroupSnapshotMessage(e.getMessage());
	    		throw new XSBException(e.getLocalizedMessage());
	    	}
    	
    }

    
    /**
     * start consistency group replication
     *
     * @param replInfo
     * @throws StorageConnectionException
     * @throws StorageReplicationStartException
     */
    private void startAsyncConsistencyGroupSnapshot(StorageReplicationInfo replInfo)
    		throws StorageConnectionException, StorageConsistencyGroupGetException, StorageSnapshotGetException, StorageSnapshotNotFoundException, StorageSnapshotCreateException, StorageReplicationStartException {
    		// Needs prepareAsyncStorageReplication to have set the replication group in replInfo.
    		startConsistencyGroupReplication(replInfo);
    }

    
    /**
     * condense consistency group snapshots
     *
     * @param replInfo
     */
    private void condenseConsistencyGroup(StorageReplicationInfo replInfo)
    {
    	// A failed condense does not fail the task; every selected volume is reported as partially
    	// successful instead.
    	try {
	    	String msg = LogUtil.getMessage(null, LogMessages.PROTECTION_CONDENSING_CC, new Object[] { replInfo.getConsistencygroup().getName() });
	         printTaskCurrentAction(msg);    		
	    	condenseConsistencyGroup(replInfo.getConsistencygroup(), 
	    			consistencySecondaryGroups.get(replInfo.getConsistencygroup().getName()));      			
    	} catch (Exception e) {
    		logger.error(LogUtil.getMessage(null, LogMessages.CONDENSING_CC_FAILED, new Object[] {srcNode.getName(), replInfo.getConsistencygroup().getName(), e.getMessage()}));
    		populatePartiallyFailedConsistencyGroupSnapshotMessage(e.getMessage());
    	}
    }
    
        
    /**
     * get volume level replication parameters
     *
     * @param targetVolume 
     * @param targetPool 
     * @return
     */
    private StorageReplication.ReplicationParams getVolumeReplicationOptions(StorageVolume targetVolume, StoragePool targetPool)  { 
        // Options for a volume replication: target snapshot name, cycle period as RPO,
        // asynchronous sync with automatic initialization.
        StorageReplication.ReplicationParams options = new StorageReplication.ReplicationParams();
        options.setTargetSnapshotName(getSnapshotName(targetVolume, false));
        options.setRpo(jobHelper.getReplCyclePeriodOption(subPolicyName));
        options.setSyncType(StorageReplication.ReplicationParams.SyncronizationType.ASYNC);
        options.setSyncInitMethod(StorageReplication.ReplicationParams.SyncronizationInitMethod.AUTO);
        return options;
    }

    /**
     * Replicate consistency group: prepare, start and get the replication snapshot,
     * then condense and catalog.
     *
     * @return
     * @throws StorageSnapshotNotFoundException
     * @throws StorageConnectionException
     * @throws StorageSnapshotCreateException
     * @throws StorageSnapshotGetException
     */
    private Object replicateConsistencyGroup(StorageConsistencyGroup consistencyGroup) throws StorageConnectionException, StorageConsistencyGroupGetException, StorageSnapshotGetException, StorageSnapshotNotFoundException, StorageSnapshotCreateException{
    	// Runs prepare, start and wait for one group in sequence; any failure there fails all
    	// selected volumes and throws, while a condense failure only marks partial success before
    	// cataloging.
    	StorageConsistencyGroupSnapshot cgSnapshot = null;
    	StorageReplicationInfo replInfo;
    	
    	try {
    		replInfo = prepareAsyncStorageReplication(consistencyGroup);
    		startConsistencyGroupReplication(replInfo);
        	getAsyncStorageReplicationSnapshot(replInfo);

    	} catch(Exception e) {
    		logger.error(LogUtil.getMessage(null, LogMessages.CG_SNAPSHOT_CREATION_FAILED,new Object[] {srcNode.getName(), consistencyGroup.getName(), e.getMessage()}));
    		// Fail this group and all the volumes in this group
    		populateFailedConsistencyGroupSnapshotMessage(e.getMessage());
    		throw new XSBException(e.getLocalizedMessage());
    	}
     			                    	
    	// Condensing runs after the snapshot is found and before cataloging.
    	try {
	    	String msg = LogUtil.getMessage(null, LogMessages.PROTECTION_CONDENSING_CC, new Object[] { consistencyGroup.getName() });
	         printTaskCurrentAction(msg);    		
	    	condenseConsistencyGroup(consistencyGroup, 
	    			consistencySecondaryGroups.get(consistencyGroup.getName()));   		
    	} catch (Exception e) {
    		logger.error(LogUtil.getMessage(null, LogMessages.CONDENSING_CC_FAILED, new Object[] {srcNode.getName(), consistencyGroup.getName(), e.getMessage()}));
    		populatePartiallyFailedConsistencyGroupSnapshotMessage(e.getMessage());
    	}

    	/**
    	 * catalog for individual volumes and catalog for CG
    	 */
    	catalogReplicationData(replInfo);
        
    	return null;
    }

    /**
     * Process consistency group
     *
     * @throws StoragePoolGetException
     * @throws StorageSnapshotNotFoundException
     * @throws StorageConnectionException
     * @throws StorageConsistencyGroupCreateException
     * @throws StorageSnapshotCreateException
     * @throws StorageSnapshotGetException
     * @throws StorageVolumeGetException
     * @throws StorageConsistencyGroupGetException
     */
    private void processConsistencyGroup() throws StorageConnectionException, StorageVolumeGetException,
    		StorageConsistencyGroupGetException, StorageConsistencyGroupCreateException, StorageConsistencyGroupAddVolumeException, StorageConsistencyGroupRemoveVolumeException, StoragePoolGetException, StorageReplicationCreateException,
            StorageSnapshotGetException, StorageSnapshotNotFoundException, StorageSnapshotCreateException, StorageReplicationStartException,
            StorageReplicationGetException, StorageReplicationAbortException {
        // Steps run in a fixed order: pick pool, load source pools, build group mappings and
        // groups, ensure group replications, wait for volume replicas, fix group membership, then
        // replicate the groups.
        String msg = LogUtil.getMessage(null, LogMessages.PROCESS_REPLICATION_CONSISTENCY_GROUP, new Object[0]);
        printTaskCurrentAction(msg);
        /**
         * Only get the target pool information - do not get the target volume
         */
        autoPickTargetSGPool(null);
        // The pool is picked first with no source volume; getPools then loads the source pools
        // that pool-based grouping needs.
        getPools();
        
        // Nodes with separate source and destination groups get per-pool groups on both sides;
        // others get replication groups named without a pool part.
        if (srcNode.supportSeparateSourceDestinationCG()) {
        	getConsistencyGroupPrimaryMappings();
        	updateConsistencyPrimaryGroupMapping();
        	if (srcNode.supportsVolumeReplication()) {
	        	updateConsistencySecondaryGroupMapping();
        	}
        } else {
        	getReplicationConsistencyGroupMapping();
        	updateReplicationCGMappings();
        }
        
        // Group replications must exist before prepare, which reads them from
        // consistencyGroupReplications.
        updateConsistencyGroupMirrors();
        
        if (srcNode.supportsVolumeReplication()) {
            // wait for the volume replications to complete
            checkVolumesReplicationStatus();
            // A cancel during the wait ends group processing with nothing replicated.
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                return;
            }
        }
            	
        for(Map.Entry<String, List<StorageVolume>> entry : consistencyGroupPrimaryMappings.entrySet()) {
        	try {
				addVolumestoConsistencyGroup(consistencyPrimaryGroups.get(entry.getKey()));
	        	removeUnusedVolumesFromConsistencyGroup(consistencyPrimaryGroups.get(entry.getKey()));
        	} catch (StorageVolumeGetException | StorageConsistencyGroupAddVolumeException e) {
        		// Add failures stop group processing; remove failures only log a warning.
        		throw new XSBException("Unable to add volume to consistency group. Error:"+e.getLocalizedMessage());
			} catch (StorageConsistencyGroupRemoveVolumeException e) {
				logger.warn("Unable to remove volume from consistency group. Error:"+e.getLocalizedMessage());
			}
        }
        
    	// Membership is settled before replication so every group snapshot covers exactly this
    	// task's volumes.
    	replicateConsistencyGroups();

    }

    private void replicateConsistencyGroups() throws StorageConnectionException,
    		StorageConsistencyGroupGetException, StorageSnapshotGetException, StorageSnapshotNotFoundException, StorageSnapshotCreateException, StorageVolumeGetException, StorageReplicationStartException, StorageReplicationGetException, StorageReplicationAbortException, StorageReplicationCreateException {
        // Groups are prepared before asking the progress updater for permission so it knows every
        // volume involved.
        List<StorageReplicationProgressUpdate.VolInfo> volumesInfo = prepareConsistencyGroups();
        boolean startSnapshot = true;
        if (gmUpdate != null) {
            // Without a progress updater the snapshots start at once.
            startSnapshot = gmUpdate.waitForReplicationStart(srcNode.getKey(), replicationTaskId, volumesInfo);
        }
        // A refusal reports every volume as completed without success and returns without starting
        // anything.
        if (! startSnapshot) {
            if (gmUpdate != null) {
                for (StorageReplicationProgressUpdate.VolInfo volInfo : volumesInfo) {
                    gmUpdate.replicationCompleted(volInfo.getVolumePK(), "", "", false, null);
                }
            }
            String msg = LogUtil.getMessage(null, LogMessages.REPLICATION_CANCELLED, new Object[0]);
            LogUtil.jobLog(logger, msg);
            return;
        }
        // The measured time covers only the start calls, not the later wait.
        long start = System.currentTimeMillis();
        startConsistencyGroups();
        if (gmUpdate != null) {
            // Reported per node and task first, then per volume.
            gmUpdate.replicationStarted(srcNode.getKey(), replicationTaskId, volumesInfo);
            for (StorageReplicationProgressUpdate.VolInfo volInfo : volumesInfo) {
                gmUpdate.replicationStarted(volInfo.getVolumePK(), true);
            }
        }

        long end = System.currentTimeMillis();
        String msg = LogUtil.getMessage(null, LogMessages.CC_SNAPSHOTS_DURATION, new Object[] {end - start});
        LogUtil.jobLog(logger, msg);
    	// Waiting, condensing and cataloging happen after all groups have been started.
    	postProcessConsistencyGroups();
    }

    /**
     * Prepare asynchronous replication of a consistency group.
     *
     * @param cGroup
     * @return
     * @throws StorageConnectionException
     * @throws StorageReplicationUpdateException
     * @throws StorageReplicationPrepareException
     */
    private StorageReplicationInfo prepareAsyncStorageReplication(StorageConsistencyGroup cGroup)
    		throws StorageConnectionException, StorageReplicationUpdateException, StorageReplicationPrepareException {
    	// Builds options with the snapshot name for the group's storage type, the group name and
    	// auto-delete, then prepares the snapshot on the group's replication.
    	StorageReplicationInfo replicationInfo = new StorageReplicationInfo();
        String msg = LogUtil.getMessage(null, LogMessages.UPDATING_REPLICA, new Object[0]);
        printTaskCurrentAction(msg);
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.UPDATE_CG_REPLICA.toString(), new Object[] {
            srcNode.getName(),
            cGroup.getName(),
            dstNode.getName(),
            cGroup.getName()
        });
        StorageReplication.ReplicationParams options = new StorageReplication.ReplicationParams();
        options.setTargetSnapshotName(getSnapshotNameByStorageType(cGroup.getStorageType()));
        options.setCgName(cGroup.getName());
        options.setIsAutoDelete(autoDelete);
                    
        
        String snapshotName = null;
        // The group replication must already be in consistencyGroupReplications; a missing one
        // gives null and the calls below throw NullPointerException.
        StorageReplicationGroup grp = consistencyGroupReplications.get(cGroup.getName()); 
        
        // Only nodes that support the new snapshot replication get a snapshot name and an update
        // of the relationship; for others the name passed on stays null.
        if (srcNode.supportsNewSnapshotReplication()) {
            snapshotName = jobHelper.getSnapshotName(subPolicyId, subPolicyName, taskContext
                    .getJobsessionContext().getPolicySnapshot().getId(),
                    cGroup.getStorageType(), replicationTaskId);
            if (srcNode.supportsVolumeReplication()) {
                // With volume replication the name is cut to 63 characters and trimmed.
                if (snapshotName.length() > MAX_NAME_LENGTH) {
                     snapshotName = snapshotName.substring(0, MAX_NAME_LENGTH);
            	}
            	snapshotName = snapshotName.trim();
            }

        	logger.info("consistencyGroup update relationship");
            grp.update(options);
        }
        // The snapshot name is also kept as the suffix in the returned state.
        grp.prepareAsyncSnapshotReplication(options, snapshotName, null);
        
        replicationInfo.setOptions(options);
        replicationInfo.setReplicationGroup(grp);
        replicationInfo.setSuffix(snapshotName);
        replicationInfo.setConsistencygroup(cGroup);
        return replicationInfo;
    }

    /**
     * Start consistencygroup replication
     */
    private void startConsistencyGroupReplication(StorageReplicationInfo storageReplInfo) 
    		throws StorageReplicationStartException, StorageConnectionException {
      	// Starts the snapshot replication prepared earlier on the same replication group.
      	StorageReplicationGroup grp = storageReplInfo.getReplicationGroup();     
       	grp.startAsyncSnapshotReplication();
    }

    /**
     * Get asynchronous replication cc snapshot
     *
     * @return
     * @throws StorageSnapshotNotFoundException
     */
    private StorageConsistencyGroupSnapshot getAsyncStorageReplicationSnapshot(StorageReplicationInfo storageReplInfo) 
    	throws StorageReplicationStartException, StorageConnectionException, StorageSnapshotGetException,StorageReplicationGetException, StorageReplicationAbortException, StorageReplicationCreateException, StorageConsistencyGroupGetException, StorageSnapshotNotFoundException {
    	// Reads the replication snapshot, records the per-volume names and snapshots, waits for
    	// the group replication to finish, then finds the matching snapshot on the source group
    	// and stores it.
    	try {
	        String msg = LogUtil.getMessage(null, LogMessages.UPDATING_REPLICA, new Object[0]);
	    	StorageConsistencyGroupSnapshot snapshot = storageReplInfo.getReplicationGroup().getAsyncReplicationSnapshot();
	    	if (snapshot == null) {
	    		throw new StorageSnapshotNotFoundException(null, dstNode, "Asynchronous snapshot could not be found", null);
	    	}
	        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CREATED_CONSISTENCY_GROUP_SNAPSHOT.toString(), new Object[] {
	        		snapshot.getName(), srcNode.getName()
	        	});
    	
	    	for (StorageSnapshot snapid : snapshot.getVolumeSnapshots(null)) {
	    		try {
	    			// Each volume snapshot is mapped back to its source volume; a volume that
	    			// cannot be read is logged and skipped.
	    			StorageVolume volume = srcNode.getVolume(snapid.getVolumeId(), null);
	    			// store volume replicated snapshot name
	    			replicatedSnapNames.put(volume.getId(), snapshot.getName()+ "." + volume.getName());
	    			srcToreplicationSnapshots.put(volume.getId(), snapid);
	    		} catch (StorageVolumeGetException | StorageVolumeNotFoundException e) {
	    			logger.error(e.getMessage());
	    		}
	    	}
	        // Blocks until the replication reaches 100 percent or a healthy or synchronized state,
	        // the job is cancelled, or the space check fails.
	        checkConsistencyGroupReplicationStatus(storageReplInfo.getConsistencygroup(), 
	        		consistencySecondaryGroups.get(storageReplInfo.getConsistencygroup().getName()), 
	        		storageReplInfo.getReplicationGroup(), snapshot);
	        
	        // The source group's snapshot with the exact same name is the one kept; with no match,
	        // a not-found exception is thrown.
	        List<StorageConsistencyGroupSnapshot> snapshots = storageReplInfo.getConsistencygroup().getSnapshots();
	        for (StorageConsistencyGroupSnapshot snap : snapshots) {
	            if (snap.getName().equals(snapshot.getName())) {
	            	storageReplInfo.setAsyncConsistencyGroupSnapshot(snap);
		        	return storageReplInfo.getAsyncConsistencyGroupSnapshot();
	            }
	        }      
	        throw new StorageSnapshotNotFoundException(null, dstNode, msg, null);
    	} catch (Exception e) {
    		// Every failure, including the not-found cases above, is rethrown as
    		// StorageSnapshotNotFoundException with the original message.
    		logger.info("", e.getStackTrace());
    		throw new StorageSnapshotNotFoundException(null, dstNode, e.getMessage(), null);
    	}
	        
    }
    
    /**
     * get or create the replication of every primary consistency group
     */
    private void updateConsistencyGroupMirrors() throws StorageConnectionException, StorageReplicationCreateException,
            StorageConsistencyGroupGetException, StorageReplicationStartException {
    	// One replication per source group, fetched or created, stored under the group's name.
    	for(Map.Entry<String, StorageConsistencyGroup> entry : consistencyPrimaryGroups.entrySet()) {
            consistencyGroupReplications.put(entry.getKey(), getStorageCGReplica(entry.getKey()));
    	}    	    	
    }
    
    /**
     * Initializes the task.
     * @throws StorageVolumeGetException
     * @throws StorageConnectionException
     * @throws StorageVolumeNotFoundException
     */
    private void initializeTask() throws StorageConnectionException,StorageNotFoundException, MalformedURLException, StorageVolumeGetException, StorageVolumeNotFoundException, RetrievalFailedException{
         // Session first, then source node and volumes, then destination, then the same-node
         // check, since each step uses the results of the one before.
         getStorageSession();
         getSourceInformation();
         getDestinationInformation();
         verifyReplicationParameters();
    }

    /**
     * Replication validation method to ensure that the parameters are appropriate
     */
    private void verifyReplicationParameters() {
    	
    	// Node names are compared ignoring case; replication to the same node is refused unless
    	// the node supports it.
    	if ((srcNode.getName()).equalsIgnoreCase(dstNode.getName()) &&
    			!srcNode.supportsReplicationToItself()) {
                String message = LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_DEFN_BASIC, new Object[0])
                        + " One or more volumes is trying to replicate to the same storage controller as the source volume. Replication to itself is not supported by the controller";
            throw new InvalidPolicyDefinitionException(message);    		
    	}
    }
    
    /**
     * Populates failed volume names
     *
     * @param msg
     */
    private void populateFailedConsistencyGroupSnapshotMessage(String msg) {

        // Marks every selected volume as failed with the same message, by id and by name.
        Iterator<Map.Entry<String, StorageVolume>> volItr = selectedVolumes.entrySet().iterator();
        while (volItr.hasNext()) {
            Map.Entry<String, StorageVolume> entry = volItr.next();
            failedVolumesId.put(entry.getValue().getId(), msg);
            failedVolumeNames.put(entry.getValue().getName(), msg);
        }
    }

    /**
     * returns the selected source volumes one by one, then processes the
     * consistency groups and returns null
     */
    @SuppressWarnings("unchecked")
    public Object next() {
        // supports cancellation.
        if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
            // A cancelled job ends iteration at once, before any initialization.
            return null;
        }

        try {
	        // Initialization runs only on the first call; its failure is recorded but iteration
	        // still continues below.
	        if (! processed) {
	            initializeTask();
	            // The iterator is created only after a successful initialization, so on failure it
	            // stays null and no volumes are handed out.
	            selectedVolumesItr = selectedVolumes.entrySet().iterator();
	            processed=true;
	        }            
         } catch (Exception e ) {
        	// srcNode may still be null if the failure came before the source server was read.
        	String srcNodeName = (srcNode != null) ? srcNode.getName() : "UNKNOWN";
        	logger.error(LogUtil.getMessage(null, LogMessages.INITIALIZATION_FAILED, new Object[] {srcNodeName, e.getMessage()}));
        	// With no selected volume the failure is recorded under the node name, and the volumes
        	// assigned to this task are reported to the progress updater as completed without
        	// success so it stops waiting for them.
        	if (selectedVolumes.isEmpty()) {
        		// no volume could be selected: the task fails on its source node, and the volumes it was handed are
        		// reported as ended to the progress updater waiting for them
        		failedVolumeNames.put(srcNodeName, e.getMessage());
        		// The list is empty unless the per-task map, the progress updater and the source
        		// node all exist.
        		for (String pk : nodeAndVolumesmap == null || gmUpdate == null || srcNode == null ? new ArrayList<String>() : nodeAndVolumesmap.get(srcNode.getId()).getVolumePks()) {
        			gmUpdate.replicationCompleted(pk, replicationTaskId, null, false, null);
        		}
        	} else {
        	// Fail the task using the first volume
       		failedVolumeNames.put(selectedVolumes.entrySet().iterator().next().getValue().getName(), e.getMessage());
       		// The same failure is recorded by id for that first volume.
       		failedVolumesId.put(selectedVolumes.entrySet().iterator().next().getValue().getId(), e.getMessage());
        	}
        }
        
        // Each call returns one selected volume until the iterator is exhausted.
        if (selectedVolumesItr != null && selectedVolumesItr.hasNext()) {
            Map.Entry<String, StorageVolume> entry = (Map.Entry<String, StorageVolume>) selectedVolumesItr.next();
            return entry.getValue();
        }

        /**
         * Schedule Consistency groups at the end if all the volumes are fine till now
         */
        if (consistencyGrpEnabled && ( failedVolumeNames.size() == 0)) {
        	// Groups run only after every volume was handed out and only when no failure was
        	// recorded.
        	try {
        		logger.info("Process Consistency Groups");
        		processConsistencyGroup();
        	} catch(Exception e) {
        		logger.info("", e.getStackTrace());
        		// A group failure marks every selected volume as failed and is not rethrown, so
        		// afterExecution still runs.
        		populateFailedConsistencyGroupSnapshotMessage(e.getMessage());
                String msg = LogUtil.getMessage(null, LogMessages.REPLICATION_FAILED_MSG, new Object[] {e.getMessage()});
                logger.error(msg);
        	}
        }

        // null tells the caller that no items remain.
        return null;
    }

    /**
     *  Print all option details for replication
     */
    private void displayReplicationSubPolicyOptions() {
        // Reads all replication options of the subpolicy and logs them in one job log message.
        logger.info("Getting replication option for "+subPolicyName);
        int retentionSrcAge = jobHelper.getSourceRetentionAgeOption(subPolicyName);
        int retentionSrcInstances = jobHelper.getSourceRetentionInstanceOption(subPolicyName);
        int retentionTargetInstances = jobHelper.getTargetRetentionInstanceOption(subPolicyName);
        int retentionTargetAge = jobHelper.getTargetRetentionAgeOption(subPolicyName);
        int maxTasks = jobHelper.getMaxTasksOption(subPolicyName);

        // Instance count wins when above zero: 3 instances and 7 days prints "instances" and 3; 0
        // instances prints "age" and 7.
        String retentionSrcType = (retentionSrcInstances > 0 ? "instances":"age");
        int retentionSrcCount = (retentionSrcInstances > 0 ? retentionSrcInstances:retentionSrcAge);

        String retentionTargetType = (retentionTargetInstances > 0 ? "instances":"age");
        int retentionTargetCount = (retentionTargetInstances > 0 ? retentionTargetInstances:retentionTargetAge);

        String volumeLabel = jobHelper.getVolumeLabelOption(subPolicyName);
        String snapshotLabel = jobHelper.getLabel(subPolicyName);

        String optionsMessage = LogUtil.getMessage(null, LogMessages.REPLICATION_POLICY_OPTIONS, new Object[] {retentionSrcType,
        		retentionSrcCount, volumeLabel, snapshotLabel, maxTasks, consistencyGrpEnabled,
        		retentionTargetType, retentionTargetCount, this.autoDelete});

        LogUtil.jobLog(logger, optionsMessage);

    }
    
    /**
     * Replicate source volume, catalog and condense
     *
     * @param item
     * @return
     */
    @SuppressWarnings({
        "unchecked", "unused"})
    private Object processVolumeReplicate(Object item) {
        // With groups enabled, a volume that already has a replication only records it, and a node
        // with volume replication only starts one; otherwise the volume is replicated, monitored,
        // cataloged and condensed here.
        if (item != null) {
            StorageVolume srcVolume = (StorageVolume) item;
            StorageVolume dstVolume = null;
            StorageReplicationVolume replica = null;
            try {
            	/**
                 * if the volume is already undergoing replication, then get the replication object, populate replicatedVolumes map
                 * with the replication object
                 */
                if (consistencyGrpEnabled) {
                	// Any existing replication of the volume means it is already paired, so the
                	// replica is looked up, recorded and left running.
                	StorageReplicationVolume[] repls =  srcVolume.getReplications(storageSession);
                	if (repls.length > 0) {
                		dstVolume = getDestinationVolume(srcVolume);
                        replica = getStorageReplica(srcVolume, dstVolume);
                        if (replica == null) {
                        	throw new StorageReplicationGetException(null, srcNode, "Unable to get storage replication details for "+srcVolume.getName(), null);
                        }
                        // Recorded so checkVolumesReplicationStatus and group cataloging can find
                        // it.
                        replicatedVolumes.put(srcVolume.getId(), replica);
                        return item;
                	}
	                // On nodes with volume replication the replica is started and cataloged now,
	                // and waiting happens later in the group phase.
	                if (srcNode.supportsVolumeReplication()) {
		                ensureQuotaSize();
                        dstVolume = getDestinationVolume(srcVolume);
                        replica = replicateData(srcVolume, dstVolume);
		                // Started here because replicateData returns before updating the replica
		                // when groups are enabled.
		                replica.startVolumeReplication();
                        catalogReplica(replica);
		                return item;
	                }
                }

                // Checked after possible group work so a cancel skips quota checks and target
                // creation.
                if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                     return null;
                }
                // The size quota is checked before a target is picked or created.
                ensureQuotaSize();
                dstVolume = getDestinationVolume(srcVolume);

                // A failure creating or updating the replica is reported to the progress updater
                // as not taking part before it is rethrown.
                try {
                    replica = replicateData(srcVolume, dstVolume);
                } catch (Exception e) {
                    if (this.gmUpdate != null) {
                        List<StorageReplicationProgressUpdate.VolInfo> volumesInfo = new ArrayList<StorageReplicationProgressUpdate.VolInfo>();
                        volumesInfo.add(new StorageReplicationProgressUpdate.VolInfo(srcVolume.getCatalogObject().getPrimaryKey(), false));
                        this.gmUpdate.replicationStarted(srcNode.getKey(), replicationTaskId, volumesInfo);
                    }
                    throw e;
                }
                // Read again from the job session; this local shadows the field.
                StorageReplicationProgressUpdate gmUpdate = (StorageReplicationProgressUpdate) taskContext.getJobsessionContext().getProperty("PROPERTY_NAME_COMMONSTORAGE_REPLICATIN_PROGRESS_UPDATER");
                if (gmUpdate != null) {
                    gmUpdate.replicationStarted(srcVolume.getCatalogObject().getPrimaryKey(), true);
                }

                // incremental snapshot
                if (isIncrementalSnapshot) {
                    // The incremental copy is monitored to completion before the main replication.
                    monitorVolumeIncrementalStatus(srcVolume, dstVolume, replica);
                }
                // Do volume replication
                StorageReplicationVolume replication = monitorVolumeReplicationStatus(srcVolume, dstVolume, replica);
                // A cancel during monitoring skips cataloging and retention; the volume is not
                // marked failed.
                if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                     return null;	
                }
                // Cataloging needs replicatedSnapNames and replicatedVolumes filled during
                // monitoring.
                catalog(srcVolume, dstVolume);
                catalogReplica(replication);
            } catch (Exception e) {
                // Any failure above marks the volume failed with its message, or a default text
                // when the message is empty, and returns null.
                logger.info("replication failed reason " + e);
                String msg;
                if (e.getMessage() != null && !e.getMessage().isEmpty()) {
                    msg = LogUtil.getMessage(null, LogMessages.REPLICATION_FAILED_MSG, new Object[] {e.getMessage()});
                } else {
                    msg = LogUtil.getMessage(null, LogMessages.REPLICATION_FAILED_MSG, new Object[] {"Unable to replicate volume"});
                }
                logger.info("", e.getStackTrace());
                logger.error(msg);
                failedVolumeNames.put(srcVolume.getName(), msg);
                return null;
            }

            /**
             * replication done. condense snapshots
             */
            try {
                // Retention runs only after successful replication; its failure makes the volume
                // partially successful.
                condense(srcVolume, dstVolume);
                return item;
            } catch (Exception e) {
                logger.error(LogUtil.getMessage(null, LogMessages.VOLUME_SNAPSHOT_RETENTION_UPDATE_FAILED, new Object[] {srcNode.getName(), srcVolume.getName(), e.getMessage()}));
                String msg = LogUtil.getMessage(null, LogMessages.SNAPSHOT_CONDENSE_FAILURE_MSG, new Object[] { e.getMessage() });
                partiallySuccessfulVolumes.put(srcVolume.getName(), msg);
                return item;
            }
        }
        // A null item is returned as is.
        return item;
    }

    /**
     * process volume replication
     */
    public Object process(Object item) {
        // When the source node does not support volume replication the item is passed through
        // untouched and replication happens only in the group phase.
        if (srcNode.supportsVolumeReplication()) {
        	logger.info("Process item " + item.toString());
        	item = processVolumeReplicate(item);
        }
    	return item;
    }

    /**
     * Do catalog operation
     * @param srcVolume
     * @param dstVolume
     * @throws StorageSnapshotGetException
     * @throws StorageConnectionException
     * @throws StorageSnapshotNotFoundException
     */
    private void catalog(StorageVolume srcVolume, StorageVolume dstVolume)
    		throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
    	
    	// Catalogs the source side when the node keeps a source snapshot, then the destination
    	// side and the replica, all linked by one replication id.
    	String msg = LogUtil.getMessage(null, LogMessages.CATALOGING, new Object[0]);
        printTaskCurrentAction(msg);

        boolean skipCatalog = false;

        // assign reference
        String snapshotReplicationID = GuidGenerator.generateGUID(
                srcVolume.getId(), String
                        .valueOf(System.currentTimeMillis()));
        // A new id is generated per call and replaces any earlier one for the volume.
        replicationSnapIds.put(srcVolume.getId(), snapshotReplicationID);
        // Catalog Source node and storage
        catalogSrcNode();
        catalogSrcStorage();

           // A missing source snapshot skips the source recovery point and snapshot but not the
           // destination side.
           if (!skipCatalog && srcNode.supportsCompulsorySrcReplicationSnapshot()) {
            // The source snapshot is found by the name recorded during monitoring.
            StorageSnapshot srcSnapshot = srcVolume.getSnapshotByName(replicatedSnapNames.get(srcVolume.getId()), srcVolume.getId());
            if (srcSnapshot == null) {
            	logger.error("Skipping cataloging because snapshot information is missing");
            } else {
            /**
             * create a recovery point and persist it
             */
            catalogRecoveryPoint(srcVolume);
            
            // Recorded so afterExecution can pass it to the progress updater.
            replicatedSnapshots.put(srcVolume.getId(), srcSnapshot);
            catalogSnapshotAndVolume(srcNode, srcVolume, srcSnapshot, replicationSnapIds.get(srcVolume.getId()), null);
            }
        }
            
        // Catalog destination node
            catalogDestNode();
            // The destination snapshot is looked up by the same recorded name as the source one.
            catalogDstStorage();
            // get destination snapshot
            StorageSnapshot dstSnapshot = dstVolume.getSnapshotByName(replicatedSnapNames.get(srcVolume.getId()), srcVolume.getId());
        	// The source volume is the parent, which marks this entry as the replica side.
        	catalogSnapshotAndVolume(dstNode, dstVolume, dstSnapshot, replicationSnapIds.get(srcVolume.getId()), srcVolume);

        // Catalog replication pair
        catalogReplica(replicatedVolumes.get(srcVolume.getId()));
     }
        
     /**
      * Catalogs a destination snapshot taken from a group snapshot, marked as non-primary and
      * pointing at its source volume.
      */
     private void catalogReplicatedSnapshot(StorageSnapshot dstSnapshot, String replicationID, StorageVolume srcVolume) {
        // Catalog destination snapshot
        StorageCatalogSnapshot snapshot = ObjectMappingUtil
                .convert(dstSnapshot.getCatalogObject(),
                        StorageCatalogSnapshot.class);
        snapshot.setSnapshotReplicationId(replicationID);
        snapshot.setProtectionInfo(getProtectionInfo(false));
        ProtectionInfo.VolumeInfo volumeInfo = new ProtectionInfo.VolumeInfo();
        volumeInfo.setNodeName(srcNode.getName());
        volumeInfo.setProviderNodeId(srcNode.getId());
        volumeInfo.setSiteId(srcNode.getSiteId());
        volumeInfo.setName(srcVolume.getName());
        // The source volume is referenced by its catalog primary key.
        volumeInfo.setPrimaryKey(srcVolume.getCatalogObject().getPrimaryKey());
        snapshot.getProtectionInfo().setPrimaryVolumeInfo(volumeInfo);
        snapshot.setRecoveryPoint(getRecoveryPointPk());
        snapshot.getProtectionInfo().setPrimary(false);
        snapshot.getProtectionInfo().setSnapLabels(getSnapPrefixes(srcNode, srcVolume));
        catalogProvider.persistProviderObjects(dstNode.getName(), dstNode.getId(), newSessionId,
            new StorageCatalogSnapshot[] { snapshot });     	
    }
     
    /**
     * Catalog replication details
     *
     * @param replica
     */
    private void catalogReplica(StorageReplication replica) {
        // Catalog replication pair
    	if (replica == null) return;
        // A null replica is skipped; otherwise it is stored with both node names, non-primary
        // protection info and this replicationTaskId, which later lookups can filter on.
        StorageCatalogReplication repInstance = ObjectMappingUtil
                .convert(replica.getCatalogObject(),
                		StorageCatalogReplication.class);
        repInstance.setSourceStoragerServerName(srcNode.getName());
        repInstance.setTargetStorageServerName(dstNode.getName());
        repInstance.setProtectionInfo(getProtectionInfo(false));
        // The task id lets getLastStorageReplicationInfo narrow to this task when several
        // replications run.
        repInstance.setReplicationTaskId(replicationTaskId); 
        catalogProvider.persistProviderObjects(srcNode.getName(), srcNode.getId(), newSessionId,
                new StorageCatalogReplication[] { repInstance });
    }

    /**
     * Catalog destination node
     */
    private void catalogDestNode() {
        // Persists the destination node as is, with no protection info.
        StorageCatalogServer node = ObjectMappingUtil
                .convert(dstNode.getCatalogObject(),
                        StorageCatalogServer.class);
        catalogProvider.persistProviderObjects(dstNode.getName(), dstNode.getId(), newSessionId,
            new StorageCatalogServer[] { node });
    }

    /**
     * catalog destination volume
     *
     * @param dstVolume
     */
    private void catalogDestVolume(StorageVolume dstVolume) {
        // Marks the new volume with the subpolicy that provisioned it; a null volume is ignored.
        if (dstVolume != null) {
            // Catalog destination volume. Include subPolicyName
            StorageCatalogVolume vol = ObjectMappingUtil.convert(dstVolume.getCatalogObject(),
                        StorageCatalogVolume.class);
            vol.setAutoProvisionedsubPolicyName(subPolicyName);
            catalogProvider.persistProviderObjects(dstNode.getName(), dstNode.getId(), newSessionId,
                new StorageCatalogVolume[] { vol });
        }
    }
    
    /**
     * Catalog source node
     */
    private void catalogSrcNode() {
    	// The source node is stored with primary protection info.
    	StorageCatalogServer srcNodeSystemInfo = ObjectMappingUtil
    			.convert((srcNode.getCatalogObject()), StorageCatalogServer.class);
        srcNodeSystemInfo.setProtectionInfo(getProtectionInfo(true));
        catalogProvider.persistProviderObjects(srcNode.getName(), srcNode.getId(),
            newSessionId, new StorageCatalogServer[] { srcNodeSystemInfo });
    }

    /**
     * catalog source storage
     */
    private void catalogSrcStorage() {
        // The source storage object read in getSourceServer is updated in place with protection
        // info each call.
        srcStorage.setProtectionInfo(getProtectionInfo(true));
        catalogProvider.persistProviderObjects(srcStorage.getName(), String.valueOf(srcStorage.getId()), 
                newSessionId, new StorageCatalogStorage[] {srcStorage});
    }

    /**
     * Catalog destination storage
     */
    private void catalogDstStorage() {
        // The destination storage is persisted without protection info.
        catalogProvider.persistProviderObjects(dstStorage.getName(), String.valueOf(dstStorage.getId()), 
                newSessionId, new StorageCatalogStorage[] {dstStorage});
    }

    
    /**
     * the source recovery point for the current invocation.  
     */
    public RecoveryPoint catalogRecoveryPoint(StorageVolume srcVolume) throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
        // Builds the recovery point for the volume and persists it under the source node; the cast
        // through Object makes the array acceptable as the catalog base type.
        RecoveryPoint rp = getRecoveryPoint(srcVolume);
        catalogProvider.persistProviderObjects(srcNode.getName(), srcNode.getId(), 
                newSessionId, (DTOProviderBase[]) (Object) new RecoveryPoint[] { rp });
        return rp;
    }

    /**
     * recovery point pk from the task parameters or generated from the policy and session id
     * @return
     */
    private String getRecoveryPointPk() {
         // A key passed in by the job wins; otherwise one is generated from policy name, id and
         // type with the task session id.
         if (recoveryPointPk != null)
             return recoveryPointPk;
         return GuidGenerator.generateGUID(policyName
                     + taskContext.getJobsessionContext().getPolicySnapshot().getId()
                     + taskContext.getJobsessionContext().getPolicySnapshot().getType(),
                     taskContext.getSessionId().longValue() + "");
     }

    /**
     * get recovery point of the replication instance
     * @return
     * @throws StorageSnapshotGetException
     * @throws StorageConnectionException
     * @throws StorageSnapshotNotFoundException
     */
    public RecoveryPoint getRecoveryPoint(StorageVolume srcVolume) throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
        // Filled from the policy snapshot and subpolicy; protection time comes from the replicated
        // snapshot's creation time when it can be found.
        RecoveryPoint rp = new RecoveryPoint();
        String policyName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
        rp.setPolicyName(policyName);
        rp.setPolicyType(taskContext.getJobsessionContext().getPolicySnapshot().getType());
        rp.setPolicyId(taskContext.getJobsessionContext().getPolicySnapshot().getId());
        rp.setSubPolicyName(subPolicyName);
        rp.setSubPolicyLabel(subPolicyLabel);
        try {
            StorageSnapshot snap = null;
            // The snapshot name recorded during replication is looked up on the source volume; a
            // lookup failure is logged and the recovery point keeps no protection time.
            String snapName = replicatedSnapNames.get(srcVolume.getId());
            logger.info("replicatedSnapNames "+snapName);
            if (snapName != null) {
                snap = srcVolume.getSnapshotByName(snapName, null);
                if (snap == null) {
                	logger.info("snap is null. Possible truncation issue");
                }
            }
            // Each link must be non-null before the time is read.
            if (snap != null && snap.getCatalogObject() != null && snap.getCatalogObject().getCreationTime() != null) {
                 rp.setProtectionTime(snap.getCatalogObject().getCreationTime().getTime());
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            // do not throw exception
        }

        // The recovery point name is the policy name and its key matches the one used by the other
        // catalog entries.
        rp.setName(policyName);
        rp.setPrimaryKey(getRecoveryPointPk());
        return rp;
    }

    /**
     * print replication status
     */
    void printReplicationStatus(long progress) {
        // -1 removes the progress entry; any other value shows as a percentage.
        String key = LogUtil.getMessage(null, LogMessages.PROGRESS, new Object[0]);
        if (progress == -1) {
            taskStatusUpdate.removeEntry(key);
        } else {
            taskStatusUpdate.setStatus(key, progress + "%");
        }
        taskStatusUpdate.sendStatusUpdate();
    }

    /**
     * Monitors the consistency group replication until it completes, the job is
     * cancelled or the space check fails.
     *
     * @param srcCG
     * @param dstCG
     * @param storageRepGrp
     * @param snapshot
     * @throws StorageConnectionException
     * @throws StorageReplicationGetException
     * @throws StorageReplicationAbortException
     * @throws StorageReplicationCreateException
     * @throws StorageConsistencyGroupGetException
     * @throws StorageReplicationStartException
     * @throws StorageOffloadException
     */
    private void checkConsistencyGroupReplicationStatus(StorageConsistencyGroup srcCG, StorageConsistencyGroup dstCG,
    		StorageReplicationGroup storageRepGrp, StorageConsistencyGroupSnapshot snapshot)
        throws StorageConnectionException, StorageReplicationGetException, StorageReplicationAbortException, StorageReplicationCreateException, StorageConsistencyGroupGetException, StorageReplicationStartException, StorageOffloadException, StorageReplicationCompletedAbortException {
        // Polls every 30 seconds, fetching the group replication again each pass and storing it,
        // until done, cancelled or out of space.
        logger.info("Monitoring replication status");
        StorageReplication.Progress progress = null;
        while (true) {
	        // A fresh replication object is fetched each pass so its progress and status are
	        // current.
	        StorageReplicationGroup replica = getStorageCGReplica(srcCG.getName());
	        StorageReplicationGroup srcGgrp = consistencyGroupReplications.get(srcCG.getName());
            consistencyGroupReplications.put(srcCG.getName(), replica);
	        progress = replica.progress(snapshot);
	        
        	System.out.println("totalsize="+progress.getTotalSizeToBeSynchronized());
            System.out.println("estSyncTime="+progress.getEstimatedSyncTime());
            System.out.println("percent="+progress.getPercent());

            printReplicationStatus(progress.getPercent());
            StorageReplication.Status status = replica.getStatus();
            System.out.println("status="+status);

            // Any one of 100 percent, healthy or synchronized ends the wait.
            if (progress.getPercent() == 100 || status == StorageReplication.Status.HEALTHY || status == StorageReplication.Status.SYNCHRONIZED) {
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REPLICATION_ENDED.toString(), new Object[] {
                    srcNode.getName(),
                    srcCG.getName(),
                    dstNode.getName(),
                    srcCG.getName()
                });
                printReplicationStatus(-1);   
                break;
            }
            // On cancel the stored replication is aborted and the loop ends without an exception.
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ABORTING_DATA_TRANSFER.toString(), new Object[] { });
                consistencyGroupReplications.get(srcCG.getName()).abort(null);
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ABORTED_DATA_TRANSFER.toString(), new Object[] { });
                break;
            }
            // target volume grows outside of this pool
            try {
                // A failed space check aborts the transfer and ends the loop without an exception.
                ensureQuotaSize();
            } catch (Exception e) {
                logger.error("Space check: " + e.getMessage());
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ABORTING_DATA_TRANSFER.toString(), new Object[] { });
                consistencyGroupReplications.get(srcCG.getName()).abort(null);
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ABORTED_DATA_TRANSFER.toString(), new Object[] { });
                break;
            }
            // An interrupted sleep is logged and polling continues.
            try {
                // sleep for 30 sec
                Thread.sleep(30000);
            } catch (InterruptedException e) {
                logger.error(e.getMessage());
            }
        }   
    }

    /**
     * Check volume replication incremental status
     * @param srcVolume
     * @param dstVolume
     * @param replica
     * @throws StorageConnectionException
     * @throws StorageReplicationGetException
     * @throws StorageReplicationAbortException
     * @throws StoragePoolGetException 
     * @throws StorageReplicationDoneException 
     */

    private StorageReplicationVolume monitorVolumeIncrementalStatus(StorageVolume srcVolume,
    		StorageVolume dstVolume, StorageReplicationVolume replica) throws StorageConnectionException, StorageReplicationGetException, StorageReplicationAbortException, StoragePoolGetException, StorageReplicationDoneException, StorageOffloadException, StorageReplicationCompletedAbortException {
    	StorageReplicationVolume catalogReplica = null;
        
    	// The options supply the partner type used when aborting.
    	StorageReplication.ReplicationParams options = getReplicationParameter(dstVolume);

    	while (true) {
            // A null replica logs an error and returns at once.
            if (replica == null) {
            	String msg = "Incremental replication failed for the  volume " + srcVolume.getName();
                logger.error(msg);
                return null;
            }
            replicatedVolumes.put(srcVolume.getId(), replica);
            // Progress is read in incremental mode; when no longer in progress the replica is
            // marked done with the options.
            StorageReplication.Progress progress = replica.progress(null, isIncrementalSnapshot);
            printReplicationStatus(progress.getPercent());
            if (!progress.isInProgress()) {
            	replica.done(options);
                break;
            }
            else if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                // Cancel aborts with the partner type from the options and stops monitoring.
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ABORTING_DATA_TRANSFER.toString(), new Object[] { });
                replicatedVolumes.get(srcVolume.getId()).abort(options.getPartnerType());
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ABORTED_DATA_TRANSFER.toString(), new Object[] { });

                break;
            }
            // target volume grows outside of this pool
            try {
                // A failed space check aborts with the partner type and stops monitoring.
                ensureQuotaSize();
            } catch (Exception e) {
                logger.error("Space check: " + e.getMessage());
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ABORTING_DATA_TRANSFER.toString(), new Object[] { });
                replicatedVolumes.get(srcVolume.getId()).abort(options.getPartnerType());
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ABORTED_DATA_TRANSFER.toString(), new Object[] { });
                break;
            }
            try {
                    Thread.sleep(30000);
                    // Cancel is checked again right after the sleep so a stop request does not
                    // wait for another pass.
                    if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ABORTING_DATA_TRANSFER.toString(), new Object[] { });
                        replicatedVolumes.get(srcVolume.getId()).abort(options.getPartnerType());
                        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ABORTED_DATA_TRANSFER.toString(), new Object[] { });
                        break;
                    }
            } catch (InterruptedException e) {
                logger.error(e.getMessage());
            }

     }
     return catalogReplica;
    }
    /**
     * Check volume replication status
     * @param srcVolume
     * @param dstVolume
     * @param storageReplica
     * @throws StorageConnectionException
     * @throws StorageReplicationGetException
     * @throws StorageReplicationAbortException
     * @throws StoragePoolGetException 
     * @throws StorageReplicationDoneException 
     * @throws StorageOffloadException 
     * @throws StorageReplicationCompletedAbortException 
     * @throws StorageSnapshotGetException 
     */
    private StorageReplicationVolume monitorVolumeReplicationStatus(StorageVolume srcVolume,
    		StorageVolume dstVolume, StorageReplicationVolume storageReplica) throws StorageConnectionException, StorageReplicationGetException, StorageReplicationAbortException, StorageReplicationDoneException, StoragePoolGetException, StorageSnapshotGetException, StorageOffloadException, StorageReplicationCompletedAbortException {
    	// The start time taken before the loop is the reference for completion on replicas that
    	// cannot tell completion from progress; without progress data it is Long.MAX_VALUE.
    	StorageReplicationVolume catalogReplica = null;
    	StorageReplication.ReplicationParams options = getReplicationParameter(dstVolume);

        // Progress is read once up front only for its start time.
        StorageReplication.Progress checkProgress = storageReplica.progress(options, false);
        long startTime =
            (checkProgress != null) ? checkProgress.getStartTime():Long.MAX_VALUE;

        if (isIncrementalSnapshot) {
            // monitor the incremental volume instead of the source volume
            String incSnapPrefix = options.getStorageParams().getIncSnapshotName();
            // In incremental mode the incremental volume becomes the monitored source, found by
            // the incremental snapshot name.
            srcVolume = storageReplica.getIncrementalVolume(incSnapPrefix);
        }

        while (true) {
        	// The replica is looked up again each pass; if none links the volumes, the method
        	// returns null.
        	StorageReplicationVolume replica = getStorageReplica(srcVolume, dstVolume);
        	 if (replica == null) {
        		String msg = "Unable to do update on the replication for source volume " + srcVolume.getName();
        		logger.error(msg);
        		return null;
        	 }
        	 // Stored so the cancel and space-check aborts below act on this pass's object.
        	 replicatedVolumes.put(srcVolume.getId(), replica);
             StorageReplication.Progress progress = replica.progress(options, false);
             System.out.println("totalsize="+progress.getTotalSizeToBeSynchronized());
             System.out.println("estSyncTime="+progress.getEstimatedSyncTime());
             System.out.println("percent="+progress.getPercent());

        	 System.out.println("StartTime="+startTime);

             printReplicationStatus(progress.getPercent());
             StorageReplication.Status status = replica.getStatus();
             System.out.println("status="+status);
             
             // The expected snapshot name is recorded each pass so cataloging can find the
             // snapshot after completion.
             replicatedSnapNames.put(srcVolume.getId(), options.getTargetSnapshotName());

             // Replicas without progress-based completion are asked directly, given the start time
             // and the freeze time from progress; others finish at 100 percent, healthy or
             // synchronized.
             if (!replica.supportsProgressBasedReplicationCompletion()) {
                 StorageReplication.ReplicationCompletedParams replicaComplParams = new StorageReplication.ReplicationCompletedParams();
                 replicaComplParams.setStartTime(startTime);
                 replicaComplParams.setFreezeTime(progress.getEndTime());

            	 // When complete, done returns the replica that the caller catalogs.
            	 if (replica.isReplicationCompleted(replicaComplParams)) {
                     catalogReplica = replica.done(options);
                     printReplicationStatus(-1);
                     break;
                 }
             } else {
                 // Any of the three conditions counts as finished.
                 if (progress.getPercent() == 100 || status == StorageReplication.Status.HEALTHY || status == StorageReplication.Status.SYNCHRONIZED) {
                     LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REPLICATION_ENDED.toString(), new Object[] {
                             srcNode.getName(),
                             srcVolume.getName(),
                             dstNode.getName(),
                             dstVolume.getName()
                         });
                    catalogReplica = replica.done(options);
                    printReplicationStatus(-1);
                     break;
                 }
             }
             // Cancel aborts the current replica and ends monitoring, returning null.
             if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                 LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ABORTING_DATA_TRANSFER.toString(), new Object[] { });
                 replicatedVolumes.get(srcVolume.getId()).abort(options.getPartnerType());
                 LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ABORTED_DATA_TRANSFER.toString(), new Object[] { });
                 break;
             }
             // target volume grows outside of this pool
             try {
                 // A failed space check aborts the replica and ends monitoring, returning null.
                 ensureQuotaSize();
             } catch (Exception e) {
                 logger.error("Space check: " + e.getMessage());
                 LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ABORTING_DATA_TRANSFER.toString(), new Object[] { });
                 replicatedVolumes.get(srcVolume.getId()).abort(null);
                 LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ABORTED_DATA_TRANSFER.toString(), new Object[] { });
                 break;
             }
             try {
                 // sleep for 30 sec
                 Thread.sleep(30000);
             } catch (InterruptedException e) {
                 logger.error(e.getMessage());
             }
        }
        // Null unless the replica reported done.
        return catalogReplica;
    }

    /**
     * wait until the replications of all selected volumes are healthy or synchronized
     */
    private void checkVolumesReplicationStatus()  {
        // Every status starts as null so the first pass queries every selected volume.
        for (Map.Entry<String, StorageVolume> entry : selectedVolumes.entrySet()) {
        	StorageVolume srcVol = entry.getValue();
        	replicationVolumeStatus.put(srcVol.getId(), null);
        }

        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.VOLUME_REPLICATIONS_START.toString(), new Object[] { });
        // Each pass queries only volumes not yet healthy or synchronized, then ends when all are;
        // otherwise it sleeps 30 seconds.
        boolean inProgress = true;
        while(inProgress) {
	        for (Map.Entry<String, StorageVolume> entry : selectedVolumes.entrySet()) {
	        	StorageVolume srcVol = entry.getValue();
	        	StorageReplication.Status status = replicationVolumeStatus.get(srcVol.getId());
	         	// Null means not checked yet, so such volumes are queried.
	         	if (status == null || (status != StorageReplication.Status.HEALTHY && status != StorageReplication.Status.SYNCHRONIZED)) {
		    		try {
		    			// The target is found through the catalog replication; a volume without
		    			// one fails the lookup below.
		    			StorageCatalogReplication repInstance = getLatestStorageReplicationInstance(srcVol);
		    			StorageVolume dstVol = findTargetVolumeInfoFromRelationship(repInstance);
						StorageReplication.Status resultStatus = getVolumeReplicationStatus(srcVol, dstVol);
						replicationVolumeStatus.put(srcVol.getId(), resultStatus);
					} catch (StorageConnectionException | StorageVolumeGetException | StorageVolumeNotFoundException | StorageReplicationGetException | StorageReplicationAbortException
							| StoragePoolGetException e) {
						logger.info("replication status check failed reason " + e);
                        logger.error(e.getMessage());
                        // Any status failure ends the wait with XSBException, which fails the
                        // group phase.
                        throw new XSBException("Unable to get replication status for " + srcVol.getName() + ". Error:" + e.getLocalizedMessage());
					}
	         	}
	        }
	        // Reset, then set again if any volume is still not healthy or synchronized.
	        inProgress = false;
	        for (Map.Entry<String, StorageVolume> entry : selectedVolumes.entrySet()) {
	        	StorageVolume srcVol = entry.getValue();
	        	StorageReplication.Status status = replicationVolumeStatus.get(srcVol.getId());
	         	if (status == null || (status != StorageReplication.Status.HEALTHY && status != StorageReplication.Status.SYNCHRONIZED)) {
	         		// still in progress unless all replications are healthy
	         		inProgress = true;
	         	}
	        }

	        // Leaves once every volume is healthy or synchronized.
	        if (! inProgress) {
	            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.VOLUME_REPLICATIONS_COMPLETE.toString(), new Object[] { });            
	        	break;
	        }
	        
	        // An interrupted sleep is logged and polling continues.
	        try {
	        	Thread.sleep(30000);
	        } catch (InterruptedException e) {
	        	logger.error(e.getMessage());
	        }

            // Checked only after the sleep. Leaving here aborts the volume replications,
            // and group processing stops.
            if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
                // A cancel aborts every recorded volume replica, logging errors per replica, and
                // leaves the loop without an exception.
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ABORTING_DATA_TRANSFER.toString(), new Object[] { });
                for (StorageReplicationVolume repl : replicatedVolumes.values()) {
                    try {
                        repl.abort(null);
                    } catch (Exception e) {
                        logger.error(e.getMessage());
                    }
                }
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ABORTED_DATA_TRANSFER.toString(), new Object[] { });
                break;
            }
        }
    }

    /**
     * Reads progress with the current options and the replica status; a plain progress reading of
     * 100 percent forces the status to synchronized.
     */
    private StorageReplication.Status getVolumeReplicationStatus(StorageVolume srcVolume, StorageVolume dstVolume) throws StorageConnectionException, StorageReplicationGetException, StorageReplicationAbortException, StoragePoolGetException {
    	StorageReplicationVolume replica = getStorageReplica(srcVolume, dstVolume);
        StorageReplication.ReplicationParams options = getReplicationParameter(dstVolume);

        replicatedVolumes.put(srcVolume.getId(), replica);
        StorageReplication.Progress progress = replica.progress(options, isIncrementalSnapshot);
        System.out.println("totalsize="+progress.getTotalSizeToBeSynchronized());
        System.out.println("estSyncTime="+progress.getEstimatedSyncTime());
        System.out.println("percent="+progress.getPercent());

        printReplicationStatus(progress.getPercent());
        StorageReplication.Status status = replica.getStatus();
        System.out.println("status="+status);

        // A second progress read without options decides whether the status is forced to
        // synchronized.
        if (replica.progress(null, false).getPercent() == 100 )
            status = StorageReplication.Status.SYNCHRONIZED;
        // Healthy or synchronized logs completion and clears the progress entry.
        if (status == StorageReplication.Status.HEALTHY || status == StorageReplication.Status.SYNCHRONIZED) {
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REPLICATION_ENDED.toString(), new Object[] {
                srcNode.getName(),
                srcVolume.getName(),
                dstNode.getName(),
                dstVolume.getName()
            });

            printReplicationStatus(-1);
        }
        return status;
    }


     /**
      * Destroy target volume if it was auto-provisioned
      *
      * @param dstVolume
      */
     private void destroyTargetVolume(StorageVolume dstVolume) {
         // Only volumes this task created and still tracks are destroyed; the catalog entry is
         // removed even when destroying fails.
         if (autoProvisionedVolumes.contains(dstVolume.getId())) {
             try {
                 dstVolume.destroy(false, true);
             } catch (Exception e) {
                 logger.error(e.getMessage());
             }
             // The catalog entry is removed by the volume id used as primary key.
             removeObjectWithPk(new StorageCatalogVolume(), dstVolume.getId());
         }
     }

    /**
     * Create the volume replication
     * @throws StorageConnectionException
     * @throws StorageReplicationCreateException
     */
    private static synchronized StorageReplicationVolume createReplica(StorageVolume srcVolume,
    		StorageServer dstNode, StorageVolume dstVolume, StoragePool dstSGPool, StorageReplication.ReplicationParams options)
        throws StorageConnectionException, StorageReplicationCreateException {
        // Static and synchronized, so replication creation runs one at a time across all instances
        // in the JVM; the replication is named after the source volume.
        return srcVolume.createReplication(srcVolume.getName(), "", dstSGPool, dstVolume, options);
    }

    /**
     * Returns the replication whose target id equals the destination volume id, or null when none
     * matches.
     */
    private StorageReplicationVolume getStorageReplica(StorageVolume srcVolume, StorageVolume dstVolume) throws StorageConnectionException, StorageReplicationGetException {
    	StorageReplicationVolume[] replications = srcVolume.getReplications(storageSession);
    	for (StorageReplicationVolume replication : replications) {
    		if (replication.getTarget().getId().equals(dstVolume.getId())) {
    			return replication;
    		}
    	}
    	return null;
    }

    private static synchronized StorageReplicationGroup createCGReplica(StorageConsistencyGroup repCg,
            StoragePool dstSGPool, StorageReplication.ReplicationParams options)
        throws StorageConnectionException, StorageReplicationCreateException {
        // Static and synchronized like createReplica; the replication is named after the group.
        return repCg.createReplication(repCg.getName(), "", dstSGPool, options);
    }

    /**
     * Returns the first replication of the named source group, or null when it has none.
     */
    private StorageReplicationGroup getReplicatedStorageConsistencyGroup(String cgName) throws StorageConnectionException, StorageReplicationCreateException, StorageConsistencyGroupGetException, StorageReplicationStartException {
    	StorageConsistencyGroup cGroup = null;

    	cGroup = srcNode.getConsistencyGroup(cgName);
    	StorageReplicationGroup grps[] = cGroup.getReplications(storageSession);
    	if (grps.length > 0) {
    		return grps[0];
    	}
  	
    	return null;
    	
    }
    /**
     * Get the existing consistency group replication or create a new one
     * @throws StorageConnectionException
     * @throws StorageReplicationCreateException
     * @throws StorageConsistencyGroupGetException 
     * @throws StorageReplicationStartException 
     */
    private StorageReplicationGroup getStorageCGReplica(String cgName) 
    		throws StorageConnectionException, StorageReplicationCreateException, StorageConsistencyGroupGetException, StorageReplicationStartException {
    	// Returns the first existing replication of the group; otherwise creates one, starting
    	// volume replication on nodes that support it.
    	StorageConsistencyGroup cGroup = null;
    	StorageReplicationGroup grp = null;
    	StorageReplicationGroup grps[] = null;

    	// Nodes with separate groups look up the plain source group, others the replication group
    	// by name.
    	if (srcNode.supportSeparateSourceDestinationCG()) {
    		// need to get the source cg
    		cGroup = srcNode.getConsistencyGroup(cgName);
        	grps = cGroup.getReplications(storageSession);
    		if (grps.length > 0) {
                return grps[0];
    		}    		
    	} else {
    		// retrieve replicated consistency group by name
    		cGroup = srcNode.getReplicationConsistencyGroupByName(cgName);
    		grps = cGroup.getReplications(storageSession);
    		if (grps.length > 0) {
    			return grps[0];
    		}
    	}
    	// Creation uses the group from consistencyPrimaryGroups, so the group must have been
    	// registered there first.
    	if (srcNode.supportSeparateSourceDestinationCG()) {
            StorageReplication.ReplicationParams options = new StorageReplication.ReplicationParams();
            options.setRpo(jobHelper.getReplCyclePeriodOption(subPolicyName));
            options.setSyncType(StorageReplication.ReplicationParams.SyncronizationType.ASYNC);
            options.setCgName(cGroup.getName());
            options.setSyncInitMethod(StorageReplication.ReplicationParams.SyncronizationInitMethod.AUTO);
        	// The new replication goes into dstSGPool, which must have been picked before.
        	grp = createCGReplica(consistencyPrimaryGroups.get(cgName), dstSGPool, options);
            if (srcNode.supportsVolumeReplication())
            	grp.startVolumeReplication("");
    	} else {
            // Nodes without separate groups create the replication with no options.
            grp = cGroup.createReplication(cGroup.getName(), null, dstSGPool, null);            	
    	}
    	return grp;
    }
    
    /**
     * Create replication parameters
     * @param dstVolume
     * @return
     * @throws StorageConnectionException
     * @throws StoragePoolGetException
     */
    public StorageReplication.ReplicationParams getReplicationParameter(StorageVolume dstVolume) throws StorageConnectionException, StoragePoolGetException {
    	// Builds asynchronous options with automatic initialization, the cycle period as RPO, the
    	// target snapshot name and auto-delete.
    	StorageReplication.ReplicationParams options = new StorageReplication.ReplicationParams();
        options.setRpo(jobHelper.getReplCyclePeriodOption(subPolicyName));
        options.setSyncType(StorageReplication.ReplicationParams.SyncronizationType.ASYNC);
        options.setSyncInitMethod(StorageReplication.ReplicationParams.SyncronizationInitMethod.AUTO);
        options.setTargetSnapshotName(getSnapshotName(dstVolume, false));
        options.setIsAutoDelete(autoDelete);
        
        // Storage parameters are built only in incremental mode.
        StorageParams storageParams = null;
        StoragePool storagePool = getTargetSnapshotStoragePool();
        // Incremental mode adds the incremental pool, the incremental snapshot name and a new
        // storage session.
        if (isIncrementalSnapshot) {
            storageParams = new StorageParams();
            StoragePool incrementalStoragePool = getIncrementalSnapshotStoragePool();
            String incStoragePoolId = (incrementalStoragePool != null? incrementalStoragePool.getId() : (storagePool != null? storagePool.getId() : null));
            storageParams.setIncTagetStoragePool(incrementalStoragePool);
            storageParams.setIsIncrementalSnapshot(true);  
            storageParams.setIncSnapshotName(getIncSnapshotName());
            // pass a storage session
            storageParams.setSession(getStorageSesion());
        }
        // The target pool is the snapshot pool when one is found, otherwise the destination
        // volume's own pool; a lookup error is logged and the pool id is left unset.
        try {
            options.setTargetPoolId(getTargetSnapshotStoragePool() == null
                            ? dstVolume.getStoragePoolId() : getTargetSnapshotStoragePool().getId());
        } catch (StorageConnectionException | StoragePoolGetException e) {
        	logger.error("Failed to get storage Pool id "+e.getMessage());
        }
        
        return options;
    }

    /**
     * volume replication: create or update the replication
     * @param srcVolume
     * @param dstVolume
     * @return
     * @throws Exception
     */
    private StorageReplicationVolume replicateData(StorageVolume srcVolume, StorageVolume dstVolume)
    		throws Exception {
        // Reuses an existing replica between the two volumes or creates one; on the volume path it
        // then updates the replica for this run.
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REPLICATING_DATA.toString(), new Object[] {
            srcNode.getName(),
            srcVolume.getName(),
            dstNode.getName(),
            dstVolume.getName()
        });

        // An existing replica means the target is already paired and no creation happens.
        StorageReplicationVolume replica = getStorageReplica(srcVolume, dstVolume);
        if (replica == null) {
        	logger.info(LogUtil.getMessage(null, LogMessages.NO_REPLICA_FOUND, new Object[] {
	            srcNode.getName(),
	            srcVolume.getName(),
	            dstNode.getName(),
	            dstVolume.getName()
	        }));
            /**
             * no replications yet. create a replication
             */
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CREATE_REPLICA.toString(), new Object[] {
                srcNode.getName(),
                srcVolume.getName(),
                dstNode.getName(),
                dstVolume.getName()
            });
            String msg = LogUtil.getMessage(null, LogMessages.CREATING_REPLICA, new Object[0]);
            printTaskCurrentAction(msg);
            try {
		        // Creation failure destroys a target this task auto-provisioned, then the error is
		        // rethrown.
		        StorageReplication.ReplicationParams options = getReplicationParameter(dstVolume);
		        replica = createReplica(srcVolume, dstNode, dstVolume, dstSGPool, options);
		        // Once a replica exists the target is no longer removed in afterExecution.
		        autoProvisionedVolumes.remove(dstVolume.getId());
            } catch (Exception e) {
            	// Cleans the auto provisioned volume when the replication create fails
            	destroyTargetVolume(dstVolume);
            	// Rethrown after cleanup so the caller records the failure.
            	throw e;
            }
        }
        // Recorded before the update so monitoring and cataloging can find it.
        replicatedVolumes.put(srcVolume.getId(), replica);
        
        // On the group path the replica is returned without update; the group phase drives it.
        if (consistencyGrpEnabled) {
        	return replica;
        } else {
        	if (srcNode.supportsVolumeReplication()) {
                String msg = LogUtil.getMessage(null, LogMessages.UPDATING_REPLICA, new Object[0]);
                printTaskCurrentAction(msg);
        			
        		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.UPDATE_REPLICA.toString(), new Object[] {
	                        srcNode.getName(),
	                        srcVolume.getName(),
	                        dstNode.getName(),
	                        dstVolume.getName()
	                    });
        		
                // Options are built from the source volume, so the target snapshot name uses the
                // source storage type.
                StorageReplication.ReplicationParams options = getReplicationParameter(srcVolume);
                try {
                    options.setTargetPoolId(getTargetSnapshotStoragePool() == null ? dstVolume
                            .getStoragePoolId() : getTargetSnapshotStoragePool()
                            .getId());
                } catch (StorageConnectionException | StoragePoolGetException e) {
                    logger.error("Failed to get storage Pool id " + e.getMessage());
                }

                // The target snapshot name is recorded for monitoring and cataloging.
                replicatedSnapNames.put(srcVolume.getId(), options.getTargetSnapshotName());
                // Waits for the progress updater's go-ahead before updating; the result is not
                // checked, so the update runs either way.
                if (gmUpdate != null) {
                    List<StorageReplicationProgressUpdate.VolInfo> volumesInfo = new ArrayList<StorageReplicationProgressUpdate.VolInfo>();
                    volumesInfo.add(new StorageReplicationProgressUpdate.VolInfo(srcVolume.getCatalogObject().getPrimaryKey(), true));
                    gmUpdate.waitForReplicationStart(srcNode.getKey(), replicationTaskId, volumesInfo);
                }
                // The update runs the replication cycle for this run.
                replica.update(options);
            }
            return replica;
        }
    }


    /**
     * Consume chunk item
     */
    public List<JobTaskParameters> consume(Object item) {
        // Produces no follow-on tasks.
        return new ArrayList<JobTaskParameters>();
    }

    /**
     * Cleanup all task auto-provisioned volumes still tracked as auto-provisioned
     *
     */
    void cleanupAutoProvisionedVolumesIfFailed() {
        // Each tracked target is looked up and destroyed; a lookup or destroy failure is logged
        // per volume and the rest continue.
        for (String volId: autoProvisionedVolumes) {
            StorageVolume dstVolume = null;
            try {
                dstVolume = dstNode.getVolume(volId, null);
                destroyTargetVolume(dstVolume);
            } catch (Exception e) {
                String message = LogUtil.getMessage(null, LogMessages.VOL_DELETION_AUTO_PROVISIONED_FAILED,
                        new Object[] {dstNode.getName(), (dstVolume != null ? dstVolume.getName():volId)});
                logger.error(message);
            }
        }
        // Cleared afterwards so a second call does nothing.
        autoProvisionedVolumes.clear();
    }

    /**
     * after execution
     *
     * @param status
     */
    public void afterExecution(XSBStatus status) {
        // print summary
        boolean success = true;
        // Cleanup runs first, whatever the outcome, so only targets never paired with a replica
        // are removed.
        cleanupAutoProvisionedVolumesIfFailed();
        printTaskCurrentAction(null);
        if (storageSession != null)
            storageSession.close(); 
        // Any failed volume fails the whole task; partial successes do not.
        if (failedVolumeNames.size() > 0) {

            sti.setExecutionResult(XSBStatus.FAILED);
            status = XSBStatus.FAILED;
            success = false;
        } else {
            sti.setExecutionResult(XSBStatus.COMPLETED);
            status = XSBStatus.COMPLETED;
        }

        // Failed and partially successful volumes are listed in the summary under type "Volumes".
        SummaryTaskInfo.AdditionalInfo info = new SummaryTaskInfo.AdditionalInfo();
        info.setFailedObjects(failedVolumeNames);
        info.setPartiallySuccessfulObjects(partiallySuccessfulVolumes);
        info.setType("Volumes");
        List<SummaryTaskInfo.AdditionalInfo> infoList = new ArrayList<SummaryTaskInfo.AdditionalInfo>();
        infoList.add(info);
        sti.setAdditionalInfo(infoList);
        JobAndTaskContextUtils.addSummaryTaskInfo(taskContext, sti);

        // update life cycle info
        StringBuilder errMsg = new StringBuilder();
        // Messages are joined with "|": failures "a" and "b" give "a|b", in HashMap order.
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

        // The lifecycle task key is per node with groups, per first volume otherwise.
        LifeCyclePolicyHelper policyHelper = policyHelperFactory.getLifeCyclePolicyHelper(null, null);

        // The group key needs only srcNode, so the stop is sent even with no selected volume.
        if (consistencyGrpEnabled) {
        	policyHelper.stopTask(taskContext, status, lastErrorMessage, getProtectionTaskInfoPrimaryKey(null));
        } else if (!selectedVolumes.isEmpty()) {
        	// Without consistency groups, the task key comes from the first selected volume in
        	// HashMap order. With no selected volume there is no key and the stop is skipped.
        	StorageVolume srcVolume = selectedVolumes.entrySet().iterator().next().getValue();
        	policyHelper.stopTask(taskContext, status, lastErrorMessage, getProtectionTaskInfoPrimaryKey(srcVolume));
        }
        
       // Reports each selected volume's outcome, replication id and the replicated snapshots to
       // the progress updater.
       if (gmUpdate != null) {
            CommonStorageReplicationInfo replicationInfo = new CommonStorageReplicationInfo(replicatedSnapshots);
            replicationInfo.setStorageId(String.valueOf(srcNode.getId()));
            String volumes[] = new String[selectedVolumes.size()];
            int i = 0;
            for (Map.Entry<String, StorageVolume> entry : selectedVolumes.entrySet()) {
            	// The replication id is looked up by the volume's catalog primary key.
            	String replicationId = replicationSnapIds.get(entry.getValue().getCatalogObject().getPrimaryKey());
                gmUpdate.replicationCompleted(entry.getValue().getCatalogObject().getPrimaryKey(), replicationTaskId, replicationId, success, replicationInfo);
            }
        }
    }

     /**
      * Get the incremental snapshot name
      * @return
      */
     private String getIncSnapshotName() {
         // Builds the incremental snapshot name from the subpolicy id, policy id and name, and the
         // source storage type.
         String policyName = taskContext.getJobsessionContext()
                 .getPolicySnapshot().getName();
         Long policyId = taskContext.getJobsessionContext().getPolicySnapshot()
                 .getId();
         return ProtectionServiceProviderUtils.getIncrementalSnapshotName(subPolicyId, null,
                 policyId.longValue(), policyName, ProtectionServiceProviderUtils.StorageTypeForUniquetId.valueOf(srcNode.getStorageType()));
     }

    /**
     * Get the storage session
     * @return
     */
    private StorageSession getStorageSesion() {
        // Opens a new session for the run-as user, separate from storageSession and not closed
        // here.
        return this.storageSessionFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
    }

    /**
     * Get the storage pool for target snapshot
     * @return
     * @throws StorageConnectionException
     * @throws StoragePoolGetException
     */
    private StoragePool getTargetSnapshotStoragePool() throws StorageConnectionException, StoragePoolGetException {
        // A snapshot pool is looked up only when the flash copy mapping is non-empty; otherwise
        // null, which makes callers use the destination volume's pool.
        StoragePool storagePool = null;
        Map<String, String> mDiskGrpId = getFlashCopyTargetSGPoolMapping(subPolicyName);
        if (mDiskGrpId != null && !mDiskGrpId.isEmpty()) {
            storagePool = spools.get(mDiskGrpId);
            return storagePool;
        }
        return null;
    }

    /**
     * Returns null outside incremental mode.
     */
    private StoragePool getIncrementalSnapshotStoragePool() throws StorageConnectionException, StoragePoolGetException {
        StoragePool storagePool = null;
        if (!isIncrementalSnapshot) {
            return null;
        }
        Map<String, String> mDiskGrpId = getFlashCopyTargetSGPoolMapping(subPolicyName);
        storagePool = spools.get(mDiskGrpId);
        return storagePool;
    }

    /**
     * Obtain flash copy pool mapping for a subpolicy
     * @param subPolicyName
     * @return
     */
    public Map<String, String> getFlashCopyTargetSGPoolMapping(String subPolicyName) {
        // Returns a new empty map, so callers take their no-mapping path.
        jobHelper.getFlashCopyDestination(subPolicyName);
	    Map<String, String> nodeMDiskMap = new HashMap<String, String>();
	    return nodeMDiskMap;
	}

    /**
     * Volume replication parameters
     *
     */
    class VolumeReplicationParams {
        // storage pools for target volume and its incremental volume
        StoragePool targetStoragePool;
        /**
         * Holds a target pool and an incremental snapshot pool for one volume replication.
         */
        StoragePool incSnapStoragePool;

        public StoragePool getTargetStoragePool() {
            return targetStoragePool;
        }

        public void setTargetStoragePool(StoragePool targetStoragePool) {
            this.targetStoragePool = targetStoragePool;
        }

        public StoragePool getIncSnapStoragePool() {
            return incSnapStoragePool;
        }

        public void setIncSnapStoragePool(StoragePool incSnapStoragePool) {
            this.incSnapStoragePool = incSnapStoragePool;
        }
    }
}
