/*
 * Discovers application instances, databases, volumes and their backing disks on application
 * servers, then attaches the results to the databases or volumes a job has asked to protect.
 * discoverDatabases and discoverVolumes loop over servers. Each server is discovered through
 * performDiscovery, or through performDiscoveryOnCluster, which tries cluster nodes in turn.
 * findDatabases or findVolumes then match requested items to discovered ones by primary key and
 * attach disk sets built by getDisksForDatabase or getDisksForVolume. Disks are shared through
 * allDbDisks, keyed by uuid, and discovered instances collect in appInstances. serverIds is
 * rebuilt for every server. If supportedVendorsForCopy is never set, every log disk is rejected.
 */
package com.seldevel.ecx.serviceprovider.protection.application.generic;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.DiscoverApp;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServers;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.Volumes;
import com.seldevel.ecx.serviceprovider.protection.application.common.DatabaseDiscoveryHandler;
import com.seldevel.ecx.serviceprovider.protection.application.common.GenericApplicationCallBack;
import com.seldevel.ecx.serviceprovider.protection.application.common.PolicyHandler;
import com.seldevel.ecx.serviceprovider.protection.application.sql.SqlDatabaseDiscoverHandler;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives every lookup from the Spring context a new handler, so appInstances,
 * allDbDisks and serverIds belong to that handler alone.
 */
@Component
@Scope("prototype")
public class DiscoverHandler implements DatabaseDiscoveryHandler {

    private static final Logger logger = LoggerFactory.getLogger(DiscoverHandler.class);

    /**
     * Instances discovered across all servers, keyed by instance primary key; a later instance
     * with the same key replaces an earlier one. discoverDatabases publishes this map on the job
     * session context once every server has succeeded.
     */
    private Map<String, DiscoverResult.InstanceInfo> appInstances = new HashMap<String, DiscoverResult.InstanceInfo>();
    /**
     * Registry of disks keyed by uuid: the first sighting creates a DBDiskInfo and later sightings
     * reuse that object, so databases or volumes on one disk share a single entry. It is never
     * cleared, so its size counts distinct disks over every call made on this handler.
     */
    private Map<String, DatabaseInfo.DBDiskInfo> allDbDisks = new HashMap<String, DatabaseInfo.DBDiskInfo>();
    /**
     * Reset to an empty list before each server; only performDiscoveryOnCluster fills it, with the
     * id of every cluster node, and findDatabases reads it for clustered instances.
     */
    private List<String> serverIds;
    /**
     * A null or empty set makes isSupportedVendor reject every vendor, which drops every log disk
     * in getDisksForDatabase.
     */
    private Set<String> supportedVendorsForCopy; // Used only for log disk protection
    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;
    @Autowired
    private ApplicationProtectionUtils appProtectionUtils;
    @Autowired
    private MessageUtils messageUtils;
    @Autowired
    private CommonsFactory commonsFactory;
    @Autowired
    private PolicyHandler policyHandler;
    /**
     * Passed unchanged into every DiscoverApp built by performDiscovery.
     */
    private AppIntegrationProvider appIntegrationProvider;

    public AppIntegrationProvider getAppIntegrationProvider() {
        return appIntegrationProvider;
    }

    public void setAppIntegrationProvider(AppIntegrationProvider appIntegrationProvider) {
        this.appIntegrationProvider = appIntegrationProvider;
    }

