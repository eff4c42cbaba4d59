/*
 * Keeps per-job progress-tracking state under a job key built as jobId + "_" + sessionId, so job
 * "1005" in session 42 becomes "1005_42". Registering a job creates a ResourceSummaryObserver from
 * a shared factory and stores it in one concurrent map. It then takes a JobDBUpdater from a second
 * map, asking the factory for one of the current jobDbUpdaterType if none is stored, and
 * initializes it with that observer. Callers add resources to a job's observer through
 * registerJobVmSummaryObserver. cleanResourceSummaryInfoByJobId removes the observer, then shuts
 * down the job's updater and drops it from its map.
 */
package com.seldevel.ecx.serviceprovider.jobObserver.observer;

import com.seldevel.ecx.serviceprovider.jobObserver.observer.dbupdater.JobDBUpdater;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.dbupdater.JobDBUpdaterFactory;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("jobObserverHandler")
public class JobObserverHandler {

  private static JobObserverHandler single_instance = null;

  @Autowired
  private JobDBUpdaterFactory dbUpdaterFactory;

  /**
   * Job key to its summary observer; an entry lives from registration until
   * cleanResourceSummaryInfoByJobId.
   */
  private Map<String, ResourceSummaryObserver> jobObserver = new ConcurrentHashMap<String, ResourceSummaryObserver>();

  /**
   * Job key to its updater, filled lazily by getJobsDBUpdater and emptied by the shutdown methods.
   */
  private Map<String, JobDBUpdater> jobDbUpdaterMap = new ConcurrentHashMap<String, JobDBUpdater>();

  /**
   * Kind passed to the factory for each updater created after this value is set; updaters already
   * stored keep their kind.
   */
  private String jobDbUpdaterType = "vmwareBackup";

  private static final ResourceSummaryObserverFactory vmsSummaryObserverFactory =
      new ResourceSummaryObserverFactory();

  private static final Logger logger = LoggerFactory.getLogger(JobObserverHandler.class);

  /*
   * Job pk is the combination of jobId and sessionId
   */

  public ResourceSummaryObserver getResourcesSummaryByJobId(String jobPK) {
    return jobObserver.get(jobPK);
  }

  public boolean isJobRegisteredOnResourceSummaryObserver(String jobPK) {
    return jobObserver.containsKey(jobPK);
  }

  /**
   * Synchronized so two threads registering the same key create only one observer and one updater;
   * the null check repeats the unlocked check callers make first. The observer is stored before
   * the updater is initialized with it.
   */
  public synchronized void registerJobOnResourceSummaryObserver(String jobPK) {
    logger.info("HashCode is " + this.hashCode());
    if (jobObserver.get(jobPK) == null) {
      ResourceSummaryObserver vmSummaryObserver = vmsSummaryObserverFactory.getSummaryObserver(jobPK);
      jobObserver.put(jobPK, vmSummaryObserver);
      ResourceJobUpdaterInitalize(jobPK, vmSummaryObserver);
    }
  }
  
  public synchronized void setJobType(String jobType)
  {
    this.jobDbUpdaterType=jobType;
  }

  private ResourceSummaryInfo getResourceSummaryByJobIdResourcePK(String jobPk, String resourcePk) {
    ResourceSummaryObserver vmSummaryObserver = jobObserver.get(jobPk);
    return vmSummaryObserver.getResourceSummaryInfo(resourcePk);
  }

  public void cleanResourceSummaryInfoByJobId(String jobPK) {

    try {

      // The observer is removed first, then the key's updater is shut down and dropped; any
      // exception is logged and rethrown to the caller.
      this.jobObserver.remove(jobPK);
      resourceJobUpdaterShutdown(jobPK);

    } catch (Exception e) {

      logger.info("Unable to remove job " + jobPK + " summary Observer. Reason :::::::" + e);
      throw e;
    }
  }

  private void ResourceJobUpdaterInitalize(String jobPK,
      ResourceSummaryObserver vmSummaryObserver) {

    JobDBUpdater jobDBUpdater = getJobsDBUpdater(jobPK);
    jobDBUpdater.initalizeUpdater(jobPK, vmSummaryObserver);
  }

