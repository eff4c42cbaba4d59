/*
 * Takes storage-array snapshots of the volumes a protection sub-policy selects on one source node,
 * applies retention to older snapshots, and records the results in the protection catalog.
 * beforeExecution reads task parameters and policy options. The first next() call resolves the
 * source node and its volumes and, when consistency groups are enabled, builds and syncs one group
 * per pool or controller. process() then snapshots either group by group or through prepare, start
 * and fetch passes over every volume, and consume() catalogs the per-volume results. Shared maps
 * of selected, failed, partial and protected volumes carry the outcome into afterExecution, which
 * derives the final status and summary.
 */
package com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.snapshot;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupAddVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetSnapshotException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupRemoveVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteClonePresentException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteReplicationActiveException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogPathUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StoragePathBuilder;
import com.seldevel.ecx.serviceprovider.protection.storage.StorageProtectionSourceSpecResolver;
import com.seldevel.ecx.serviceprovider.protection.storage.messages.LogMessages;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.application.ApplicationCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.commons.utility.GuidGenerator;
import com.syncsort.dp.xsb.commons.utility.ObjectMappingUtil;
import com.syncsort.dp.xsb.commons.utility.TimeConversionUtil;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.persistence.dto.SubPolicyStatus;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.LifeCyclePolicyHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.StorageVolumeHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.LifeCyclePolicyHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.ProtectionSourceSpecResolutionFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.factory.StorageVolumeHelperFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.type.ProtectionTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SnapshotTaskProgressCollector;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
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
 * Prototype scope gives each task its own instance, and this matters because every per-run map and
 * flag below is instance state that is never cleared. beforeExecution has to run first, since it
 * sets taskContext, jobHelper and the sub-policy fields that every other method reads.
 */
@Scope("prototype")
@Component("storageSnapshotChunkExecutor")
public class SnapshotChunkExecutor implements ChunkExecutor
{
    private static final Logger logger = LoggerFactory.getLogger(SnapshotChunkExecutor.class.getSimpleName());
    
    private static final int MAX_NAME_LENGTH = 63;
    /**
     * Set once in beforeExecution. Nearly every method reaches the job session, the policy
     * snapshot and the task parameters through this field.
     */
    private TaskContext taskContext;
    /**
     * Marks that the first next() call has already resolved the volumes. A later next() call uses
     * it to switch to final cataloging and return null.
     */
    private boolean processed = false;
    @Autowired
    private EnumMessageSource messageSource;
    @Autowired
    private ProtectionSourceSpecResolutionFactory sourceResolutionFactory;
    private SnapshotTaskProgressCollector snapshotTaskProgressCollector;
    private ProtectionJobHelper jobHelper;
    private SummaryTaskInfo sti;
    // Map volume Id to volume
    private final Map<String, StorageVolume> selectedVolumes = new HashMap<String, StorageVolume>();
    /**
     * Volume id mapped to a failure message. catalogFailedVolumes walks storageVolumes and
     * persists an error object for each id found here.
     */
    private final Map<String, String> failedVolumesId = new HashMap<String, String>();
    /**
     * Keyed by volume name, or by the exception message itself when initialization fails in
     * next(). afterExecution puts these into the summary as failed objects and joins the values
     * into the last error message.
     */
    private final Map<String, String> failedVolumeNames = new HashMap<String, String>();
    /**
     * Volumes whose snapshot was taken but whose retention step failed. Any entry here turns the
     * final status into PARTIAL.
     */
    private final Map<String, String> partiallySuccessfulVolumeNames = new HashMap<String, String>();
    private Iterator selectedVolumesItr;
    /**
     * Filled only by catalogSnapshotAndVolume. afterExecution reports FAILED when this map is
     * empty and catalogs task info only when it holds something.
     */
    private final Map<String, StorageVolume> protectedVolumes = new HashMap<String, StorageVolume>();
    /**
     * The full list from the source spec resolver. catalogFailedVolumes iterates it so it can turn
     * failed ids back into catalog objects.
     */
    private List<StorageVolume> storageVolumes = new ArrayList<StorageVolume>();
    private int retentionAge;
    private int retentionInstances;
    ProtectionCatalogProviderContext catalogProvider;
    private String subPolicyType;
    private String subPolicySubType;
    private String subPolicyName;
    private String subPolicyId;
    private String subPolicyLabel;
    private TaskStatusUpdater taskStatusUpdate;
    private long protectionTime = 0;
    private String recPointprimaryKey;
    /**
     * Cache from volume name to its snapshot label set, so the catalog lookup in getSnapPrefixes
     * runs once per volume per task.
     */
    private Map<String, Set<String>> snapLabels = new HashMap<String, Set<String>>();
    private List<StorageSnapshot> storageSnapshots = new ArrayList<StorageSnapshot>();
    private StorageServer sourceNode;
    private StorageProtectionSourceSpecResolver sourceSpecResolver;
    private String sourceNodeStr;
    private List<Object> sourceSelection;
    @Autowired
    private LifeCyclePolicyHelperFactory policyHelperFactory;
    /**
     * Cache from volume name to its trimmed job snapshot name. It keeps the name identical across
     * snapshot creation, consistency group membership and catalog protection info.
     */
    private Map<String, String> targetVolumeNames = new HashMap<String, String>();
    @Autowired
    private StorageVolumeHelperFactory storageVolumeHelperFactory;
    private boolean consistencyGrpEnabled;
    /**
     * Group name mapped to the live group object. updateConsistencyGroupMapping fills it, and the
     * group processing loops look it up by the names in consistencyGroupMappings.
     */
    private Map<String, StorageConsistencyGroup> consistencyGroups = new HashMap<String, StorageConsistencyGroup>();
    private boolean isIncrementalSnapshot;
    @Autowired 
    private StorageSessionFactory storageSessionFactory;
    /**
     * Group name mapped to the selected volumes that should belong to it. After
     * updateConsistencyGroupMapping this map is rekeyed by the names the array actually returned.
     */
    private Map<String,List<StorageVolume>> consistencyGroupMappings = new HashMap<String, List<StorageVolume>>();

    /**
     * Pool id mapped to pool, filled by getPools. It stays empty when the pool listing fails, and
     * getConsistencyGroupMappings reads that as the no-pool case.
     */
    Map<String, StoragePool> spools = new HashMap<String, StoragePool>();
	private boolean autoDelete;
	private SessionIdentifier platSession;
	@Autowired
	private CatalogFactory catalogFactory;
	private AppCatalogProviderContext appCatalogProviderContext;
    
    /**
     * Reads the retention, consistency group and auto-delete options for this sub-policy. Both
     * retention values are also published on the job session. The log reports instance retention
     * when its count is above zero and age otherwise; for example, instances 0 and age 7 log as
     * "age" with count 7. This method also builds the application catalog context that
     * condenseCatalog later passes to CatalogCondense.
     */
    void getPolicyOptions()
    {
        this.retentionAge = this.jobHelper.getRetentionAgeOption(this.subPolicyName);
        this.taskContext.getJobsessionContext().setProperty(
                "OPTION_RETENTION_AGE", this.retentionAge);

        this.retentionInstances = this.jobHelper.getRetentionInstanceOption(this.subPolicyName);
        this.taskContext.getJobsessionContext().setProperty(
                "OPTION_RETENTION_INSTANCES", this.retentionInstances);

        String retentionType = this.retentionInstances > 0 ? "instances" : "age";
        int retentionCount = this.retentionInstances > 0 ? this.retentionInstances : this.retentionAge;
        
        consistencyGrpEnabled = isConsistencyGroupEnabled();
        autoDelete = this.jobHelper.getAutoDeleteOption(this.subPolicyName);
        String snapLabel = ProtectionServiceProviderUtils.getSnapshotPrefix(
                this.subPolicyId,
                this.jobHelper.getLabel(this.subPolicyName),
                this.taskContext.getJobsessionContext().getPolicySnapshot().getId());
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                LogMessages.SNAPSHOT_POLICY_JOB_OPTIONS.toString(), new Object[]{
                        retentionType, retentionCount, snapLabel,
                        this.consistencyGrpEnabled, this.autoDelete
                        });
        
