/*
 * Chooses, creates or reopens the storage volume that receives application backups, and keeps the
 * catalog record that describes it. A new target goes through createDestinationStorageVolume: init
 * reads the job helper and policy info from the job session, getDestinationInformation resolves a
 * site destination to one storage server by free-space filtering and load balancing,
 * createStorageSession opens that server, and getTargetStoragePoolInfo and autoProvisionStorage
 * pick a pool, check its free space and create the volume. An existing target is reopened through
 * loadBackupTargetVolume or createSessionForExistingVolume, and isNewDestinationRequired decides
 * whether a previous volume can be reused. The session, server, pool, volume and current
 * VolumeInfo sit in shared fields that these steps fill in order, and subclasses supply the volume
 * type, size and mount or share details.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.targetvolume;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeUpdateParam;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementPool;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupTargetInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.loadbalance.LoadBalanceSelector;
import com.seldevel.ecx.serviceprovider.protection.application.cal.loadbalance.LoadBalanceStrategy;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManagerFactory;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceRequest;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceToken;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.commons.utility.ByteConversionUtil;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.AggregateFreeSpaceError;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.StorageQuotaExceeded;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Abstract base for the target-volume handlers. Its instance fields carry state from one step to
 * the next, so the methods that read storageServer, dstSGPool, dstVolume or jobHelper work only
 * after the steps that set them have run.
 */
public abstract  class BackupTargetVolumeHandlerBase {


    private static final Logger logger = LoggerFactory.getLogger(BackupTargetVolumeHandlerBase.class);
    /**
     * Server name compared case-insensitively in findStorageServer. A server with this name is
     * kept aside and used only when no other server qualifies.
     */
    private static  String LOCAL_VSNAP = "localhost";
    /**
     * Destination target map of the active sub-policy. It is filled by init and
     * getDestinationInformation, or loaded lazily when a method finds it null, and it feeds the
     * resource type and id checks.
     */
    private Map<String, Object> destinationTarget;
    protected Map<String, Object> destinationOptions;
    private ProtectionJobHelper jobHelper;
    /**
     * Raw destination resource entries of the sub-policy. getTargetSGPoolIDs keeps the ids of the
     * entries whose type is "pool".
     */
    private List<Object> destinationResource;
    private String destinationResourceType;
    /**
     * Starts as the destination id from the policy. For a site destination it is replaced by the
     * chosen storage id, or set to null when no server qualifies, and createStorageSession then
     * fails on the null.
     */
    private String destinationResourceId;
    private String subPolicyName;
    private String subPolicyId;
    private SWFPolicyInfo swfPolicyInfo;
    protected TaskContext taskContext;
    protected StorageSession session;
    protected StorageServer storageServer;
    protected StorageVolume dstVolume;
    protected StoragePool dstSGPool;
    protected Storage storage;
    /**
     * Catalog record of the volume in use. loadBackupTargetVolume sets it, and
     * updateVolumeMountPointInfo and deleteExistingVolumeInfo change and persist it.
     */
    protected VolumeInfo currentVolumeInfo;
    protected ResourceManager storageResourceManager;
    /**
     * Minimum free space in GB that checkPoolSize enforces. It is read from the
     * "targetfreespaceerrorgb" preference, and when that preference is missing or unreadable the
     * field keeps its current value, which is zero until a preference has been read.
     */
    protected int minimumRequiredFreeSpace;
    protected boolean setupComplted;

    /**
     * Mount results keyed by app server id. Each entry counts the backup sessions that still use
     * that server's mount.
     */
    private Map<String,MountResult> mountResults = new HashMap<>();


    /**
     * Name of a load-balance strategy from the property file. getBalanceStrategy uses it only when
     * the site has a ratio set and the selector recognises the name.
     */
    @Autowired
    @Value("${application.protection.loadbalance.strategy}")
    private String loadbalanceStrategyProperty;

    @Autowired
    private LoadBalanceSelector appLoadBalanceSelector;

    @Autowired
    private StorageSessionFactory storageSessionFactory;

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private ResourceManagerFactory resourceManagerFactory;

    /**
     * Value injected from the property file. checkPreferences replaces it with the stored
     * preference when one can be read, so the property only acts as the fallback.
     */
    @Autowired
    @Value("${protection.protectionprovider.targetfreespacewarnpercentage}")
    protected int freeSpaceWarnPercentage;

    @Autowired
    @Value("${protection.protectionprovider.targetfreespaceerrorpercentage}")
    protected int freeSpaceErrorPercentage;

    @Autowired
    @Value("${protection.protectionprovider.enforcetargetfreespace}")
    protected boolean enforceTargetFreespace;

    @Autowired
    @Value("${protection.protectionprovider.minimumrequiredfreespaceingb}")
    protected int minimumRequiredFreespaceInGB;

    @Autowired
    private SiteDAO siteDAO;

    @Autowired
    private Translator translator;

    @Autowired
    private PreferenceServiceFactory preferenceServiceFactory;


    /**
     * Holds one mount of the target on an app server plus the set of backup sessions using it.
     * Because the sessions sit in a set, adding the same session twice is counted once, and
     * removing it once frees it.
     */
    public static class MountResult {
        private BliBackupTargetInfo bliBackupTargetInfo;
        private Set<String> backupSessions = new HashSet<>();

        public MountResult(BliBackupTargetInfo bliBackupTargetInfo, String backupSession) {
            this.bliBackupTargetInfo = bliBackupTargetInfo;
            this.backupSessions.add(backupSession);
        }
        public BliBackupTargetInfo getBliBackupTargetInfo() {
            return bliBackupTargetInfo;
        }

        public Set<String> getBackupSessions() {
            return backupSessions;
        }

        public void addBackupSession(String backupSession) {
            this.backupSessions.add(backupSession);
        }
        public void removeBackupSession(String backupSession){
            this.backupSessions.remove(backupSession);
        }

        /**
         * True while at least one session still holds the mount; removeMountResults uses this to
         * decide when to drop the entry.
         */
        public boolean anySessionsRemaining() {
            return this.backupSessions.size() > 0;
        }
    }

    /**
     * Replaces any existing entry for the app server, so sessions recorded on the earlier entry
     * are dropped along with it.
     */
    public void addToMountResults(String appServerId, String sessionId, BliBackupTargetInfo bliBackupTargetInfo) {
        MountResult mountResult = new MountResult(bliBackupTargetInfo, sessionId);
        this.mountResults.put(appServerId,mountResult );
    }

    /**
     * Registers an extra session on an existing mount and returns it, or returns null when the app
     * server has no mount yet and the caller must mount and call addToMountResults.
     */
    public MountResult getMountResultsAndAddSession(String appServerId, String sessionId) {
        MountResult mountResult =  this.mountResults.get(appServerId);
        if(mountResult != null)
            mountResult.addBackupSession(sessionId);
        return mountResult;
    }
    /**
     * Unlike removeMountResults, this keeps the entry even when its last session leaves.
     */
    public MountResult getMountResultsAndRemoveSession(String appServerId , String sessionId) {
        MountResult mountResult =  this.mountResults.get(appServerId);
        if(mountResult != null)
            mountResult.removeBackupSession(sessionId);
        return mountResult;
    }
    /**
     * Drops the entry once its last session is gone. With sessions {"a","b"}, removing "a" keeps
     * the entry, and removing "b" afterwards removes it. An unknown app server id is ignored.
     */
    public void removeMountResults(String appServerId, String sessionId) {

        MountResult mountResult =  this.mountResults.get(appServerId);
        if(mountResult == null)
            return;
        mountResult.removeBackupSession(sessionId);
        if(!mountResult.anySessionsRemaining())
            this.mountResults.remove(appServerId);

    }

