/*
 * Runs application discovery for a list of app servers on a shared thread pool, then merges each
 * server's discovery output into the catalog's source objects in place. performDiscoveryAndCatalog
 * must run first. It returns a concurrent map filled by the pool tasks, and
 * mergeCatalogAndDsicovery then reads that map, treating its keys as app server ids. For every
 * server, the merge indexes the discovered objects by primary key, matches the catalog instances
 * and database groups hosted on that server, and then resolves their databases, folders, labels,
 * storage classes, volumes and disks against the same indexes. A failure while merging one server
 * appends an error message to every catalog database, and the loop goes on with the next server.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.discovery;

import com.seldevel.ecx.serviceprovider.helper.application.cal.AppServerObjects;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DiscoveryMetadata;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseLabelInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.StorageClass;
import com.seldevel.ecx.serviceprovider.helper.application.type.SystemInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseLabelInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDbGroupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDiskInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceStorageClassInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceVolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each caller that obtains the handler from Spring its own instance,
 * together with its own injected fields.
 */
@Component
@Scope("prototype")
public class ProtectionDiscoveryHandler {

  /**
   * Shared by the plain info logs and by LogUtil.jobLog calls, which route messages to the job
   * log.
   */
  private static final Logger logger = LoggerFactory.getLogger(ProtectionDiscoveryHandler.class);

  /**
   * Resolves LogMessages keys into localized text for the plain logger.info calls, using the
   * locale returned by XSBEnv.getLogLocale().
   */
  @Autowired
  private EnumMessageSource messageSource;
  
  /**
   * Runs one discovery task per app server. performDiscoveryAndCatalog submits every task and then
   * shuts the pool down and waits for it.
   */
  @Autowired
  private ProtectionDiscoveryThreadPool discoveryThreadPool;
  
