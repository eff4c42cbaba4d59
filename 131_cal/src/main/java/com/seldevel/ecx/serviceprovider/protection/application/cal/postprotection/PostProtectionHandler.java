/*
 * Builds post-backup jobs for the selected source instances and database groups, groups them by
 * app server and job group, and runs them on a PostProtectionThreadPool. performPostBackup stores
 * the task context and hrefs, creates a pool sized from configuration, fills
 * appServersAndBackupJobInfos, hands each (server, group) set to the pool, and blocks until the
 * pool finishes. Instances get either one job per backup job group per server, or a single job
 * under a null group. Database groups pick one server per database from a user-chosen or
 * discovered preferred node and regroup the databases by instance. A failure in one instance or
 * group is logged and appended to that entry's databases, and processing continues with the next
 * entry.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.postprotection;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.RestApiUtils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDbGroupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.application.cal.protection.ProtectionCommonUtils;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class PostProtectionHandler
  implements ApplicationContextAware
{
  private static final Logger logger = LoggerFactory.getLogger(PostProtectionHandler.class);
  private TaskContext taskContext;
  /**
   * Keyed first by app server and then by job group name. The group key is null when no grouping
   * applies, which HashMap allows. Each inner set is passed to the pool in one
   * submitPostProtectionJob call.
   */
  private Map<AppServerInfo, Map<String, Set<PostProtectionThreadPool.PostProtectionJobInfo>>> appServersAndBackupJobInfos = 
    new HashMap();
  private ApplicationContext applicationContext;
  /**
   * Kept as a String and parsed by getMaxBackupThreads. A null or unparseable value yields 0.
   */
  @Value("${application.protection.blibackup.maxconcurrentservers}")
  @Autowired
  private String maxConcurrentServers;
  private PostProtectionThreadPool postProtectionThreadPool;
  @Autowired
  private ProtectionCommonUtils protectionCommonUtils;
  @Autowired
  private EnumMessageSource messageSource;
  @Autowired
  private RestApiUtils restApiUtils;
  /**
   * Copied into every job info this handler creates.
   */
  private List<String> appServerHrefs;
  
  /**
   * The order of steps matters. The pool must exist before submitting, and the map is fully built
   * before the submit loop reads it. Waiting comes last, so this call returns only after the
   * pool's shutdownAndWaitForTermination returns.
   */
  public void performPostBackup(SourceObjects sourceObjects, TaskContext taskContext, List<String> appServerHrefs)
  {
    this.taskContext = taskContext;
    this.appServerHrefs = appServerHrefs;
    initThreadPool();
    createAllPostBackupJobs(sourceObjects);
    submitAllPostBackupJobs();
    waitForAllPostBackupJobsToFinish();
  }
  
  public void setApplicationContext(ApplicationContext context)
    throws BeansException
  {
    this.applicationContext = context;
  }
  
  private void initThreadPool()
  {
    int maxThreads = getMaxBackupThreads();
    // Zero or negative values only change which message is logged. The value itself is passed
    // unchanged to the pool.
    if (maxThreads > 0) {
      LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, 
        LogMessages.BACKUP_MAX_CONCURRENT_SERVERS.toString(), 
        new Object[] { Integer.valueOf(maxThreads) });
    } else {
      logger.info("No throttling for maximum concurrent backups");
    }
    // The pool is created by type, with maxThreads as its creation argument.
    this.postProtectionThreadPool = 
      this.applicationContext.getBean(PostProtectionThreadPool.class, 
      new Object[] { Integer.valueOf(maxThreads) });
  }
  
  private int getMaxBackupThreads()
  {
    // Worked values: "4" gives 4. "four" throws NumberFormatException, which is caught and logged,
    // and 0 is returned. A null value returns 0 without logging. "-1" gives -1, which takes the
    // no-throttling branch in initThreadPool.
    int maxThreads = 0;
    if (this.maxConcurrentServers == null) {
      return maxThreads;
    }
    try
    {
      maxThreads = Integer.parseInt(this.maxConcurrentServers);
    }
    catch (Exception e)
    {
      LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
        LogMessages.BACKUP_MAX_CONCURRENT_SERVERS_GET_FAILED.toString(), 
        new Object[] { e.getLocalizedMessage() });
    }
    return maxThreads;
  }
  
  private void waitForAllPostBackupJobsToFinish()
  {
    this.postProtectionThreadPool.shutdownAndWaitForTermination();
  }
  
  private void createAllPostBackupJobs(SourceObjects sourceObjects)
  {
    Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
    for (SourceInstanceInfo instance : instances)
    {
      // Cancellation is checked before each instance. Returning here skips only the remaining job
      // creation, so jobs already built are still submitted and waited on.
      if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
        return;
      }
      try
      {
        InstanceInfo discoverInstanceInfo = instance.getDiscoverInstanceInfo();
        // An instance without discovery info is skipped with an error log. Unlike the catch
        // branch, it does not append database errors or update progress.
        if (discoverInstanceInfo == null)
        {
          LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
            LogMessages.FAILED_FIND_INSTANCE_APPLICATION_SERVER
            .toString(), new Object[] { instance.getName() });
        }
        else
        {
          boolean oneCommandPerJobGroup = Utils.isOneCommandPerJobGroupRequired(
            discoverInstanceInfo, "backup");
          
          Set<String> backupJobGroups = Utils.getDatabaseBackupGroups(instance);
          
          Collection<AppServerInfo> appServers = this.protectionCommonUtils
            .getAppServersForInstance(instance, "backup");
          Collection<String> allowedIps = Utils.getAllowedIpsFromAgent(
            instance, "backup");
          if ((allowedIps == null) || (allowedIps.size() == 0))
          {
            allowedIps = new HashSet();
            for (AppServerInfo appServer : appServers) {
              allowedIps.addAll(appServer.getAppServerIps());
            }
          }
          for (AppServerInfo appServer : appServers) {
            // Example: two servers and groups {g1, g2} give four jobs, each in its own (server,
            // group) set. Without grouping, each server gets one job under the null key. Jobs from
            // other instances on the same server join that same set, so they are submitted
            // together.
            if (oneCommandPerJobGroup) {
              for (String backupJobGroup : backupJobGroups)
              {
                PostProtectionThreadPool.PostProtectionJobInfo postbackupJobInfo = 
                  new PostProtectionThreadPool.PostProtectionJobInfo(
                  this.taskContext, appServer, instance);
                postbackupJobInfo.setAppServerHrefs(this.appServerHrefs);
                postbackupJobInfo.setHonorJobGroup(true);
                postbackupJobInfo.setJobGroupToBackup(backupJobGroup);
                addToAppServersAndBackupJobInfos(appServer, 
                  postbackupJobInfo, backupJobGroup);
              }
            } else {
              PostProtectionThreadPool.PostProtectionJobInfo postbackupJobInfo = new PostProtectionThreadPool.PostProtectionJobInfo(
                this.taskContext, appServer, instance);
              postbackupJobInfo.setAppServerHrefs(this.appServerHrefs);
              addToAppServersAndBackupJobInfos(appServer, 
                postbackupJobInfo, null);
            }
          }
        }
      }
      catch (Exception e)
      {
        // The failure message is appended to every database of the instance. Progress is then
        // recomputed from those databases and pushed to the task context.
        String message = LogUtil.getMessage(null, 
          LogMessages.POSTBACKUP_FAILED_INSTANCE.toString(), new Object[] {
          instance.getName(), e.getLocalizedMessage() });
        Utils.appendErrorMessageToAllDatabases(instance.getSourceDatabases(), 
          message);
        
        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
          LogMessages.POSTBACKUP_FAILED_INSTANCE.toString(), new Object[] {
          instance.getName(), e.getLocalizedMessage() });
        logger.info(e.getLocalizedMessage(), e);
        
        Utils.ProgressInfo progressInfo = Utils.getProgressInfo(
          instance.getSourceDatabases(), null);
        Utils.updateIncJobProgress(this.taskContext, progressInfo);
      }
    }
    Set<SourceDbGroupInfo> databaseGroups = sourceObjects.getDatabaseGroups();
    for (SourceDbGroupInfo dbGroup : databaseGroups) {
      try
      {
        if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
          return;
        }
        // A group missing from discovery is skipped with only an info log. No error is added to
        // its databases.
        if (dbGroup.getDiscoverDbGroupInfo() == null)
        {
          logger.info("Failed to find db group from discovery output " + 
            dbGroup.getName() + " Skipping from backup");
        }
        else
        {
          protectDatabaseGroup(dbGroup);
        }
      }
      catch (Exception e)
      {
        // An exception from protectDatabaseGroup abandons the whole group, including databases
        // already placed in its local map. Unlike the instance branch, no progress update follows.
        String message = LogUtil.getMessage(null, 
          LogMessages.POSTBACKUP_FAILED_DATABASE_GROUP.toString(), new Object[] {
          dbGroup.getName(), e.getLocalizedMessage() });
        Utils.appendErrorMessageToAllDatabases(dbGroup
          .getSourceDatabases(), message);
        
        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
          LogMessages.POSTBACKUP_FAILED_DATABASE_GROUP.toString(), 
          new Object[] { dbGroup.getName(), e.getLocalizedMessage() });
        logger.info(e.getLocalizedMessage(), e);
      }
    }
  }
  
  /**
   * Two-level get-or-create. The server entry is created first, then the group entry under it, and
   * backupJobGroup may be null.
   */
  private void addToAppServersAndBackupJobInfos(AppServerInfo appServer, PostProtectionThreadPool.PostProtectionJobInfo postBackupJobInfo, String backupJobGroup)
  {
    Map<String, Set<PostProtectionThreadPool.PostProtectionJobInfo>> serverPostBackupJobInfos = 
      this.appServersAndBackupJobInfos.get(appServer);
    if (serverPostBackupJobInfos == null)
    {
      serverPostBackupJobInfos = new HashMap();
      this.appServersAndBackupJobInfos.put(appServer, 
        serverPostBackupJobInfos);
    }
    Set<PostProtectionThreadPool.PostProtectionJobInfo> postBackupJobInfos = 
      serverPostBackupJobInfos.get(backupJobGroup);
    if (postBackupJobInfos == null)
    {
      postBackupJobInfos = new HashSet();
      serverPostBackupJobInfos.put(backupJobGroup, postBackupJobInfos);
    }
    postBackupJobInfos.add(postBackupJobInfo);
  }
  
  private void submitAllPostBackupJobs()
  {
    try
    {
      // The try wraps the whole loop, so an exception from one submission skips every later set.
      // Sets already submitted are still waited on afterwards.
      for (Map.Entry<AppServerInfo, Map<String, Set<PostProtectionThreadPool.PostProtectionJobInfo>>> oneServerAndBackupJobInfo : this.appServersAndBackupJobInfos
        .entrySet())
      {
        Map<String, Set<PostProtectionThreadPool.PostProtectionJobInfo>> groupsAndBackupJobInfos = 
          oneServerAndBackupJobInfo.getValue();
        for (Map.Entry<String, Set<PostProtectionThreadPool.PostProtectionJobInfo>> onegroupAndBackupJobInfos : groupsAndBackupJobInfos
          .entrySet())
        {
          Set<PostProtectionThreadPool.PostProtectionJobInfo> postBackupJobInfos = 
            onegroupAndBackupJobInfos.getValue();
          this.postProtectionThreadPool
            .submitPostProtectionJob(postBackupJobInfos);
        }
      }
    }
    catch (Exception e)
    {
      LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
        LogMessages.FAILED_SUBMIT_DATABASE_POSTBACKUP.toString(), 
        new Object[] { e.getLocalizedMessage() });
    }
  }
  
  /**
   * Builds a fresh SourceInstanceInfo per (server, instance) pair that holds only this group's
   * databases. It then queues one ungrouped job for each pair.
   */
  private void protectDatabaseGroup(SourceDbGroupInfo dbGroup)
  {
    Set<SourceDatabaseInfo> sourceDbs = dbGroup.getSourceDatabases();
    Map<AppServerInfo, Map<String, SourceInstanceInfo>> dbGroupInstances = new HashMap();
    for (SourceDatabaseInfo sourceDb : sourceDbs)
    {
      // A null result means no preferred node matched; the reason was already appended to the
      // database, which is skipped. If the group has no active servers, an XSBException propagates
      // and aborts the whole group.
      AppServerInfo appServerInfo = getAppServerForDatabaseGroup(dbGroup, 
        sourceDb);
      if (appServerInfo == null) {
        continue;
      }
      InstanceInfo dbInstance = sourceDb
        .getInstanceForAppServer(appServerInfo.getId());
      if (dbInstance == null)
      {
        LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, 
          LogMessages.FAILED_FIND_APPLICATION_INSTANCE_DATABASE.toString(), 
          new Object[] { sourceDb.getName() });
      }
      else
      {
        DatabaseInfo discoverDatabaseInfo = sourceDb
          .getDiscoverDatabaseInfo();
        if (discoverDatabaseInfo == null)
        {
          LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
            LogMessages.FAILED_FIND_DATABASE_DISCOVERY_DATABASE.toString(), 
            new Object[] { sourceDb.getName() });
        }
        else
        {
          String instancePk = dbInstance.getPrimaryKey();
          // Points the database's discovery record at the instance found on the chosen server.
          discoverDatabaseInfo.setParentPrimaryKey(instancePk);
          Map<String, SourceInstanceInfo> appServerInstances = 
            dbGroupInstances.get(appServerInfo);
          if (appServerInstances == null)
          {
            appServerInstances = new HashMap();
            dbGroupInstances.put(appServerInfo, 
              appServerInstances);
          }
          // Keyed by instance primary key. Example: databases A and B on instance I, both assigned
          // server S, share one SourceInstanceInfo and so one job.
          SourceInstanceInfo sourceInstanceInfo = 
            appServerInstances.get(dbInstance
            .getPrimaryKey());
          if (sourceInstanceInfo == null)
          {
            sourceInstanceInfo = new SourceInstanceInfo(
              dbInstance.getName(), dbInstance.getPrimaryKey(), 
              dbInstance.getApplicationType(), 
              dbInstance.getClusterType());
            
            sourceInstanceInfo
              .setDiscoverInstanceInfo(dbInstance);
            appServerInstances.put(dbInstance.getPrimaryKey(), 
              sourceInstanceInfo);
          }
          sourceInstanceInfo.addSourceDatabase(sourceDb);
        }
      }
    }
    for (Map.Entry<AppServerInfo, Map<String, SourceInstanceInfo>> appServerInstancesEntry : dbGroupInstances
      .entrySet())
    {
      AppServerInfo appServerInfo = appServerInstancesEntry
        .getKey();
      Map<String, SourceInstanceInfo> appServerInstances = 
        appServerInstancesEntry.getValue();
      for (Map.Entry<String, SourceInstanceInfo> instanceEntry : appServerInstances
        .entrySet())
      {
        SourceInstanceInfo sourceInstance = instanceEntry
          .getValue();
        Collection<String> allowedIps = Utils.getAllowedIpsFromAgent(
          sourceInstance, "backup");
        if ((allowedIps == null) || (allowedIps.size() == 0)) {
          allowedIps = appServerInfo.getAllPeerServerIps();
        }
        PostProtectionThreadPool.PostProtectionJobInfo postProtectionJobInfo = 
          new PostProtectionThreadPool.PostProtectionJobInfo(this.taskContext, 
          appServerInfo, sourceInstance);
        postProtectionJobInfo.setAppServerHrefs(this.appServerHrefs);
        addToAppServersAndBackupJobInfos(appServerInfo, 
          postProtectionJobInfo, null);
      }
    }
  }
  
  private AppServerInfo getAppServerForDatabaseGroup(SourceDbGroupInfo dbGroup, SourceDatabaseInfo database)
  {
    Set<AppServerInfo> appServers = dbGroup.getActiveServers();
    // Throws rather than returning null. The caller's catch then records the message on every
    // database in the group.
    if ((appServers == null) || (appServers.size() == 0))
    {
      String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), 
        LogMessages.APP_SERVERS_AVAILABLE_APPLICATION_DATABASE_GROUP, 
        new Object[] { dbGroup.getName() });
      
      throw new XSBException(message);
    }
    DatabaseGroupInfo discoverDbGroup = dbGroup.getDiscoverDbGroupInfo();
    DatabaseInfo discoverDatabaseInfo = database.getDiscoverDatabaseInfo();
    List<String> preferredNodes = null;
    
    // The selection order is as follows. First comes the user-specified node, if it is among the
    // active servers. Next come the database-level preferred nodes, then the group-level ones. The
    // first node with a host address found in an active server's IPs wins.
    AppServer userSpecifiedAppServer = getUserSpecifiedPreferredNode(database);
    if (userSpecifiedAppServer != null)
    {
      logger.info("User specified preferred node for backup:" + 
        userSpecifiedAppServer.getName());
      for (AppServerInfo appServerInfo : appServers) {
        // IDs are compared ignoring case. A user node that is not active falls through to the
        // discovered preferred nodes.
        if (userSpecifiedAppServer.getId().equalsIgnoreCase(
          appServerInfo.getId()))
        {
          LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, 
            LogMessages.BACKUP_DATABASE_PERFORMED_USER_SPECIFIED_APPLICATION_SERVER
            .toString(), new Object[] { database.getName(), 
            appServerInfo.getName() });
          
          return appServerInfo;
        }
      }
    }
    preferredNodes = discoverDatabaseInfo == null ? null : discoverDatabaseInfo.getPreferredNodes();
    if ((preferredNodes == null) || (preferredNodes.size() == 0))
    {
      // discoverDbGroup is not null here, because createAllPostBackupJobs skips groups whose
      // discovery info is missing.
      preferredNodes = discoverDbGroup.getPreferredNodes();
      logger.info("Using dbgroup level preferred nodes " + preferredNodes + 
        " from database " + database.getName());
    }
    else
    {
      logger.info("Using db level preferred nodes " + preferredNodes + 
        " from database " + database.getName());
    }
    if ((preferredNodes == null) || (preferredNodes.size() == 0))
    {
      database.appendToLastErrorMessage(
        "Failed to find a preferred node to perform the post backup for database " + 
        database.getName());
      
      return null;
    }
    // Nodes are tried in list order. Example: with nodes [n1, n2], if n1 has no host addresses it
    // is only warned about. If one of n2's addresses appears in server S's IPs, S is returned.
    for (String node : preferredNodes)
    {
      Set<String> hostAddrs = dbGroup.getclusterHostAddrs(node);
      if ((hostAddrs == null) || (hostAddrs.size() == 0))
      {
        LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, 
          LogMessages.FAILED_FIND_APPLICATION_SERVER_PREFERRED_NODE_DB_GROUP
          .toString(), new Object[] { node, database.getName(), 
          dbGroup.getName() });
      }
      else
      {
        for (String hostAddr : hostAddrs) {
          for (AppServerInfo appServer : appServers)
          {
            Set<String> appServerIps = appServer.getAppServerIps();
            if (appServerIps.contains(hostAddr))
            {
              logger.info("Application server " + 
                appServer.getName() + 
                " will be used as the backup preferred node for db " + 
                database.getName() + " in group " + 
                dbGroup.getName());
              
              return appServer;
            }
          }
        }
      }
    }
    LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
      LogMessages.FAILED_TO_FIND_PREFFERED_NODE_TO_BACKUP.toString(), 
      new Object[] { database.getName() });
    
    database
      .appendToLastErrorMessage("Failed to find a preferred node to perform the backup for database " + 
      database.getName());
    
    return null;
  }
  
  /**
   * Returns null when no href is set, or when the lookup throws, which is logged at info. Either
   * way the caller falls back to the discovered preferred nodes.
   */
  private AppServer getUserSpecifiedPreferredNode(SourceDatabaseInfo database)
  {
    AppServer dbAppServer = null;
    try
    {
      String dbPreferredNodeHref = database.getBackupPreferredNode();
      if ((dbPreferredNodeHref == null) || (dbPreferredNodeHref.isEmpty()))
      {
        logger.info("There are no user specified backup preferred node for database " + 
          database.getName());
        return null;
      }
      logger.info("User specified backup preferred node href for database " + 
        database.getName() + " :" + dbPreferredNodeHref);
      dbAppServer = this.restApiUtils.getAppServer(dbPreferredNodeHref, 
        this.taskContext.getJobsessionContext().getRunAsUserContext());
    }
    catch (Exception e)
    {
      logger.info(e.getMessage(), e);
    }
    return dbAppServer;
  }
}