    public boolean mountedOnAnyServer() {
        return  this.mountResults.size() != 0;
    }


    /**
     * Reopens the target volume named by a catalog primary key and returns its details, or null
     * when the catalog has no single matching record or the storage lookups throw. A missing
     * storage server raises an XSBException instead. On success the shared session, storageServer,
     * dstVolume and storage fields are set, and currentVolumeInfo is persisted again under the
     * current job session id.
     */
    public BliBackupTargetInfo loadBackupTargetVolume(String volumeKey , TaskContext taskcontext)
    {

        // Stops here without opening a storage session when the catalog lookup fails.
        currentVolumeInfo = getBackupTargetVolumeInfoForInstance(volumeKey);
        if (currentVolumeInfo == null)
            return null;

        // The storage session is opened as the job's run-as user, so volume access follows that
        // user's rights.
        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        session = storageSessionFactory.getStorageSession(userContext);

        try {
            storageServer = session.getStorageServer(currentVolumeInfo.getStorageVolumeInfo().getStorageId(), currentVolumeInfo.getStorageVolumeInfo().getStorageServerId());
            if(storageServer == null)
                throw new XSBException(translator.translateByKey(LogMessages.ERROR_FINDING_STORAGESERVER.toString()));
            // Passes null as the second argument of getVolume, the same call form used everywhere
            // else in this class.
            dstVolume = storageServer.getVolume(currentVolumeInfo.getStorageVolumeInfo().getVolumeId(), null);
            storage = session.getStorage(storageServer.getStorageId());
        } catch (   RetrievalFailedException | StorageNotFoundException | StorageVolumeGetException
                    |   StorageVolumeNotFoundException   | StorageConnectionException   e) {
            // These lookup failures are logged and turned into a null result, so the caller can go
            // on as if no previous volume existed.
            logger.info("Failed to get log volume:"+e.getLocalizedMessage(), e);
            return null;
        }
        BliBackupTargetInfo backupDestinationInfo = new BliBackupTargetInfo();
        backupDestinationInfo.setStorageVolume(dstVolume);
        backupDestinationInfo.setStorageServer(storageServer);
        backupDestinationInfo.setStorage(storage);
        backupDestinationInfo.setVolumeType(getTargetVolumeFileSystemType());
        if (this instanceof BackupTargetVolumeHandlerCifs) {
        }

        // The subclass adds the mount or share details before the record is saved, so the returned
        // object is complete.
        addMountOrShareInformation(backupDestinationInfo);
        updateApplicationBackupInfoForInstance(currentVolumeInfo);

        return backupDestinationInfo;
    }

    /**
     * Subclass hooks. The volume type, size and block size feed the create parameters in
     * createTargetVolume, and a size of zero or less leaves the size text out of the log message.
     */
    abstract String getTargetVolumeType();
    abstract String getTargetVolumeFileSystemType();
    abstract long getTargetVolumeSize();
    abstract long getBlockSize();

    abstract void addMountOrShareInformation(BliBackupTargetInfo backupDestinationInfo);