  /**
   * Submits one DiscoveryInfo per href and then blocks until the pool terminates. It returns the
   * map those tasks were given. Exceptions are logged, not rethrown, so the caller always gets a
   * map. That map may be partial after a failure, and it is simply empty when the href list is
   * empty.
   */
  public Map<String, AppServerObjects> performDiscoveryAndCatalog(List<String> appServerHrefs,
      TaskContext taskContext) {
    // Handed to every DiscoveryInfo, so it can be written from several pool threads at once. A
    // ConcurrentHashMap tolerates those parallel writes.
    Map<String, AppServerObjects> discoveryObjects = new ConcurrentHashMap<>();
    try {
      for (String appServerHref : appServerHrefs) {
        ProtectionDiscoveryThreadPool.DiscoveryInfo discoveryInfo =
            new ProtectionDiscoveryThreadPool.DiscoveryInfo(appServerHref, taskContext, discoveryObjects);
        discoveryThreadPool.performDiscoveryAndCatalog(discoveryInfo);
      }
      
      // Must come after every submission. Returning before termination would hand back a map that
      // tasks could still be writing to.
      discoveryThreadPool.shutdownAndWaitForTermination();
    } catch (Exception e) {
      // Only the localized text goes into the job log. The full stack trace is written separately
      // at info level just below.
      LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
          LogMessages.DISCOVERY_APPLICATION.toString(),
          new Object[] {e.getLocalizedMessage()});
      logger.info(e.getMessage(), e); 
    }
    // Reached on both the normal path and the failure path. After a failure, only entries written
    // before the exception are present.
    return discoveryObjects;
  }
  
  // Merges the discovery output of each app server into the catalog instances, db groups and databases
  public void mergeCatalogAndDsicovery(SourceObjects sourceObjects, 
      Map<String, AppServerObjects> discoveryObjects) {
    
    // Populate Maps from catalog
    Map<String, List<SourceInstanceInfo>> catalogInstanceMap = sourceObjects.getInstances()
        .parallelStream().flatMap(p -> p.getAppServers().stream()
        .map(c -> new AbstractMap.SimpleEntry<>(c, p))).collect(Collectors
            .groupingBy(e -> e.getKey().getId(), 
                Collectors.mapping(Map.Entry::getValue, Collectors.<SourceInstanceInfo>toList())));
    // Uses the same inversion as the instance map above. Each catalog object lists its app
    // servers, so flattening to (server, object) pairs and grouping by server id gives every
    // object hosted on each server. For example, group G on servers s1 and s2 and group H on s1
    // gives {s1:[G,H], s2:[G]}.
    Map<String, List<SourceDbGroupInfo>> catalogDbGroupMap = sourceObjects.getDatabaseGroups()
        .parallelStream().flatMap(p -> p.getAppServers().stream()
        .map(c -> new AbstractMap.SimpleEntry<>(c, p))).collect(Collectors
            .groupingBy(e -> e.getKey().getId(), 
                Collectors.mapping(Map.Entry::getValue, Collectors.<SourceDbGroupInfo>toList())));
    
    // Only servers that have discovery output are visited. Catalog objects on servers missing from
    // discoveryObjects keep no discovery info from this call.
    for (String serverId : discoveryObjects.keySet()) {
      
      // Source Object Sets
      Set<SourceDatabaseInfo> sourceDbs = new HashSet<>();
      // Fresh sets for each server collect the children of the matched instances and groups.
      // Because they are HashSets, an object reached through several parents on this server is
      // merged once, as decided by its equals/hashCode.
      Set<SourceDatabaseFolderInfo> sourceDbFolders = new HashSet<>();
      Set<SourceDatabaseLabelInfo> sourceDbLabels = new HashSet<>();
      Set<SourceStorageClassInfo> sourceStorageClasses = new HashSet<>();
      
      // Holds the full discovery output for this one server. Every lookup map below is built from
      // it.
      AppServerObjects appServerObjects = discoveryObjects.get(serverId);
      // A new wrapper per server. This same object is added to the active-server lists of the
      // instances and groups matched below.
      AppServerInfo appServerInfo = new AppServerInfo(appServerObjects.getAppServer());
      
      // Inst Map
      List<InstanceInfo> discInstances = appServerObjects.getInstances();
      // Discovery lists are indexed by primary key, so catalog ids can be looked up directly. If
      // two entries share a key, the later one in the list wins. The maps below follow the same
      // pattern.
      Map<String, InstanceInfo> discInstancesMap = new HashMap<>();
      for (InstanceInfo discInstance : discInstances) {
        discInstancesMap.put(discInstance.getPrimaryKey(), discInstance);
      }
      
      // Database Map
      List<DatabaseInfo> discDatabases = appServerObjects.getDatabases();
      Map<String, DatabaseInfo> discDatabasesMap = new HashMap<>();
      for (DatabaseInfo discDatabase : discDatabases) {
        discDatabasesMap.put(discDatabase.getPrimaryKey(), discDatabase);
      }

      // Database Folder Map
      List<DatabaseFolderInfo> discDatabaseFolders = appServerObjects.getFolders();
      Map<String, DatabaseFolderInfo> discDatabaseFoldersMap = new HashMap<>();
      for (DatabaseFolderInfo discDatabaseFolder : discDatabaseFolders) {
        discDatabaseFoldersMap.put(discDatabaseFolder.getPrimaryKey(), discDatabaseFolder);
      }

      // Database Label Map
      List<DatabaseLabelInfo> discDatabaseLabels = appServerObjects.getLabels();
      Map<String, DatabaseLabelInfo> discDatabaseLabelsMap = new HashMap<>();
      for (DatabaseLabelInfo discDatabaseLabel : discDatabaseLabels) {
        discDatabaseLabelsMap.put(discDatabaseLabel.getPrimaryKey(), discDatabaseLabel);
      }
 
      // Storage Class Map
      List<StorageClass> discStorageClasses = appServerObjects.getStorageClasses();
      Map<String, StorageClass> discStorageClassesMap = new HashMap<>();
      for (StorageClass discStorageClass : discStorageClasses) {
        discStorageClassesMap.put(discStorageClass.getPrimaryKey(), discStorageClass);
      }
      
      // Volume Map
      List<VolumeInfo> discVolumes = appServerObjects.getVolumes();
      Map<String, VolumeInfo> discVolumesMap = new HashMap<>();
      for (VolumeInfo discVolume : discVolumes) {
        discVolumesMap.put(discVolume.getPrimaryKey(), discVolume);
      }
      
      // Disks Map
      List<DisksInfo> discDisks = appServerObjects.getDisksInfo();
      Map<String, DisksInfo> discDisksMap = new HashMap<>();
      for (DisksInfo discDisk : discDisks) {
        discDisksMap.put(discDisk.getPrimaryKey(), discDisk);
      }
      
   // DbGroup Map
      List<DatabaseGroupInfo> discDbGroups = appServerObjects.getDatabaseGroups();
      // Database groups are indexed the same way. addInstanceServiceAccounts later resolves a
      // group's instance keys through discInstancesMap from this same server.
      Map<String, DatabaseGroupInfo> discDbGroupsMap = new HashMap<>();
      for (DatabaseGroupInfo discDbGroup : discDbGroups) {
        discDbGroupsMap.put(discDbGroup.getPrimaryKey(), discDbGroup);
      }

      // Discovery Metadata for appserver
      DiscoveryMetadata discoveryMetadata = appServerObjects.getDiscoveryMetadata();
      
      // Covers the whole merge for this server. An exception here stops this server's merge
      // partway, but the outer loop still continues with the next server.
      try {
        // Runs before any instance or group is touched, so the AppServerInfo they receive already
        // carries its IPs.
        populateAppServerIps(appServerInfo, appServerObjects.getSystemInfo());
        appServerInfo.setInitiatorsInfo(appServerObjects.getInitiatorsInfo());
        
        // Populate objects
        for (SourceInstanceInfo sourceInstance : catalogInstanceMap.getOrDefault(
            serverId, Collections.<SourceInstanceInfo>emptyList())) {
          String instanceId = sourceInstance.getId();
          InstanceInfo discInstance = discInstancesMap.get(instanceId);
          // This server did not report a catalog instance that the catalog places on it.
          if (discInstance == null) {
            // Possible passive Sql node
            String clusterType = sourceInstance.getClusterType();
            // For an ACTIVE_PASSIVE instance, the server is still registered as an active server.
            // No discovery info is set, and none of the instance's children are collected from
            // this server. Any other cluster type, including null, only logs an error.
            if (clusterType != null && clusterType.equalsIgnoreCase("ACTIVE_PASSIVE")) {
              sourceInstance.addToActiveServers(appServerInfo);
            } else {
              LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                  LogMessages.FAILED_TO_FIND_INSTANCE_DISCOVERY_OUTPUT_ON_SERVER.toString(),
                  new Object[] {sourceInstance.getName(), appServerInfo.getName()});
            }
            // Skipping here keeps the children of unmatched instances out of the sets processed
            // further down.
            continue;
          }
          // Set discovery metadata
          sourceInstance.setDiscoveryMetadata(
              discoveryMetadata.getInstanceMetadata(sourceInstance.getId()));
          // Merge Databases
          sourceDbs.addAll(sourceInstance.getSourceDatabases());
          // Merge Database Folders
          sourceDbFolders.addAll(sourceInstance.getDatabaseFolders());
          // Merge Database Labels
          sourceDbLabels.addAll(sourceInstance.getDatabaseLabels());
          // Merge Storage Classes
          sourceStorageClasses.addAll(sourceInstance.getStorageClasses());
          
          // setDiscoverInstanceInfo, which comes next, must precede populateHostNameToAddrMap.
          // That method reads getDiscoverInstanceInfo back and returns early when it is null.
          sourceInstance.addToActiveServers(appServerInfo);
          // Set discovery Instance
          sourceInstance.setDiscoverInstanceInfo(discInstance);
          
          // Populate cluster info if applicable
          populateHostNameToAddrMap(sourceInstance);
        }
        
        // DbGroup Processing
        for (SourceDbGroupInfo sourceDbGroup : catalogDbGroupMap.getOrDefault(
            serverId, Collections.<SourceDbGroupInfo>emptyList())) {
          String dbGroupId = sourceDbGroup.getId();
          DatabaseGroupInfo discDbGroup = discDbGroupsMap.get(dbGroupId);
          // A group missing from this server's output is only warned about. Unlike an
          // ACTIVE_PASSIVE instance, the server is not added to the group's active servers.
          if (discDbGroup == null) {
            // Possible passive Sql node
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                LogMessages.FAILED_FIND_DB_GROUP_DISCOVERY_OUPUT_SERVER_NORMAL_PASSIVE_NODE_FAILOVER.toString(),
                new Object[] {sourceDbGroup.getName(), appServerInfo.getName()});
            continue;
          }
          
          // A null or empty list of preferred nodes is only logged here. It matters below, when
          // deciding whether to replace info set earlier by another server.
          List<String> preferredNodes = discDbGroup.getPreferredNodes();
          if (preferredNodes == null || preferredNodes.size() == 0) {
            logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
                LogMessages.DBGROUP_NO_PREFERRED_NODE, new Object[] { sourceDbGroup.getName(), appServerInfo.getName() }));
          }
          
          // Set the db group info the first time; afterwards it is only replaced by
          // discovery output that has preferred nodes.
          DatabaseGroupInfo existingDbGroupInfo = sourceDbGroup.getDiscoverDbGroupInfo();
          // The first server to match sets the info. A later server replaces it only if it reports
          // preferred nodes. For example, s1 with no preferred nodes and then s2 with [n1] keeps
          // s2's info, while s1 with [n1] and then s2 with none keeps s1's. The outcome therefore
          // depends on the order in which the servers are visited.
          if (existingDbGroupInfo == null) {
            // Set the first time
            sourceDbGroup.setDiscoverDbGroupInfo(discDbGroup);
          } else if (preferredNodes != null && preferredNodes.size() != 0) {
            // We may already have a db group info set when we are iterating over multiple active 
            // nodes in this Always On setup.
            sourceDbGroup.setDiscoverDbGroupInfo(discDbGroup);
          }
                    
          // Merge Databases
          sourceDbs.addAll(sourceDbGroup.getSourceDatabases());
          // Populate cluster info
          populateHostNameToAddrMap(sourceDbGroup);
          // Add to the active servers list
          sourceDbGroup.addToActiveServers(appServerInfo);
          
          // Instance service accounts
          addInstanceServiceAccounts(sourceDbGroup, discInstancesMap);
        }

        // Database Folder Processing
        for (SourceDatabaseFolderInfo sourceDbFolder : sourceDbFolders) {
          // Folders come only from instances matched on this server, because database groups
          // contribute no folders. Unmatched folders are logged at debug level and keep any info
          // set earlier.
          String databaseFolderId = sourceDbFolder.getId();
          DatabaseFolderInfo discDatabaseFolder = discDatabaseFoldersMap.get(databaseFolderId);
          if (discDatabaseFolder == null) {
            LogUtil.jobLog(logger, LogUtil.LogType.DEBUG, null,
                LogMessages.FAILED_FIND_DATABASE_FOLDER_DISCOVERY_OUPUT.toString(),
                new Object[] {sourceDbFolder.getName(), appServerInfo.getName()});
            continue;
          }
          // The discovered folder and its metadata are set together, both keyed by the catalog
          // folder id.
          sourceDbFolder.setDiscoverDatabaseFolderInfo(discDatabaseFolder);
          sourceDbFolder.setDiscoveryMetadata(discoveryMetadata.getFolderMetadata(sourceDbFolder.getId()));
        }

        // Database Label Processing
        for (SourceDatabaseLabelInfo sourceDbLabel : sourceDbLabels) {
          // Labels follow the same rule as folders: they are collected from matched instances only
          // and looked up by catalog id.
          String databaseLabelId = sourceDbLabel.getId();
          DatabaseLabelInfo discDatabaseLabel = discDatabaseLabelsMap.get(databaseLabelId);
          if (discDatabaseLabel == null) {
            LogUtil.jobLog(logger, LogUtil.LogType.DEBUG, null,
                LogMessages.FAILED_FIND_DATABASE_LABEL_DISCOVERY_OUPUT.toString(),
                new Object[] {sourceDbLabel.getName(), appServerInfo.getName()});
            continue;
          }
          sourceDbLabel.setDiscoverDatabaseLabelInfo(discDatabaseLabel);
          sourceDbLabel.setDiscoveryMetadata(discoveryMetadata.getLabelMetadata(sourceDbLabel.getId()));
        }

        // Storage Class Processing
        for (SourceStorageClassInfo sourceStorageClass : sourceStorageClasses) {
          // Storage classes get only their discovered object. No discovery metadata is attached to
          // them.
          String storageClassId = sourceStorageClass.getId();
          StorageClass discStorageClass = discStorageClassesMap.get(storageClassId);
          if (discStorageClass == null) {
            LogUtil.jobLog(logger, LogUtil.LogType.DEBUG, null,
                LogMessages.FAILED_FIND_STORAGE_CLASS_DISCOVERY_OUPUT.toString(),
                new Object[] {sourceStorageClass.getName(), appServerInfo.getName()});
            continue;
          }
          // If several servers report the same storage class id, each later server overwrites the
          // object set by the previous one.
          sourceStorageClass.setDiscoverStorageClass(discStorageClass);
        }
        
        // Databases come from both the matched instances and the matched groups on this server. If
        // a database is visible on several servers, its discovery info and metadata reflect the
        // last server that matched it.
        for (SourceDatabaseInfo sourceDatabase : sourceDbs) {
          String databaseId = sourceDatabase.getId();
          DatabaseInfo discDatabase = discDatabasesMap.get(databaseId);
          if (discDatabase == null) {
            LogUtil.jobLog(logger, LogUtil.LogType.DEBUG, null,
                LogMessages.FAILED_FIND_DATABASE_DISCOVERY_OUPUT_SERVER_NORMAL_PASSIVE_NODE_FAILOVER.toString(),
                new Object[]{sourceDatabase.getName(), appServerInfo.getName()});
            continue;
          }
          sourceDatabase.setDiscoverDatabaseInfo(discDatabase);
          sourceDatabase.setDiscoveryMetadata(discoveryMetadata.getDatabaseMetadata(sourceDatabase.getId()));
          // Populate AppServer --> instance map (Instance that this database belongs to)
          InstanceInfo discInstance = discInstancesMap.get(discDatabase.getParentPrimaryKey());
          // The missing parent is only logged. The map entry below is still recorded for this
          // server, with a null instance.
          if (discInstance == null) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
                LogMessages.FAILED_GET_INSTANCE_DATABASE.toString(),
                new Object[] {sourceDatabase.getName()});            
          }
          // Keyed by app server id, so each server keeps its own entry instead of overwriting one
          // shared field.
          sourceDatabase.addToAppServerToInstanceMap(appServerInfo.getId(), discInstance);
          
          // Populate database volume info
          Set<String> volumeIds = new HashSet<>();
          volumeIds.addAll(discDatabase.getDataVolumeIds());
          volumeIds.addAll(discDatabase.getLogVolumeIds());
          Set<SourceVolumeInfo> dbVolumes = new HashSet<>();
          for (String volumeId : volumeIds) {
            VolumeInfo volumeInfo = discVolumesMap.get(volumeId);
            // Volume ids not found in this server's output are warned about and left out of the
            // database's volume set.
            if (volumeInfo == null) {
              LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, 
                  LogMessages.FAILED_FIND_VOLUME_ID_DATABASE.toString(), 
                  new Object[] {volumeId, sourceDatabase.getName()});
              continue;
            }
            // A new SourceVolumeInfo is built for each database, so two databases on the same
            // volume get separate objects, each with its own disk set.
            SourceVolumeInfo sourceVolumeInfo = new SourceVolumeInfo
                (volumeInfo.getName(), volumeInfo.getPrimaryKey());
            sourceVolumeInfo.setDiscoverVolumeInfo(volumeInfo);
            dbVolumes.add(sourceVolumeInfo);
            
            // Each volume's disk ids are resolved against this server's disk map in the same way,
            // and unknown disks are skipped with a warning.
            List<String> diskIds = volumeInfo.getDiskIds();
            Set<SourceDiskInfo> volumeDisks = new HashSet<>();
            for (String diskId : diskIds) {
              DisksInfo disksInfo = discDisksMap.get(diskId);
              if (disksInfo == null) {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
                    LogMessages.FAILED_FIND_DISK_VOLUME.toString(), 
                    new Object[] {volumeInfo.getName()});
                continue;
              }
              SourceDiskInfo sourceDiskInfo = new SourceDiskInfo(disksInfo.getName(), 
                  disksInfo.getPrimaryKey());
              sourceDiskInfo.setDiscoverDisksInfo(disksInfo);
              volumeDisks.add(sourceDiskInfo);
            }
            // Replaces the volume's disk set with the resolved disks. When none resolve, it is an
            // empty set.
            sourceVolumeInfo.setDisks(volumeDisks);
          }
          // Replaces the database's volumes, so a later server that matches the same database
          // swaps out the set built for an earlier one.
          sourceDatabase.setVolumes(dbVolumes);
        }
      } catch (Exception e) {
        // Builds the message once, with the server name and the error text. The same string is
        // appended to every database below.
        String message = LogUtil.getMessage(null,
            LogMessages.DISCOVERY_APPLICATION_SERVER.toString(),
            new Object[] {appServerInfo.getName(), e.getLocalizedMessage()});
        // The job log entry gets the exception itself as an extra first argument, unlike the
        // message built above.
        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
            LogMessages.DISCOVERY_APPLICATION_SERVER.toString(),
            new Object[] {e, appServerInfo.getName(), e.getLocalizedMessage()});
        
        // Mark all databases under this issue.
        Set<SourceDatabaseInfo> dbs = Utils.getAllInstanceSourceDatabases(
            sourceObjects.getInstances());
        // Covers every database under every catalog instance, not only those on this server.
        Utils.appendErrorMessageToAllDatabases(dbs, message);
        // Database group databases are marked as well. A database reachable through both an
        // instance and a group may therefore receive the message twice, depending on how the
        // append handles repeats.
        dbs = Utils.getAllDbGroupSourceDatabases(sourceObjects.getDatabaseGroups());
        Utils.appendErrorMessageToAllDatabases(dbs, message);
      }
    }
  }
  
  /**
   * Collects the service accounts of the primary and secondary instances named in the group's
   * discovery info. Each key is resolved only in this server's instance map, so keys for instances
   * not discovered on this server are skipped, as are instances with a null service account. The
   * group info may have been set by an earlier server.
   */
  private void addInstanceServiceAccounts(SourceDbGroupInfo sourceDbGroup, 
      Map<String, InstanceInfo> discInstancesMap) {
    DatabaseGroupInfo discoverDbGroupInfo = sourceDbGroup.getDiscoverDbGroupInfo();
    // Without group info there are no instance keys to resolve, and a null map leaves nothing to
    // look them up in.
    if (discoverDbGroupInfo == null || discInstancesMap == null) {
      return;
    }
    
    // Add the primary instance service account
    String primryInstancePk = discoverDbGroupInfo.getPrimaryInstancePk();
    if (primryInstancePk != null) {
      InstanceInfo instanceInfo = discInstancesMap.get(primryInstancePk);
      if (instanceInfo != null) {
        String serviceAccount = instanceInfo.getServiceAccount();
        if (serviceAccount != null) {
          sourceDbGroup.addToInstanceServiceAccounts(serviceAccount);
        }
      }
    }
    // Add the service accounts of any secondary instances
    List<String> secondaryInstancePks = discoverDbGroupInfo.getSecondaryInstancePks();
    if (secondaryInstancePks != null) {
      for (String secInstancePk : secondaryInstancePks) {
        InstanceInfo instanceInfo = discInstancesMap.get(secInstancePk);
        if (instanceInfo != null) {
          String serviceAccount = instanceInfo.getServiceAccount();
          if (serviceAccount != null) {
            sourceDbGroup.addToInstanceServiceAccounts(serviceAccount);
          }
        }
      }
    }
  }
  
  /**
   * Gathers the server's IPs from two sources: the addresses reported by discovery, then every
   * address its host address resolves to. A failed resolution is logged, and the reported IPs that
   * were already added are kept.
   */
  private void populateAppServerIps(AppServerInfo appServerInfo, SystemInfo systemInfo) {
    // Missing system info or a missing IP list only skips the reported addresses. Host resolution
    // below still runs.
    if (systemInfo != null && systemInfo.getIpAddresses() != null) {
      // Populate appserver Ips
      List<String> appServerIps = systemInfo.getIpAddresses();
      logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
          LogMessages.APP_SERVER_IPS_REPORTED, new Object[] {appServerIps}));
      for (String ip : appServerIps) {
        appServerInfo.addToAppServerIps(ip);
      }
    }
    
    // Add all addresses the app server host address resolves to
    AppServer appServer = appServerInfo.getAppServer();
    String appServerAddress = appServer.getHostAddress();    
    try {
      // Resolution may contact name services and may return several addresses for one host, and
      // all of them are added.
      InetAddress[] ips = InetAddress.getAllByName(appServerAddress);
      // An empty result is turned into UnknownHostException, so it goes through the same logging
      // path as a failed lookup.
      if (ips == null || ips.length == 0) {
        throw new UnknownHostException();        
      }
      for (InetAddress address : ips) {
        appServerInfo.addToAppServerIps(address.getHostAddress());
      }
    } catch (UnknownHostException e) {
      // Could not find ip for address
      LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
          LogMessages.FAILED_RESOLVE_HOST_APPLICATION_SERVER.toString(), 
          new Object[] {appServerInfo.getName()});
    }
  }
  
  /**
   * Copies the discovered instance's cluster hosts, a map from host name to IP list, into the
   * catalog instance. It does nothing when no discovered instance is set or when the cluster type
   * is null or empty. For example, {nodeA:[ip1], nodeB:[]} adds only nodeA, and the empty entry
   * for nodeB is logged as invalid.
   */
  private void populateHostNameToAddrMap(SourceInstanceInfo sourceInstance) {
    InstanceInfo instance = sourceInstance.getDiscoverInstanceInfo();
    if (instance == null) {
      return;
    }
    // Generate a map of clusterHostNameAddrMap: cluster host name --> host ips
    String clusterType = instance.getClusterType();
    // Logged before the null or empty check, so instances that are not clustered also produce this
    // line with a blank type.
    logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CLUSTER_TYPE_APPLICATION_INSTANCE, 
        new Object[] {sourceInstance.getName(), clusterType}));
    if (clusterType == null || clusterType.isEmpty()) {
      return;
    }
    Map<String, List<String>> clusterHostsMap = instance.getClusterHosts();
    // A clustered instance without a host map is treated as an error, and nothing is added for it.
    if (clusterHostsMap == null) {
      LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
          LogMessages.CLUSTER_HOST_INFORMATION_APPLICATION_INSTANCE.toString(), 
          new Object[] {sourceInstance.getName()});
      return;
    }
    logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), 
        LogMessages.CLUSTER_HOST_MAP_APPLICATION_INSTANCE, 
        new Object[] {sourceInstance.getName(), clusterHostsMap}));
    for (Map.Entry<String, List<String>> entry : clusterHostsMap.entrySet()) {
      String hostName = entry.getKey();
      List<String> hostIps = entry.getValue();
      // Entries with a null name, or with a null or empty IP list, are skipped one by one. Valid
      // entries in the same map are still added.
      if (hostName == null || hostIps == null || hostIps.size() == 0) {
        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
            LogMessages.INVALID_CLUSTER_HOST_INFORMATION.toString(), new Object[] {});
        continue;
      }
      sourceInstance.addToClusterHostNameAddrMap(hostName, hostIps);
    }
  }

  /**
   * Does the same for a database group, but with no cluster type check. It expects the group's
   * discovery info to be set already, which the merge loop guarantees by calling it only after
   * that info exists. A null value here would throw into the merge's per-server catch.
   */
  private void populateHostNameToAddrMap(SourceDbGroupInfo sourceDbGroup) {
    DatabaseGroupInfo dbGroup = sourceDbGroup.getDiscoverDbGroupInfo();
    Map<String, List<String>> clusterHostsMap = dbGroup.getClusterHosts();
    if (clusterHostsMap == null) {
      LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
          LogMessages.CLUSTER_HOST_INFORMATION_APPLICATION_DB_GROUP.toString(), 
          new Object[] {sourceDbGroup.getName()});
      return;
    }
    logger.info(messageSource.getMessage(XSBEnv.getLogLocale(), 
        LogMessages.CLUSTER_HOST_MAP_APPLICATION_DB_GROUP, 
        new Object[] {sourceDbGroup.getName(), clusterHostsMap}));
    for (Map.Entry<String, List<String>> entry : clusterHostsMap.entrySet()) {
      String hostName = entry.getKey();
      List<String> hostIps = entry.getValue();
      if (hostName == null || hostIps == null || hostIps.size() == 0) {
        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
            LogMessages.INVALID_CLUSTER_HOST_INFORMATION.toString(), new Object[] {});
        continue;
      }
      // Each valid host is added to the group's map. A host already added by an earlier server is
      // handled however addToClusterHostNameAddrMap handles repeats.
      sourceDbGroup.addToClusterHostNameAddrMap(hostName, hostIps);
    }
  }

  
  /**
   * Holds a set of instances and a set of database groups, deduplicated by equals/hashCode. The
   * getters return the live sets, so changes made through them change this holder.
   */
  public static class InstancesAndDatabaseGroups {
    private Set<SourceInstanceInfo> instances = new HashSet<>();
    private Set<SourceDbGroupInfo> dbGroups = new HashSet<>();
    
    public Set<SourceInstanceInfo> getInstances() {
      return instances;
    }
    
    public void addInstance(SourceInstanceInfo instance) {
      instances.add(instance);
    }
    
    public Set<SourceDbGroupInfo> getDbGroups() {
      return dbGroups;
    }
    
    public void addDbGroup(SourceDbGroupInfo dbGroup) {
      dbGroups.add(dbGroup);
    }

  }
}
