/*
 * Discovers the applications on a remote application server, turns the result into cataloged
 * objects and writes them to the application catalog. A discover call builds a DiscoverInputCAL,
 * runs it through a RemoteExecutor session and passes the DiscoverResultCal to
 * parseDiscoverResult. That method gives each object a metadata path and a display location,
 * working top-down: disks and volumes, then database groups, instances, folders, labels and
 * finally databases, because each later path is built from paths set before it.
 * populateAppServerVmInfos then attaches VM information. catalogAndCondense persists the objects
 * and removes stale records, with concurrency bounded by static state shared by every instance of
 * the class.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.serviceprovider.helper.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.helper.application.cal.messageutils.ApplicationMessageUtils;
import com.seldevel.ecx.serviceprovider.helper.application.cal.messageutils.ApplicationMessageUtilsFactory;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServerInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServerVmInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationObjectDTO;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseLabelInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResultCal;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.JobInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.OSCluster;
import com.seldevel.ecx.serviceprovider.helper.application.type.StorageClass;
import com.seldevel.ecx.serviceprovider.helper.application.type.SystemInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.service.preference.util.PreferenceUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.AppCatalogProviderContext;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point its own instance, so the per-call preference fields
 * below are per instance. The static lock map and semaphore are still shared by all instances.
 */