    public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
        this.preferenceServiceFactory = preferenceServiceFactory;
    }

    /**
     * Runs once after injection, so the property defaults are already set before the stored
     * preferences may replace them.
     */
    @PostConstruct
    private void initialize() {
        checkPreferences();
    }

    /**
     * The call order matters. init loads jobHelper and the sub-policy name,
     * getDestinationInformation needs both to resolve the destination id, createStorageSession
     * needs that id to open the server, getTargetStoragePoolInfo needs the server, and
     * autoProvisionStorage needs the server and pool to create the volume.
     */
    protected void createDestinationStorageVolume(BackupTargetVolumeHandler.TargetOptions targetOptions) {
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CREATING_TARGET_VOLUME_DATABASE_BACKUP.toString(), new Object[0]);
        this.init();
        getDestinationInformation(targetOptions);
        createStorageSession();
        getTargetStoragePoolInfo();
        autoProvisionStorage(targetOptions);
    }

    /**
     * Re-reads all four free-space limits. checkPoolSize calls this each time, so a preference
     * changed between jobs takes effect on the next check.
     */
    private void checkPreferences() {
        freeSpaceWarnPercentage = getTargetFreeSpaceWarningPercentage();
        freeSpaceErrorPercentage = getTargetFreeSpaceErrorPercentage();
        enforceTargetFreespace = getEnforceTargetFreeSpace();
        minimumRequiredFreeSpace = getTargetFreeSpaceErrorGB();

    }

    /**
     * Any failure, including a stored value of the wrong type, which makes the cast inside the try
     * throw, is logged and leads to the current field value being kept.
     */
    private Boolean getEnforceTargetFreeSpace() {
        Boolean value = null;
        try {
            value = (Boolean) (preferenceServiceFactory.getService())
                    .getValue("pref.protection.protectionprovider.enforcetargetfreespace");
        } catch (Exception ex) {
            logger.error(ex.getMessage(),ex);
        }
        if (value != null) {
            return value;
        }

        return enforceTargetFreespace;
    }

    /**
     * Same pattern as the other preference readers: the stored value wins, otherwise the field's
     * current value is returned.
     */
    private Integer getTargetFreeSpaceWarningPercentage() {
        Integer value = null;
        try {
            value = (Integer) (preferenceServiceFactory.getService())
                    .getValue("pref.protection.protectionprovider.targetfreespacewarnpercentage");
        } catch (Exception ex) {
            logger.error(ex.getMessage(),ex);
        }
        if (value != null) {
            return value;
        }

        return freeSpaceWarnPercentage;
    }

    private Integer getTargetFreeSpaceErrorPercentage() {
        Integer value = null;
        try {
            value = (Integer) (preferenceServiceFactory.getService())
                    .getValue("pref.protection.protectionprovider.targetfreespaceerrorpercentage");
        } catch (Exception ex) {
            logger.error(ex.getMessage(),ex);
        }
        if (value != null) {
            return value;
        }

        return freeSpaceErrorPercentage;
    }
    /**
     * Falls back to minimumRequiredFreeSpace, not to the injected minimumRequiredFreespaceInGB.
     */
    private Integer getTargetFreeSpaceErrorGB() {
        Integer value = null;
        try {
            value = (Integer) (preferenceServiceFactory.getService())
                    .getValue("pref.protection.protectionprovider.targetfreespaceerrorgb");
        } catch (Exception ex) {
            logger.error(ex.getMessage(),ex);
        }
        if (value != null) {
            return value;
        }

        return minimumRequiredFreeSpace;
    }
    /**
     * Builds the volume name before choosing a pool, so the name's timestamp is taken even when no
     * pool is found. When getTargetStoragePoolInfo left no pool, the pool with the most free space
     * on the server is taken. A pool-listing failure is logged, and the AggregateFreeSpaceError
     * that follows is what stops the job.
     */
    private void autoProvisionStorage(BackupTargetVolumeHandler.TargetOptions targetOptions) {

        String dstVolName = getTargetStorageVolumeName();
        if (dstSGPool == null) {
            try {
                autoPickTargetSGPool();
            } catch (StorageConnectionException | StoragePoolGetException e) {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_AUTO_PICK_TARGET_STORAGE_POOL.toString(),
                        new Object[0]);
            }
            if (dstSGPool == null) {
                String msg = "No resource pool found with enough free space";
                throw new AggregateFreeSpaceError(msg);
            }
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.RESOURCE_POOLS_GIVEN_SELECTING_CREATING_TARGET_DATA_STORE.toString(),
                    new Object[] { this.dstSGPool.getName() });
        }

        // Can throw StorageQuotaExceeded, which prevents volume creation on a pool that is too
        // full.
        checkPoolSize();

        dstVolume = createTargetVolume(dstVolName, targetOptions);
    }

    /**
     * Reuse test for the volume of a previous backup. Null means there was no previous backup, so
     * nothing needs replacing. Otherwise a new destination is needed when the storage or volume is
     * gone, when the storage now belongs to another site, or when the policy destination changed.
     * These checks read jobHelper and destinationTarget, so init and getDestinationInformation
     * must have run first.
     */
    public boolean isNewDestinationRequired(VolumeInfo prevBackupInfo) {
        if (prevBackupInfo == null)
            return false;

        if (isStorageOrVolumeNotFound(prevBackupInfo))
            return true;

        if (isStorageServerMoved(prevBackupInfo))
            return true;

        if (isDestinationChanged(prevBackupInfo))
            return true;

        return false;
    }

    /**
     * Requests a storage resource token for one instance. The stream count is the app server's max
     * concurrency, capped at the instance's database count. For example, a concurrency of 8 with 3
     * databases gives 3, and a concurrency of 0 or missing op properties also gives 3.
     * storageServer and storageResourceManager must already be set.
     */
    public ResourceToken generateResourceToken(AppServerInfo appServer, SourceInstanceInfo instance) {
        int maxStreams = appServer.getAppServer().getOpProperties() != null
                ? appServer.getAppServer().getOpProperties().getMaxConcurrency()
                : 0;
        if ((maxStreams == 0) || (maxStreams > instance.getSourceDatabases().size()))
            maxStreams = instance.getSourceDatabases().size();
        ResourceRequest request = new ResourceRequest(storageServer.getKey(), storageServer.getName(), taskContext, ResourceManager.RequesterType.APPLICATION,
                instance.getId(), instance.getName(), maxStreams);
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.STORAGE_MANAGER_REQUEST_TOKEN_INSTANCE_BACKUP.toString(),
                new Object[] { instance.getName(), maxStreams });
        ResourceToken resourceToken = storageResourceManager.getResourceToken(request);
        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.STORAGE_MANAGER_TOKEN_REQUEST_GRANTED.toString(),
                new Object[] { storageServer.getName() });
        return resourceToken;
    }

    /**
     * Null is accepted and ignored, so callers can release in a finally block even when token
     * generation failed.
     */
    public void releaseResourceToken(ResourceToken resourceToken) {
        if (resourceToken != null)
            storageResourceManager.releaseResourceToken(resourceToken);
    }

    /**
     * Opens its own session and closes it in finally, leaving the shared session field untouched.
     * Missing storage or server, a null volume, or either not-found exception counts as not found.
     * Any other exception returns false, so an unreachable storage system does not by itself force
     * a new base backup.
     */
    private boolean isStorageOrVolumeNotFound(VolumeInfo prevBackupInfo) {
        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        StorageSession session = storageSessionFactory.getStorageSession(userContext);
        Storage storage;

        VolumeInfo.StorageVolumeInfo storageVolumeInfo = prevBackupInfo.getStorageVolumeInfo();

        String storageId = storageVolumeInfo.getStorageId();
        String storageServerId = storageVolumeInfo.getStorageServerId();
        String volumeId = storageVolumeInfo.getVolumeId();
        try {
            storage = session.getStorage(storageId);
            if (storage == null)
                return true;
            StorageServer storageServer = storage.getStorageServer(storageServerId);
            if (storageServer == null)
                return true;
            StorageVolume volume = storageServer.getVolume(volumeId, null);
            if (volume != null)
                return false;
        } catch (StorageNotFoundException e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.DEFAULTING_BASE_BACKUP_DUE_MISSING_STORAGE.toString(), new Object[] {storageId});
            return true;
        } catch (StorageVolumeNotFoundException e) {
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.DEFAULTING_BASE_BACKUP_DUE_MISSING_STORAGE_VOLUME.toString(), new Object[] { storageVolumeInfo.getVolumeName()});
            return true;
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            return false;
        } finally {
            if (session != null)
                session.close();
        }

        return true;
    }

    /**
     * Applies only when the destination is a site. It returns true when the previous storage's
     * site id differs from the current destination id. Missing storage, non-site destinations and
     * any exception, including a null resource type, give false.
     */
    private boolean isStorageServerMoved(VolumeInfo prevBackupInfo) {

        String destinationResourceId = jobHelper.getResourceId(destinationTarget);
        String destinationResourceType = jobHelper.getResourceType(destinationTarget);

        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        StorageSession session = storageSessionFactory.getStorageSession(userContext);

        String storageId = prevBackupInfo.getStorageVolumeInfo().getStorageId();
        try {
            Storage storage = session.getStorage(storageId);
            if (storage == null)
                return false;

            String storageSiteId = storage.getSiteId();

            if (!destinationResourceType.equals("site")) {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.SKIPPING_STORAGE_SERVER_SITE_CHECK.toString(), new Object[0]);
                return false;
            }

            // For example, the previous storage is on site "2" and the policy now targets site
            // "3", so the volume is treated as moved.
            if (destinationResourceId != null && !destinationResourceId.equals(storageSiteId)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (session != null)
                session.close();
        }

        return false;
    }

    /**
     * Compares the destination type and id saved with the previous volume to the current policy. A
     * saved value that is missing is replaced by the current one, so older records without
     * destination fields count as unchanged. For example, saved ("site","2") against current
     * ("site","3") gives true.
     */
    private boolean isDestinationChanged(VolumeInfo prevBackupInfo) {
        String destinationResourceId = jobHelper.getResourceId(destinationTarget);
        String destinationResourceType = jobHelper.getResourceType(destinationTarget);

        VolumeInfo.StorageVolumeInfo storageVolumeInfo = prevBackupInfo.getStorageVolumeInfo();

        String prevResId = storageVolumeInfo.getDestinationResourceId();
        String prevResType = storageVolumeInfo.getDestinationResourceType();

        prevResId = (prevResId == null) ? destinationResourceId : prevResId;
        prevResType = (prevResType == null) ? destinationResourceType : prevResType;

        if (prevResType.equals(destinationResourceType) && prevResId.equals(destinationResourceId))
            return false;

        return true;
    }

    /**
     * Volume name made of a prefix, the job id, the sub-policy id and an upper-case hex timestamp.
     * For example, job id 1005, sub-policy 7 and time 4095 give "spp_1005_7_FFF". The unique time
     * keeps names distinct when several volumes are created within the same millisecond.
     */
    private String getTargetStorageVolumeName() {
        String jobId = taskContext.getJobsessionContext().getJobId();

        long time = getUniqueCurrentTime();

        String name = "spp_" + jobId + "_" + subPolicyId + "_" + Long.toHexString(time).toUpperCase(Locale.US);
        return name;
    }

    /**
     * Shared by all handlers in the process, so uniqueness holds across instances and threads.
     */
    private static final AtomicLong lastSystemTime = new AtomicLong();

    // Returns a timestamp strictly greater than any previously returned one, retrying a bounded number of times.
    public static long getUniqueCurrentTime()
    {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 20; i++)
        {
            final long lastTime = lastSystemTime.get();
            // If another caller already used this millisecond or a later one, step one past it.
            // For example, last 1000 and now 1000 gives 1001.
            if (lastTime >= now)
            {
                now = lastTime + 1;
            }
            // The compare-and-set fails when another thread changed the value since the read. The
            // loop then rereads and retries, up to 20 times.
            if (lastSystemTime.compareAndSet(lastTime, now))
            {
                return now;
            }

        }
        // After 20 lost races the value returned may equal one already handed out.
        logger.info("Failed to get a unique timestamp...");
        return now;
    }

    /**
     * Creates the volume in the chosen pool with the subclass's type, size and block size and the
     * sync-write flag from the target options. A create failure is logged with a localized message
     * and rethrown as an XSBException carrying that message and the cause.
     */
    private StorageVolume createTargetVolume(String dstVolName, BackupTargetVolumeHandler.TargetOptions targetOptions) {
        StorageVolume volume;
        try
        {
            StorageVolumeCreateParams createParams = new StorageVolumeCreateParams();
            createParams.setName(dstVolName);
            createParams.setVolumeType(getTargetVolumeType());
            createParams.setStoragePoolIds(new String[] { dstSGPool.getId() });
            long volumeSize = getTargetVolumeSize();
            createParams.setSize(volumeSize);
            createParams.setSizeBlocks(getBlockSize());
            createParams.setSyncwrite(targetOptions.isSyncWrite());
            String message = "";
            if(volumeSize > 0)
                message = message+"(Size:" + ByteConversionUtil.byteToSize(volumeSize, 0)+")";

            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CREATING_TARGET_VOLUME_BACKUPS_ON_STORAGE.toString(),
                    new Object[] { dstVolName, storageServer.getName(), message });
            volume = storageServer.createVolume(createParams);

        }
        catch (StorageVolumeCreateException e)
        {
            String message = LogUtil.getMessage(null, LogMessages.FAILED_CREATE_TARGET.toString(),
                    new Object[] { e.getLocalizedMessage() });
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_CREATE_TARGET.toString(),
                    new Object[] { e.getLocalizedMessage() });
            logger.info(e.getMessage(),e);
            throw new XSBException(message, e);
        }
        return volume;

    }

    /**
     * Picks the pool with the most free space on the server, starting from any pool already
     * chosen. On equal free space the earlier pool stays, because only a strictly larger value
     * replaces it.
     */
    protected void autoPickTargetSGPool() throws StorageConnectionException, StoragePoolGetException {
        StoragePool[] sgPools = storageServer.getStoragePools();
        for (StoragePool sg : sgPools) {
            double currFreeSpace = sg.getFreeSpace();
            if (dstSGPool == null) {
                dstSGPool = sg;
            } else {
                double selectedOne = dstSGPool.getFreeSpace();
                if (selectedOne < currFreeSpace) {
                    dstSGPool = sg;
                }
            }
        }
    }

    /**
     * Sets the shared session and storageServer fields and returns the server. Lookup failures and
     * a missing server both end in an XSBException, unlike loadBackupTargetVolume, which returns
     * null for lookup failures.
     */
    protected StorageServer getStorageServerForExistingVolume(VolumeInfo volumeInfo, BackupTargetVolumeHandler.TargetOptions targetOptions) {

            UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
            session = storageSessionFactory.getStorageSession(userContext);

            try {

                storageServer = session.getStorageServer(volumeInfo.getStorageVolumeInfo().getStorageId(), volumeInfo.getStorageVolumeInfo()
                        .getStorageServerId());

                if (storageServer == null)
                    throw new XSBException(translator.translateByKey(LogMessages.ERROR_FINDING_STORAGESERVER.toString()));


            } catch (RetrievalFailedException | StorageNotFoundException | StorageVolumeGetException
                    | StorageVolumeNotFoundException | StorageConnectionException e) {
                throw new XSBException("Failed to create storage session/get volume ", e);
            }

            return storageServer;

    }
    /**
     * Reopens an existing target for another backup: the server, the volume, its pool and the
     * storage. The sync-write flag and pool checks do not abort on their own storage errors, but a
     * missing server or any lookup failure throws an XSBException.
     */
    protected void createSessionForExistingVolume(VolumeInfo volumeInfo, BackupTargetVolumeHandler.TargetOptions targetOptions) {


            UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
            session = storageSessionFactory.getStorageSession(userContext);

            try {
                storageServer = session.getStorageServer(volumeInfo.getStorageVolumeInfo().getStorageId(), volumeInfo.getStorageVolumeInfo()
                        .getStorageServerId());

                if (storageServer == null)
                    throw new XSBException(translator.translateByKey(LogMessages.ERROR_FINDING_STORAGESERVER.toString()));

                dstVolume = storageServer.getVolume(volumeInfo.getStorageVolumeInfo().getVolumeId(), null);

                Boolean syncWrite = dstVolume.isSyncWrite();
                // Updates the volume when its sync-write flag is unknown or differs from the
                // options. A failed update is only logged, so the backup goes on with the old
                // setting.
                if(syncWrite == null || syncWrite != targetOptions.isSyncWrite()) {
                    StorageVolumeUpdateParam updateParams = new StorageVolumeUpdateParam();
                    updateParams.setSyncwrite(targetOptions.isSyncWrite());
                    try {
                        dstVolume.updateVolume(updateParams);
                    } catch (StorageVolumeUpdateException e) {
                        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION.toString(),
                                new Object[] { e.getLocalizedMessage() });
                        logger.info(e.getMessage(),e);
                    }
                }

                try
                {
                    // If this lookup throws, dstSGPool keeps whatever value it had before, and
                    // that value is what the null check below sees.
                    dstSGPool = storageServer.getStoragePool(dstVolume.getStoragePoolId());
                }
                catch (StorageConnectionException | StoragePoolGetException e1)
                {
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION.toString(),
                            new Object[] { e1.getMessage() });
                }
                if (dstSGPool == null)
                {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_CONNECT_GET_POOL_STORAGESERVER.toString(),
                            new Object[] { storageServer.getName() });
                }
                else
                {
                    // The free-space limits are enforced on the existing volume's pool as well,
                    // and this can throw StorageQuotaExceeded.
                    checkPoolSize();
                }

                this.storage = session.getStorage(storageServer.getStorageId());

            } catch (RetrievalFailedException | StorageNotFoundException | StorageVolumeGetException
                    | StorageVolumeNotFoundException | StorageConnectionException e) {
                throw new XSBException("Failed to create storage session/get volume ", e);
            }

    }

    /**
     * Opens the storage named by destinationResourceId and its server. By this point the id is
     * either the policy's direct target or the storage id chosen for a site.
     */
    protected void createStorageSession() {


        String subPolicySubType = swfPolicyInfo.getSubPolicySubType(subPolicyName);
        if ((subPolicySubType == null) || subPolicySubType.isEmpty()) {
            subPolicySubType = "Vsnap";
        }

        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        session = storageSessionFactory.getStorageSession(userContext);

        try {
            // Null here means site resolution found no usable server, and the error reported is
            // that the storage server could not be found.
            if (this.destinationResourceId == null) {

                String message = translator
                        .translateByKey((LogMessages.ERROR_FINDING_STORAGESERVER.toString()));
                throw new XSBException(message);
            }
            this.storage = session.getStorage(destinationResourceId);
            // The same id is used to look up both the storage and its server.
            this.storageServer = this.storage.getStorageServer(destinationResourceId);

            if(this.storageServer ==null) {
                String message = translator
                        .translateByKey((LogMessages.ERROR_FINDING_STORAGESERVER.toString()));
                throw new XSBException(message);
            }
        } catch (RetrievalFailedException | StorageNotFoundException | StorageConnectionException e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION.toString(),
                    new Object[] { e.getMessage() });
            throw new XSBException(e.getMessage(), e);
        }

    }
    /**
     * When a volume is already known, its own pool is used. Otherwise the pool with the most free
     * space among the pools listed in the policy is chosen. With no pools listed, dstSGPool is
     * left as it is, and autoProvisionStorage then picks across the whole server.
     */
    protected void getTargetStoragePoolInfo()
    {
        if (dstVolume != null)
        {
            try
            {
                dstSGPool = storageServer.getStoragePool(dstVolume.getStoragePoolId());
                return;
            }
            catch (StorageConnectionException | StoragePoolGetException e)
            {
                // A failed lookup of the volume's pool is logged and falls through to the policy
                // pool selection below.
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION.toString(),
                        new Object[] { e.getMessage() });
            }
        }
        try {
            StoragePool[] sgPools = storageServer.getStoragePools();
            List<String> targSGPools = getTargetSGPoolIDs();
            if (targSGPools.size() > 0) {
                for (StoragePool sg : sgPools) {
                    if (targSGPools.contains(sg.getId())) {
                        double currFreeSpace = sg.getFreeSpace();
                        if (dstSGPool == null) {
                            dstSGPool = sg;
                        } else {

                            double selectedOne = dstSGPool.getFreeSpace();
                            if (selectedOne < currFreeSpace) {
                                dstSGPool = sg;
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_POOL_EXCEPTION.toString(),
                    new Object[] { e.getMessage() });
        }
    }

    /**
     * Positive when the effective pool size exceeds the volume size. For example, an effective
     * pool of 400 GB and a volume of 100 GB give 300 GB.
     */
    protected long volumeComparisonToPool() {
        long poolSize = getPoolSizeWithCompressionAndDedupFactor();
        long volumeSize = dstVolume.getSize();
        return poolSize - volumeSize;
    }
    /**
     * Multiplies the raw pool size by the compression and dedup ratios. A ratio that cannot be
     * read becomes 1.0, and a combined factor above 4 is reduced to exactly 4. For example,
     * compression 2.5 and dedup 2 give 5, which is cut to 4, so a 100 GB pool counts as 400 GB.
     */
    protected  long getPoolSizeWithCompressionAndDedupFactor() {
        Double dedupRatio = 1.0;
        Double compressRatio = 1.0;
        try {
            dedupRatio = Double.valueOf(dstSGPool.getDeduplicationRatio());
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            dedupRatio = Double.valueOf(1.0);
        }
        try {
            compressRatio = Double.valueOf(dstSGPool.getCompressionRatio());
        } catch (Exception e) {
            logger.error(e.getMessage(),e);
            compressRatio = Double.valueOf(1.0);
        }
        logger.info(dstSGPool.getName()+ " has a multiplication factor of "+(compressRatio * dedupRatio));
        if((compressRatio * dedupRatio) > 4) {
            compressRatio = 4.0;
            dedupRatio = 1.0;
            logger.info( dstSGPool.getName() +" compression and dedup ration are being changed "
                    + "to 4 and 1 respectively as combined value is greater than 4");
        }
        long poolSize = (long) (dstSGPool.getSize() * compressRatio * dedupRatio);
        return poolSize;
    }

    /**
     * Does nothing unless enforcement is on. It throws when the percentage of free space is below
     * the error percentage or free space is below the minimum GB, and the percentage message takes
     * priority when both apply. For example, 30 GB free of 200 GB is 15%. With an error percentage
     * of 10 and a minimum of 50 GB, this throws the GB message. A percentage below the warning
     * level only logs a warning.
     */
    protected void checkPoolSize() {
        checkPreferences();
        if (!enforceTargetFreespace)
            return;
        long currFreeSpace = this.dstSGPool.getFreeSpace();
        long size = this.dstSGPool.getSize();

        // The cast to int truncates, so 9.9% becomes 9.
        int pctFree = (int) (currFreeSpace / (double) size * 100.0D);

        // The minimum is converted from GB to bytes, and the long arithmetic avoids int overflow
        // for large values.
        if ((pctFree < freeSpaceErrorPercentage) || (currFreeSpace < minimumRequiredFreeSpace * 1024L * 1024L * 1024L)) {
            if (pctFree < freeSpaceErrorPercentage) {

                throw new StorageQuotaExceeded("Storage Controller " + storageServer.getName() + " - Space quota exceeded. Free space " + pctFree
                        + "% < " + freeSpaceErrorPercentage + "%");
            } else {

                throw new StorageQuotaExceeded("Storage Controller " + storageServer.getName() + " - Space quota exceeded. Free space "
                        + ByteConversionUtil.byteToSize(currFreeSpace, 0) + " < " + minimumRequiredFreeSpace  + "GB.");
            }
        }

        if (pctFree < freeSpaceWarnPercentage) {
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.STORAGE_CONTROLLER_FREE_SPACE_LESS_RECOMMENDED.toString(),
                    new Object[] { storageServer.getName(), Integer.valueOf(pctFree), Integer.valueOf(freeSpaceWarnPercentage) });
        }
    }
    /**
     * Keeps the ids of the destination resources whose type is exactly "pool" and returns an empty
     * list when there are none. Each entry must be a map, because it is cast without a check.
     */
    private List<String> getTargetSGPoolIDs() {

        List<String> sGs = new ArrayList<String>();

        if (destinationResource == null) {
            return sGs;
        }

        for (Iterator<Object> iterator = destinationResource.iterator(); iterator.hasNext();) {
            Map<String, Object> destRes = (Map<String, Object>) iterator.next();

            String resType = jobHelper.getResourceType(destRes);
            if (resType.equals("pool")) {
                sGs.add(jobHelper.getResourceId(destRes));
            }
        }
        return sGs;
    }

    /**
     * Loads the target, options and resources of the active sub-policy. For a site destination,
     * the destination id is replaced by the storage id that findStorageServer picks, using the
     * sub-policy's subtype and the "useEncryption" option. When no server is found the id becomes
     * null, and createStorageSession fails on it.
     */
    @SuppressWarnings("unchecked")
    protected void getDestinationInformation(BackupTargetVolumeHandler.TargetOptions targetOptions) {
        this.destinationTarget = jobHelper.getDestinationTarget(this.subPolicyName);
        this.destinationOptions = jobHelper.getDestinationOptions(this.subPolicyName);
        this.destinationResource = jobHelper.getDestinationResources(this.subPolicyName);
        this.destinationResourceType = jobHelper.getResourceType(this.destinationTarget);
        this.destinationResourceId = jobHelper.getResourceId(this.destinationTarget);

        if (destinationResourceType.equalsIgnoreCase("site") == true) {

            logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.USING_SITE_DETERMINE_STORAGESERVER));
            String storageType = swfPolicyInfo.getSubPolicySubType(this.subPolicyName);
            boolean useEncryption = false;
            // A missing option means no encryption. A present value must be a Boolean, or the cast
            // throws.
            if (destinationOptions != null && (destinationOptions.get("useEncryption") != null)) {
                useEncryption = ((Boolean) destinationOptions.get("useEncryption")).booleanValue();
            }
            String storageId = findStorageServer(destinationResourceId, useEncryption, storageType, targetOptions);
            if (storageId != null && !storageId.isEmpty()) {
                this.destinationResourceId = storageId;
            } else {
                destinationResourceId = null;
            }

        }

    }

    /**
     * Runs its body only once per handler, because jobHelper acts as the marker. For log backups
     * it registers the first BACKUP or VMCOPY sub-policy found in the helper's map, so the
     * sub-policy name lookup below has an entry to find. Which entry is first depends on the map's
     * iteration order.
     */
    protected void init() {
        if (jobHelper != null) {
            return;
        }
        jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
        swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
        if (swfPolicyInfo.isLogBackup()) {
            Map<String, String> subPolicies = jobHelper.getSubPolicies();
            for (Map.Entry<String, String> e : subPolicies.entrySet()) {
                String subPolicyType = e.getValue();
                if (!"BACKUP".equalsIgnoreCase(subPolicyType) && !"VMCOPY".equalsIgnoreCase(subPolicyType))
                    continue;
                String name = jobHelper.getSubPolicyName(e.getKey());
                String id = e.getKey();
                String type = jobHelper.getSubPolicyType(name);
                String subType = jobHelper.getSubPolicySubType(name);
                swfPolicyInfo.addSubPolicy(id, type, subType, name);
                break;
            }
        }
        this.subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
        this.subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(subPolicyName);
        this.destinationTarget = jobHelper.getDestinationTarget(this.subPolicyName);
        this.storageResourceManager = resourceManagerFactory.getResourceManager(ResourceManager.ResourceManagerType.STORAGE);
    }
    /**
     * Never returns null: a failure adds an entry to serverErrors, whose first element is the
     * message key and whose rest are its parameters, and an empty array is returned.
     */
    protected StoragePool[] getStoragePools(StorageServer server, List<String[]> serverErrors) {
        StoragePool[] storagePools = null;
        try {
            storagePools = server.getStoragePools();
        } catch (StoragePoolGetException | StorageConnectionException e) {
            serverErrors.add(new String[] { LogMessages.UNABLE_GET_STORAGEPOOLS.toString(), server.getName(),
                    e.getMessage() });
            LogUtil.jobLog(logger, LogUtil.LogType.DEBUG, null, LogMessages.UNABLE_GET_STORAGEPOOLS.toString(),
                    new Object[] { server.getName(), e.getMessage() });

        }
        if (storagePools == null) {
            storagePools = new StoragePool[0];
        }
        return storagePools;
    }

    /**
     * True only when every pool has an encryption map whose "enabled" value is Boolean.TRUE. An
     * empty array returns true. Each pool must be a CommonStorageManagementPool, or the cast
     * throws.
     */
    protected boolean supportEncryption(StoragePool[] storagePools) {
        for (StoragePool pool : storagePools) {
            CommonStorageManagementPool mgmtPool = (CommonStorageManagementPool) pool;
            StorageManagementPool mgmtPoolObject = (StorageManagementPool) mgmtPool.getManagementPoolObject();
            if ((mgmtPoolObject.getEncryption() == null)
                    || !Boolean.TRUE.equals(mgmtPoolObject.getEncryption().get("enabled"))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Total free space across all the given pools; zero for an empty array.
     */
    protected long getFreespace(StoragePool[] storagePools) {
        long freespace = 0;
        for (StoragePool pool : storagePools) {
            freespace += pool.getFreeSpace();
        }
        return freespace;
    }
    /**
     * Returns the pool with the largest free space, or null when the array is empty or no pool has
     * more than zero free. On a tie the first pool wins.
     */
    protected StoragePool getPoolWithMaxSpace(StoragePool[] storagePools) {
        long freeSpace = 0;
        StoragePool storagePool = null;
        for (StoragePool pool : storagePools) {
            if (freeSpace < pool.getFreeSpace()) {
                storagePool = pool;
                freeSpace = pool.getFreeSpace();
            }
        }
        return storagePool;
    }

    /**
     * A site without a load-balance ratio uses the free-space strategy, even when the property
     * names another. Otherwise a valid property strategy wins. Failing that, the ratio chooses:
     * below 1 gives free space with 0.0, above 99 gives database count with 1.0, and anything
     * between gives the ratio strategy with ratio/100, so 35 becomes 0.35. The site id must parse
     * as a long.
     */
    public LoadBalanceStrategy getBalanceStrategy(String siteId) {
        LoadBalanceStrategy appLoadBalanceStatergy = null;
        LoadBalanceSelector.LoadStartegy loadStrategyFromProperty = null;
        if (loadbalanceStrategyProperty != null && !loadbalanceStrategyProperty.isEmpty()) {
            loadStrategyFromProperty = appLoadBalanceSelector.getLoadStartegy(loadbalanceStrategyProperty);
            if (loadStrategyFromProperty == null) {
                logger.info("Invalid or No load balance strategy value ::: " + loadbalanceStrategyProperty + " in property file");
            }
        }
        Float ratioVal = null;

        SiteDTO siteDto = siteDAO.read(Long.parseLong(siteId));
        Integer loadBalRatioInt = siteDto.getLoadBalanceRatio();
        if (loadBalRatioInt == null) {
            appLoadBalanceStatergy = appLoadBalanceSelector
                    .getLoadBalanceStrategy(LoadBalanceSelector.LoadStartegy.FREESPACELOADBALANCE);
            logger.info("Using load balance strategy ::: " + LoadBalanceSelector.LoadStartegy.FREESPACELOADBALANCE.getName() + "(default)");
        } else if (loadStrategyFromProperty != null) {
            appLoadBalanceStatergy = appLoadBalanceSelector.getLoadBalanceStrategy(loadStrategyFromProperty);
            logger.info("Using load balance strategy ::: " + loadbalanceStrategyProperty + " from property file");
        } else {
            if (loadBalRatioInt < 1) {
                appLoadBalanceStatergy = appLoadBalanceSelector
                        .getLoadBalanceStrategy(LoadBalanceSelector.LoadStartegy.FREESPACELOADBALANCE);
                ratioVal = 0.0f;
            } else if (loadBalRatioInt > 99) {
                appLoadBalanceStatergy = appLoadBalanceSelector
                        .getLoadBalanceStrategy(LoadBalanceSelector.LoadStartegy.DBCOUNTLOADBALANCE);
                ratioVal = 1.0f;
            } else {
                appLoadBalanceStatergy = appLoadBalanceSelector
                        .getLoadBalanceStrategy(LoadBalanceSelector.LoadStartegy.RATIOLOADBALANCE);
                ratioVal = loadBalRatioInt / 100.0f;
            }
            logger.info("Using load balance strategy ::: " + appLoadBalanceStatergy.getStartegyName() + " from database");
        }
        // Null is passed in the default and property branches, so the strategy gets no ratio from
        // here in those cases.
        appLoadBalanceStatergy.initRatioval(ratioVal);
        return appLoadBalanceStatergy;
    }

    /**
     * Returns the storage id of the server chosen on the site, or null when none qualifies.
     * Servers are narrowed to the instance's single active directory when one is known, then
     * filtered by allocation status, encryption and free space. A local server is used only as the
     * last resort. One candidate is taken directly, and otherwise the site's load-balance strategy
     * chooses.
     */
    protected String findStorageServer(String site, boolean useEncryption, String storageType, BackupTargetVolumeHandler.TargetOptions targetOptions) {
        String storageId = null;
        List<String[]> serverErrors = new ArrayList<>();
        if (storageType == null || storageType.isEmpty()) {
            storageType = "Vsnap";
        }
        List<StorageServer> serversOnSite = listStorageServers(storageType, site);

        List<StorageServer> serverCandidates = new ArrayList<>();
        StorageServer localServer = null;

        // Each service account name is reduced to its directory name. The set removes duplicates,
        // so two accounts in one directory still count as one directory.
        Set<String> instanceActiveDirectoryUserNames = targetOptions.getActiveDirectoryUserNames();
        Set<String> instanceActiveDirectoryNames = new HashSet<>();
        for (String instanceActiveDirectoryUserName : instanceActiveDirectoryUserNames) {
            String instanceActiveDirectoryName = Utils.getActiveDirectoryNameFromServiceAccount(instanceActiveDirectoryUserName);
            instanceActiveDirectoryNames.add(instanceActiveDirectoryName);
        }
        logger.info("Active directory names:" + instanceActiveDirectoryNames);

        String instanceActiveDirectoryName = null;
        // Filtering by directory happens only when exactly one distinct directory name is found.
        // None or several leave the server list unfiltered.
        if (instanceActiveDirectoryNames.size() == 0 || instanceActiveDirectoryNames.size() > 1) {
            instanceActiveDirectoryName = null;
        } else {
            for (Iterator<String> iterator = instanceActiveDirectoryNames.iterator(); iterator.hasNext();) {
                String name = iterator.next();
                instanceActiveDirectoryName = name;
                break;
            }
        }
        logger.info("Active directory name for vsnap search:" + instanceActiveDirectoryName);

        if (instanceActiveDirectoryName != null && !instanceActiveDirectoryName.isEmpty()) {
            instanceActiveDirectoryName = instanceActiveDirectoryName.toLowerCase();
            List<StorageServer> vSnapsInActiveDirectory = new ArrayList<>();
            for (StorageServer server : serversOnSite) {
                if (Utils.isStorageMemberOfActiveDirectory(server, instanceActiveDirectoryName)) {
                    vSnapsInActiveDirectory.add(server);
                }
            }
            // If no server on the site belongs to that directory, the full site list is kept
            // rather than ending with no candidates.
            if (vSnapsInActiveDirectory.size() > 0) {
                serversOnSite = vSnapsInActiveDirectory;
            }
        }

        for (StorageServer server : serversOnSite) {
            ResourceManager resourceManagerStorage = resourceManagerFactory.getResourceManager(ResourceManager.ResourceManagerType.STORAGE);
            // Servers flagged by the storage resource manager as closed to new allocations are
            // skipped and a warning is logged.
            boolean disableNewAllocation = resourceManagerStorage
                    .isDisableNewAllocation("VSNAP:SERVER:"+ server.getStorageId());

            if (disableNewAllocation) {
                logger.info(String.format("Ignoring server %s, new allocation disabled", server.getStorageId()));
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.WARNING_DISABLE_NEW_ALLOCATION.toString(),
                        new Object[] { server.getName() });
                continue;
            }

            StoragePool[] storagePools = getStoragePools(server, serverErrors);
            if (useEncryption && !supportEncryption(storagePools)) {
                serverErrors.add(new String[] { LogMessages.IGNORING_SERVER_UNENCRYPTED.toString(), server.getStorageId() });
                LogUtil.jobLog(logger, LogUtil.LogType.DEBUG, null, LogMessages.IGNORING_SERVER_UNENCRYPTED.toString(),
                        new Object[] { server.getStorageId() });
                continue;
            }
            logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.GETTING_FREESPACE_SERVER,
                    new Object[] { server.getStorageId() }));
            StoragePool pool = getPoolWithMaxSpace(storagePools);
            if (pool == null) {
                serverErrors.add(new String[] { LogMessages.SKIPPING_STORAGE_SERVER_SPACE_ENOUGH.toString(), server.getName(),
                        "Reason:No pools available" });
                LogUtil.jobLog(logger, LogUtil.LogType.DEBUG, null, LogMessages.SKIPPING_STORAGE_SERVER_SPACE_ENOUGH.toString(),
                        new Object[] { server.getName(), "Reason:No pools available" });
                continue;
            }
            long freeSpace = pool.getFreeSpace();
            // Only the pool with the most free space counts. For example, 150 GB free of 1000 GB
            // is 15%, which passes an error level of 10 if the required size is under 150 GB. Both
            // tests are strict, so exactly 10% fails.
            int pctFree = (int) (freeSpace / (double) pool.getSize() * 100.0D);
            if ((pctFree > freeSpaceErrorPercentage)
                    && (freeSpace > targetOptions.getRequiredSize())) {
                // The local server of the default type is held back, so remote servers are
                // preferred.
                if (server.getName().equalsIgnoreCase(LOCAL_VSNAP) && storageType.equals("Vsnap")) {
                    localServer = server;
                } else {

                    serverCandidates.add(server);
                }
            } else {

                serverErrors.add(new String[] { LogMessages.SKIPPING_STORAGE_SERVER_SPACE_ENOUGH.toString(), server.getName(),
                        "Reason:Pool has less then required space" });
                LogUtil.jobLog(logger, LogUtil.LogType.DEBUG, null,
                        LogMessages.SKIPPING_STORAGE_SERVER_SPACE_ENOUGH.toString(),
                        new Object[] { server.getName(), "Reason:Pool has less then required space" });
            }
        }
        // Falls back to the local server only when no other server passed the checks.
        if (serverCandidates.isEmpty() && localServer != null) {
            serverCandidates.add(localServer);
        }

        List<String> loadbalanceStorageCandidates = new ArrayList<>();
        serverCandidates.stream()
                .forEach(s -> loadbalanceStorageCandidates.add("{\"Vsnap ID\": \"" + s.getId() + "\", \"Name\": \"" + s.getName() + "\"}"));
        logger.info("Load balance storage candidates: " + loadbalanceStorageCandidates);

        // With exactly one candidate, load balancing is skipped. Zero or several candidates go to
        // the strategy, which receives the loop value and required size from the options.
        if (serverCandidates.size() == 1) {
            storageId = serverCandidates.get(0).getStorageId();
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SKIP_LOAD_BALANCE_ONLY_ONE_STORAGE_SERVER, new Object[]{});

        } else {
            LoadBalanceStrategy loadBalanceStrategy = getBalanceStrategy(site);
            loadBalanceStrategy.printMessage();
            storageId = loadBalanceStrategy.getLoadBalancedVsnap(serverCandidates, taskContext, targetOptions.getLoop(),
                    targetOptions.getRequiredSize());
        }

        if (storageId != null) {
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FINAL_SERVER,
                        new Object[] { storageId }));
        } else {
            // The collected skip reasons are logged only when no server was chosen, each as a
            // message key followed by its parameters.
            for (String[] serverError : serverErrors) {
                Object[] params = new Object[0];
                if (serverError.length > 1) {
                    params = Arrays.copyOfRange(serverError, 1, serverError.length, Object[].class);
                }
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, serverError[0], params);
            }
            String msg = "No storage server found for site:" + site;
            if (useEncryption) {
                msg = msg + ", with encryption";
            }
            logger.info(msg);
        }

        return storageId;
    }
    /**
     * Returns an empty list when the lookup fails, and the failure is logged. The session is
     * closed in finally.
     */
    private List<StorageServer> listStorageServers(String storageType, String storageSite) {
        StorageSession session = null;
        List<StorageServer> servers = new ArrayList<StorageServer>();
        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FINDING_STORAGESERVERS_TYPE, new Object[] { storageType }));

        try {
            session = storageSessionFactory.getStorageSession(userContext);
            servers = session.getServersByStorageTypeAndSiteId(storageType, storageSite);
        } catch (RetrievalFailedException e) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION.toString(),
                    new Object[] { e.getMessage() });
        } finally {
            if (session != null)
                session.close();
        }
        return servers;
    }
    /**
     * Finds the volume record with the given primary key in the job's recovery catalog. The filter
     * is the string form of a list holding one map, with values wrapped in double quotes. Zero or
     * several matches log that a base backup will run and return null.
     */
    protected VolumeInfo getBackupTargetVolumeInfoForInstance(String volumeInfoPk) {
        ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext) this.taskContext
                .getJobsessionContext().getProperty("RECOVERY_CATALOG_PROVIDER");
        List<Object> filter = new ArrayList<>();
        Map<String, Object> filterObj = new HashMap<>();
        filterObj.put("property", "\"pk\"");
        filterObj.put("value", "\"" + volumeInfoPk + "\"");
        filterObj.put("op", "\"=\"");
        filter.add(filterObj);

        List<? extends DTOBase> backupTargetVoumes = recoveryCatalogProviderContext.query(new VolumeInfo(),
                filter.toString(), null, 0, 1, FilterCriteria.CollectionCriteria.BASEONLY.toString());
        if ((backupTargetVoumes == null) || (backupTargetVoumes.size() == 0)) {
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.PREVIOUS_JOB_INFORMATION_JOB_RUN_BASE.toString(),
                    new Object[0]);
            return null;
        }

        if (backupTargetVoumes.size() > 1) {
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.PREVIOUS_JOB_INFORMATION_JOB_RUN_BASE.toString(),
                    new Object[0]);
            return null;
        }

        return (VolumeInfo) backupTargetVoumes.get(0);
    }
    /**
     * Deletes the catalog record matching both the job session id and the current volume's key,
     * base and versions. The numeric session id is left unquoted, while the key is quoted.
     */
    private void deleteExistingVolumeInfo() {
        ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext) this.taskContext
                .getJobsessionContext().getProperty("RECOVERY_CATALOG_PROVIDER");

        String pk = currentVolumeInfo.getPrimaryKey();
        long sessionId = this.taskContext.getJobsessionContext().getSessionId();

        List<Object> filter = new ArrayList<>();
        Map<String, Object> obj = new HashMap<>();
        obj.put("property", "\"sessionId\"");
        obj.put("value", sessionId);
        obj.put("op", "\"=\"");
        filter.add(obj);

        obj = new HashMap<>();
        obj.put("property", "\"pk\"");
        obj.put("value", "\"" + pk + "\"");
        obj.put("op", "\"=\"");
        filter.add(obj);

        recoveryCatalogProviderContext.delete(currentVolumeInfo, filter.toString(),
                FilterCriteria.CollectionCriteria.BASEANDVERSION.toString());
    }

    /**
     * Persists the record under the current job session id.
     */
    protected void updateApplicationBackupInfoForInstance(VolumeInfo bliBackupDestinationInfo) {
        ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext) this.taskContext
                .getJobsessionContext().getProperty("RECOVERY_CATALOG_PROVIDER");
        long sessionId = this.taskContext.getJobsessionContext().getSessionId();

        recoveryCatalogProviderContext.persistProviderObjects(null, null, sessionId,
                new VolumeInfo[] { bliBackupDestinationInfo });
    }
    /**
     * Synchronized, because several app servers may report their mounts for the same volume and
     * each call changes the shared currentVolumeInfo. It records the mount per app server,
     * replacing any earlier entry for that server, and copies the volume details. The delete runs
     * before the persist so the catalog ends with one current record for this session, and doing
     * it the other way round would remove the record just written.
     */
    protected synchronized void updateVolumeMountPointInfo(String appServerId, BliBackupTargetInfo bliBackupTargetInfo) {

        Map<String, VolumeInfo.MountInfo> appServerMountInfos = currentVolumeInfo.getAppServerMountInfos();
        if (appServerMountInfos == null) {
            appServerMountInfos = new HashMap<String, VolumeInfo.MountInfo>();
            currentVolumeInfo.setAppServerMountPoints(appServerMountInfos);
        }
        List<String> mountPoints = new ArrayList<String>();
        mountPoints.add(bliBackupTargetInfo.getMountedPath());

        VolumeInfo.MountInfo mountInfo = new VolumeInfo.MountInfo(bliBackupTargetInfo.getMountMetadata(), mountPoints);
        appServerMountInfos.put(appServerId, mountInfo);
        currentVolumeInfo.setLvName(bliBackupTargetInfo.getLvName());
        currentVolumeInfo.setVgName(bliBackupTargetInfo.getVgName());
        currentVolumeInfo.setFsType(bliBackupTargetInfo.getFsType());
        currentVolumeInfo.setVolumeSerialNo(bliBackupTargetInfo.getVolumeSerialNo());
        currentVolumeInfo.setDisks(bliBackupTargetInfo.getDisks());
        currentVolumeInfo.setVolumeMetadata(bliBackupTargetInfo.getVolumeMetadata());
        deleteExistingVolumeInfo();
        updateApplicationBackupInfoForInstance(currentVolumeInfo);
    }
    /**
     * Fills a new or given record with the current server, volume and destination. Server and
     * volume ids are overwritten only when known. The destination type and id are always set, and
     * isDestinationChanged later compares them against the current policy.
     */
    protected VolumeInfo getBackupTargetVolumeInfo(VolumeInfo volumeInfo) {
        if (volumeInfo == null) {
            volumeInfo = new VolumeInfo();
        }
        VolumeInfo.StorageVolumeInfo storageVolumeInfo = volumeInfo.getStorageVolumeInfo();
        if (storageVolumeInfo == null) {
            storageVolumeInfo = new VolumeInfo.StorageVolumeInfo();
        }

        if (this.storageServer != null) {
            storageVolumeInfo.setStorageId(this.storageServer.getStorageId());
            storageVolumeInfo.setStorageServerId(this.storageServer.getId());
        }

        if (this.dstVolume != null) {
            storageVolumeInfo.setVolumeId(dstVolume.getId());
            storageVolumeInfo.setVolumeName(dstVolume.getName());
        }

        // Loads the destination lazily, so this works even when getDestinationInformation has not
        // run, provided init has set jobHelper.
        if (destinationTarget == null) {
            destinationTarget = jobHelper.getDestinationTarget(subPolicyName);
        }
        storageVolumeInfo.setDestinationResourceType(jobHelper.getResourceType(destinationTarget));
        storageVolumeInfo.setDestinationResourceId(jobHelper.getResourceId(destinationTarget));

        volumeInfo.setStorageVolumeInfo(storageVolumeInfo);

        return volumeInfo;
    }
    /**
     * Copies the destination type and id onto the target info, loading the destination target when
     * it is still null.
     */
    protected void assignDestinationInfo(BliBackupTargetInfo backupDestinationInfo) {
        if (destinationTarget == null) {
            destinationTarget = jobHelper.getDestinationTarget(subPolicyName);
        }
        backupDestinationInfo.setDestiantionResourceType(jobHelper.getResourceType(destinationTarget));
        backupDestinationInfo.setDestinationResourceId(jobHelper.getResourceId(destinationTarget));

    }

    /**
     * Requires storageServer to be set by one of the session-opening methods.
     */
    protected String getRegistrationAddress() {

        return storageServer.getHostAddress();

    }
    /**
     * Null until a storage has been opened.
     */
    public String getStorageId() {

        return this.storage != null ? this.storage.getStorageId() : null;

    }
}