        this.appCatalogProviderContext = new AppCatalogProviderContext((ApplicationCatalogProvider) this.catalogFactory.getCatalog(
                "application", null).connect(null), this.taskContext.getJobsessionContext(), null);
        
    }

    /**
     * Returns the cached name when the volume was seen before. Otherwise it asks jobHelper for a
     * name from the sub-policy, the policy id and the storage type, trims it, and caches it under
     * the volume name.
     */
    private String getJobSnapshotName(String volName, String storageType)
    {
        if (this.targetVolumeNames.containsKey(volName)) {
            return this.targetVolumeNames.get(volName);
        }

        String jobSnapshotName = this.jobHelper.getSnapshotName(
                this.subPolicyId,
                this.subPolicyName,
                this.taskContext.getJobsessionContext().getPolicySnapshot().getId(),
                storageType).trim();
        this.targetVolumeNames.put(volName, jobSnapshotName);
        return jobSnapshotName;
    }
    
    /**
     * Reads the policy spec's "option" map and returns the createconsistencygroup flag. The result
     * is false when the spec is null or the flag is absent.
     */
    private boolean isConsistencyGroupEnabled()
    {
    	EndeavourPolicyDTO policy = this.taskContext.getJobsessionContext().getPolicySnapshot();
      	Object spec = policy.getSpec();
      	boolean isConsistencyGroup = false;
      	if (spec != null)
      	{
      		@SuppressWarnings("unchecked")
			Map<String, Object> options = (Map<String, Object>) ((Map<String, Object>) spec).get("option");
      		Boolean cc = (Boolean) options.get("createconsistencygroup");
      		if(cc != null) {
                isConsistencyGroup = cc;
            }
      	}
    	return isConsistencyGroup;
    }

    /**
     * Throws InvalidPolicyDefinitionException when the sub-policy has no source selection.
     * beforeExecution calls it only when no shared resolver exists on the job session.
     */
    void getSourceSelectionSpec()
    {
        this.sourceSelection = this.jobHelper.getSourceSelection(this.subPolicyName);
        if (this.sourceSelection == null)
        {
            String message = LogUtil.getMessage(null,
                    LogMessages.ERROR_INVALID_POLICY_DEFN_BASIC, new Object[0])
                    + " (source is not primary)";
            throw new InvalidPolicyDefinitionException(message);
        }
    }

    /**
     * Resolves the live source node first, because the resolver lists volumes on that node.
     * Volumes are keyed by id, so a volume listed twice with the same id counts once. The selected
     * count goes to the status updater before the empty check, so a run with zero volumes still
     * shows 0 before it throws.
     */
    void getSourceSelection()
            throws StorageConnectionException, StorageVolumeGetException, StorageVolumeNotFoundException
    {
        getSourceNode();
        this.storageVolumes = sourceSpecResolver.getStorageVolumes(this.sourceNode);
        List<String> selectedVols = new ArrayList<String>();
        for (StorageVolume vol : this.storageVolumes) {
            this.selectedVolumes.put(vol.getId(),
                    vol);
            selectedVols.add(vol.getName());
        }
        
        logger.info(LogUtil.getMessage(null, LogMessages.SNAPSHOT_VOLUME_SELECTION, new Object[]{this.sourceNodeStr, StringUtils.join(selectedVols.iterator(),",")}));
        printTaskSelectedVolumes();
        if (this.selectedVolumes.size() < 1)
        {
            String message = LogUtil.getMessage(null,
                    LogMessages.ERROR_INVALID_POLICY_DEFN_BASIC, new Object[0])
                    + " (no eligible volumes found, check your selection and options(unsupported))";
            logger.error(message);
            throw new InvalidPolicyDefinitionException(message);
        }
    }

    /**
     * Names the snapshot through the cached job snapshot name, formatted by the volume, and
     * creates it synchronously with the policy's auto-delete flag.
     */
    private StorageSnapshot createSnapshot(StorageVolume volume)
            throws StorageConnectionException, StorageSnapshotCreateException
    {
        String targetName = getJobSnapshotName(volume.getName(), volume.getStorageType());
        String snapshotName = volume.formatToSnapshotName(targetName);
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                LogMessages.SNAPSHOT_CREATE.toString(), new Object[]{
                        snapshotName, volume.getName(), this.sourceNode.getName()});
        return volume.createSnapshot(snapshotName, null, null, this.autoDelete, null);
    }
    
    
    /**
     * Prepare, start and fetch run in order. Each failure is logged and swallowed, and the later
     * phases still run. Returns null when the snapshot could not be fetched, except that a
     * connection failure while fetching is rethrown.
     */
    private StorageConsistencyGroupSnapshot createConsistencyGroupSnapshot(StorageConsistencyGroup consistencyGroup)
    {
        // Uses jobHelper's sub-policy snapshot name without trimming and without the per-volume
        // cache that single-volume snapshots use.
        String snapshotName = this.jobHelper.getSnapshotName(
                this.subPolicyId,
                this.subPolicyName,
                this.taskContext.getJobsessionContext().getPolicySnapshot().getId(),
                consistencyGroup.getStorageType());
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                LogMessages.CC_SNAPSHOT_CREATE.toString(), new Object[]{
                        this.sourceNode.getName(), consistencyGroup.getName()});
        
		StorageConsistencyGroupSnapshot sCSnapsshot = null;
		StorageParams params = new StorageParams();
		// The incremental flag goes to the array only through StorageParams. The other prepare
		// arguments are the same for both modes.
		if (this.isIncrementalSnapshot) {
			params.setIsIncrementalSnapshot(true);
		}
		try {
			consistencyGroup.prepareAsyncSnapshot(snapshotName, null, this.autoDelete, params);
			 
		} catch (StorageConnectionException e) {
			LogUtil.jobLog(logger, "Connection failure occured..");
			logger.info("Reason : " + e);
            // The group is deleted after a failure only when the array cannot keep consistency
            // groups and the run is not incremental. Incremental runs reuse their group on the
            // next run, as getConsistencyGroupName shows, so deleting it would lose that chain.
            try {
                if (!this.sourceNode.supportsPersistentConsistencyGroup() && !isIncrementalSnapshot) {
                    consistencyGroup.delete();
                }
            } catch (Exception e2) {
                logger.info("Failed to delete storage consistency Group " + consistencyGroup.getName()
                        + " reason " + e2);
            }
		} catch (StorageSnapshotPrepareException e1) {
			LogUtil.jobLog(logger, "Failed to prepare Storage consistency group..");
			logger.info("Reason : " + e1);
            try {
                if (!this.sourceNode.supportsPersistentConsistencyGroup() && !isIncrementalSnapshot) {
                    consistencyGroup.delete();
                }
            } catch (Exception e2) {
                logger.info("Failed to delete storage consistency Group " + consistencyGroup.getName()
                        + " reason " + e2);
            }
		}
		
		
		try {
			consistencyGroup.startAsyncSnapshot();
		} catch (StorageConnectionException e) {
			LogUtil.jobLog(logger, "Connection failure occured..");
			logger.info("Reason : " + e);
            try {
                if (!this.sourceNode.supportsPersistentConsistencyGroup() && !isIncrementalSnapshot) {
                    consistencyGroup.delete();
                }
            } catch (Exception e2) {
                logger.info("Failed to delete storage consistency Group " + consistencyGroup.getName()
                        + " reason " + e2);
            }
		} catch (StorageSnapshotStartException e1) {
			LogUtil.jobLog(logger, "Failed to start Storage consistency group..");
			logger.info("Reason : " + e1);
            try {
                if (!this.sourceNode.supportsPersistentConsistencyGroup() && !isIncrementalSnapshot) {
                    consistencyGroup.delete();
                }
            } catch (Exception e2) {
                logger.info("Failed to delete storage consistency Group " + consistencyGroup.getName()
                        + " reason " + e2);
            }
		}
		// Unlike the earlier phases, a connection failure here is rethrown unchecked. It then
		// reaches processConsistencyGroup's catch, which marks every selected volume failed.
		try {
			sCSnapsshot = consistencyGroup.getAsyncSnapshot();
		} catch (StorageConnectionException e) {
			LogUtil.jobLog(logger, "Connection failure occured..");
			logger.info("Reason : " + e);
			throw new RuntimeException(e.getMessage(), e);
		} catch (StorageConsistencyGroupGetSnapshotException e1) {
			LogUtil.jobLog(logger, "Failed to get Storage consistency group snapshots");
			logger.info("Reason : " + e1);
            try {
                if (!this.sourceNode.supportsPersistentConsistencyGroup() && !isIncrementalSnapshot) {
                    consistencyGroup.delete();
                }
            } catch (Exception e2) {
                logger.info("Failed to delete storage consistency Group " + consistencyGroup.getName()
                        + " reason " + e2);
            }
		}
        return sCSnapsshot;
    }

    /**
     * Finds the cataloged snapshots of this volume that match the given prefixes but no longer
     * exist on the array, and removes each one from the catalog, together with its application
     * catalog entries, through CatalogCondense.
     */
    private void condenseCatalog(StorageVolume volume, List<String> snapPrefixes) throws StorageConnectionException, StorageSnapshotGetException{
        StorageVolumeHelper volHelper = this.storageVolumeHelperFactory.getVolumeHelper(this.sourceNode,
                volume);
        List<StorageCatalogSnapshot> snapshots =volHelper.getSnapshotsNotInStorage(
                volume, snapPrefixes, this.subPolicyName, this.taskContext.getJobsessionContext().getJobId(), null);
        CatalogCondense catCondense = new CatalogCondense();
        logger.info("Catalog: Number of snapshots for condensing:" + snapshots.size());
        for(StorageCatalogSnapshot snapshot: snapshots){
            catCondense.condenseStorageSnapshot(snapshot,catalogProvider,appCatalogProviderContext,true, this.taskContext, this.catalogFactory, this.messageSource);            
        }
    }
    
	
	/**
	 * Catalog-side cleanup for consistency groups. Each cataloged group for this job and
	 * sub-policy whose name matches a prefix but is not live on the array is condensed out of the
	 * catalog.
	 */
	private void condenseStorageCatalogForConsistencyGroup(StorageServer storageServer, List<String> snapPrefixes)
                                    throws StorageConnectionException, StorageConsistencyGroupGetException {
    
        List<StorageCatalogConsistencyGroup> grps = getStorageConsistencyGroupNotInStorage(storageServer, snapPrefixes,
                this.subPolicyName, this.taskContext.getJobsessionContext().getJobId());
        
        CatalogCondense catCondense = new CatalogCondense();
        
        logger.info("Number of consistency groups for condensing:" + grps.size());
        for (StorageCatalogConsistencyGroup grp : grps) {
            logger.info("grp for condensing:"+grp.getName());
            catCondense.condenseStorageConsistencyGroup(grp,catalogProvider,true);
           
        }

    }

	/**
	 * Matching is by name. For example, if the catalog holds cg_a and cg_b and only cg_a is live
	 * on the array, only cg_b is returned. Both lists are first narrowed to names that start with
	 * one of the prefixes.
	 */
	private List<StorageCatalogConsistencyGroup> getStorageConsistencyGroupNotInStorage(StorageServer storageServer,
            List<String> snapPrefixes, final String subPolicyName, final String jobId)
            throws StorageConnectionException, StorageConsistencyGroupGetException {

        List<String> liveNames =new ArrayList<String>();
        for(StorageConsistencyGroup grp : getLiveConsistencyGroups(storageServer, snapPrefixes)) {
            liveNames.add(grp.getName());
        }
        
        List<StorageCatalogConsistencyGroup> grpNotInStorage = new ArrayList<StorageCatalogConsistencyGroup>();
        List<String> names=new ArrayList <String>();
        for (StorageCatalogConsistencyGroup grp : getCatalogedConsistencyGroups(snapPrefixes,subPolicyName,jobId)) {
            if (!liveNames.contains(grp.getName())) {
                grpNotInStorage.add(grp);
                names.add(grp.getName());
            }
        }
        
        return grpNotInStorage;

    }
 
	/**
	 * Lists every group on the array and keeps those whose name starts with one of the prefixes.
	 */
	private List<StorageConsistencyGroup> getLiveConsistencyGroups(StorageServer storageServer, List<String> prefixes) throws StorageConnectionException, StorageConsistencyGroupGetException{
		StorageConsistencyGroup[] grps = storageServer.getConsistencyGroups(false);
		 
		 List<StorageConsistencyGroup> matchingCopies = new ArrayList<StorageConsistencyGroup>();
		 
		 List<String> names = new ArrayList<String>();
		 for(StorageConsistencyGroup grp : grps)
		 {
			 if (matchBySnapshotConsistencyGroupPrefix(grp.getName(), prefixes)){
				 matchingCopies.add(grp);
				 names.add(grp.getName());
				 
			 }
		 }
	     return matchingCopies;
	}
	 
    /**
     * Narrows the job and sub-policy catalog query to names that start with one of the prefixes.
     */
    public List<StorageCatalogConsistencyGroup> getCatalogedConsistencyGroups(List<String> snapPrefixes, final String subPolicyName, final String jobId){
        final List<StorageCatalogConsistencyGroup> grps = getCatalogedConsistencyGroups(jobId,subPolicyName);
        List<StorageCatalogConsistencyGroup> matchingCopies = new ArrayList<StorageCatalogConsistencyGroup>();
        for(StorageCatalogConsistencyGroup grp : grps){
            if (matchBySnapshotConsistencyGroupPrefix(grp.getName(), snapPrefixes)){               
                matchingCopies.add(grp);
            }
        }
        return matchingCopies;
    }
	   


    /**
     * Filters on both job id and sub-policy name and reads at most 32768 base records from offset
     * 0.
     */
    private List<StorageCatalogConsistencyGroup> getCatalogedConsistencyGroups(String jobId, final String subPolicyName){
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "protectionInfo.subPolicyName", "=", subPolicyName);
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        return catalogProvider.query(new StorageCatalogConsistencyGroup(), filterString, null, 0, 32768, FilterCriteria.CollectionCriteria.BASEONLY.name());
    }
    
	/**
	 * Returns false for a null or empty prefix list, so a group only matches when at least one
	 * prefix is supplied.
	 */
	private boolean matchBySnapshotConsistencyGroupPrefix(String name, List<String> prefixes) {
		if (prefixes != null) {
			for (String prefix : prefixes) {
				if (name.startsWith(prefix)) {
					return true;
				}
			}
		}
		return false;
	}



    /**
     * For a volume, the set holds the labels already cataloged for its snapshots plus the current
     * policy prefix, and it is cached per volume name. For null it holds only the current prefix
     * and is rebuilt on every call. Either way the caller gets a new list.
     */
    private List<String> getSnapPrefixes(StorageVolume volume) {
        Set<String> prefixes;
        if (volume != null) {
            if (this.snapLabels.containsKey(volume.getName())) {
                prefixes = this.snapLabels.get(volume.getName());
            } else {
                StorageVolumeHelper volHelper = this.storageVolumeHelperFactory.getVolumeHelper(sourceNode, volume);
                prefixes = volHelper.getCatalogedSnapshotLabels(this.taskContext.getJobsessionContext().getJobId(), this.subPolicyName);
                prefixes.add(this.jobHelper.getSnapshotPrefix(this.subPolicyId,
                        this.subPolicyName,
                        this.taskContext.getJobsessionContext().getPolicySnapshot().getId()));
                this.snapLabels.put(volume.getName(), prefixes);
            }
        } else {
            prefixes = new HashSet<String>();
            prefixes.add(this.jobHelper.getSnapshotPrefix(this.subPolicyId,
            		this.subPolicyName,
                    this.taskContext.getJobsessionContext().getPolicySnapshot().getId()));
        }

        return new ArrayList<String>(prefixes);
    }

    /**
     * Filters on job id, sub-policy name and this source node's storage id, reading at most 8192
     * base records from offset 0. sourceNode must already be resolved.
     */
    public List<StorageCatalogSnapshot> getCatalogedSnapshots() {
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec(
                "jobId", "=", this.taskContext.getJobsessionContext().getJobId());
        filterSpecs = ApiFilterUtils.addFilterSpec(
                filterSpecs, "protectionInfo.subPolicyName", "=", this.subPolicyName);
        filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "storageId", "=", this.sourceNode.getId());
        String filterString = ApiFilterUtils.getFilterString(filterSpecs);
        return this.catalogProvider.query(new StorageCatalogSnapshot(),
                filterString, null, 0, 8192, FilterCriteria.CollectionCriteria.BASEONLY.name());
    }
    
    /**
     * Gathers the snapshot labels from every cataloged snapshot of this node, job and sub-policy,
     * adds the current policy prefix, and removes duplicates through the set.
     */
    private List<String> getConsistencyGroupPrefixes()
    {
        Set<String> labels = new HashSet<String>();
        List<StorageCatalogSnapshot> snapshots = getCatalogedSnapshots();
        for (StorageCatalogSnapshot snap : snapshots) {
            if (snap.getProtectionInfo().getSnapLabels() != null) {
                labels.addAll(snap.getProtectionInfo().getSnapLabels());
            }
        }
        labels.add(this.jobHelper.getSnapshotPrefix(
                this.subPolicyId, this.subPolicyName,
                this.taskContext.getJobsessionContext().getPolicySnapshot().getId()));
        return new ArrayList<String>(labels);
    }

    /**
     * Retention values of zero for both age and instances mean there is nothing to expire, so the
     * method returns after logging. The array is condensed before the catalog, so the following
     * catalog pass sees snapshots the array has just removed as no longer in storage.
     */
    private void condense(StorageVolume srcVol)
            throws StorageConnectionException, StorageSnapshotCondenseException, StorageSnapshotGetException
    {    	
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                LogMessages.CONDENSING_VOLUME.toString(),
                new Object[]{this.sourceNode.getName(), srcVol.getName()});
        if ((this.retentionAge == 0) && (this.retentionInstances == 0)) {
            return;
        }
        List<String> snapPrefixes = getSnapPrefixes(srcVol);
        srcVol.condenseSnapshots(this.retentionAge, this.retentionInstances,
                snapPrefixes);
        condenseCatalog(srcVol, snapPrefixes);
    }
    
    /**
     * Follows the same pattern as condense, but takes its prefixes from the cataloged snapshot
     * labels of the whole node rather than one volume, and cleans the catalog at the group level.
     */
    private void condenseConsistencyGroup(StorageConsistencyGroup consistencyGroup)
            throws StorageConnectionException, StorageSnapshotCondenseException, StorageConsistencyGroupGetException,
	        StorageSnapshotGetException {
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                LogMessages.CONDENSING_CC.toString(),
                new Object[]{this.sourceNode.getName(), consistencyGroup.getName()});
        if ((this.retentionAge == 0) && (this.retentionInstances == 0)) {
            return;
        }
        List<String> snapPrefixes = getConsistencyGroupPrefixes();
        consistencyGroup.condense(retentionAge, retentionInstances, snapPrefixes, null);
        condenseStorageCatalogForConsistencyGroup(this.sourceNode, snapPrefixes);
    }


    /**
     * Builds the protection record attached to each cataloged object. storageInfo is JSON mapping
     * the node name to its sorted volume names: node n1 with volume v1 gives {"n1":["v1"]}, and a
     * null volume gives {"n1":null}. A serialization failure is logged and storageInfo is left
     * unset.
     */
    private ProtectionInfo getProtectionInfo(String recPoint, StorageVolume volume)
    {
        ObjectMapper om = new ObjectMapper();
        ProtectionInfo info = new ProtectionInfo();
        info.setPolicyName(this.taskContext.getJobsessionContext().getPolicySnapshot().getName());
        info.setSubPolicyName(this.subPolicyName);
        info.setSubPolicyLabel(this.subPolicyLabel);
        info.setSubPolicyType(this.subPolicyType);
        info.setSubPolicySubType(this.subPolicySubType);
        info.setProtectionTime(this.protectionTime);
        info.setIncrementalSnapshot(this.isIncrementalSnapshot);
        

        Map<String, Set<String>> storageInfo = new TreeMap<>();
        info.setRecoveryPoint(recPoint);
        if (volume != null)
        {
            Set<String> volumes = new TreeSet<String>();
            volumes.add(volume.getName());
            storageInfo.put(this.sourceNode.getName(), volumes);
            String targetName = getJobSnapshotName(volume.getName(), volume.getStorageType());
            info.setSnapShotName(volume.formatToSnapshotName(targetName));
            info.setSnapLabels(getSnapPrefixes(volume));
        }
        else
        {
            storageInfo.put(this.sourceNode.getName(), null);
        }
        try
        {
            info.setStorageInfo(om.writeValueAsString(storageInfo));
        }
        catch (JsonProcessingException e)
        {
            logger.error("Failed to set storageInfo", e);
        }
        return info;
    }

    /**
     * Persists a recovery point whose primary key is a GUID from the policy name, id and type plus
     * the session id and the snapshot id. The key is stored in recPointprimaryKey, which every
     * later catalog call links to, so this has to run before them.
     */
    public void catalogRecoveryPoint(StorageSnapshot snapshot) {
		RecoveryPoint rp = new RecoveryPoint();

		String policyName = this.taskContext.getJobsessionContext().getPolicySnapshot().getName();
		rp.setPolicyName(policyName);
		rp.setPolicyType(this.taskContext.getJobsessionContext().getPolicySnapshot().getType());
		rp.setPolicyId(this.taskContext.getJobsessionContext().getPolicySnapshot().getId());
		rp.setSubPolicyName(this.subPolicyName);
        rp.setSubPolicyLabel(this.subPolicyLabel);
		rp.setProtectionTime(protectionTime);
		rp.setName(policyName);
		rp.setPrimaryKey(GuidGenerator.generateGUID(policyName + this.taskContext.getJobsessionContext().getPolicySnapshot().getId() + this.taskContext.getJobsessionContext().getPolicySnapshot().getType(),
		        this.taskContext.getSessionId().longValue() + snapshot.getId()));
		this.catalogProvider.persistProviderObjects(this.sourceNode.getName(),
                this.sourceNode.getId(), rp);
		this.recPointprimaryKey = rp.getPrimaryKey();
	}

    /**
     * The steps run in order. The recovery point comes first so the key exists, then the volume is
     * persisted, then the snapshot, whose parent key is the volume's primary key and which is
     * marked primary. Only after both are persisted does the volume join protectedVolumes, which
     * decides the final status.
     */
    private void catalogSnapshotAndVolume(StorageVolume storageVol, StorageSnapshot storageSnap) {
		catalogRecoveryPoint(storageSnap);
		StorageCatalogVolume volume = StorageCatalogPathUtil.addPaths(storageVol,
				ObjectMappingUtil.convert(storageVol.getCatalogObject(), StorageCatalogVolume.class), new StoragePathBuilder());
		volume.setProtectionInfo(getProtectionInfo(this.recPointprimaryKey, storageVol));
		volume.getProtectionInfo().setSnapshotIds(new String[] { storageSnap.getKey() });
		ProtectionInfo.StorageSnapshotInfo snapInfo = new ProtectionInfo.StorageSnapshotInfo();
		snapInfo.setStorageSnapshotId(storageSnap.getKey());
		snapInfo.setStorageType(storageSnap.getStorageType());
		// The replication id is left empty for primary snapshots.
		snapInfo.setSnapshotReplicationId("");
		volume.getProtectionInfo().setStorageSnapshots(new ProtectionInfo.StorageSnapshotInfo[] { snapInfo });
		this.catalogProvider.persistProviderObjects(this.sourceNode.getName(), this.sourceNode.getId(),
				new StorageCatalogVolume[] { volume });
		StorageCatalogSnapshot snapshot = ObjectMappingUtil.convert(storageSnap.getCatalogObject(), StorageCatalogSnapshot.class);

		snapshot.setParentPrimaryKey(volume.getPrimaryKey());
		snapshot.setProtectionInfo(getProtectionInfo(this.recPointprimaryKey, storageVol));
		snapshot.getProtectionInfo().setPrimary(true);
		snapshot.setRecoveryPoint(this.recPointprimaryKey);
		ProtectionInfo.VolumeInfo volumeInfo = new ProtectionInfo.VolumeInfo();
		volumeInfo.setName(volume.getName());
		volumeInfo.setPrimaryKey(storageVol.getId());
		volumeInfo.setNodeName(this.sourceNode.getName());
		volumeInfo.setProviderNodeId(this.sourceNode.getId());
		volumeInfo.setSiteId(this.sourceNode.getSiteId());
		snapshot.getProtectionInfo().setPrimaryVolumeInfo(volumeInfo);
		this.catalogProvider.persistProviderObjects(this.sourceNode.getName(), this.sourceNode.getId(),
				new StorageCatalogSnapshot[] { snapshot });
		this.protectedVolumes.put(storageVol.getId(), storageVol);
	}
	
	/**
	 * Links to whatever recovery point key the last catalogSnapshotAndVolume call set. No single
	 * volume is recorded, so storageInfo lists the node alone.
	 */
	private void catalogConsistencyGroupSnapshot(StorageConsistencyGroupSnapshot storageSnap)
	{
		StorageCatalogConsistencyGroupSnapshot snapshot = ObjectMappingUtil.convert(storageSnap.getCatalogObject(), StorageCatalogConsistencyGroupSnapshot.class);
		
		snapshot.setRecoveryPoint(this.recPointprimaryKey);
		snapshot.setProtectionInfo(getProtectionInfo(this.recPointprimaryKey, null));
        snapshot.getProtectionInfo().setPrimary(true);
		
		this.catalogProvider.persistProviderObjects(this.sourceNode.getName(), this.sourceNode.getId(), new StorageCatalogConsistencyGroupSnapshot[] { snapshot });
	}

    /**
     * Catalogs the group itself as a primary object that points to the current recovery point.
     */
    private void catalogConsistencyGroup(StorageConsistencyGroup consistencyGroup)
    {
        StorageCatalogConsistencyGroup cg = ObjectMappingUtil.convert(consistencyGroup.getCatalogObject(), StorageCatalogConsistencyGroup.class);
        cg.setRecoveryPoint(this.recPointprimaryKey);
        cg.setProtectionInfo(getProtectionInfo(this.recPointprimaryKey, null));
		cg.getProtectionInfo().setPrimary(true);
        this.catalogProvider.persistProviderObjects(this.sourceNode.getName(), this.sourceNode.getId(), cg);
    }

	/**
	 * Any failure while fetching or persisting the storage record is only logged. The session is
	 * closed in finally whether or not persisting worked.
	 */
	private void catalogStorage() {
		StorageSession storageSession = storageSessionFactory
				.getStorageSession(this.taskContext.getJobsessionContext().getRunAsUserContext());
		try {
			Storage source = storageSession.getStorage(this.sourceNode.getStorageId());
			StorageCatalogStorage storage = StorageCatalogPathUtil.addPaths(source,
					ObjectMappingUtil.convert(source.getCatalogObject(), StorageCatalogStorage.class), new StoragePathBuilder());

			storage.setRecoveryPoint(recPointprimaryKey);
			storage.setProtectionInfo(getProtectionInfo(this.recPointprimaryKey, null));
			storage.getProtectionInfo().setPrimary(true);
			catalogProvider.persistProviderObjects(this.sourceNode.getName(), this.sourceNode.getId(), storage);
		} catch (Exception e) {
			logger.error("Failed to catalog the storage: " + e.getMessage());
		} finally {
			storageSession.close();
		}

	}

    /**
     * Example: job id 1005, sub-policy snap and node id 7 give 1005_snap_7. startTask and stopTask
     * both use this key, so it has to stay stable for the whole task.
     */
    private String getProtectionTaskInfoPrimaryKey() {
        return this.taskContext.getJobsessionContext().getJobId() + "_" + this.subPolicyName + "_" + this.sourceNode.getId();
    }

    /**
     * Replaces this job's and sub-policy's task record. The latest record's policy status is
     * copied over with the new current status, and a record without a primary key is deleted
     * first. The display name takes the form Gold(snap:n1). For a status other than completed,
     * volumes protected earlier are merged in. The old instance is then deleted so that only the
     * new one remains.
     */
    private void catalogTaskInfo(String status)
    {
        ProtectionTaskInfo protectionTaskInfo = this.catalogProvider.getLatestProtectionTaskInstance(this.taskContext.getJobsessionContext().getJobId(),
                this.subPolicyName, null, null);
        SubPolicyStatus policyStatus = null;
        if (protectionTaskInfo != null) {
            policyStatus = protectionTaskInfo.getPolicyStatus();
            if (protectionTaskInfo.getPrimaryKey() == null)
            {
                this.catalogProvider.deleteProtectionTaskInstance(this.taskContext.getJobsessionContext().getJobId(), this.subPolicyName);
            }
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
        jInfo.setPolicyLabels(getSnapPrefixes(null));
        jInfo.setJobId(this.taskContext.getJobsessionContext().getJobId());
        jInfo.setPolicyStatus(policyStatus);
        List<ProtectionTaskInfo.VolumeInfo> pVols = new ArrayList<ProtectionTaskInfo.VolumeInfo>();

        for (Map.Entry<String, StorageVolume> entry : this.protectedVolumes.entrySet())
        {
        	ProtectionTaskInfo.VolumeInfo pVol = new ProtectionTaskInfo.VolumeInfo();
            pVol.setNode(entry.getValue().getStorageId());
            pVol.setVolumeName(entry.getValue().getName());
            pVol.setVolumePk(entry.getValue().getId());
            pVol.setProtectionTime(protectionTime);
            pVols.add(pVol);
        }
        jInfo.setProtectedVolumes(pVols);
        jInfo.setName(jInfo.getPolicyName() + "(" + jInfo.getSubPolicyName() + ":" + this.sourceNode.getName() + ")");
        jInfo.setPrimaryKey(getProtectionTaskInfoPrimaryKey());
        if (status != XSBStatus.COMPLETED.name()) {
            updateProtectedVolumeListFromPrevious(jInfo);
        }
        this.catalogProvider.deleteProtectionTaskInstance(jInfo.getJobId(), this.subPolicyName);
        this.catalogProvider.persistProviderObjects(this.sourceNode.getName(), this.sourceNode.getId(), jInfo);
    }

    /**
     * Appends volumes from the latest cataloged record for this node that this run did not
     * protect, compared by volume primary key, so a partial or stopped run keeps earlier coverage
     * on record.
     */
    private void updateProtectedVolumeListFromPrevious(ProtectionTaskInfo jInfo)
    {
        ProtectionTaskInfo catJinfo = this.catalogProvider.getLatestProtectionTaskInstance(this.taskContext.getJobsessionContext().getJobId(),
                this.subPolicyName, this.sourceNode.getId(), null);
        if (catJinfo != null)
        {
            List<ProtectionTaskInfo.VolumeInfo> catPvols = catJinfo.getProtectedVolumes();
            for (ProtectionTaskInfo.VolumeInfo vol : catPvols) {
                if (!this.protectedVolumes.containsKey(vol.getVolumePk())) {
                    jInfo.getProtectedVolumes().add(vol);
                }
            }
        }
    }

    /**
     * The array has one slot per failed id and is filled by walking storageVolumes. The storage
     * workflow id, when the session holds one, is parsed as a long and stored as the storage
     * profile id. The failure message goes in as the last error message, and the volumes are
     * persisted as error objects.
     */
    private void catalogFailedVolumes()
    {
        if (this.failedVolumesId.size() > 0)
        {
        	StorageCatalogVolume[] vols = new StorageCatalogVolume[this.failedVolumesId.size()];
            int i = 0;
            //Iterate all volumes
            //If failed Id, add to dto
            for (StorageVolume nvol : this.storageVolumes) {
                if (this.failedVolumesId.containsKey(nvol.getId())) {
                    ProtectionInfo info = new ProtectionInfo();
                    Long storageProfileId = null;
                    if (this.taskContext.getJobsessionContext().getProperty("storageworkflowid") != null) {
                        storageProfileId = Long.parseLong((String)this.taskContext.getJobsessionContext().getProperty("storageworkflowid"));
                    }
                    info.setPolicyName(this.taskContext.getJobsessionContext().getPolicySnapshot().getName());
                    info.setSubPolicyName(this.subPolicyName);
                    info.setSubPolicyLabel(this.subPolicyLabel);
                    info.setSubPolicyType(this.subPolicyType);
                    info.setSubPolicySubType(this.subPolicySubType);
                    info.setStorageProfileId(storageProfileId);
                    info.setStorageProfileName((String)this.taskContext.getJobsessionContext().getProperty("storageworkflowname"));
                    info.setLastErrorMessage(this.failedVolumesId.get(nvol.getId()));
                    
                    StorageCatalogVolume vol = ObjectMappingUtil.convert(nvol.getCatalogObject(), StorageCatalogVolume.class);
                    vol.setProtectionInfo(info);
                    vols[(i++)] = vol;
                }
            }
            this.catalogProvider.persistProviderErrorObjects(this.sourceNode.getName(), this.sourceNode.getId(), vols);
        }
    }

    /**
     * Catalogs the source node with its site id, linked to the most recent recovery point key.
     */
    private void catalogNode()
    {
    	StorageCatalogServer srcNodeSystemInfo = StorageCatalogPathUtil.addPaths(this.sourceNode,
    			ObjectMappingUtil.convert(this.sourceNode.getCatalogObject(), StorageCatalogServer.class), new StoragePathBuilder());
        srcNodeSystemInfo.setSiteId(this.sourceNode.getSiteId());
        srcNodeSystemInfo.setProtectionInfo(getProtectionInfo(this.recPointprimaryKey, null));
        this.catalogProvider.persistProviderObjects(this.sourceNode.getName(), this.sourceNode.getId(), srcNodeSystemInfo);
    }
    
    /**
     * Shows the sub-policy label when one exists, otherwise the name, and marks source volume
     * discovery as processing. It then sends the update right away.
     */
    void printTaskSnapshotStart() {
        String key;
        if (this.subPolicyLabel == null) {
            key = LogUtil.getMessage(null, LogMessages.PROTECTION_SUBPOLICY_NAME, new Object[0]);
            this.taskStatusUpdate.setStatus(key, this.subPolicyName);
        } else {
            key = LogUtil.getMessage(null, LogMessages.PROTECTION_SUBPOLICY_LABEL, new Object[0]);
            this.taskStatusUpdate.setStatus(key, this.subPolicyLabel);
        }

        key = LogUtil.getMessage(null, LogMessages.PROTECTION_IDENTIFY_SOURCEVOLUMES, new Object[0]);
        String value = LogUtil.getMessage(null, LogMessages.PROTECTION_STATUS_PROCESSING, new Object[0]);
        this.taskStatusUpdate.setStatus(key, value);
        this.taskStatusUpdate.sendStatusUpdate();
    }

    /**
     * Replaces the discovery entry with the selected volume count. The update is not sent here;
     * the next sendStatusUpdate call carries it.
     */
    void printTaskSelectedVolumes() {
        String key = LogUtil.getMessage(null, LogMessages.PROTECTION_IDENTIFY_SOURCEVOLUMES, new Object[0]);
        this.taskStatusUpdate.removeEntry(key);

        key = LogUtil.getMessage(null, LogMessages.PROTECTION_SELECTED_VOLUMES, new Object[0]);
        String[] volumes = new String[this.selectedVolumes.size()];
        int i = 0;

        for (Map.Entry<String, StorageVolume> entry : this.selectedVolumes.entrySet()) {
            volumes[(i++)] = entry.getValue().getName();
        }

        int selectedVolSize = volumes != null ? volumes.length : 0;
        this.taskStatusUpdate.setStatus(key, selectedVolSize);
    }

    /**
     * Publishes how many snapshots have been recorded in storageSnapshots.
     */
    void printSnapshotCreationStatus() {
        String key = LogUtil.getMessage(null, LogMessages.PROTECTION_SNAPSHOT_NAME, new Object[0]);
        int snapshotSize = this.storageSnapshots.size();
        this.taskStatusUpdate.setStatus(key, snapshotSize);
        this.taskStatusUpdate.sendStatusUpdate();
    }

    /**
     * A null message removes the processing entry, which is how afterExecution clears it at the
     * end.
     */
    void printTaskCurrentAction(String msg) {
        String key = LogUtil.getMessage(null, LogMessages.PROTECTION_STATUS_PROCESSING, new Object[0]);
        if (msg != null)
            this.taskStatusUpdate.setStatus(key, msg);
        else {
            this.taskStatusUpdate.removeEntry(key);
        }
        this.taskStatusUpdate.sendStatusUpdate();
    }

    /**
     * The order matters. The task context and jobHelper have to be set before the sub-policy id
     * fallback and before getPolicyOptions, which reads the sub-policy name. The label falls back
     * to the name. A resolver shared on the job session is reused; otherwise one is built from
     * this sub-policy's source selection. Both paths call initalize with this task's context.
     */
    public void beforeExecution(TaskContext taskContext)
    {
        this.taskContext = taskContext;
        this.taskStatusUpdate = new TaskStatusUpdater(this.taskContext);
        this.sti = new SummaryTaskInfo(this.taskContext.getTaskId(), this.taskContext.getParameters().getTaskType());

        this.subPolicyName = ((String)this.taskContext.getParameters().getParameter("subpolicyName"));
        this.subPolicyId = ((String)this.taskContext.getParameters().getParameter("subpolicyId"));    
        this.jobHelper = ((ProtectionJobHelper)this.taskContext.getJobsessionContext().getProperty("JOB_HELPER"));
        if (this.subPolicyId == null) {
        	this.subPolicyId = this.jobHelper.getSubPoilicyId(this.subPolicyName);
        }
        this.sti.setSubPolicyName(this.subPolicyName);
        this.subPolicyLabel = ((String)this.taskContext.getParameters().getParameter("subpolicylabel"));
        if (this.subPolicyLabel == null) {
            this.subPolicyLabel = this.subPolicyName;
        }
        this.sti.setSubPolicyLabel(this.subPolicyLabel);
        this.subPolicyType = ((String)this.taskContext.getParameters().getParameter("subpolicyType"));
        this.subPolicySubType = ((String)this.taskContext.getParameters().getParameter("subpolicySubType"));
        this.catalogProvider = ((ProtectionCatalogProviderContext)this.taskContext.getJobsessionContext().getProperty("catalogProvider"));
        this.sourceNodeStr = ((String)this.taskContext.getParameters().getParameter("SOURCE_NODENAME"));
        this.sti.setNodeName(this.sourceNodeStr);
        this.snapshotTaskProgressCollector = ((SnapshotTaskProgressCollector)this.taskContext.getJobsessionContext().getProperty("snapshotTaskProgressCollectionObject"));
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                LogMessages.START_SNAPSHOT_TASK.toString(), new Object[]{
                        this.taskContext.getTaskId(),
                        this.sourceNodeStr});

        getPolicyOptions();
        printTaskSnapshotStart();
        this.isIncrementalSnapshot = this.jobHelper.getIncrementalFlashCopyOption(this.subPolicyName);
        if (this.taskContext.getJobsessionContext().getProperty("sourceSpecResolver") == null) {
        	getSourceSelectionSpec();
        	this.sourceSpecResolver = ((StorageProtectionSourceSpecResolver) this.sourceResolutionFactory.getLifeCyclePolicyHelper(
        			this.sourceSelection, null, this.taskContext.getJobsessionContext().getRunAsUserContext()));
        } else {
        	this.sourceSpecResolver = ((StorageProtectionSourceSpecResolver) this.taskContext.getJobsessionContext().getProperty("sourceSpecResolver"));    
        }
        this.sourceSpecResolver.initalize(taskContext);
    }
    
    /**
     * getFlashCopyTargetSGPoolMapping returns a new empty map, so this method returns null before
     * loading pools, and callers then use each volume's own pool.
     */
    private StoragePool getTargetSnapshotStoragePool() {
		StoragePool storagePool = null;
		Map<String, String> mDiskGrpId = getFlashCopyTargetSGPoolMapping(this.subPolicyName);
		if (mDiskGrpId == null || mDiskGrpId.isEmpty())
			return null;
		getPools();
		storagePool = spools.get(mDiskGrpId);
		return storagePool;
	}

    /**
     * Returns null right away when the run is not incremental.
     */
    private StoragePool getIncrementalSnapshotStoragePool() {
		if(!isIncrementalSnapshot)
			return null;
		StoragePool storagePool = null;
		Map<String, String> mDiskGrpId = getFlashCopyTargetSGPoolMapping(this.subPolicyName);
		getPools();
		storagePool = spools.get(mDiskGrpId);
		return storagePool;
	}

	/**
	 * Picks the first resolved node whose storage id equals the SOURCE_NODEID parameter;
	 * sourceNode stays unchanged when none matches. A cancel request returns before startTask, so
	 * a cancelled task is never registered as started.
	 */
	private void getSourceNode(){
        this.platSession = ((SessionIdentifier)this.taskContext.getJobsessionContext().getProperty("userSessionId"));
        String msg = LogUtil.getMessage(null, LogMessages.GET_SOURCE_NODE_INFO, new Object[0]);
        printTaskCurrentAction(msg);
        List<PluginStorageCatalogServer> nodes=sourceSpecResolver.getStorageNodes();
        for(PluginStorageCatalogServer node:nodes){
            if(node.getStorageId().equals(this.taskContext.getParameters().getParameter("SOURCE_NODEID"))){               
                sourceNode = sourceSpecResolver.getLiveStorageServer(node);
                break;
            }
        }
        if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext))
        {
            return;
        }
        LifeCyclePolicyHelper policyHelper = this.policyHelperFactory.getLifeCyclePolicyHelper(null, null);
        policyHelper.startTask(this.taskContext, getProtectionTaskInfoPrimaryKey());
    }

	/**
	 * Any lookup failure is logged and turned into null, which makes getConsistencyGroup create
	 * the group.
	 */
	private StorageConsistencyGroup findConsistencyGroup(String consistencyGroupName) {
		try {
			return sourceNode.getConsistencyGroup(consistencyGroupName);
		} catch (Exception e) {
			logger.info(LogUtil.getMessage(null, LogMessages.FIND_CG_FAILED, new Object[] { this.sourceNode.getName(),
					consistencyGroupName, e.getMessage() }));
		}
		return null;
    }
    
    /**
     * Fills spools keyed by pool id. A StorageException leaves the map with whatever was added
     * before it, possibly empty.
     */
    private void getPools() {
		StoragePool[] pools = null;
		try {
			pools = sourceNode.getStoragePools();

			for (StoragePool pool : pools) {
				spools.put(pool.getId(), pool);
			}
		} catch (StorageException e) {

		}
	}
    
    /**
     * Groups the selected volumes by pool id. For example, v1 and v2 in pool p1 and v3 in pool p2
     * give {p1:[v1,v2], p2:[v3]}.
     */
    private Map<String, List<StorageVolume>> groupVolumesBasedOnPool() {
        Map<String, List<StorageVolume>> poolVolsMap = new HashMap<>();
        Iterator<Map.Entry<String, StorageVolume>> volItr = this.selectedVolumes.entrySet().iterator();
        while (volItr.hasNext()) {
            Map.Entry<String, StorageVolume> entry = volItr.next();
            List<StorageVolume> vols = poolVolsMap.get(entry.getValue().getStoragePoolId());
            if (vols == null) {
                vols = new ArrayList<>();
            }
            vols.add(entry.getValue());
            poolVolsMap.put(entry.getValue().getStoragePoolId(), vols);
        }
        logger.info("Selected storage pools: " + StringUtils.join(poolVolsMap.keySet().iterator(), ","));
        return poolVolsMap;
    }
    
    /**
     * Incremental runs reuse the newest cataloged group for this job, sub-policy and pool that the
     * array confirms is incremental. If the catalog has none at all, the incremental snapshot name
     * is used with the pool suffix rule below. If entries exist but none qualifies, a new name is built
     * below. Plain runs reuse the newest cataloged group name for the pool.
     */
    private String getConsistencyGroupName(String poolName) {
    	if(this.isIncrementalSnapshot) {
            List<StorageCatalogConsistencyGroup> cgs  = this.catalogProvider.getLatestStorageIncConsistencyGroupInfo(this.sourceNode.getStorageServerId(),this.taskContext.getJobsessionContext().getJobId(), this.subPolicyName, poolName, this.isIncrementalSnapshot);
            
        	if(cgs != null && !cgs.isEmpty()) {
	            for( StorageCatalogConsistencyGroup incCg : cgs) {
	            	boolean isIncCg = this.sourceNode.checkIsIncrementalConsistencyGroup(incCg.getStorageConsistencyGroupId());
	            	if(incCg != null && incCg.getProtectionInfo() != null && isIncCg && incCg.getProtectionInfo().isIncrementalSnapshot()) {
		                return incCg.getName();
	            	}
	            }
        	} else {
        		// Example: base name SNAP with pool 3 gives SNAP_3, and with pool "" the trailing
        		// underscore is dropped, giving SNAP.
        		String incName = getIncSnapshotName() + "_" + poolName;
        		return incName.endsWith("_") ? incName.substring(0, incName.length() - 1) : incName;
        	}
    	} else {
    		StorageCatalogConsistencyGroup cg = this.catalogProvider.getLatestStorageConsistencyGroupInfo(this.sourceNode.getStorageServerId(), this.taskContext.getJobsessionContext().getJobId(), this.subPolicyName, poolName, false);
	        if (cg != null) {
	            return cg.getName();
	        }
    	}
    	
    	// Falls back to the policy-level snapshot name with the same pool suffix rule, for example
    	// SNAP_3, or SNAP when the pool is empty.
    	String consistencyGroupName = getSnapshotName();
        consistencyGroupName = consistencyGroupName + "_" + poolName;
        if(consistencyGroupName.endsWith("_")) {
        	consistencyGroupName = consistencyGroupName.substring(0, consistencyGroupName.length() - 1);
        }
        
        return consistencyGroupName;
    }
    
    /**
     * Example: policy id 12 gives _12_+.
     */
    String getIncrementalPrefix(String policyId) {
    	String incPrefix = "_"+policyId+"_+";
    	return incPrefix;
    }
    
    /**
     * Chooses how volumes split into groups. With no pools loaded, one group gets every selected
     * volume. An array that allows a single group per controller also gets one group, named
     * without a pool suffix. Otherwise each pool gets its own group, named with that pool's id.
     */
    private void getConsistencyGroupMappings() {
		if (spools.size() == 0) {
			String consistencyGroupName = getConsistencyGroupName("");
			consistencyGroupMappings.put(consistencyGroupName,
					new ArrayList<StorageVolume>(this.selectedVolumes.values()));
		} else if (this.sourceNode.supportsSingleConsistencyGroupPerController()) {
			String consistencyGroupName = getConsistencyGroupName("");
			List<StorageVolume> vols = consistencyGroupMappings.get(consistencyGroupName);
			if (vols == null) {
				vols = new ArrayList<StorageVolume>();
			}
			vols.addAll(this.selectedVolumes.values());
			consistencyGroupMappings.put(consistencyGroupName, vols);
		} else {
			for (Map.Entry<String, List<StorageVolume>> entry : groupVolumesBasedOnPool().entrySet()) {
				String consistencyGroupName = getConsistencyGroupName(this.spools.get(entry.getKey()).getId());
				consistencyGroupMappings.put(consistencyGroupName, entry.getValue());
			}

		}
	}
    
    /**
     * Precondition: the mapping for this name holds at least one volume, since a new group is
     * created in the pool of the first one. An existing group is returned as it is.
     */
    private StorageConsistencyGroup getConsistencyGroup(String consistencyGroupName)
            throws StorageConnectionException, StorageConsistencyGroupCreateException {
		List<StorageVolume> volumes = consistencyGroupMappings.get(consistencyGroupName);
		StorageConsistencyGroup consistencyGroup = findConsistencyGroup(consistencyGroupName);
		if (consistencyGroup == null) {
			String poolid = volumes.get(0).getStoragePoolId();
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
					LogMessages.CONSISTENCYGRP_CREATE.toString(), new Object[] { consistencyGroupName,
							this.sourceNode.getName(), this.spools.get(poolid).getName() });

			consistencyGroup = this.sourceNode.createConsistencyGroup(consistencyGroupName,
					this.spools.get(poolid).getName());
		}

		return consistencyGroup;
	}

    /**
     * Adds only mapped volumes that the group does not already contain, each under its cached job
     * snapshot name, so running it again adds nothing twice.
     */
    private void addVolumestoConsistencyGroup(StorageConsistencyGroup consistencyGroup) throws StorageConnectionException, StorageVolumeGetException, StorageConsistencyGroupAddVolumeException {
        List<String> existingCGVolIds = new ArrayList<>();
        for (StorageVolume vol : consistencyGroup.getVolumes()) {
            existingCGVolIds.add(vol.getId());
        }
        List<StorageVolume> volumes = consistencyGroupMappings.get(consistencyGroup.getName());
        for(StorageVolume vol:volumes) {
            if (!existingCGVolIds.contains(vol.getId())) {
                LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                        LogMessages.CONSISTENCYGRP_ADD_VOL.toString(),
                        new Object[]{consistencyGroup.getName(), this.sourceNode.getName(),
                                vol.getName()});
                String snapShotName = vol.formatToSnapshotName(getJobSnapshotName(vol.getName(), vol.getStorageType()));
                consistencyGroup.addVolume(vol, snapShotName, null, null);
            }
        }
    }

    
    /**
     * Collects every group member that is not in this run's mapping and removes them in a single
     * call, and only when there is at least one.
     */
    private void removeUnusedVolumesFromConsistencyGroup(StorageConsistencyGroup consistencyGroup) throws StorageConnectionException, StorageVolumeGetException, StorageConsistencyGroupAddVolumeException, StorageConsistencyGroupRemoveVolumeException {
    	List<StorageVolume> cgVolumes = consistencyGroup.getVolumes();
        List<String> volumeIds = new ArrayList<>();
        List<String> includedVolumeIds = new ArrayList<>();
        List<StorageVolume> volumes = consistencyGroupMappings.get(consistencyGroup.getName());
        for(StorageVolume vol:volumes) {
            includedVolumeIds.add(vol.getId());
        }
        for(StorageVolume vol:cgVolumes) {
            if (!includedVolumeIds.contains(vol.getId())) {
                    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
                            LogMessages.CONSISTENCYGRP_REM_VOL.toString(),
                            new Object[]{consistencyGroup.getName(), this.sourceNode.getName(), vol.getName()});
                    volumeIds.add(vol.getId());
                }
        }
        if (volumeIds.size() > 0) {
            consistencyGroup.removeVolumes(volumeIds);
        }
    }
    
    /**
     * Rekeys the mapping by the name of the group the array returned and records that group in
     * consistencyGroups. Later lookups use consistencyGroup.getName(), so both maps have to share
     * these keys.
     */
    private void updateConsistencyGroupMapping() throws StorageConnectionException, StorageConsistencyGroupCreateException{
        Map<String,List<StorageVolume>> tmpCG = new HashMap<>();
        for (Map.Entry<String, List<StorageVolume>> entry : consistencyGroupMappings.entrySet()) {
            StorageConsistencyGroup consistencyGroup = getConsistencyGroup(entry.getKey());
            tmpCG.put(consistencyGroup.getName(), entry.getValue());
            consistencyGroups.put(consistencyGroup.getName(), consistencyGroup);
        }
        consistencyGroupMappings = tmpCG;
    }
    
    /**
     * Steps run in order: load pools, split volumes into named groups, find or create each group,
     * then sync membership. Adding happens before removal for each group.
     */
    private void preProcessConsistencyGroup() throws StorageConnectionException, StorageVolumeGetException, StorageConsistencyGroupGetException, StorageConsistencyGroupCreateException, StorageConsistencyGroupAddVolumeException, StorageConsistencyGroupRemoveVolumeException {
        String msg = LogUtil.getMessage(null, LogMessages.PROCESS_REPLICATION_CONSISTENCY_GROUP, new Object[0]);
        printTaskCurrentAction(msg);
    	getPools();
        getConsistencyGroupMappings();
        updateConsistencyGroupMapping();
        for (Map.Entry<String, List<StorageVolume>> entry : consistencyGroupMappings.entrySet()) {
            addVolumestoConsistencyGroup(consistencyGroups.get(entry.getKey()));
            removeUnusedVolumesFromConsistencyGroup(consistencyGroups.get(entry.getKey()));
        }
    }

    /**
     * On the first call it resolves volumes and, for consistency groups, prepares them, then
     * returns a marker object so process() runs once. A setup failure records the message and
     * returns null. Any later call catalogs the node, storage and failed volumes and returns null,
     * which ends the chunk loop.
     */
    public Object next()
    {
        if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext))
        {
            return null;
        }
        // Reset on every call, so the protection time on cataloged records is the time of the
        // latest next() call.
        this.protectionTime = System.currentTimeMillis();
        if (!this.processed)
        {
            try
            {
                getSourceSelection();
                this.selectedVolumesItr = this.selectedVolumes.entrySet().iterator();
                if (consistencyGrpEnabled) {
                    preProcessConsistencyGroup();
                	this.processed = true;
                    return new Object();
                }
                
                if (!consistencyGrpEnabled) {
                	this.processed = true;
                    return new Object();
                }
            }
            catch (Exception e)
            {
                logger.error(LogUtil.getMessage(null, LogMessages.INITIALIZATION_FAILED, new Object[]{this.sourceNodeStr, e.getMessage()}));
                String msg = e.getMessage();
                this.failedVolumeNames.put(msg, msg);
                return null;
            }
            this.processed = true;
        }
        catalogNode();
		catalogStorage();
        catalogFailedVolumes();
        return null;
    }
    
    /**
     * Every selected volume gets the same message, not only the volumes in the failed group.
     */
    private void populateFailedConsistencyGroupSnapshotMessage(String msg)
    {
        Iterator<Map.Entry<String, StorageVolume>> volItr = this.selectedVolumes.entrySet().iterator();
        while (volItr.hasNext()) {
            Map.Entry<String, StorageVolume> entry = volItr.next();
            this.failedVolumesId.put(entry.getValue().getId(), msg);
            this.failedVolumeNames.put(entry.getValue().getName(), msg);
        }
    }
    
    private void populatePartiallyFailedConsistencyGroupSnapshotMessage(String msg)
    {
        Iterator<Map.Entry<String, StorageVolume>> volItr = this.selectedVolumes.entrySet().iterator();
        while (volItr.hasNext()) {
            Map.Entry<String, StorageVolume> entry = volItr.next();
            this.partiallySuccessfulVolumeNames.put(entry.getValue().getName(), msg);
        }
    }
    
	/**
	 * Prepares every volume, then starts every volume, then fetches every volume, so each phase
	 * runs over all volumes before the next. Only fetched volumes are condensed, and a condense
	 * failure marks the volume partial. An exception escaping the phases marks every selected
	 * volume failed and returns null, so consume() catalogs nothing.
	 */
	private Object processSnapshotAsync(Map<String, StorageVolume> selectedVols) {
		Map<StorageVolume, StorageSnapshot> storageSnapList = null;
		try {
			prepareVolumeSnapshotAsync(selectedVols);
			startVolumeSnapshotAsync(selectedVols);
			storageSnapList = getVolumeSnapshotAsync(selectedVols);
			for (StorageVolume volume : storageSnapList.keySet()) {
				try {
					condense(volume);
				} catch (Exception e) {
					logger.error(LogUtil.getMessage(null, LogMessages.VOLUME_SNAPSHOT_RETENTION_UPDATE_FAILED, new Object[]{this.sourceNode.getName(), volume.getName(), e.getMessage()}));
					this.partiallySuccessfulVolumeNames.put(volume.getName(), LogUtil.getMessage(null, LogMessages.SNAPSHOT_CONDENSE_FAILURE_MSG, new Object[]{e.getMessage()}));
				}
			}
		} catch (Exception e) {
			LogUtil.jobLog(logger, "Failed to create storage snapshot : " + e.getMessage());
			logger.info(" Reason :::: " + e);
			populateFailedConsistencyGroupSnapshotMessage(e.getMessage());
		}

		return storageSnapList;
	}
    
	/**
	 * The pool is the configured target pool when there is one, otherwise the volume's own pool
	 * fetched from the array. Incremental runs also pass an incremental pool, which falls back to
	 * that pool, along with the incremental name and a new storage session. A prepare failure is
	 * logged, followed by a best-effort cleanup for incremental runs, and the loop moves on to the
	 * next volume.
	 */
	private void prepareVolumeSnapshotAsync(Map<String, StorageVolume> selectedVols)
			throws StorageConnectionException, StoragePoolGetException {
		Iterator<Map.Entry<String, StorageVolume>> volItr = selectedVols.entrySet().iterator();
		while (volItr.hasNext()) {
			Map.Entry<String, StorageVolume> entry = volItr.next();
			String volId = entry.getKey();
			StorageVolume volume = entry.getValue();
			String snapshotName = getSnapshotName();
			StorageParams params = new StorageParams();
			StoragePool storagePool = getTargetSnapshotStoragePool();
			String storagePoolId = storagePool != null ? storagePool.getId() : volume.getStoragePoolId();
			storagePool = storagePool == null ? sourceNode.getStoragePool(storagePoolId) : storagePool;
			if (isIncrementalSnapshot) {
				StoragePool incrementalStoragePool = getIncrementalSnapshotStoragePool();
				incrementalStoragePool = (incrementalStoragePool == null) ? storagePool : incrementalStoragePool;
				String incStoragePoolId = incrementalStoragePool.getId();
				params.setIncTagetStoragePool(incrementalStoragePool);
				params.setIsIncrementalSnapshot(true);
				params.setIncSnapshotName(getIncSnapshotName());
				params.setSession(getStorageSesion());
			}

			try {
				volume.prepareAsyncSnapshot(snapshotName, storagePoolId, false, true, params);
			} catch (StorageConnectionException | StorageSnapshotPrepareException e) {
				LogUtil.jobLog(logger, "Failed to prepare snapshot as connection failed.");
				logger.info("connection failed reason :: " + e);
				if (isIncrementalSnapshot) {
					params.setIsIncrementalSnapshot(this.isIncrementalSnapshot);
					try {
						volume.cleanupAsyncSnap(params);
					} catch (StorageConnectionException e1) {
						logger.info("clean up failed reason :: " + e1);
					} catch (StorageSnapshotLockedException e2) {
						logger.info("clean up failed reason :: " + e2);
					} catch (StorageSnapshotDeleteReplicationActiveException e3) {
						logger.info("clean up failed reason :: " + e3);
					} catch (StorageSnapshotDeleteClonePresentException e1) {
						logger.info("clean up failed reason :: " + e1);
					}
				}
			}
		}

	}

	/**
	 * Records the same formatted message under both the volume id and the volume name, which
	 * catalogFailedVolumes and the summary read separately.
	 */
	private void markVolumeSnapshotFailed(StorageVolume volume, Exception e) {
		String msg = LogUtil.getMessage(null, LogMessages.SNAPSHOT_FAILED_MSG, new Object[]{e.getMessage()});
		this.failedVolumesId.put(volume.getId(), msg);
		this.failedVolumeNames.put(volume.getName(), msg);
	}

    private StorageSession getStorageSesion(){
        StorageSession storageSession = this.storageSessionFactory.getStorageSession(this.taskContext.getJobsessionContext().getRunAsUserContext());
        return storageSession;

	}
    
	/**
	 * Start failures are only logged. A volume that failed to start is caught later when its fetch
	 * fails.
	 */
	private void startVolumeSnapshotAsync(Map<String, StorageVolume> selectedVols) {
		Iterator<Map.Entry<String, StorageVolume>> volItr = selectedVols.entrySet().iterator();
		while (volItr.hasNext()) {
			Map.Entry<String, StorageVolume> entry = volItr.next();
			String volId = entry.getKey();
			StorageVolume volume = entry.getValue();
			StorageParams params = new StorageParams();
			if (isIncrementalSnapshot) {
				params.setIsIncrementalSnapshot(true);
			}
			try {
				volume.startAsyncSnapshot();
			} catch (StorageConnectionException e) {
				LogUtil.jobLog(logger, "Failed to prepare snapshot as connection failed.");
				logger.info("connection failed reason :: " + e);
			} catch (StorageSnapshotStartException e) {
				LogUtil.jobLog(logger, "Failed to start snapshot : " + e.getLocalizedMessage());
				logger.info("connection failed reason :: " + e);
			}
		}
	}

	/**
	 * Incremental fetches receive the same incremental pool and name that were used at prepare
	 * time.
	 */
	private Map<StorageVolume,StorageSnapshot> getVolumeSnapshotAsync(Map<String, StorageVolume> selectedVols) {
		Iterator<Map.Entry<String, StorageVolume>> volItr = selectedVols.entrySet().iterator();
		Map<StorageVolume,StorageSnapshot> storageVolToSnapshotMap=new HashMap<StorageVolume,StorageSnapshot>();
		while (volItr.hasNext()) {
			Map.Entry<String, StorageVolume> entry = volItr.next();
			String volId = entry.getKey();
			StorageVolume volume = entry.getValue();
			StorageParams params = new StorageParams();
			StoragePool storagePool = getTargetSnapshotStoragePool();
			String storagePoolId = storagePool != null ? storagePool.getId() : volume.getStoragePoolId();
			StorageSnapshot storageSnapshot = null;
			if (isIncrementalSnapshot) {
				StoragePool incrementalStoragePool = getIncrementalSnapshotStoragePool();
				String incStoragePoolId = incrementalStoragePool != null ? incrementalStoragePool.getId() : storagePoolId;
				params.setIncTagetStoragePool(incrementalStoragePool);
				params.setIsIncrementalSnapshot(true);
				params.setIncSnapshotName(getIncSnapshotName());
			}
			try {
				storageSnapshot = volume.getAsyncSnapshot(params);
			} catch (StorageConnectionException e) {
				LogUtil.jobLog(logger, "Failed to prepare snapshot as connection failed.");
				logger.info("connection failed reason :: " + e);
				markVolumeSnapshotFailed(volume, e);
			} catch (StorageSnapshotGetException e) {
				LogUtil.jobLog(logger, "Failed to start snapshot : " + e.getLocalizedMessage());
				logger.info("connection failed reason :: " + e);
				markVolumeSnapshotFailed(volume, e);
			}
			// A volume whose fetch failed is recorded as failed and left out of the map.
			if (storageSnapshot != null) {
				storageVolToSnapshotMap.put(volume, storageSnapshot);
			}
		}
		return storageVolToSnapshotMap;
	}

    
    /**
     * A snapshot failure marks every selected volume failed and rethrows, with StorageException
     * wrapped unchecked. A condense failure only marks volumes partial. Each volume snapshot is
     * then cataloged against the selected volume that has its volume id, followed by the group
     * snapshot and the group itself.
     */
    private Object processConsistencyGroup(StorageConsistencyGroup consistencyGroup)
    {
        StorageConsistencyGroupSnapshot cgSnapshot = null;
        List<StorageSnapshot> snaps = null;
        try
        {
			String msg = LogUtil.getMessage(null, LogMessages.CREATING_CONSISTENCY_GROUP_SNAPSHOT, new Object[0]);
            printTaskCurrentAction(msg);
            cgSnapshot = createConsistencyGroupSnapshot(consistencyGroup);
            snaps = cgSnapshot.getVolumeSnapshots(null);
            
            if(snapshotTaskProgressCollector != null) {
			    createSnapshotInfos(snaps, consistencyGroup, this.consistencyGroupMappings, this.snapshotTaskProgressCollector, this.taskContext);
			}
			this.storageSnapshots.addAll(snaps);
            printSnapshotCreationStatus();
        }
         catch (StorageException e)
        {
             logger.error(LogUtil.getMessage(null, LogMessages.CG_SNAPSHOT_CREATION_FAILED, new Object[]{this.sourceNode.getName(), consistencyGroup.getName(), e.getMessage()}));
             populateFailedConsistencyGroupSnapshotMessage(e.getMessage());
             throw new RuntimeException(e);
        } 
         catch (Exception e)
        {
         logger.error(LogUtil.getMessage(null, LogMessages.CG_SNAPSHOT_CREATION_FAILED, new Object[]{this.sourceNode.getName(), consistencyGroup.getName(), e.getMessage()}));
         populateFailedConsistencyGroupSnapshotMessage(e.getMessage());
         throw e;
		}
        try {
            String msg = LogUtil.getMessage(null, LogMessages.PROTECTION_CONDENSING_CC, new Object[]{consistencyGroup.getName()});
            printTaskCurrentAction(msg);
            condenseConsistencyGroup(consistencyGroup);
        }
        catch (Exception e)
        {
            logger.error(LogUtil.getMessage(null, LogMessages.CONDENSING_CC_FAILED, new Object[]{this.sourceNode.getName(), consistencyGroup.getName(), e.getMessage()}));
            populatePartiallyFailedConsistencyGroupSnapshotMessage(e.getMessage());
        }
		for(StorageSnapshot snap : snaps) {
            catalogSnapshotAndVolume(this.selectedVolumes.get(snap.getVolumeId()), snap);
        }
        catalogConsistencyGroupSnapshot(cgSnapshot);
        catalogConsistencyGroup(consistencyGroup);
        return null;
    }
	
	/**
	 * Reports one progress entry per snapshot. A snapshot whose volume id is not in the group's
	 * mapping is reported with the group name as its storage name and the raw volume id as its
	 * volume name.
	 */
	private static void createSnapshotInfos(
			List<StorageSnapshot> storageSnapshots,
			StorageConsistencyGroup group,
			Map<String, List<StorageVolume>> consistencyGroupMappings,
			SnapshotTaskProgressCollector snapshotTaskProgressCollector, 
			TaskContext taskContext) {
		Map<String, StorageVolume> volumeMap = new HashMap<String, StorageVolume>();
		List<StorageVolume> volumes = consistencyGroupMappings.get(group.getName());
		for (StorageVolume v : volumes) {
			volumeMap.put(v.getId(), v);
		}
		for(StorageSnapshot ss : storageSnapshots) {
			if (volumeMap.containsKey(ss.getVolumeId())) {
				StorageVolume v = volumeMap.get(ss.getVolumeId());
				snapshotTaskProgressCollector.addSnapshotInfo(taskContext.getParameters().getResourceId(),
						new SnapshotTaskProgressCollector.SnapshotInfo(v.getStorageName(), v.getName(), ss.getName()));
			} else {
				snapshotTaskProgressCollector.addSnapshotInfo(taskContext.getParameters().getResourceId(),
						new SnapshotTaskProgressCollector.SnapshotInfo(group.getName(), ss.getVolumeId(), ss.getName()));
			}
		}
	}
    
    /**
     * Creates one snapshot synchronously, then condenses. A creation failure marks the volume
     * failed and returns null; a condense failure only marks it partial. The result is a one-entry
     * map in the shape consume() expects.
     */
    private Object processSnapshot(StorageVolume volume)
    {
    	StorageSnapshot snapshot = null;
        try
        {
        	String msg = LogUtil.getMessage(null, LogMessages.PROTECTION_CREATING_SNAPSHOT, new Object[0]);
            printTaskCurrentAction(msg);

            snapshot = createSnapshot(volume);
            this.storageSnapshots.add(snapshot);
            printSnapshotCreationStatus();
        }
        catch (Exception e)
        {
            logger.error(LogUtil.getMessage(null, LogMessages.VOLUME_SNAPSHOT_FAILED, new Object[]{this.sourceNode.getName(), volume.getName(), e.getMessage()}));
            String msg = LogUtil.getMessage(null, LogMessages.SNAPSHOT_FAILED_MSG, new Object[]{e.getMessage()});
            this.failedVolumesId.put(volume.getId(), msg);
            this.failedVolumeNames.put(volume.getName(), msg);
            return null;
        }
        try {
            String msg = LogUtil.getMessage(null, LogMessages.PROTECTION_CONDENSING_SNAPSHOT, new Object[]{volume.getName()});
            printTaskCurrentAction(msg);
            condense(volume);
        }
        catch (Exception e)
        {
            logger.error(LogUtil.getMessage(null, LogMessages.VOLUME_SNAPSHOT_RETENTION_UPDATE_FAILED, new Object[]{this.sourceNode.getName(), volume.getName(), e.getMessage()}));
            String msg = LogUtil.getMessage(null, LogMessages.SNAPSHOT_CONDENSE_FAILURE_MSG, new Object[]{e.getMessage()});
            this.partiallySuccessfulVolumeNames.put(volume.getName(), msg);
        }

        if(snapshotTaskProgressCollector != null) {
		    snapshotTaskProgressCollector.addSnapshotInfo(taskContext.getParameters().getResourceId(), 
				new SnapshotTaskProgressCollector.SnapshotInfo(volume.getStorageName(), volume.getName(), snapshot.getName()));				
		}
        
        Map<StorageVolume, StorageSnapshot> data = new HashMap<StorageVolume, StorageSnapshot>();
        data.put(volume, snapshot);
         return data;
    }
    /**
     * Processes groups in mapping order. An exception from one group propagates and skips the
     * groups after it.
     */
    private Object processConsistencyGroups() {
        for (Map.Entry<String, List<StorageVolume>> entry : consistencyGroupMappings.entrySet()) {
            processConsistencyGroup(consistencyGroups.get(entry.getKey()));
        }
        return null;
    }
    
    /**
     * The consistency group path catalogs inside processConsistencyGroup and returns null. The
     * volume path returns a volume-to-snapshot map for consume() to catalog.
     */
    public Object process(Object item)
    {
    	
        if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext))
        {
            return null;
        }
        if (consistencyGrpEnabled) {
        	return processConsistencyGroups();
        }
        return processSnapshotAsync(selectedVolumes);	
    }
    
    
    /**
     * Returns a new empty list, so this executor never schedules follow-on task parameters.
     */
    public List<JobTaskParameters> consume(Object item)
    {
        List<JobTaskParameters> jobParams = new ArrayList<JobTaskParameters>();
        if (item != null)
        {
            Map<StorageVolume,StorageSnapshot> data = (Map<StorageVolume,StorageSnapshot>)item;
            for(Map.Entry<StorageVolume, StorageSnapshot> entry : data.entrySet()){
            	catalogSnapshotAndVolume(entry.getKey(),entry.getValue());
            }
        }
        return jobParams;
    }

    /**
     * Status is decided step by step, and each later check overrides the earlier ones: a stop
     * request gives CANCELLED, a cancel request gives STOPPED, any partial volume gives PARTIAL,
     * and no protected volume gives FAILED. For example, two volumes cataloged with one condense
     * failure end as PARTIAL. The progress collector is told the task completed even if reporting
     * throws.
     */
    public void afterExecution(XSBStatus status)
    {
        try{
	        printSnapshotCreationStatus();
	        printTaskCurrentAction(null);
	        SummaryTaskInfo.AdditionalInfo info = new SummaryTaskInfo.AdditionalInfo();
	        info.setFailedObjects(this.failedVolumeNames);
	        info.setPartiallySuccessfulObjects(this.partiallySuccessfulVolumeNames);
	        info.setType("Volumes");
	        List<SummaryTaskInfo.AdditionalInfo> infoList = new ArrayList<SummaryTaskInfo.AdditionalInfo>();
	        infoList.add(info);
	        this.sti.setAdditionalInfo(infoList);
	        JobAndTaskContextUtils.addSummaryTaskInfo(this.taskContext, this.sti);
	        String snapshotStatus = XSBStatus.COMPLETED.name();
	        if (JobAndTaskContextUtils.isJobStopRequested(this.taskContext))
	        {
	            this.sti.setExecutionResult(XSBStatus.CANCELLED);
	            status = XSBStatus.CANCELLED;
	        }
	        if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext))
	        {
	            snapshotStatus = XSBStatus.STOPPED.name();
	            status = XSBStatus.STOPPED;
	        }
	        if (this.partiallySuccessfulVolumeNames.size() > 0)
	        {
	            snapshotStatus = XSBStatus.PARTIAL.name();
	            status = XSBStatus.PARTIAL;
	        }
	        if (this.protectedVolumes.size() == 0) {
	            status = XSBStatus.FAILED;
	        }
	        if (this.protectedVolumes.size() > 0) {
	            catalogTaskInfo(snapshotStatus);
	        }
	        this.sti.setExecutionResult(status == null ? XSBStatus.UNKNOWN : status);
	        String timeCompletion = TimeConversionUtil.convertTime(this.sti.getElapsedTime());
	        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
	                LogMessages.END_SNAPSHOT_TASK.toString(), new Object[]{
	                        this.taskContext.getTaskId(),
	                        this.sti.getNodeName(),
	                        timeCompletion,
	                        this.sti.getExecutionResult().toString() });
	        // Failure messages are joined with "|"; for example, messages A and B give A|B. The
	        // result stays null when nothing failed.
	        StringBuilder errMsg = new StringBuilder();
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
	        LifeCyclePolicyHelper policyHelper = this.policyHelperFactory.getLifeCyclePolicyHelper(null, null);
	        policyHelper.stopTask(this.taskContext, status, lastErrorMessage, getProtectionTaskInfoPrimaryKey());
	        }finally {
	            if (this.snapshotTaskProgressCollector != null) {
	                this.snapshotTaskProgressCollector.snapshotTaskCompleted(this.taskContext.getParameters().getResourceId());
	            }
	        }
	    }

    /**
     * Builds the policy-level snapshot name from the sub-policy id, the policy id and name, and
     * the source node's storage type, so sourceNode must be resolved first.
     */
    private String getSnapshotName()
    {	
        String policyName = this.taskContext.getJobsessionContext().getPolicySnapshot().getName();
        Long policyId = this.taskContext.getJobsessionContext().getPolicySnapshot().getId();
        return ProtectionServiceProviderUtils.getSnapshotName(this.subPolicyId, null,
                policyId, policyName, this.sourceNode.getStorageType());
    }
    
    private String getIncSnapshotName()
    {
        String policyName = this.taskContext.getJobsessionContext().getPolicySnapshot().getName();
        Long policyId = this.taskContext.getJobsessionContext().getPolicySnapshot().getId();
        return ProtectionServiceProviderUtils.getIncrementalSnapshotName(this.subPolicyId, null,
                policyId, policyName, this.sourceNode.getStorageType());
    }
    
    /**
     * Asks jobHelper for the destination but returns a new empty map, whatever that call returns.
     */
    public Map<String, String> getFlashCopyTargetSGPoolMapping(String subPolicyName)
	{
		this.jobHelper.getFlashCopyDestination(subPolicyName);
		Map<String, String> nodeMDiskMap = new HashMap<String,String>();
		return nodeMDiskMap;
	}
	
	public Map<String, String> getIncFlashCopyTargetSGPoolMapping(String subPolicyName)
	{
		this.jobHelper.getIncrementalFlashCopyDestination(subPolicyName);
		Map<String, String> nodeMDiskMap = new HashMap<String,String>();
		return nodeMDiskMap;
	}
	
    /**
     * Passes the URL through HttpUtil.replaceHttpsWithHttp before parsing it, and turns a syntax
     * error into URLCreationFailedException with the same message.
     */
    private URI getURI(String url)
    {
        try
        {
            return new URI(HttpUtil.replaceHttpsWithHttp(url));
        }
        catch (URISyntaxException e)
        {
            throw new URLCreationFailedException(e.getMessage());
        }
    }
}
