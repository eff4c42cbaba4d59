/*
 * Runs sets of object storage backup job descriptions in parallel on a cached thread pool, with
 * one worker per submitted set. Each submit asks the Spring context for a new worker bean, passing
 * the set as its creation argument, and keeps the returned Future. Callers submit every set first
 * and then call shutdownAndWaitForTermination once. After that call the executor rejects further
 * submissions. The nested job info class carries the task context, app server, source instance and
 * an optional job group that a worker acts on.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.objectstoragebackup;

import com.seldevel.ecx.serviceprovider.protection.application.cal.AppServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ObjectStorageBackupThreadPool
  implements ApplicationContextAware
{
  /**
   * Injected by Spring through setApplicationContext; submitSnapshotBackupJob needs it to create
   * each worker.
   */
  private ApplicationContext applicationContext;
  private static final Logger logger = LoggerFactory.getLogger(ObjectStorageBackupThreadPool.class);
  /**
   * A cached pool has no thread cap, so every submitted set starts at once on an idle or new
   * thread. With prototype scope, each pool bean owns its own executor.
   */
  private ExecutorService executorService = Executors.newCachedThreadPool();
  /**
   * Futures are kept in submission order, and shutdownAndWaitForTermination waits on them in that
   * order.
   */
  private List<Future<Set<ObjectStorageBackupJobInfo>>> results = 
    new ArrayList();
  
  public void setApplicationContext(ApplicationContext applicationContext)
    throws BeansException
  {
    this.applicationContext = applicationContext;
  }
  
  public void submitSnapshotBackupJob(Set<ObjectStorageBackupJobInfo> objectStorageBackupJobInfos)
  {
    // The worker is looked up by bean name, and the job set is handed over as its creation
    // argument. The Future type requires the worker to be a Callable that returns a set of job
    // infos.
    ObjectStorageBackupWorker objectStorageBackupWorker = 
      (ObjectStorageBackupWorker)this.applicationContext.getBean("appProtectionObjectStorageBackupBean", 
      new Object[] { objectStorageBackupJobInfos });
    Future<Set<ObjectStorageBackupJobInfo>> result = this.executorService
      .submit(objectStorageBackupWorker);
    // Once shutdownAndWaitForTermination has called shutdown(), the executor rejects this submit
    // with a RejectedExecutionException.
    this.results.add(result);
  }
  
  /**
   * Blocks until every submitted worker has finished or failed, or until this thread is interrupted,
   * which stops the wait and keeps the interrupt flag. shutdown() rejects new submissions
   * but lets the submitted ones run. The returned sets are read but then dropped.
   */
  public void shutdownAndWaitForTermination()
  {
    this.executorService.shutdown();
    for (Future<Set<ObjectStorageBackupJobInfo>> result : this.results)
    {
      Set<ObjectStorageBackupJobInfo> objectStorageBackupJobInfos = null;
      try
      {
        // A worker's own failure surfaces here as an ExecutionException. It is logged, and the
        // loop moves on to the next future, so one failed worker does not stop the wait for the
        // others.
        objectStorageBackupJobInfos = result.get();
      }
      catch (Exception e)
      {
        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, 
          LogMessages.FAILED_TO_PERFORM_BACKUP.toString(), 
          new Object[0]);
        
        logger.info(e.getLocalizedMessage(), e);
        if (e instanceof InterruptedException)
        {
          Thread.currentThread().interrupt();
          return;
        }
      }
    }
  }
  
  /**
   * The three constructor values cannot change after construction. The job group fields stay false
   * and null until their setters are called. Equals and hashCode are not overridden, so in a
   * HashSet every instance counts as distinct.
   */
  public static class ObjectStorageBackupJobInfo
  {
    private TaskContext taskContext;
    private AppServerInfo appServerInfo;
    private SourceInstanceInfo sourceInstance;
    private boolean honorJobGroup;
    private String jobGroupToBackup;
    
    public ObjectStorageBackupJobInfo(TaskContext taskContext, AppServerInfo appServerInfo, SourceInstanceInfo sourceInstance)
    {
      this.taskContext = taskContext;
      this.appServerInfo = appServerInfo;
      this.sourceInstance = sourceInstance;
    }
    
    public TaskContext getTaskContext()
    {
      return this.taskContext;
    }
    
    public AppServerInfo getAppServerInfo()
    {
      return this.appServerInfo;
    }
    
    public SourceInstanceInfo getSourceInstance()
    {
      return this.sourceInstance;
    }
    
    public boolean isHonorJobGroup()
    {
      return this.honorJobGroup;
    }
    
    public void setHonorJobGroup(boolean honorJobGroup)
    {
      this.honorJobGroup = honorJobGroup;
    }
    
    public String getJobGroupToBackup()
    {
      return this.jobGroupToBackup;
    }
    
    public void setJobGroupToBackup(String jobGroup)
    {
      this.jobGroupToBackup = jobGroup;
    }
  }
}
