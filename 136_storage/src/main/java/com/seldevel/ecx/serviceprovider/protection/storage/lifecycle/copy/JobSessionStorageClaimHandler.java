/*
 * Tracks throttle claims taken from the job resource service for each source storage, one claim
 * per volume, so they can be released one volume at a time or all together. The public claim and
 * release methods wrap the synchronized add and remove steps and log any failure instead of
 * throwing it. storageToClaim and storageToUsedCountMap are shared state keyed by storage id and
 * are always changed together under the instance lock. A storage keeps both entries until its
 * count drops to zero. Each claim must be released either through releaseStorageForThrottle with
 * the same storage id and volumePk, or through releaseAllStorageForThrottle.
 */
package com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy;

import com.seldevel.ecx.resource.job.service.JobResourceService;
import com.seldevel.ecx.resource.job.service.storage.throttle.StorageClaim;
import com.seldevel.ecx.resource.job.service.storage.throttle.StorageClaimRequest;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JobSessionStorageClaimHandler {

  private static final Logger logger = LoggerFactory.getLogger(JobSessionStorageClaimHandler.class);

  @Autowired
  JobResourceService jobResourceService;

  private Map<String, List<StorageClaim>> storageToClaimsMap = new ConcurrentHashMap<>();

  private Map<String, StorageClaim> volumeToClaimMap = new ConcurrentHashMap<>();

  /**
   * Claim records for each storage id. Every volume claimed adds one record, so claiming the same
   * volumePk twice gives two records.
   */
  private Map<String, List<JobSessionStorageClaimInfo>> storageToClaim = new ConcurrentHashMap<>();

  /**
   * Number of outstanding claims for each storage id. An entry here is what add and remove check
   * to decide whether the storage is already known.
   */
  private Map<String, Long> storageToUsedCountMap = new ConcurrentHashMap<>();

  public void claimStorageForThrottle(String srcStorageId, String volumePk, TaskContext taskContext) {

    // Read outside the try, so an exception from the task context reaches the caller and is not
    // logged here.
    Long jobSessionId = taskContext.getJobsessionContext().getSessionId();

    try {

      logger.info("Initiating claim for storage : " + srcStorageId + " jobsession : " + jobSessionId + " volumePk : " + volumePk);
      addStorageCliam(srcStorageId, volumePk, taskContext);
      logger.info("Claim completed for storage :: " + srcStorageId + " jobsession : " + jobSessionId + " volumePk : " + volumePk);

    }
    catch (Exception e) {
      // The caller goes on without a claim. Because getClaim runs before anything is stored, a
      // failed claim leaves both maps unchanged.
      logger.warn("Unable to claim Storage reason " + e);
    }

  }


  public void releaseStorageForThrottle(String srcStorageId, String volumePk, TaskContext taskContext) {

    Long jobSessionId = taskContext.getJobsessionContext().getSessionId();
    try {

      logger.info("Releasing the storage : " + srcStorageId + " jobsession : " + jobSessionId + " volumePk : " + volumePk);
      removeStorageClaim(srcStorageId, volumePk, taskContext);
      logger.info("Released the storage :: " + srcStorageId + " jobsession : " + jobSessionId + " volumePk : " + volumePk);
    }
    catch (Exception e) {
      logger.warn("Unable to release Storage reason " + e);
    }

  }

  /**
   * Synchronized, so it cannot interleave with add or remove. It releases every recorded claim
   * that is not null and then empties both maps, which lets later claims start again from a count
   * of 1.
   */
  public synchronized void releaseAllStorageForThrottle() {

    storageToClaim.entrySet().stream()
        .filter(e -> e.getKey() != null && e.getValue() != null)
        .forEach(e -> {
          List<JobSessionStorageClaimInfo> claims = e.getValue();
          if (claims.size() > 0) {
            claims.stream()
                .filter(c -> c != null && c.getStorageClaim() != null)
                .forEach(c -> c.getStorageClaim().release());
          }
        });
    storageToClaim.clear();
    storageToUsedCountMap.clear();

  }

  private StorageClaim getClaim(StorageClaimRequest request) {

    // The claim is keyed by job session id and storage id. The volume plays no part in the
    // request.
    StorageClaim claim = jobResourceService.storage().throttle().claim(request);

    return claim;

  }

  public synchronized void removeStorageClaim(String srcStorageId, String volumePk, TaskContext taskContext) {

    /*
     * There could be multiple volumes to be released for the same storage in same job session
     */

    List<JobSessionStorageClaimInfo> claims = null;
    // A storage with no count entry is ignored, so releasing an unknown storage or releasing one
    // twice does nothing.
    if (storageToUsedCountMap.get(srcStorageId) != null) {
      claims = storageToClaim.get(srcStorageId);

      Long count = storageToUsedCountMap.get(srcStorageId);

      // Volume keys are matched ignoring case, and any one matching record is chosen. For example,
      // with records for A and B and count 2, releasing A leaves [B] with count 1.
      Optional<JobSessionStorageClaimInfo> claimForVolume =
          claims.stream().filter(c -> c.getVolumePk() != null && c.getVolumePk().equalsIgnoreCase(volumePk))
              .findAny();

      if (claimForVolume.isPresent()) {

        claimForVolume.get().getStorageClaim().release();
        claims.remove(claimForVolume.get());
        count--;
      }


      // When no record matches, the count stays the same and the entry is kept. Releasing B in the
      // example above brings the count to 0 and removes both entries.
      if (count > 0) {
        storageToUsedCountMap.put(srcStorageId, count);
      } else {
        storageToUsedCountMap.remove(srcStorageId);
        storageToClaim.remove(srcStorageId);
      }


    }

  }

  private synchronized JobSessionStorageClaimInfo addStorageCliam(String srcStorageId, String volumePk, TaskContext taskContext) {

    long jobSessionId = taskContext.getJobsessionContext().getSessionId();

    JobSessionStorageClaimInfo jobSessionStorageClaimInfo = null;

    if (storageToUsedCountMap.get(srcStorageId) != null) {

    Long count = storageToUsedCountMap.get(srcStorageId);

      List<JobSessionStorageClaimInfo> claims = storageToClaim.get(srcStorageId);
      StorageClaimRequest request = new StorageClaimRequest(jobSessionId, srcStorageId);
      StorageClaim claim = getClaim(request);
      // The record stores the incremented count as its position. For example, a storage already at
      // 1 claim gives this record 2.
      jobSessionStorageClaimInfo = new JobSessionStorageClaimInfo(++count, volumePk, claim);
      claims.add(jobSessionStorageClaimInfo);

      storageToUsedCountMap.put(srcStorageId, count);
      storageToClaim.put(srcStorageId, claims);

    } else {

      // A new storage starts at 0, so its first record and its stored count are both 1.
      Long count = 0l;
      List<JobSessionStorageClaimInfo> claims = new ArrayList<>();
      StorageClaimRequest request = new StorageClaimRequest(jobSessionId, srcStorageId);
      StorageClaim claim = getClaim(request);
      jobSessionStorageClaimInfo = new JobSessionStorageClaimInfo(++count, volumePk, claim);
      claims.add(jobSessionStorageClaimInfo);

      storageToUsedCountMap.put(srcStorageId, count);
      storageToClaim.put(srcStorageId, claims);


    }

    return jobSessionStorageClaimInfo;

  }

}