    @Override
    public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
        messageUtils.setStatusUpdater(statusUpdater);
    }

    @Override
    public void setSupportedVendorsForCopy(Set<String> vendors) {
        this.supportedVendorsForCopy = vendors;
    }

    /**
     * Discovers each server in turn and fills databaseVolumes with every volume found on it, keyed
     * by the server's app URL. On any failure, the message is appended to every database of that
     * server and an XSBException is thrown, so later servers are not visited and appInstances is
     * not published.
     */
    @Override
    public void discoverDatabases(
            Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect,
            Map<String, Set<Volumes.Volume>> databaseVolumes, TaskContext taskContext) {

        messageUtils.findDatabaseDisksBeginMessages();
        UserContext userContext = taskContext.getJobsessionContext()
                .getRunAsUserContext();

        // Loop thru all the discovered database servers
        for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> serverAndDatabases : databasesToProtect
                .entrySet()) {

            ApplicationServerInfo appServerInfo = serverAndDatabases.getKey();

            String appServerURL = appServerInfo.getAppServerUrl();
            // Creating the set first lets findDatabases add to databaseVolumes.get(appServerURL)
            // without a null check; a set the caller already supplied is reused.
            if (!databaseVolumes.containsKey(appServerURL)) {
                databaseVolumes.put(appServerURL, new HashSet<Volumes.Volume>());
            }

            Set<DatabaseInfo> databases = serverAndDatabases.getValue();
            AppServer appServer = null;

            try {
                DiscoverResult result = null;
                serverIds = new ArrayList<String>();

                // Use the active cluster node to get discover results
                if (appServerInfo.isClustered()
                        && !appServerInfo.isClusterNodeSelected()) {
                    result = performDiscoveryOnCluster(appServerInfo, taskContext);
                    appServer = appProtectionUtils.getAppServer(appServerInfo.getActiveServerUrl(), userContext);
                } else {
                    String appServerUrl = appServerInfo.getActiveServerUrl();
                    appServer = appProtectionUtils.getAppServer(appServerUrl, userContext);
                    result = performDiscovery(appServerUrl, taskContext);
                }

                findDatabases(databases, result, databaseVolumes.get(appServerURL), appServer, taskContext);
            } catch (Exception e) {
                // Uses the server name when the server lookup succeeded, otherwise the app server
                // URL, so the message names the server even if getAppServer itself threw.
                String message = "Failed to discover application on server "
                        + (appServer != null ? appServer.getName() : appServerURL) + " : " + e.getLocalizedMessage();
                logger.error(message);
                for (DatabaseInfo database : databases) {
                    database.appendToLastErrorMessage(message);
                }
                throw new XSBException(message);
            }
        }

        // Set the discovered instances on jobSession context
        taskContext.getJobsessionContext()
                .setProperty("JOB_CONTEXT_APPLICATION_INSTANCES", appInstances);
        // Counts distinct uuids in allDbDisks, including disks registered by earlier calls on this
        // handler, not only those from this call.
        int totalDisks = allDbDisks.size();
        messageUtils.findDatabaseDisksEndMessages(totalDisks);
    }

    /**
     * Uses the same per-server loop as discoverDatabases but always discovers the given URL
     * directly, with no cluster handling. A failure is recorded on each volume of that server and
     * the loop goes on to the next server instead of throwing.
     */
    public void discoverVolumes(
            Map<String, Set<Volumes.Volume>> volumesToProtect,
            TaskContext taskContext) {

        UserContext userContext = taskContext.getJobsessionContext()
                .getRunAsUserContext();

        // Loop thru all the servers holding volumes to protect
        for (Map.Entry<String, Set<Volumes.Volume>> serverAndDatabases : volumesToProtect
                .entrySet()) {

            String appServerUrl = serverAndDatabases.getKey();

            Set<Volumes.Volume> volumes = serverAndDatabases.getValue();
            AppServer appServer = null;

            try {
                DiscoverResult result = null;
                serverIds = new ArrayList<String>();

                appServer = appProtectionUtils.getAppServer(appServerUrl, userContext);
                result = performDiscovery(appServerUrl, taskContext);

                findVolumes(volumes, result, appServer, taskContext);
            } catch (Exception e) {
                String message = "Failed to discover volumes on server "
                        + (appServer != null ? appServer.getName() : appServerUrl) + " : " + e.getLocalizedMessage();
                logger.error(message);
                for (Volumes.Volume vol : volumes) {
                    vol.appendToLastErrorMessage(message);
                }
            }
        }
        // The count includes disks registered by getDisksForVolume and by any earlier
        // discoverDatabases call on this handler.
        int totalDisks = allDbDisks.size();

        messageUtils.findVolumesEndMessages(totalDisks);
    }

    /**
     * Records every node id in serverIds before trying any node, so a clustered instance lists all
     * nodes even when only one answers. Nodes are tried in list order and the first successful
     * result is returned. A failure on a node, whether reported or thrown, is logged as a warning
     * and the next node is tried.
     */
    private DiscoverResult performDiscoveryOnCluster(ApplicationServerInfo appServerInfo, TaskContext taskContext)
            throws Exception {
        String allServersUrl = appServerInfo.getAllServersUrl();

        UserContext userContext = taskContext.getJobsessionContext()
                .getRunAsUserContext();

        AppServers allServers = appProtectionUtils.getAppServers(allServersUrl, userContext);
        List<AppServer> appServers = allServers.getAppservers();

        logger.info("Discovering applications on cluster");

        // A null or empty node list fails at once, before serverIds is touched.
        if (appServers == null || appServers.size() == 0) {
            throw new XSBException("No application servers found for cluster");
        }

        for (AppServer appServer : appServers) {
            serverIds.add(appServer.getId());
        }

        for (AppServer appServer : appServers) {
            try {
                DiscoverResult discoverResult = performDiscovery(
                        appServer.getSelfHRef(),
                        taskContext);
                if (!discoverResult.isIssuccess()) {
                    logger.warn("Discovery failed on cluster node:"
                            + appServer.getName() + ":"
                            + discoverResult.getMessage());
                    continue;
                } else {
                    // These updates stay on the caller's ApplicationServerInfo, so later code in
                    // discoverDatabases and any later call with the same object go straight to
                    // this node.
                    appServerInfo.setActiveServerUrl(appServer.getSelfHRef());
                    appServerInfo.setClustererNodeSelected(true);
                    return discoverResult;
                }
            } catch (Exception e) {
                logger.warn("Discovery failed on cluster node:"
                        + appServer.getName() + ":" + e.getLocalizedMessage());
            }
        }

        // Reached only after every node has failed.
        throw new XSBException("Discovery failed on all the nodes in cluster.");
    }

    /**
     * Resolves the server from its URL and builds a one-entry guest-info list from the server's
     * node info. It then runs DiscoverApp with a GenericApplicationCallBack bound to the task
     * context. A result that is not successful becomes an XSBException, so callers only ever
     * receive successful results.
     */
    private DiscoverResult performDiscovery(String appServerUrl, TaskContext taskContext) throws Exception {
        UserContext userContext = taskContext.getJobsessionContext()
                .getRunAsUserContext();

        AppServer appServer = appProtectionUtils.getAppServer(appServerUrl, userContext);
        LogUtil.jobLog(
                logger,
                "Discovering " + appServer.getResourceType() + " applications on server "
                        + appServer.getName());

        List<Map<String, String>> guestInfos = new ArrayList<Map<String, String>>();
        guestInfos.add(commonsFactory.getUtils()
                .getAppNodeInfo(appServer, taskContext.getJobsessionContext().getRunAsUserContext(), false));

        ApplicationCallBack appCallBack = new GenericApplicationCallBack(taskContext);
        DiscoverApp discoverApp = new DiscoverApp(appServer, null, guestInfos, appCallBack,
                remoteExecutorFactory, appIntegrationProvider);
        DiscoverResult result = discoverApp.discover();

        if (!result.isIssuccess()) {
            throw new XSBException("Discovery failed on server:"
                    + appServer.getName() + ":" + result.getMessage());
        }

        return result;
    }

    /**
     * Works in five stages. It stamps each discovered instance with site, server type, host,
     * provider node and server ids, and stores it in appInstances. It flattens the instance
     * databases into a map by primary key. It matches every requested database to that map by id.
     * It attaches disks and OS volume ids. Finally it adds every discovered volume to
     * databaseVolumes.
     */
    private void findDatabases(
            Set<DatabaseInfo> databasesToProtect,
            DiscoverResult result, Set<Volumes.Volume> databaseVolumes,
            AppServer appServer, TaskContext taskContext) {

        Map<String, DiscoverResult.InstanceInfo.DatabaseInfo> instanceDbsMap = new HashMap<String, DiscoverResult.InstanceInfo.DatabaseInfo>();
        List<DiscoverResult.InstanceInfo> instances = result.getInstances();
        // Returning here leaves every requested database undiscovered and adds no volumes, without
        // appending an error to any database.
        if (instances == null || instances.size() == 0) {
            logger.error("There are no instances found");
            return;
        }

        for (DiscoverResult.InstanceInfo instanceInfo : instances) {
            instanceInfo.setSiteId(appServer.getSiteId());
            instanceInfo.setServertype("appserver");
            instanceInfo.setHost(appServer.getName());
            instanceInfo.setProviderNodeId(appServer.getId());
            // Example: after the cluster path with nodes A and B, a clustered instance gets [A,
            // B]. On the direct path serverIds is empty, so the instance gets only this server's
            // id even if it reports itself clustered.
            if (instanceInfo.isIsclustered() && serverIds.size() > 0) {
                instanceInfo.setServerids(serverIds.toArray(new String[serverIds.size()]));
            } else {
                instanceInfo.setServerids(new String[] { appServer.getId() });
            }
            appInstances.put(instanceInfo.getPrimaryKey(), instanceInfo);

            List<DiscoverResult.InstanceInfo.DatabaseInfo> instanceDatabases = instanceInfo.getDatabases();
            if (instanceDatabases != null && instanceDatabases.size() != 0) {
                for (DiscoverResult.InstanceInfo.DatabaseInfo database : instanceDatabases) {
                    // The parent key keeps the link to the instance once the instance's database
                    // list is cleared below.
                    database.setParentPrimaryKey(instanceInfo.getPrimaryKey());
                    instanceDbsMap.put(database.getPrimaryKey(), database);
                }
                // once the databases are put in the map, set it to null to
                // delete the list
                instanceInfo.setDatabases(null);
            } else {
                LogUtil.jobLogWarn(logger, "There are no databases found for instance" + instanceInfo.getName());
            }
        }

        for (DatabaseInfo databaseToProtect : databasesToProtect) {
            // The requested database's id must equal a discovered database's primary key. An
            // unmatched database gets an error message, keeps discovered false and has no discover
            // info, so getDisksForDatabase skips it.
            DiscoverResult.InstanceInfo.DatabaseInfo dbFromInstance = instanceDbsMap.get(databaseToProtect.getId());
            if (dbFromInstance == null) {
                logger.error("Failed to find a matching database on server for:"
                        + databaseToProtect.getName());
                databaseToProtect
                        .appendToLastErrorMessage("Failed to find a matching database on the server.");
                continue;
            }
            dbFromInstance.setSiteId(appServer.getSiteId());
            dbFromInstance.setServertype("appserver");
            dbFromInstance.setServerid(appServer.getId());
            dbFromInstance.setHost(appServer.getName());
            databaseToProtect.setDiscovered(true);
            databaseToProtect.setDiscoverDbInfo(dbFromInstance);
        }

        // Only discovered databases get an entry in the returned map, so an unmatched database
        // receives null disks, and setOsVolumeMatchingDisk then leaves it alone.
        Map<String, Set<DatabaseInfo.DBDiskInfo>> databaseNameAndItsDbdisk = getDisksForDatabase(databasesToProtect, appServer, taskContext);
        for (DatabaseInfo databaseToProtect : databasesToProtect) {
            databaseToProtect.setDisks(databaseNameAndItsDbdisk
                    .get(databaseToProtect.getName()));
            setOsVolumeMatchingDisk(databaseToProtect, result);
        }

        // Every discovered volume is added, whether or not any database matched; name and id are
        // both the volume's primary key.
        List<VolumeInfo> volInfos = result.getVolumes();
        if (volInfos == null || volInfos.size() == 0) {
            logger.error("There are no volumes found");
            return;
        }

        for (VolumeInfo volInfo : volInfos) {
            Volumes.Volume vol = new Volumes.Volume();
            vol.setName(volInfo.getPrimaryKey());
            vol.setId(volInfo.getPrimaryKey());
            vol.setVolInfo(volInfo);
            databaseVolumes.add(vol);
        }
    }

    /**
     * Indexes discovered volumes by primary key, stamping site and host, then matches each
     * requested volume by its id. A match is marked discovered and gets its VolumeInfo and disk
     * set. When no volumes are discovered, the method returns before matching, so no requested
     * volume gets an error message.
     */
    private void findVolumes(
            Set<Volumes.Volume> volumesToProtect,
            DiscoverResult result, AppServer appServer,
            TaskContext taskContext) {

        Map<String, VolumeInfo> volumeMap = new HashMap<String, VolumeInfo>();
        List<VolumeInfo> volumes = result.getVolumes();
        if (volumes == null || volumes.size() == 0) {
            logger.error("There are no volumes found");
            return;
        }

        for (VolumeInfo vol : volumes) {
            vol.setSiteId(appServer.getSiteId());
            vol.setHost(appServer.getName());
            volumeMap.put(vol.getPrimaryKey(), vol);

        }
        for (Volumes.Volume vol : volumesToProtect) {
            VolumeInfo volInfo = volumeMap.get(vol.getId());
            if (volInfo == null) {
                logger.error("Failed to find a matching volume on server for:"
                        + vol.getName());
                vol.appendToLastErrorMessage("Failed to find a matching volume on the server.");
                continue;
            }
            volInfo.setSiteId(appServer.getSiteId());
            volInfo.setHost(appServer.getName());
            vol.setDiscovered(true);
            vol.setVolInfo(volInfo);

            // Disks come from the requested Volume's own disk list, looked up in the catalog, not
            // from the discovered VolumeInfo.
            Set<DatabaseInfo.DBDiskInfo> dbDisks = getDisksForVolume(vol, appServer, taskContext);
            vol.setDbDisks(dbDisks);
        }
    }

    /**
     * Collects the ids of the database's disks, then every discovered volume with a disk whose
     * parent disk is among them. Example: database disks {d1}, volume V1 with a partition on d1
     * and V2 only on d2 gives OS volume ids [V1]. Log disks count too, since they are in the same
     * set. An empty result leaves the OS volume ids unset.
     */
    private void setOsVolumeMatchingDisk(DatabaseInfo databaseToProtect, DiscoverResult result) {
        Set<DatabaseInfo.DBDiskInfo> dbDisks = databaseToProtect.getDisks();
        Set<String> osVolumeIds = new HashSet<String>();
        if (dbDisks != null) {
            Set<String> dataDiskSet = new HashSet<String>();

            for (DatabaseInfo.DBDiskInfo diskInfo : dbDisks) {
                dataDiskSet.add(diskInfo.getId());
            }

            List<VolumeInfo> volInfos = result.getVolumes();
            if (volInfos == null || volInfos.size() == 0) {
                logger.error("There are no volumes found");
                return;
            }

            for (VolumeInfo volInfo : volInfos) {
                List<VolumeInfo.DiskInfo> volDisks = volInfo.getDisks();
                if (volDisks != null) {
                    for (VolumeInfo.DiskInfo diskInfo : volDisks) {
                        if (dataDiskSet.contains(diskInfo.getParentDisk())) {
                            // The set keeps a volume once even when several of its disks sit on
                            // database disks.
                            osVolumeIds.add(volInfo.getPrimaryKey());
                        }
                    }
                }
            }
        }

        if (osVolumeIds.size() > 0) {
            databaseToProtect.getDiscoverDbInfo().setOsVolumeIds(new ArrayList<String>(osVolumeIds));
        }
    }

    /**
     * For each discovered database, gathers data-file disks and then log-file disks into one set,
     * registering new disks in allDbDisks. It records data and log disk primary keys on the
     * discovered database and decides whether logs are on supported storage. The result is keyed
     * by database name. The policy handler gets the task context before the loop, which consults
     * isLogBackupSelected.
     */
    private Map<String, Set<DatabaseInfo.DBDiskInfo>> getDisksForDatabase(
            Set<DatabaseInfo> databasesToProtect,
            AppServer appServer,
            TaskContext taskContext) {

        policyHandler.setTaskContext(taskContext);

        Map<String, Set<DatabaseInfo.DBDiskInfo>> databaseNameAndItsDbdisk = new HashMap<String, Set<DatabaseInfo.DBDiskInfo>>();

        for (DatabaseInfo databaseToProtect : databasesToProtect) {
            DiscoverResult.InstanceInfo.DatabaseInfo database = databaseToProtect.getDiscoverDbInfo();
            if (database == null) {
                continue;
            }
            Set<DatabaseInfo.DBDiskInfo> dbDisks = new HashSet<DatabaseInfo.DBDiskInfo>();
            Set<String> dataDiskIds = new HashSet<String>();

            List<DiscoverResult.InstanceInfo.DatabaseInfo.DatafilesInfo> datafiles = database.getDatafiles();
            if (datafiles != null && datafiles.size() != 0) {
                for (DiscoverResult.InstanceInfo.DatabaseInfo.DatafilesInfo datafile : datafiles) {
                    List<DisksInfo> dataDisks = datafile.getDisks();
                    if (dataDisks == null) {
                        continue;
                    }
                    for (DisksInfo diskInfo : dataDisks) {
                        String vendor = diskInfo.getVendor();
                        String uuid = diskInfo.getUuid();
                        String model = diskInfo.getModel();
                        // An existing entry is reused, so site and host are stamped only on the
                        // first sighting. Data disks skip the vendor check that log disks must
                        // pass.
                        DatabaseInfo.DBDiskInfo disk = allDbDisks.get(uuid);
                        if (disk == null) {
                            disk = new DatabaseInfo.DBDiskInfo(vendor, uuid, model);
                            disk.setDiscoverDisksInfo(diskInfo);
                            diskInfo.setSiteId(appServer.getSiteId());
                            diskInfo.setHost(appServer.getName());
                            allDbDisks.put(uuid, disk);
                        }
                        // The id lists hold each DisksInfo's primary key, while allDbDisks is
                        // keyed by uuid.
                        dataDiskIds.add(diskInfo.getPrimaryKey());
                        dbDisks.add(disk);
                    }
                }// end for
            }

            Set<String> logDiskIds = new HashSet<String>();
            List<DiscoverResult.InstanceInfo.DatabaseInfo.LogfilesInfo> logFiles = database.getLogfiles();
            if (logFiles != null && logFiles.size() != 0) {
                for (DiscoverResult.InstanceInfo.DatabaseInfo.LogfilesInfo logFile : logFiles) {
                    // With log backup enabled and a non-empty destination, a log file whose name
                    // does not start with the destination is skipped. Example: destination
                    // "/logs/db1" keeps "/logs/db1/a.log" and skips "/data/a.log". With no
                    // destination, only an error is logged and the file is still used.
                    if (databaseToProtect.isLogBackupEnabled()) {
                        String logDestination = databaseToProtect.getLogDestination();
                        if (logDestination == null || logDestination.length() == 0) {
                            logger.error("There is no log location available for database " + databaseToProtect.getName());
                        } else {
                            if (!logFile.getName().startsWith(logDestination)) {
                                logger.info("Removing disks for log file "
                                        + logFile.getName()
                                        + " from the disks to be protected because it is not located under the mountpoint for policy " +
                                        logDestination);
                                continue;
                            }
                        }
                    }
                    // For a saphana server, compared ignoring case, every log file is skipped
                    // unless the policy selects log backup.
                    if (!policyHandler.isLogBackupSelected() &&
                            appServer.getApplicationType().equalsIgnoreCase("saphana")) {
                        logger.info("Log backup is not enabled ignoring log disks.");
                        continue;
                    }
                    List<DisksInfo> logDisks = logFile.getDisks();
                    if (logDisks == null) {
                        continue;
                    }
                    for (DisksInfo diskInfo : logDisks) {
                        String vendor = diskInfo.getVendor();
                        // Only log disks from a vendor in supportedVendorsForCopy are kept; the
                        // match is exact.
                        if (!isSupportedVendor(vendor)) {
                            LogUtil.jobLog(
                                    logger,
                                    "Removing log disk " + diskInfo.getName()
                                            + " from the disks to be protected for database "
                                            + database.getName()
                                            + " because the vendor is " + vendor);
                            continue;
                        }
                        String uuid = diskInfo.getUuid();
                        DatabaseInfo.DBDiskInfo disk = allDbDisks.get(uuid);
                        if (disk == null) {
                            // A log disk first seen here is built without a model and stamped with
                            // site only; a disk already registered from data files keeps its
                            // existing entry.
                            disk = new DatabaseInfo.DBDiskInfo(vendor, uuid);
                            disk.setDiscoverDisksInfo(diskInfo);
                            diskInfo.setSiteId(appServer.getSiteId());
                            allDbDisks.put(uuid, disk);
                        }
                        dbDisks.add(disk);
                        logDiskIds.add(diskInfo.getPrimaryKey());
                    }
                }
            }
            // Set only when non-empty, so a database with no data disks keeps whatever list its
            // discover info already had.
            if (dataDiskIds.size() > 0) {
                database.setDataDiskIds(new ArrayList<String>(dataDiskIds));
            }
            // Java groups this as (type non-null and iscache) or eligible-for-log-backup. Logs
            // count as on supported storage when log disks were kept, when there are no log files,
            // or when saphana log disks were skipped because log backup is not selected. Otherwise
            // an error is logged and the flag stays unset, e.g. an iscache database whose log
            // disks all had unsupported vendors.
            if (null != appServer.getApplicationType() &&
                    (appServer.getApplicationType().equalsIgnoreCase("iscache")) ||
                    (database.getIsEligibleForLogBackup())) {
                if (logDiskIds.size() > 0) {
                    database.setLogDiskIds(new ArrayList<String>(logDiskIds));
                    databaseToProtect.setLogConfiguredOnSupportedStorage(true);
                } else {
                    if (logFiles == null || logFiles.size() == 0) {
                        databaseToProtect.setLogConfiguredOnSupportedStorage(true);
                    } else {
                        if (!policyHandler.isLogBackupSelected() && appServer.getApplicationType().equalsIgnoreCase("saphana")) {
                            databaseToProtect.setLogConfiguredOnSupportedStorage(true);
                        } else {
                            logger.error("Database "
                                    + databaseToProtect.getName()
                                    + " will not be protected because it does not have valid log files on supported storage");

                        }
                    }
                }
            }
            // The set may be empty, for a discovered database whose files had no kept disks.
            databaseNameAndItsDbdisk.put(databaseToProtect.getName(), dbDisks);
        }// end for
        return databaseNameAndItsDbdisk;
    }

    /**
     * Looks up each of the volume's disks by parent disk key, taking the latest record from the
     * catalog on the job session's "applicationCatalogProvider" property. Each disk is registered
     * in allDbDisks by uuid. A null or empty disk list returns an empty set without querying the
     * catalog.
     */
    private Set<DatabaseInfo.DBDiskInfo> getDisksForVolume(Volumes.Volume volToProtect,
            AppServer appServer, TaskContext taskContext) {
        Set<DatabaseInfo.DBDiskInfo> dbDisks = new HashSet<DatabaseInfo.DBDiskInfo>();

        ProtectionCatalogProviderContext catalogProviderContext = (ProtectionCatalogProviderContext) taskContext
                .getJobsessionContext().getProperty("applicationCatalogProvider");

        List<Volumes.Volume.Disk> disks = volToProtect.getDisks();

        if (disks == null || disks.size() == 0) {
            return dbDisks;
        }

        for (Volumes.Volume.Disk volDisk : disks) {

            DisksInfo diskInfo = catalogProviderContext
                    .getLatestInstanceUsingPk(new DisksInfo(),
                            volDisk.getParentDisk(), false);

            String vendor = diskInfo.getVendor();
            String uuid = diskInfo.getUuid();
            String model = diskInfo.getModel();
            DatabaseInfo.DBDiskInfo disk = allDbDisks.get(uuid);
            if (disk == null) {
                disk = new DatabaseInfo.DBDiskInfo(vendor, uuid, model);
                disk.setDiscoverDisksInfo(diskInfo);
                diskInfo.setSiteId(appServer.getSiteId());
                diskInfo.setHost(appServer.getName());
                allDbDisks.put(uuid, disk);
            }
            dbDisks.add(disk);
        }

        return dbDisks;
    }

    /**
     * Returns false when the set is null or empty, otherwise whether the vendor is in the set
     * exactly.
     */
    private boolean isSupportedVendor(String vendor) {
        if (supportedVendorsForCopy == null || supportedVendorsForCopy.size() == 0) {
            return false;
        }
        return supportedVendorsForCopy.contains(vendor);
    }

    @Override
    public void getDatabaseGroups(DiscoverResult result, SqlDatabaseDiscoverHandler.ApplicationInfo applicationInfo) {
        // No need to do anything here.
    }

    /**
     * Always returns null, so this handler supplies no database set after discovery.
     */
    @Override
    public Map<ApplicationServerInfo, Set<DatabaseInfo>> getDatabasesToProtectAfterDiscovery() {
        // No need to do anything here.
        return null;
    }
}