@Component
@Scope("prototype")
public class ApplicationCatalogHelperImpl implements ApplicationCatalogHelper {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationCatalogHelperImpl.class);

    /**
     * Maps an app server id to a monitor object. catalogAndCondense synchronizes on it so that
     * catalog and condense for one server never overlap with another run for the same server.
     */
    private static ConcurrentHashMap<String, Object> lockMap = new ConcurrentHashMap<>();

    /**
     * Fair semaphore with ten permits shared by every instance. At most ten catalogAndCondense
     * calls run at once, and waiting threads get permits in arrival order.
     */
    private static Semaphore catalogSemaphore = new Semaphore(10, true);

    /**
     * Refreshed by getPreferenceValueforDBs before every discover and copied into the request as
     * the skip-IA-databases flag. If the preference is unset, the value from an earlier call, or
     * false on a new instance, stays in place.
     */
    private boolean isSkipIAdatabase;

    @Autowired
    private EnumMessageSource messageSource;

    @Autowired
    private ApplicationUtils applicationUtils;

    @Autowired
    private AppServerVmInfoResolver appServerVmInfoResolver;

    @Autowired
    private ApplicationMessageUtilsFactory applicationMessageUtilsFactory;

    /**
     * Timeout in milliseconds, as a decimal string, passed to the remote executor under the
     * "sshTimeout" option. It is set from the inventory SSH timeout preference, which is given in
     * hours.
     */
    private String sshTimeout;

    /**
     * Reads two preferences into the instance fields. It must run before the request's level and
     * skip flag are set, because those setters read the fields. A failure in either read is only
     * logged, so discovery goes on with whatever values the fields already hold.
     */
    private void getPreferenceValueforDBs ()
    {
        try
        {
            // The cast assumes the preference holds a Boolean. Any other type throws
            // ClassCastException, which the catch below logs.
            Boolean iaMappedLunsSkippedvalue = (Boolean) PreferenceUtil.getValue("pref.application.common.catalog.iaMappedLunsSkipped");
            // The stored flag is the inverse of the preference. A true preference leaves
            // isSkipIAdatabase false and a false one sets it true. A null preference leaves the
            // field unchanged.
            if (iaMappedLunsSkippedvalue != null)
            {
                if (iaMappedLunsSkippedvalue)
                {
                    isSkipIAdatabase = false;
                }
                else
                {
                    isSkipIAdatabase = true;
                }
            }
            // A null timeout makes the multiplication below throw on unboxing. The catch logs it
            // and sshTimeout keeps its earlier value.
            Integer timeout = (Integer) PreferenceUtil.getValue("pref.application.common.inventorySshTimeout");
            // Converts hours to milliseconds. For example, a preference of 2 gives 2 * 60 * 60 *
            // 1000 = 7200000, stored as "7200000".
            sshTimeout = Integer.toString(timeout * 60 * 60 * 1000);
        }
        catch(Exception ex)
        {
            // The message goes out at error level without the stack trace and at info level with
            // it.
            String eMsg = "Couldn't get preference details " + ex.getLocalizedMessage();
            logger.error(eMsg);
            logger.info(eMsg, ex);
        }
    }

    /**
     * Discovery outside a job: there is no task context, no progress callback and no user session
     * to destroy. The caller chooses the level, and the job info is a fixed placeholder.
     */
    @Override
    public AppServerObjects discover(AppServer appServer, String sessionId, String level, List<String> limitApps) {

        DiscoverInputCAL discoverInput = new DiscoverInputCAL();
        // Normalizes null to an empty list so that the size check below can run.
        limitApps = limitApps != null ? limitApps : Collections.emptyList();
        // An explicit limit list takes precedence. Otherwise the server's own application type
        // becomes a one-element limit. If neither exists, no limit is set on the request.
        if (limitApps.size() > 0) {
            discoverInput.setLimitapps(limitApps);
        } else if (appServer.getApplicationType() != null) {
            discoverInput.setLimitapps(Collections.singletonList(appServer.getApplicationType()));
        }

        DiscoverInputCAL.RegistrationInfo registrationInfo = new DiscoverInputCAL.RegistrationInfo();
        registrationInfo.setName(appServer.getName());
        discoverInput.setRegistrationInfo(registrationInfo);

        // Fixed job id and name with the INVENTORY type. The current epoch milliseconds fill the
        // time field of JobInfo.
        discoverInput.setJobInfo(new JobInfo("0000", "Default Application Discovery", "INVENTORY", String.valueOf(System.currentTimeMillis())));

        // Must run before setLevel and setSkipIADatabases below, so that the skip flag and
        // sshTimeout reflect current preferences.
        getPreferenceValueforDBs();


        discoverInput.setLevel(level);
        discoverInput.setSkipIADatabases(isSkipIAdatabase);
        discoverInput.setAzureRegistrationInfo(Utils.getAzureRegistrationInfo(appServer));

        // Connection parameters come from the app server record. A null job session id is passed
        // here because there is no job.
        Map<String, String> connParams = applicationUtils.getConnectionParametersHandlePublicKey(appServer, null, sessionId);

        DiscoverResultCal discoverResult = null;
        RemoteExecutor remoteExecutor = applicationUtils.getRemoteExecutor(appServer);

        // Unlike the job-based overload, this one also tags the session with the INVENTORY job
        // type.
        Map<String, String> xOpts = new HashMap<>();
        xOpts.put("sshTimeout", sshTimeout);
        xOpts.put("jobType", "INVENTORY");
        remoteExecutor.setxOpts(xOpts);
        // The session is opened outside the try. If createSession throws, removeSession is never
        // called for it.
        remoteExecutor.createSession(connParams);
        // Common properties are added once the session exists. exec sends the request and maps the
        // reply onto DiscoverResultCal with no callback.
        try {
            applicationUtils.addCommonProperties(appServer, discoverInput ,sessionId);
            discoverResult = remoteExecutor.exec(discoverInput, DiscoverResultCal.class, null);
        } finally {
            remoteExecutor.removeSession();
        }

        // A null task context makes the parser skip the catalog peer lookup. It also keeps groups,
        // instances and databases that lack a primary key, instead of dropping them and marking
        // the task partial.
        AppServerObjects appServerObjects = parseDiscoverResult(discoverResult, null, appServer);
        appServerObjects.setAppServer(appServer);

        return appServerObjects;
    }

    /**
     * Convenience overload that runs job-based discovery with no resource registration info.
     */
    @Override
    public AppServerObjects discover(TaskContext taskContext, String appServerHRef, List<String> limitApps) {
        return discover(taskContext, appServerHRef, limitApps, null);
    }

    /**
     * Job-based discovery: always at "full" level, with a callback that reports progress to the
     * task. It also uses a user session that is destroyed once the remote call ends.
     */
    @Override
    public AppServerObjects discover(TaskContext taskContext, String appServerHRef, List<String> limitApps,
                                     DiscoverInputCAL.ResourceRegistrationInfo resource) {

        // The job session id goes into the connection parameters. The user session id is used for
        // app server lookup and common properties, and is destroyed in the finally block.
        String jobSessionId = taskContext.getSessionId().toString();
        String userSessionId = applicationUtils.getUserSessionId(taskContext);

        AppServer appServer = applicationUtils.getAppServer(appServerHRef, userSessionId);

        LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.PERFORMING_DISCOVERY_APPLICATION_SERVER.toString(), appServer.getName());

        DiscoverInputCAL discoverInput = new DiscoverInputCAL();

        // Same limit rule as the other overload, except that a null list is checked directly
        // rather than first replaced with an empty one.
        if (limitApps != null && limitApps.size() > 0) {
            discoverInput.setLimitapps(limitApps);
        } else if (appServer.getApplicationType() != null){
            discoverInput.setLimitapps(Collections.singletonList(appServer.getApplicationType()));
        }

        // Job info comes from the job session and policy snapshot. See createJobInfo.
        discoverInput.setJobInfo(createJobInfo(taskContext));

        DiscoverInputCAL.RegistrationInfo registrationInfo = new DiscoverInputCAL.RegistrationInfo();
        registrationInfo.setName(appServer.getName());
        registrationInfo.setResource(resource);
        discoverInput.setRegistrationInfo(registrationInfo);

        discoverInput.setAzureRegistrationInfo(Utils.getAzureRegistrationInfo(appServer));

        // The callback receives the task context, so the remote side can report progress into this
        // task while exec runs.
        ApplicationCallBack appCallBack = new ApplicationCallBack(taskContext, messageSource);

        Map<String, String> connParams = applicationUtils.getConnectionParametersHandlePublicKey(appServer, jobSessionId, userSessionId);

        RemoteExecutor remoteExecutor = applicationUtils.getRemoteExecutor(appServer);
        // Refreshes the skip flag and sshTimeout before setSkipIADatabases and xOpts read them.
        getPreferenceValueforDBs();
        applicationUtils.addCommonProperties(appServer, discoverInput, userSessionId);
        discoverInput.setLevel("full");
        discoverInput.setSkipIADatabases(isSkipIAdatabase);

        DiscoverResultCal discoverResult = null;

        JobsessionContext jobSessionContext = taskContext.getJobsessionContext();

        // Custom options set on the job session are passed to the remote side unchanged, wrapped
        // in an ApplicationOptions object.
        Object customOptions = jobSessionContext.getProperty("customOptions");

        if (customOptions != null) {
            BackupInput.ApplicationOptions applicationOptions = new BackupInput.ApplicationOptions() ;
            applicationOptions.setCustomOptions(customOptions);
            discoverInput.setApplicationOptions(applicationOptions);
        }

        // Only the timeout is set here. The job type option used by the other overload is not
        // sent.
        Map<String, String> xOpts = new HashMap<>();
        xOpts.put("sshTimeout", sshTimeout);
        remoteExecutor.setxOpts(xOpts);
        remoteExecutor.createSession(connParams);
        // exec blocks until the remote discovery returns and reports progress through appCallBack
        // on the way.
        try {
            applicationUtils.addCommonProperties(appServer, discoverInput, userSessionId);
            discoverResult = remoteExecutor.exec(discoverInput, DiscoverResultCal.class, appCallBack);
        } finally {
            remoteExecutor.removeSession();
            applicationUtils.destroyUserSessionId(userSessionId);
        }

        // Passing the task context turns on the peer application type lookup. It also turns on
        // dropping, with TASK_STATUS_PARTIAL, of objects that lack a primary key.
        AppServerObjects appServerObjects = parseDiscoverResult(discoverResult, taskContext, appServer);
        appServerObjects.setAppServer(appServer);

        return appServerObjects;
    }

    /**
     * Turns the raw discovery reply into AppServerObjects. Every output collection is created and
     * attached up front, so callers can rely on non-null lists even when the reply has none.
     * Objects get metadata paths such as "/DBINST:I1/DBFLDR:F1/DB:D1" and locations such as
     * "/Inst/Folder/db". Their metadata blobs move into DiscoveryMetadata, keyed by primary key,
     * and are cleared on the DTOs before persisting. Order matters: folder paths are needed by
     * labels, and folder and label paths by databases.
     */
    private AppServerObjects parseDiscoverResult(DiscoverResultCal discoverResult, TaskContext taskContext,
                                                 AppServer appServer) {

        AppServerObjects appServerObjects = new AppServerObjects();

        // A TreeSet keeps the application types sorted and without duplicates. Natural ordering
        // rejects null, so each added type must be non-null.
        Set<String> applicationTypes = new TreeSet<>();
        appServerObjects.setApplicationTypes(applicationTypes);

        // These lists are attached to appServerObjects before they are filled, so every add below
        // shows up in the result.
        List<InstanceInfo> instancesToCatalog = new ArrayList<>();
        appServerObjects.setInstances(instancesToCatalog);

        List<DatabaseInfo> databasesToCatalog = new ArrayList<>();
        appServerObjects.setDatabases(databasesToCatalog);

        List<DatabaseGroupInfo> databaseGroupsToCatalog = new ArrayList<>();
        appServerObjects.setDatabaseGroups(databaseGroupsToCatalog);

        List<DisksInfo> disksInfoToCatalog = new ArrayList<>();
        appServerObjects.setDisksInfo(disksInfoToCatalog);

        List<OSCluster> osClustersToCatalog = new ArrayList<>();
        appServerObjects.setOsClusters(osClustersToCatalog);

        List<VolumeInfo> volumesToCatalog = new ArrayList<>();
        appServerObjects.setVolumes(volumesToCatalog);

        List<DatabaseFolderInfo> databaseFolderInfoToCatalog = new ArrayList<>();
        appServerObjects.setFolders(databaseFolderInfoToCatalog);
        
        List<DatabaseLabelInfo> labelsToCatalog = new ArrayList<>();
        appServerObjects.setLabels(labelsToCatalog);

        // Collects the metadata that is stripped from each group, instance, folder, label and
        // database, keyed by the object's primary key.
        DiscoveryMetadata discoveryMetadata = new DiscoveryMetadata();
        appServerObjects.setDiscoveryMetadata(discoveryMetadata);

        List<StorageClass> storageClassesToCatalog = new ArrayList<>();
        appServerObjects.setStorageClasses(storageClassesToCatalog);

        // Host identity comes straight from the reply: hostname, FQDN and IP addresses.
        SystemInfo systemInfo = new SystemInfo();
        systemInfo.setHostname(discoverResult.getHostname());
        systemInfo.setHostFQDN(discoverResult.getHostFQDN());
        systemInfo.setIpAddresses(discoverResult.getIpAddresses());
        appServerObjects.setSystemInfo(systemInfo);

        // At most one OS cluster per reply. It is added only when present, so the list stays empty
        // otherwise.
        OSCluster osCluster = discoverResult.getOsCluster();
        if (osCluster != null) {
            osClustersToCatalog.add(osCluster);
        }

        appServerObjects.setInitiatorsInfo(discoverResult.getInitiators());

        // Filled with disks keyed by primary key but not read again in this method. Volumes link
        // to disks by id strings instead.
        Map<String,DisksInfo> idsToDisksMap = new HashMap<>();
        List<DisksInfo> disks = discoverResult.getDisks();
        disks = disks == null ? Collections.emptyList() : disks;

        // Disks need no validation. Each gets a path under the app server, for example
        // "/APPSERVER:<id>/DISK:<pk>", and is cataloged.
        for (DisksInfo disk : disks) {
            setMetadataPath(disk,appServer);
            disksInfoToCatalog.add(disk);
            idsToDisksMap.put(disk.getPrimaryKey(), disk);
        }

        // Maps a mount point to its volume for the database file lookup below. When two volumes
        // report the same mount point, the later volume wins.
        Map<String, VolumeInfo> mountPointsToVolumesMap = new HashMap<>();
        List<VolumeInfo> volumes = discoverResult.getVolumes();
        volumes = volumes == null ? Collections.emptyList() : volumes;

        // An empty volume list is only logged. Database paths will then find no volume, so each
        // database ends up with empty volume id lists.
        if (volumes.size() == 0) {
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.VOLUMES_REPORTED_APP_SERVER, new Object[]{appServer.getName()}));
        }

        // The label lets the inner disk loop skip the whole volume, not just the current disk.
        nextVolume:
        for (VolumeInfo volume : volumes) {
            List<VolumeInfo.DiskInfo> disksInfos = volume.getDisks();
            disksInfos = disksInfos == null ? Collections.emptyList() : disksInfos;
            // A set removes repeated parent disks. For example, two partitions on disk "d1" give
            // diskIds ["d1"].
            Set<String> diskIds = new HashSet<>();
            for (VolumeInfo.DiskInfo disksInfo : disksInfos) {
                String diskId = disksInfo.getParentDisk();
                // a volume with a disk lacking its parent disk is not cataloged
                if (diskId == null || diskId.isEmpty()) {
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.VOLUME_DISK_VALID.toString(), volume.getName());
                    continue nextVolume;
                }
                diskIds.add(diskId);
            }
            // Runs only when every disk entry had a parent disk, or the volume had no disk entries
            // at all; in that case the id list is empty.
            volume.setDiskIds(new ArrayList<>(diskIds));
            setMetadataPath(volume, appServer);
            volumesToCatalog.add(volume);

            // Mount points are recorded only for cataloged volumes, so a skipped volume can never
            // be matched to a database file.
            List<String> mountPoints = volume.getMountPoints();
            mountPoints = mountPoints == null ? Collections.emptyList() : mountPoints;
            for (String mountPoint : mountPoints) {
                mountPointsToVolumesMap.put(mountPoint, volume);
            }
        }

        // Groups are processed before instances so that databaseGroupsMap is full when database
        // paths are built.
        List<DatabaseGroupInfo> databaseGroups = discoverResult.getDatabaseGroups();
        databaseGroups = databaseGroups == null ? Collections.emptyList() : databaseGroups;

        Map<String, DatabaseGroupInfo> databaseGroupsMap = new HashMap<>();

        // A group without a primary key is dropped and the task marked partial only when a task
        // context exists. Without one, it is kept with a null key.
        for (DatabaseGroupInfo databaseGroup : databaseGroups) {
            if (isNullOrEmpty(databaseGroup.getPrimaryKey()) && taskContext != null) {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.VALID_KEY_DB_GROUP_CATALOGED.toString(), databaseGroup.getName());
                taskContext.setProperty("TASK_STATUS_PARTIAL", true);
                continue;
            }

            // A missing primary instance key is only logged. The group is still cataloged.
            if (isNullOrEmpty(databaseGroup.getPrimaryInstancePk())) {
                logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.VALID_PRIMARY_INSTANCE_KEY_DB_GROUP_CATALOGED, new Object[]{databaseGroup.getName()}));
             }
            // Group path and location depend only on the group itself: "/DBGROUP:<pk>" and
            // "/<name>".
            setMetadataPathAndLocation(databaseGroup);
            databaseGroupsToCatalog.add(databaseGroup);
            databaseGroupsMap.put(databaseGroup.getPrimaryKey(), databaseGroup);
            // The metadata is copied to the shared store first and then cleared, so the persisted
            // group carries no metadata.
            discoveryMetadata.addToDatabaseGroupMetadata(databaseGroup.getPrimaryKey(), databaseGroup.getMetadata());
            databaseGroup.setMetadata(null);
        }

        List<InstanceInfo> instances = discoverResult.getInstances();
        instances = instances == null ? Collections.emptyList() : instances;

        // Types of instances already in the catalog for this server are added before the current
        // instances, so the set also covers instances that this run did not report.
        if (taskContext != null){
            addApplicationTypeFromPeers(appServer, applicationTypes, taskContext);
        }

        // Per instance: validate the key, set its path, then build the folder tree, labels,
        // storage classes and databases in that order. Each step reads paths set by the one
        // before.
        for (InstanceInfo instanceInfo : instances) {
            // An instance without a primary key is skipped along with all its folders, labels and
            // databases, but only when a task context exists.
            if (isNullOrEmpty(instanceInfo.getPrimaryKey()) && taskContext != null) {
                LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.VALID_KEY_INSTANCE_CATALOGED.toString(), instanceInfo.getName());
                taskContext.setProperty("TASK_STATUS_PARTIAL", true);
                continue;
            }

            // Recorded only for instances that pass the key check.
            applicationTypes.add(instanceInfo.getApplicationType());

            // Sets "/DBINST:<pk>" and "/<name>". Folders, labels and databases without a group
            // build on these values.
            setMetadataPathAndLocation(instanceInfo);
            discoveryMetadata.addToInstanceMetadata(instanceInfo.getPrimaryKey(), instanceInfo.getMetadata());
            instanceInfo.setMetadata(null);
            instancesToCatalog.add(instanceInfo);

            // These maps are scoped to one instance, so folder and label keys are resolved only
            // among that instance's own children.
            Map<String, List<DatabaseFolderInfo>> dbChildMap = new HashMap<>();
            Map<String, DatabaseFolderInfo> dbFoldersMap = new HashMap<>();
            Map<String, DatabaseLabelInfo> dbLabelsMap = new HashMap<>();
            List<DatabaseFolderInfo> folders = instanceInfo.getFolders();
            // The folders are detached from the instance before persisting. They are cataloged as
            // separate objects in databaseFolderInfoToCatalog.
            instanceInfo.setFolders(null);
            if (folders != null) {
                 
                // First pass: each folder gets a parent key, with a blank one defaulting to the
                // instance. Folders are grouped by parent key so that paths can then be assigned
                // top-down.
                for (DatabaseFolderInfo folder : folders) {
                    String folderParentPk = folder.getParentPrimaryKey();
                    // Whitespace-only parent keys count as blank. For example, a parent key of "
                    // " becomes the instance key.
                    if (folderParentPk == null || folderParentPk.trim().isEmpty()) {
                        folderParentPk = instanceInfo.getPrimaryKey();
                        folder.setParentPrimaryKey(instanceInfo.getPrimaryKey());
                    }
                    folder.setInstancePk(instanceInfo.getPrimaryKey());
                     
                    // Folders are keyed by their own primary key. A repeated key replaces the
                    // earlier map entry, but both folders are still cataloged.
                    dbFoldersMap.put(folder.getPrimaryKey(), folder);
                    discoveryMetadata.addToFolderMetadata(folder.getPrimaryKey(), folder.getMetadata());
                    databaseFolderInfoToCatalog.add(folder);
                    folder.setMetadata(null);
                    // Builds an adjacency list from parent key to child folders, keeping the order
                    // of the discovery reply.
                    if (!dbChildMap.containsKey(folderParentPk)) {
                        dbChildMap.put(folderParentPk, new ArrayList<DatabaseFolderInfo>());
                    }
                    List<DatabaseFolderInfo> siblings = dbChildMap.get(folderParentPk);
                    siblings.add(folder);
                }
                
                // Breadth-first walk that starts at the instance. A folder's path is set only
                // after its parent's path exists. Folders whose parent key is neither the instance
                // nor a reachable folder are never visited and keep no path.
                Queue<String> processing = new ArrayDeque<>(); 
                processing.add(instanceInfo.getPrimaryKey()); 

                // poll returns null once the queue is empty, which ends the loop.
                for (String parent = processing.poll(); parent != null; parent = processing.poll()) {
                    if (dbChildMap.containsKey(parent)) {
                        // The parent is a folder when its key is in dbFoldersMap and the instance
                        // otherwise. For example, children of "I1" build on "/DBINST:I1" and
                        // children of "F1" on F1's path.
                        ApplicationObjectDTO o = instanceInfo; 
                        if (dbFoldersMap.containsKey(parent)) {
                            o = dbFoldersMap.get(parent); 
                        }
                        List<DatabaseFolderInfo> children = dbChildMap.get(parent);
                        for (DatabaseFolderInfo child : children) {
                            setMetadataPathAndLocation(child, o);  
                            processing.add(child.getPrimaryKey());
                        }
                    }
                }
            } 
            // Labels come after the folder walk so that a label under a folder can use that
            // folder's finished path and alternate paths.
            List<DatabaseLabelInfo> labels = instanceInfo.getLabels();
            if(labels != null){
                for(DatabaseLabelInfo label: labels){
                     String labelParentPk =  label.getParentPrimaryKey(); 
                     // As with folders, a blank parent key means the label hangs directly under
                     // the instance.
                     if( labelParentPk == null || labelParentPk.trim().isEmpty()){
                         label.setParentPrimaryKey(instanceInfo.getPrimaryKey());
                     } 
                     label.setInstancePk(instanceInfo.getPrimaryKey());
                     // Resolves the parent to a folder of this instance if the key matches one,
                     // otherwise to the instance. The label path is then the parent path plus
                     // "/DBLABEL:<pk>".
                     setMetadataPathAndLocation(label, dbFoldersMap, instanceInfo);  
                     discoveryMetadata.addToLabelMetadata(label.getPrimaryKey(), label.getMetadata());
                     label.setMetadata(null);
                     labelsToCatalog.add(label);
                     dbLabelsMap.put(label.getPrimaryKey(), label); 
                }
            }
            
            // Storage classes are reparented to the instance and cataloged on their own. A null
            // list is treated as empty.
            Optional<List<StorageClass>> storageClasses =Optional.ofNullable(instanceInfo.getStorageClasses());
            for(StorageClass storageClass: storageClasses.orElse(Collections.emptyList())) {
                 storageClass.setParentPrimaryKey(instanceInfo.getPrimaryKey());
                 storageClassesToCatalog.add(storageClass);
        }
            
            // Detached from the instance because they are now held in storageClassesToCatalog.
            instanceInfo.setStorageClasses(null);
            List<DatabaseInfo> databases = instanceInfo.getDatabases();

            // An instance with no databases is still cataloged. Only database processing is
            // skipped, and the database list is left on the instance.
            if (databases == null || databases.size() == 0) {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.NO_DATABASES_FOUND_FOR_INSTANCE.toString(), instanceInfo.getName());
                 continue;
            }
            // Detached so that databases are persisted only as their own objects.
            instanceInfo.setDatabases(null);

            // Each database is linked to its instance and given the instance's application type.
            // Its file paths are then classified into data and log volumes.
            for (DatabaseInfo database : databases) {
                // Same rule as for groups and instances: dropped and marked partial only when a
                // task context exists.
                if (isNullOrEmpty(database.getPrimaryKey()) && taskContext != null) {
                    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.VALID_KEY_DATABASE_CATALOGED.toString(), database.getName());
                    taskContext.setProperty("TASK_STATUS_PARTIAL", true);
                    continue;
                }

                // Parent and instance keys are both the instance key. A database group or folder
                // affects only the path and location.
                database.setInstancePk(instanceInfo.getPrimaryKey());
                database.setParentPrimaryKey(instanceInfo.getPrimaryKey());
                database.setApplicationType(instanceInfo.getApplicationType());
                
                                     
                List<DatabaseInfo.DatabasePath> dbPaths = database.getPaths();
                dbPaths = dbPaths == null ? Collections.emptyList() : dbPaths;

                // Sets remove repeated volumes. For example, three data files on one mount point
                // give a single data volume id.
                Set<String> dataVolumeIds = new HashSet<>();
                Set<String> logVolumeIds = new HashSet<>();
                for (DatabaseInfo.DatabasePath dbPath : dbPaths) {
                    String mountPoint = dbPath.getMountPoint();

                    // Files without a mount point cannot be matched to a volume and are left out
                    // of both sets.
                    if(mountPoint == null || mountPoint.isEmpty()) {
                        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.MOUNT_POINT_SPECIFIED_DATABASE_FILE_PATH, new Object[]{database.getName(), dbPath.getName()}));
                        continue;
                    }

                    // Only mount points of volumes that were cataloged above can match.
                    VolumeInfo volume = mountPointsToVolumesMap.get(mountPoint);
                    if(volume == null) {
                        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAILE_FIND_VOLUME_MOUNT_POINT_FILE_PATH_DATABASE, new Object[]{mountPoint, dbPath.getName(), database.getName()}));
                        continue;
                    }

                    String volumeId = volume.getPrimaryKey();
                    String fileType = dbPath.getFileType();

                    // A file with no type is logged and counted as data.
                    if(fileType == null || fileType.isEmpty()) {
                        logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.VALID_FILE_TYPE_FILE_DATABASE, new Object[]{dbPath.getName(), database.getName()}));
                        dataVolumeIds.add(volumeId);
                        continue;
                    }

                    // Only the type "LOGS", in any letter case, marks a log volume. Every other
                    // non-empty type counts as data. A volume that holds both kinds of file
                    // appears in both lists.
                    if(fileType.equalsIgnoreCase("LOGS")) {
                        logVolumeIds.add(volumeId);
                    } else {
                        dataVolumeIds.add(volumeId);
                    }

                }
                // Only logged: the database is still cataloged, with empty volume id lists.
                if(dataVolumeIds.size() == 0 && logVolumeIds.size() == 0) {
                   logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.VOLUMES_FOUND_DATABASE, new Object[]{database.getName()}));
                }
                database.setDataVolumeIds(new ArrayList<>(dataVolumeIds));
                database.setLogVolumeIds(new ArrayList<>(logVolumeIds));

                // Needs the group map, the folder map and the label map filled earlier in this
                // method.
                setMetadataPathAndLocation(database, instanceInfo, databaseGroupsMap, dbFoldersMap, dbLabelsMap);

                // Database metadata moves to the shared store under the database key, like the
                // other object types.
                discoveryMetadata.addToDatabaseMetadata(database.getPrimaryKey(), database.getMetadata());
                database.setMetadata(null);
                databasesToCatalog.add(database);
            }
        }

        // The reply's success flag wins over its partial flag. TASK_STATUS_PARTIAL set on the task
        // context above does not change this status.
        if (!discoverResult.isIssuccess()) {
            appServerObjects.setDiscoveryStatus(XSBStatus.FAILED);
         }
         else if (discoverResult.isPartial()) {
            appServerObjects.setDiscoveryStatus(XSBStatus.PARTIAL);
         }
         else {
            appServerObjects.setDiscoveryStatus(XSBStatus.COMPLETED);
         }

         return appServerObjects;
     }

    /**
     * Copies the protected and failed flags from the existing catalog record with the same primary
     * key, so that re-cataloging a database keeps them. If no record exists, the database keeps
     * its own values.
     */
    private void updateLastBackupStates(AppCatalogProviderContext appCatalogProviderContext, DatabaseInfo database) {
        // Builds a single-condition filter, primary key equals this database's key.
        List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("pk", "=", database.getPrimaryKey());
        String jsonFilterData = ApiFilterUtils.getFilterString(filterSpecs);
        // Queries with offset 0 and limit 1, so at most the first match is read.
        List<? extends DTOBase> databaseInfo = appCatalogProviderContext.query(new DatabaseInfo(), jsonFilterData, null, 0, 1, null);
        if (databaseInfo.size() != 0) {
            database.setProtected(((DatabaseInfo) (databaseInfo.get(0))).isProtected());
            database.setFailed(((DatabaseInfo) (databaseInfo.get(0))).isFailed());
        }
    }


    /**
     * Adds the application types of instances already cataloged for this server, looked up by the
     * app server id in their VM info. A null query result is tolerated.
     */
    private void addApplicationTypeFromPeers(AppServer appServer, Set<String> applicationTypes, TaskContext taskContext) {
        AppCatalogProviderContext appCatalogProviderContext = (AppCatalogProviderContext) taskContext.getJobsessionContext().getProperty("appCatalogProvider");
        // The filter matches instances whose appServerVmInfos.appServerId equals this server's id.
        String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("appServerVmInfos.appServerId", "=", appServer.getId()));
        List<InstanceInfo> peerInstances = appCatalogProviderContext.query(new InstanceInfo(), jsonFilterData, null, 0, 0, null);
        LogUtil.jobLog(logger, LogUtil.LogType.DEBUG, null, LogMessages.FETCHED_PEER_INSTANCES_GET_APPLICATION_TYPES_APPLICATION_SERVER.toString());
        // Each peer's type goes into the sorted set, so a type seen both here and in the current
        // reply appears once.
        if (peerInstances != null) {
            for (InstanceInfo peerInstance : peerInstances) {
                applicationTypes.add(peerInstance.getApplicationType());
            }
        }
    }

    /**
     * Blank strings with spaces count as non-empty here, unlike the folder and label parent
     * checks, which trim.
     */
    private boolean isNullOrEmpty(String field) {
        return field == null || field.isEmpty();
    }

    /**
     * Builds the database's main path, location and alternate paths. The base is the database
     * group if the database has one, otherwise the instance. The first listed folder that is known
     * replaces that base. Each known label adds an alternate prefix. For example, no group,
     * folderPks ["F1"] with F1 at "/DBINST:I1/DBFLDR:F1", and labelPks ["L1"] with L1 at
     * "/DBINST:I1/DBLABEL:L1" give the path "/DBINST:I1/DBFLDR:F1/DB:D1" and the alternate path
     * "/DBINST:I1/DBLABEL:L1/DB:D1".
     */
    private void setMetadataPathAndLocation(DatabaseInfo database, InstanceInfo instanceInfo,
                                            Map<String, DatabaseGroupInfo> databaseGroupsMap, 
                                            Map<String, DatabaseFolderInfo> foldersMap,  Map<String,
                                            DatabaseLabelInfo> labelsMap) {
        String metadataPath = null;
        List<String> alternatePathPrefixes = new ArrayList<>();
        String location = null;

        //../DBGROUP:<key>/DB:<key>
        String dbGroupPk = database.getDatabaseGroupPk();
        // With a group the path is rebuilt as "/DBGROUP:<pk>". The location is "/<group name>"
        // when the group was cataloged in this run, and empty otherwise, so the location becomes
        // "/<db name>".
        if (dbGroupPk != null) {
            metadataPath = "/DBGROUP:" + dbGroupPk;
            DatabaseGroupInfo dbGroupInfo = databaseGroupsMap.get(dbGroupPk);
            if (dbGroupInfo != null) {
                location = "/" + dbGroupInfo.getName();
            } else {
                location = "";
            }
        } else {
            //../DBINST:<key>/DB:<key>
            metadataPath = instanceInfo.getMetadataPath(); 
            location = instanceInfo.getLocation();
        }
       
        // Only the first folder key is used. An unknown key leaves the group or instance base in
        // place.
        List<String> folderPks = database.getFolderPks();
        DatabaseFolderInfo dbFolder = null;
        // getOrDefault with null acts like a plain get. A key missing from the map leaves dbFolder
        // null.
        if (folderPks != null && folderPks.size() > 0) { 
            String folderPk = folderPks.get(0);  
            dbFolder = foldersMap.getOrDefault(folderPk, null);
        }
        // A folder replaces the group or instance base. The folder's own alternate paths become
        // prefixes, so each one gains the "/DB:<pk>" tag.
        if(dbFolder != null)
        { 
            metadataPath = dbFolder.getMetadataPath(); 
            location = dbFolder.getLocation();
            List<String> folderAltPaths = dbFolder.getAlternatePaths();
            if(folderAltPaths != null){ 
                alternatePathPrefixes.addAll(folderAltPaths);
            }    
        } 
        
        // Labels never change the main path. Each label known to this instance adds its metadata
        // path as an alternate prefix, and unknown keys are ignored.
        List<String> labelPks = database.getLabelPks();
        if(labelPks != null){
            for(String labelPk: labelPks)
            {
                DatabaseLabelInfo label = labelsMap.getOrDefault(labelPk, null);
                if(label != null){
                   alternatePathPrefixes.add(label.getMetadataPath());
                }
            }
        }
        
        // Every prefix gets the same final tag. With no folder alternates and no labels the
        // alternate list is empty, not null.
        List<String> alternatePaths = new ArrayList<>();
        String finalTag =  "/DB:"+database.getPrimaryKey();
        for(String prefix: alternatePathPrefixes)
        {
            alternatePaths.add(prefix + finalTag);
        }
        database.setAlternatePaths(alternatePaths); 
        // The main path is the chosen base plus "/DB:<pk>", for example "/DBGROUP:G1/DB:D1".
        metadataPath += finalTag;        
        database.setMetadataPath(metadataPath);  
        
         // The location appends the database name to the base location, for example "/Inst/Folder"
         // becomes "/Inst/Folder/db".
         location += "/" + database.getName();
         database.setLocation(location);
    } 
    
    /**
     * Path and location for a folder under an instance or another folder. The parent must already
     * have its path and location set, which the breadth-first walk ensures. Each label on the
     * folder adds an alternate path with "/DBLABEL:<label>" between the parent path and
     * "/DBFLDR:<pk>". For example, parent "/DBINST:I1" with labels ["L1"] gives the path
     * "/DBINST:I1/DBFLDR:F1" and the alternate path "/DBINST:I1/DBLABEL:L1/DBFLDR:F1".
     */
    private void setMetadataPathAndLocation(DatabaseFolderInfo folderInfo, ApplicationObjectDTO parentInfo) {
        String finalMetadataTag =  "/DBFLDR:" + folderInfo.getPrimaryKey();
        String metadataPath = parentInfo.getMetadataPath();
        
        
        List<String> alternateMetadataPaths = new ArrayList<>(); 
        List<String> alternateMetadataSuffixes = new ArrayList<>();
        
        // The label keys are used directly as tags. They are not checked against the instance's
        // cataloged labels.
        if(folderInfo.getLabelPks() != null){
            for(String label: folderInfo.getLabelPks())
            {
                String tag = "/DBLABEL:" + label;
                alternateMetadataSuffixes.add(tag + finalMetadataTag);
                alternateMetadataPaths.add(metadataPath + tag + finalMetadataTag);
            }
        }
         
        // Each of the parent's alternate paths is combined with every label suffix. With no labels
        // it is combined with the plain folder tag instead, so alternates also exist for nested
        // folders without labels.
        List<String> parentAltPaths =  parentInfo.getAlternatePaths(); 
        if(parentAltPaths != null){
            for(String parentPath: parentAltPaths)
            {
                for(String suffix: alternateMetadataSuffixes)
                {
                    alternateMetadataPaths.add(parentPath + suffix);
                }
                // This branch is the no-label case: the parent's alternate path plus
                // "/DBFLDR:<pk>".
                if(alternateMetadataSuffixes.size() == 0){
                    alternateMetadataPaths.add(parentPath + finalMetadataTag);
                }
            }
        }
        // Set as a new list, so the result never shares the parent's list.
        folderInfo.setAlternatePaths(alternateMetadataPaths);
        metadataPath += finalMetadataTag;
        folderInfo.setMetadataPath(metadataPath); 
        
         // Location is the parent's location plus the folder name, for example "/Inst" and "Sales"
         // give "/Inst/Sales".
         String location =  parentInfo.getLocation() + "/" + folderInfo.getName();
         folderInfo.setLocation(location);
    }
    
    /**
     * Path and location for a label. The parent is the folder whose key matches the label's parent
     * key, otherwise the instance. The label tag is appended to the parent's path, location and
     * each of its alternate paths.
     */
    private void setMetadataPathAndLocation(DatabaseLabelInfo labelInfo, Map<String, DatabaseFolderInfo> folderMap, 
                                            InstanceInfo instanceInfo) {
        
         // Parent keys that do not name a folder of this instance, including keys of unrelated
         // objects, fall back to the instance.
         ApplicationObjectDTO o = instanceInfo; 
          if (folderMap.containsKey(labelInfo.getParentPrimaryKey())) {
            o = folderMap.get(labelInfo.getParentPrimaryKey()); 
         }
        
        String metadataPath = o.getMetadataPath();
        String location =  o.getLocation(); 
        // Each of the parent's alternate paths gains "/DBLABEL:<pk>". For example,
        // "/DBINST:I1/DBLABEL:L0/DBFLDR:F1" becomes ".../DBFLDR:F1/DBLABEL:L2".
        labelInfo.setAlternatePaths(o.getAlternatePaths().stream()
                                     .map(p -> p + "/" + "DBLABEL" + ":" + labelInfo.getPrimaryKey())
                                     .collect(Collectors.toList()));  
         
        // The main path follows the same rule: the parent path plus "/DBLABEL:<pk>".
        metadataPath +=  "/DBLABEL:" + labelInfo.getPrimaryKey();
        labelInfo.setMetadataPath(metadataPath); 
        
         location +=  "/" + labelInfo.getName();
         labelInfo.setLocation(location);
    }

    /**
     * Instance paths are roots: "/DBINST:<pk>" and "/<name>", with no parent part.
     */
    private void setMetadataPathAndLocation(InstanceInfo instanceInfo) {
        String metadataPath = "/DBINST:" + instanceInfo.getPrimaryKey();
        instanceInfo.setMetadataPath(metadataPath);
        String location = "/" + instanceInfo.getName();
        instanceInfo.setLocation(location);
    }

    /**
     * Group paths are roots in the same way. Databases in the group build "/DBGROUP:<pk>/DB:<pk>"
     * from the key, not from this field.
     */
    private void setMetadataPathAndLocation(DatabaseGroupInfo dbGroupInfo) {
        String metadataPath = "/DBGROUP:" + dbGroupInfo.getPrimaryKey();
        dbGroupInfo.setMetadataPath(metadataPath);
        String location = "/" + dbGroupInfo.getName();
        dbGroupInfo.setLocation(location);
    }

    /**
     * Volumes sit under the app server by id, and their locations under the server by name. For
     * example, server id "7" named "srv" and volume "V1" named "C:" give "/APPSERVER:7/VOLUME:V1"
     * and "/srv/C:".
     */
    private void setMetadataPath(VolumeInfo volumeInfo, AppServer appServer) {
        String metadataPath = "/APPSERVER:" + appServer.getId();
        metadataPath += "/VOLUME:" + volumeInfo.getPrimaryKey();
        volumeInfo.setMetadataPath(metadataPath);
        String location = "/" + appServer.getName() + "/" + volumeInfo.getName();
        volumeInfo.setLocation(location);
    }

    /**
     * Disks follow the volume scheme with a DISK tag, for example "/APPSERVER:7/DISK:D1" and
     * "/srv/Disk 0".
     */
    private void setMetadataPath(DisksInfo disksInfo, AppServer appServer) {
        String metadataPath = "/APPSERVER:" + appServer.getId();
        metadataPath += "/DISK:" + disksInfo.getPrimaryKey();
        disksInfo.setMetadataPath(metadataPath);
        String location = "/" + appServer.getName() + "/" + disksInfo.getName();
        disksInfo.setLocation(location);
    }

    /**
     * Persists the app server record first, then each non-empty object type. Any exception is
     * logged and swallowed, and the discovery status is set to FAILED so condense is skipped.
     */
    @Override
    public void catalog(TaskContext taskContext, AppServerObjects appServerObjects) {
        // A missing app server is only logged here. The catalog provider id below needs its name,
        // site, id and host id.
        AppServer appServer = appServerObjects.getAppServer();
        if (appServer == null) {
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.APPSERVER_INFORMATION));
        }
        try {
            AppCatalogProviderContext appCatalogProviderContext = (AppCatalogProviderContext) taskContext
                    .getJobsessionContext().getProperty("appCatalogProvider");
            // The provider id combines name, site id, node id and host id. Every persist call
            // below is tagged with this same id.
            CatalogProviderId.Builder builder = (new CatalogProviderId.Builder(appServer.getName())).siteId(appServer.getSiteId()).nodeId(appServer.getId()).uniqueId(appServer.getHostId());
            CatalogProviderId cid = builder.build();
            List<String> idsToCleanup = new ArrayList<>();
            idsToCleanup.add(appServer.getId());
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REMOVING_RECORDS_PREVIOUS_SESSIONS, new Object[]{idsToCleanup}));
            AppServerInfo appServerInfo = AppServerInfo.getAppserverInfo(appServer);
            // The server record is persisted before its child objects.
            appCatalogProviderContext.persistProviderObjects(cid, new AppServerInfo[]{appServerInfo}, null);

            // These lists come from parseDiscoverResult and are never null. An empty list skips
            // its persist call, because toArray with size 0 would have nothing to write.
            List<InstanceInfo> instancesToCatalog = appServerObjects.getInstances();
            int size = instancesToCatalog.size();
            if (size != 0) {
                appCatalogProviderContext.persistProviderObjects(cid, instancesToCatalog.toArray(new DTOProviderBase[size]), null);
            }

            List<DatabaseInfo> databasesToCatalog = appServerObjects.getDatabases();
            size = databasesToCatalog.size();
            // Protected and failed states are refreshed from the catalog for every database before
            // the batch is persisted.
            for (DatabaseInfo databaseInfo : databasesToCatalog) {
                updateLastBackupStates(appCatalogProviderContext, databaseInfo);
            }
            if (size != 0) {
                appCatalogProviderContext.persistProviderObjects(cid, 
                        databasesToCatalog.toArray(new DTOProviderBase[size]), null);
            }

            List<VolumeInfo> volumesToCatalog = appServerObjects.getVolumes();
            size = volumesToCatalog.size();
            if (size != 0) {
                appCatalogProviderContext.persistProviderObjects(cid, volumesToCatalog.toArray(new DTOProviderBase[size]), null);
            }

            List<DisksInfo> disksToCatalog = appServerObjects.getDisksInfo();
            size = disksToCatalog.size();
            if (size != 0) {
                appCatalogProviderContext.persistProviderObjects(cid, disksToCatalog.toArray(new DTOProviderBase[size]), null);
            }

            List<DatabaseGroupInfo> dbgroupsToCatalog = appServerObjects.getDatabaseGroups();
            size = dbgroupsToCatalog.size();
            if (size != 0) {
                appCatalogProviderContext.persistProviderObjects(cid, dbgroupsToCatalog.toArray(new DTOProviderBase[size]), null);
            }

            List<DatabaseFolderInfo> databaseFolderInfoToCatalog = appServerObjects.getFolders();
            size = databaseFolderInfoToCatalog.size();
            if (size != 0) {
                appCatalogProviderContext.persistProviderObjects(cid, databaseFolderInfoToCatalog.toArray(new DTOProviderBase[size]), null);
            } 
            List<DatabaseLabelInfo> databaseLabelInfoToCatalog = appServerObjects.getLabels();
            size = databaseLabelInfoToCatalog.size();
            if (size != 0) {
                appCatalogProviderContext.persistProviderObjects(cid, databaseLabelInfoToCatalog.toArray(new DTOProviderBase[size]), null);
            }

            List<StorageClass> storageClassesCatalog = appServerObjects.getStorageClasses();
            size = storageClassesCatalog.size();
            if (size != 0) {
                appCatalogProviderContext.persistProviderObjects(cid, storageClassesCatalog.toArray(new DTOProviderBase[size]), null);
            }

            // The message helper is chosen by the server's application type and receives every
            // cataloged list, including empty ones.
            ApplicationMessageUtils  applicationMessageUtils = applicationMessageUtilsFactory.getApplicationMessageUtils(appServer.getApplicationType());
            applicationMessageUtils.discoverCatalogMessage(appServer,instancesToCatalog, dbgroupsToCatalog, databasesToCatalog,
                                                           databaseFolderInfoToCatalog,databaseLabelInfoToCatalog, storageClassesCatalog, volumesToCatalog, disksToCatalog);

        } catch (Exception e) {
            // Any failure in the steps above ends cataloging where it stands. Objects already
            // persisted stay, and the FAILED status set below makes catalogCondense do nothing.
            String eMsg = "Cataloging failed for server " + appServer.getName() + " :" + e.getLocalizedMessage();
            logger.error(eMsg);
            logger.info(eMsg, e);
            appServerObjects.setDiscoveryStatus(XSBStatus.FAILED);
        }
    }

    /**
     * Condenses catalog records for this server, one call per object class held in
     * appServerObjects. It runs only after a COMPLETED discovery and catalog, so a failed or
     * partial run never condenses records.
     */
    @Override
    public void catalogCondense(TaskContext taskContext, AppServerObjects appServerObjects) {
       AppCatalogProviderContext catProvider = (AppCatalogProviderContext) taskContext.getJobsessionContext().getProperty("appCatalogProvider");

       // A null argument is logged and ignored. The provider lookup above has already run.
       if(appServerObjects == null){
           logger.error("Null pointer exception caught for catalogCondense", new  NullPointerException().getMessage());
           return;
       }
       
       // Any status other than COMPLETED, whether FAILED, PARTIAL or unset, skips condensing
       // entirely.
       if(XSBStatus.COMPLETED == appServerObjects.getDiscoveryStatus()){
            AppServer appServer = appServerObjects.getAppServer();
         
            String providerNodeId = appServer.getId();
            // Each key of the app object map is an object class, and condense runs per class with
            // the server id as provider node id.
            for(Map.Entry<Class<? extends ApplicationObjectDTO>, List<? extends ApplicationObjectDTO>> appObjectsEntry :  appServerObjects.getAppObjects().entrySet()){
                catProvider.catalogObjectCondense(appObjectsEntry.getKey(), providerNodeId);
            }
       }
    }

    /**
     * Looks up the server with the job's run-as user context rather than a user session id.
     */
    @Override
    public String getAppServerName(TaskContext taskContext, String appServerHRef) {
        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();

        AppServer appServer = applicationUtils.getAppServer(appServerHRef, userContext);

        return appServer.getName();
    }

    /**
     * Message label for an instance's VM info lookup: the localized clustered-instance text, a
     * space and the instance name. A DISTRIBUTED cluster type, in any letter case, gets ERROR
     * severity, and every other type gets WARN.
     */
    private AppServerVmInfoResolver.MessageInfo getMessageInfo(InstanceInfo instance) {
        String clusterInstanceAndName = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CLUSTERED_INSTANCE);
        clusterInstanceAndName = clusterInstanceAndName + " ";
        clusterInstanceAndName = clusterInstanceAndName + instance.getName();
        String clusterType = instance.getClusterType();
        LogUtil.LogType logType = LogUtil.LogType.WARN;
        // A null cluster type keeps the WARN default.
        if (clusterType != null && clusterType.equalsIgnoreCase("DISTRIBUTED")) {
            logType = LogUtil.LogType.ERROR;
        }
        AppServerVmInfoResolver.MessageInfo messageInfo = new AppServerVmInfoResolver.MessageInfo(clusterInstanceAndName, logType);
        return messageInfo;
    }

    /**
     * Database group label: the localized group text, a space and the group name, always at WARN
     * severity.
     */
    private AppServerVmInfoResolver.MessageInfo getMessageInfo(DatabaseGroupInfo dbGroup) {
        String dbGroupAndName = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.DATABASE_GROUP);
        dbGroupAndName = dbGroupAndName + " ";
        dbGroupAndName = dbGroupAndName + dbGroup.getName();
        LogUtil.LogType logType = LogUtil.LogType.WARN;
        AppServerVmInfoResolver.MessageInfo messageInfo = new AppServerVmInfoResolver.MessageInfo(dbGroupAndName, logType);
        return messageInfo;
    }

    /**
     * Volume label: the localized clustered-volume text, a space and the volume name, always at
     * WARN severity.
     */
    private AppServerVmInfoResolver.MessageInfo getMessageInfo(VolumeInfo volume) {
        String volumeAndName = messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CLUSTERED_VOLUME);
        volumeAndName = volumeAndName + " ";
        volumeAndName = volumeAndName + volume.getName();
        LogUtil.LogType logType = LogUtil.LogType.WARN;
        AppServerVmInfoResolver.MessageInfo messageInfo = new AppServerVmInfoResolver.MessageInfo(volumeAndName, logType);
        return messageInfo;
    }

    /**
     * Attaches VM infos to instances, database groups and volumes. Instances and groups pass a
     * host map merged from discovery and the catalog. Volumes pass none. Run it before catalog so
     * that the infos are persisted with the objects.
     */
    @Override
    public void populateAppServerVmInfos(TaskContext taskContext, AppServerObjects appServerObjects) {
        // Always true here, so both host map builders also read the previous catalog record.
        boolean useCatalog = true;
        AppServer appServer = appServerObjects.getAppServer();

        List<InstanceInfo> instances = appServerObjects.getInstances();
        instances = instances == null ? Collections.emptyList() : instances;
        for (InstanceInfo instance : instances) {
            // An instance with no cluster type gets an empty host map. The resolver still runs
            // with it, and the instance's OS type is copied from the server.
            Map<String, AppServerVmInfoResolver.ClusterHostInfo> clusterHostInfosMap = getInstanceClusterHostInfosMap(instance, useCatalog, taskContext);
            AppServerVmInfoResolver.MessageInfo messageInfo = getMessageInfo(instance);
            List<AppServerVmInfo> appServerVmInfos =
                    appServerVmInfoResolver.getAppServerVmInfos(appServer, clusterHostInfosMap, taskContext, messageInfo);
            instance.setAappServerVmInfos(appServerVmInfos);
            instance.setOsType(appServer.getOsType());
        }

        List<DatabaseGroupInfo> databaseGroups = appServerObjects.getDatabaseGroups();
        databaseGroups = databaseGroups == null ? Collections.emptyList() : databaseGroups;
        for (DatabaseGroupInfo databaseGroup : databaseGroups) {
            // Groups have no cluster type check. Any cluster hosts they report are used.
            Map<String, AppServerVmInfoResolver.ClusterHostInfo> clusterHostInfosMap = getDbGroupClusterHostInfosMap(databaseGroup, useCatalog, taskContext);
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CLUSTER_HOST_INFO_MAP_DB, new Object[]{clusterHostInfosMap}));
            AppServerVmInfoResolver.MessageInfo messageInfo = getMessageInfo(databaseGroup);
            List<AppServerVmInfo> appServerVmInfos =
                    appServerVmInfoResolver.getAppServerVmInfos(appServer, clusterHostInfosMap, taskContext, messageInfo);
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.APP_SERVER_VMINFOS_DB, new Object[]{appServerVmInfos}));
            databaseGroup.setAppServerVmInfos(appServerVmInfos);
        }

        List<VolumeInfo> volumes = appServerObjects.getVolumes();
        volumes = volumes == null ? Collections.emptyList() : volumes;

        for (VolumeInfo volume : volumes) {
            // Volumes pass a null host map, so the resolver works from the app server alone.
            AppServerVmInfoResolver.MessageInfo messageInfo = getMessageInfo(volume);
            List<AppServerVmInfo> appServerVmInfos =
                    appServerVmInfoResolver.getAppServerVmInfos(appServer, null, taskContext, messageInfo);
            volume.setAppServerVmInfos(appServerVmInfos);
        }
    }

    private Map<String, AppServerVmInfoResolver.ClusterHostInfo> getInstanceClusterHostInfosMap(InstanceInfo instance, boolean useCatalog, TaskContext taskContext) {
        Map<String, AppServerVmInfoResolver.ClusterHostInfo> clusterHostInfosMap = new HashMap<>();

        String clusterType = instance.getClusterType();

        // A non-clustered instance yields an empty map, and the catalog is not queried.
        if (clusterType == null || clusterType.isEmpty()) {
            return clusterHostInfosMap;
        }

        // Without discovered hosts the catalog is not consulted either, even when useCatalog is
        // set.
        Map<String, List<String>> clusterHosts = instance.getClusterHosts();
        if (clusterHosts == null) {
            return clusterHostInfosMap;
        }

        // A host name seen again reuses its entry, and the new addresses are added to it.
        for (Map.Entry<String, List<String>> entry : clusterHosts.entrySet()) {
            String hostName = entry.getKey();
            List<String> hostAddresses = entry.getValue();
            AppServerVmInfoResolver.ClusterHostInfo clusterHostInfo = clusterHostInfosMap.get(hostName);
            if (clusterHostInfo == null) {
                clusterHostInfo = new AppServerVmInfoResolver.ClusterHostInfo();
                clusterHostInfo.setHostName(hostName);
                clusterHostInfosMap.put(hostName, clusterHostInfo);
            }
            // Address lists are added as given. Repeats are handled, or not, inside
            // ClusterHostInfo.
            clusterHostInfo.addAddresses(hostAddresses);
        }

        // When the catalog has no single record for this key in this session, the discovered hosts
        // are returned unchanged.
        if (useCatalog) {
            InstanceInfo latestInstanceInfo = getLatestInstanceInfoFromCatalog(instance, taskContext);
            if (latestInstanceInfo == null) {
                return clusterHostInfosMap;
            }
            // Hosts from the catalog record are merged in exactly like the discovered ones.
            clusterHosts = latestInstanceInfo.getClusterHosts();
            if (clusterHosts == null) {
                return clusterHostInfosMap;
            }
            for (Map.Entry<String, List<String>> entry : clusterHosts.entrySet()) {
                String hostName = entry.getKey();
                List<String> hostAddresses = entry.getValue();
                AppServerVmInfoResolver.ClusterHostInfo clusterHostInfo = clusterHostInfosMap.get(hostName);
                if (clusterHostInfo == null) {
                    clusterHostInfo = new AppServerVmInfoResolver.ClusterHostInfo();
                    clusterHostInfo.setHostName(hostName);
                    clusterHostInfosMap.put(hostName, clusterHostInfo);
                }
                clusterHostInfo.addAddresses(hostAddresses);
            }
        }
        return clusterHostInfosMap;
    }

    /**
     * Same merge as for instances, but with no cluster type check: any reported cluster hosts
     * start the map, and the catalog record's hosts are added to it.
     */
    private Map<String, AppServerVmInfoResolver.ClusterHostInfo> getDbGroupClusterHostInfosMap(DatabaseGroupInfo
                                                                                                       databaseGroup, boolean useCatalog, TaskContext taskContext) {
        Map<String, AppServerVmInfoResolver.ClusterHostInfo> clusterHostInfosMap = new HashMap<>();

        // No reported hosts gives an empty map, with no catalog query.
        Map<String, List<String>> clusterHosts = databaseGroup.getClusterHosts();
        if (clusterHosts == null) {
            return clusterHostInfosMap;
        }

        for (Map.Entry<String, List<String>> entry : clusterHosts.entrySet()) {
            String hostName = entry.getKey();
            List<String> hostAddresses = entry.getValue();
            AppServerVmInfoResolver.ClusterHostInfo clusterHostInfo = clusterHostInfosMap.get(hostName);
            if (clusterHostInfo == null) {
                clusterHostInfo = new AppServerVmInfoResolver.ClusterHostInfo();
                clusterHostInfo.setHostName(hostName);
                clusterHostInfosMap.put(hostName, clusterHostInfo);
            }
            clusterHostInfo.addAddresses(hostAddresses);
        }

        // Merges hosts from the group's record in the current job session, if exactly one is
        // found.
        if (useCatalog) {
            DatabaseGroupInfo latestDbGroupInfo = getLatestDbGroupInfoFromCatalog(databaseGroup, taskContext);
            if (latestDbGroupInfo == null) {
                return clusterHostInfosMap;
            }
            clusterHosts = latestDbGroupInfo.getClusterHosts();
            if (clusterHosts == null) {
                return clusterHostInfosMap;
            }
            for (Map.Entry<String, List<String>> entry : clusterHosts.entrySet()) {
                String hostName = entry.getKey();
                List<String> hostAddresses = entry.getValue();
                AppServerVmInfoResolver.ClusterHostInfo clusterHostInfo = clusterHostInfosMap.get(hostName);
                if (clusterHostInfo == null) {
                    clusterHostInfo = new AppServerVmInfoResolver.ClusterHostInfo();
                    clusterHostInfo.setHostName(hostName);
                    clusterHostInfosMap.put(hostName, clusterHostInfo);
                }
                clusterHostInfo.addAddresses(hostAddresses);
            }
        }
        return clusterHostInfosMap;
    }

    /**
     * Returns the cataloged instance with this primary key written in the current job session, or
     * null. The filter is the string form of a list of two maps with values already quoted as
     * needed: the primary key equals this key, and sessionId equals the job session id.
     */
    private InstanceInfo getLatestInstanceInfoFromCatalog(InstanceInfo instance, TaskContext taskContext) {
        AppCatalogProviderContext appCatalogProviderContext = (AppCatalogProviderContext) taskContext.getJobsessionContext().getProperty("appCatalogProvider");
        // Each map is one condition with property, value and op entries. The list's toString is
        // used as the filter text.
        List<Object> filter = new ArrayList<>();
        String pk = instance.getPrimaryKey();
        Map<String, Object> filterObj = new HashMap<>();
        filterObj.put("property", "\"pk\"");
        filterObj.put("value", "\"" + pk + "\"");
        filterObj.put("op", "\"=\"");
        filter.add(filterObj);
        filterObj = new HashMap<>();
        filterObj.put("property", "\"sessionId\"");
        // The session id is put in without added quotes, unlike the quoted key and operator
        // strings.
        filterObj.put("value", taskContext.getJobsessionContext().getSessionId());
        filterObj.put("op", "\"=\"");
        filter.add(filterObj);

        // Base-only criteria with offset 0 and limit 1: only the record's own fields are needed,
        // for its cluster hosts.
        List<? extends DTOBase> latestInstances = appCatalogProviderContext.query(new InstanceInfo(), filter.toString(), null, 0, 1, FilterCriteria.CollectionCriteria.BASEONLY.toString());
        // No match is logged and gives null, so the caller keeps only the discovered hosts.
        if (latestInstances == null || latestInstances.size() == 0) {
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PREVIOUS_INSTANCE_CATALOG_FOUND, new Object[]{instance.getName()}));
            return null;
        }
        // More than one match is logged and also gives null, so an ambiguous result adds no hosts.
        if (latestInstances.size() > 1) {
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.PREVIOUS_JOB_INFORMATION_JOB_RUN_BASE.toString());
            return null;
        }
        return (InstanceInfo) latestInstances.get(0);
    }

    /**
     * Same lookup as for instances, applied to database groups: primary key and current session
     * id, base-only, at most one row. None or several matches give null.
     */
    private DatabaseGroupInfo getLatestDbGroupInfoFromCatalog(DatabaseGroupInfo dbGroup, TaskContext taskContext) {
        AppCatalogProviderContext appCatalogProviderContext = (AppCatalogProviderContext) taskContext.getJobsessionContext().getProperty("appCatalogProvider");
        List<Object> filter = new ArrayList<>();
        String pk = dbGroup.getPrimaryKey();
        Map<String, Object> filterObj = new HashMap<>();
        filterObj.put("property", "\"pk\"");
        filterObj.put("value", "\"" + pk + "\"");
        filterObj.put("op", "\"=\"");
        filter.add(filterObj);
        filterObj = new HashMap<>();
        filterObj.put("property", "\"sessionId\"");
        filterObj.put("value", taskContext.getJobsessionContext().getSessionId());
        filterObj.put("op", "\"=\"");
        filter.add(filterObj);

        List<? extends DTOBase> latestDbGroups = appCatalogProviderContext.query(new DatabaseGroupInfo(), filter.toString(), null, 0, 1, FilterCriteria.CollectionCriteria.BASEONLY.toString());
        if (latestDbGroups == null || latestDbGroups.size() == 0) {
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.PREVIOUS_INSTANCE_CATALOG_FOUND, new Object[]{dbGroup.getName()}));
            return null;
        }
        if (latestDbGroups.size() > 1) {
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.PREVIOUS_JOB_INFORMATION_JOB_RUN_BASE.toString());
            return null;
        }
        return (DatabaseGroupInfo) latestDbGroups.get(0);
    }

    /**
     * The job id comes from the job session and the name from its policy snapshot. The type is
     * mapped from the snapshot's policy type. The task's session id string fills the time field.
     */
    private JobInfo createJobInfo(TaskContext taskContext) {
        JobsessionContext jobsessionContext = taskContext.getJobsessionContext();
        String jobId = jobsessionContext.getJobId();
        EndeavourPolicyDTO policySnapshot = jobsessionContext.getPolicySnapshot();
        String name = policySnapshot.getName();
        // The session id string fills the time field unchanged.
        String timeUtc = taskContext.getSessionId().toString();
        String type = getJobType(policySnapshot.getType());

        JobInfo jobInfo = new JobInfo(jobId, name, type, timeUtc);
        return jobInfo;
    }

    /**
     * Maps policy types to job types after trimming, with case-sensitive matching: "protection"
     * gives BACKUP, "recovery" gives RESTORE and "catalog" gives INVENTORY. Anything else, such as
     * "Protection", gives UNKNOWN. A null policy type throws on trim.
     */
    private String getJobType(String policyType) {
        // trim is applied in each comparison, so " recovery " still matches its branch.
        if (policyType.trim().equals("protection")) {
            return "BACKUP";
        }
        if (policyType.trim().equals("recovery")) {
            return "RESTORE";
        }
        if (policyType.trim().equals("catalog")) {
            return "INVENTORY";
        }
        return "UNKNOWN";
    }

    /**
     * Runs catalog then catalogCondense for one server. The shared semaphore caps concurrent runs
     * across all instances at ten, and the per-server monitor keeps two runs for the same server
     * from interleaving. It throws InterruptedException if interrupted while waiting for a permit.
     */
    @Override
    public void catalogAndCondense(TaskContext taskContext, AppServerObjects appServerObjects) throws InterruptedException {

        AppServer appServer = appServerObjects.getAppServer();

        if (appServer == null) {
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.APPSERVER_INFORMATION));
        }

        // The server id is the lock key, so different servers proceed in parallel up to the permit
        // limit.
        String lockId = appServer.getId();
        boolean acquired = false;

        try {
            // Blocks until one of the ten fair permits is free. If this wait is interrupted,
            // acquired stays false and nothing is released.
            catalogSemaphore.acquire();
            acquired = true;

            // putIfAbsent keeps one monitor per id even when two threads arrive at once, so both
            // synchronize on the same object.
            lockMap.putIfAbsent(lockId, new Object());
            // Catalog must finish, and set the discovery status, before condense reads it. Holding
            // the monitor across both keeps another run for this server out between them.
            synchronized (lockMap.get(lockId)) {

                catalog(taskContext, appServerObjects);
                catalogCondense(taskContext, appServerObjects);
            }

        } finally {
            // Releases only a permit this call actually acquired, so an interrupted wait does not
            // raise the permit count.
            if (acquired) {
                catalogSemaphore.release();
            }
        }

    }
}