  private void resourceJobUpdaterShutdown(String jobPK) {

    // getJobsDBUpdater creates and stores an updater when none exists for the key, so the remove
    // at the end is what clears it from the map.
    JobDBUpdater jobDBUpdater = getJobsDBUpdater(jobPK);
    ResourceSummaryObserver vmSummaryObserver = jobObserver.get(jobPK);
    if (jobDBUpdater != null) {
      jobDBUpdater.shutdownUpdater(jobPK);
    }
    if (vmSummaryObserver != null) {
      vmSummaryObserver.clearJobCaches();
    }
    jobDbUpdaterMap.remove(jobPK);
  }

  private void resourceJobUpdaterInitalize(String jobId, String jobSessionId,
      ResourceSummaryObserver vmSummaryObserver) {

    JobDBUpdater jobDBUpdater =
        getJobsDBUpdater(getJobPKForObserverService(jobId, jobSessionId));
    jobDBUpdater.initalizeUpdater(getJobPKForObserverService(jobId, jobSessionId),
        vmSummaryObserver);
  }

  private void resourceJobUpdaterShutdown(String jobId, String jobSessionId) {

    logger.info("SHUTTING down the vmSummary updater schedule job");
    JobDBUpdater jobDBUpdater =
        getJobsDBUpdater(getJobPKForObserverService(jobId, jobSessionId));
    ResourceSummaryObserver vmSummaryObserver =
        jobObserver.get(getJobPKForObserverService(jobId, jobSessionId));

    if (jobDBUpdater != null) {

      jobDBUpdater.shutdownUpdater(getJobPKForObserverService(jobId, jobSessionId));
      jobDbUpdaterMap.remove(getJobPKForObserverService(jobId, jobSessionId));

    }
    if (vmSummaryObserver != null) {
      vmSummaryObserver.clearJobCaches();
    }

  }

  public String getJobPKForObserverService(TaskContext taskContext) {

    String jobSessionId =
        Long.toString(taskContext.getJobsessionContext().getSessionId());
    String jobKey =
        taskContext.getJobsessionContext().getJobId() + "_" + jobSessionId;
    return jobKey;

  }
  /**
   * Same format as the TaskContext overload: ("1005", "42") gives "1005_42".
   */
  public String getJobPKForObserverService(String jobId,String jobSessionId) {
    String jobKey = jobId + "_" + jobSessionId;
    return jobKey;
  }

  private JobDBUpdater getJobsDBUpdater(String jobPK) {

    // Returns the stored updater, or asks the factory for one of the current jobDbUpdaterType and
    // stores it under the key.
    if (jobDbUpdaterMap.get(jobPK) != null)
      return jobDbUpdaterMap.get(jobPK);
    else {
      JobDBUpdater jobDBUpdater = dbUpdaterFactory.getJobDBUpdater(jobDbUpdaterType);
      jobDbUpdaterMap.put(jobPK, jobDBUpdater);
      return jobDBUpdater;
    }

  }

  /**
   * Returns the job's observer after making sure the job and resourcePk are both registered on it.
   * Any exception is logged and swallowed, and the method returns whatever was assigned so far,
   * which is null if the failure came before the observer lookup.
   */
  public ResourceSummaryObserver registerJobVmSummaryObserver(TaskContext taskContext, String resourcePk) {
    ResourceSummaryObserver vmSummaryObserver = null;
    try {

      String jobSessionId =
          Long.toString(taskContext.getJobsessionContext().getSessionId());
      String jobKey =
          taskContext.getJobsessionContext().getJobId() + "_" + jobSessionId;

      getJobPKForObserverService(taskContext);

      if (!isJobRegisteredOnResourceSummaryObserver(jobKey)) {
        registerJobOnResourceSummaryObserver(jobKey);
      }
      vmSummaryObserver = getResourcesSummaryByJobId(jobKey);
      if (!vmSummaryObserver.isResourceSummaryInfoRegistered(resourcePk)) {

        vmSummaryObserver.registerResourceSummaryInfo(resourcePk);
      }
    } catch (Exception e) {

      logger.error("fail to get registerJobVmSummary. error=" + e);

    }
    return vmSummaryObserver;
  }

}
