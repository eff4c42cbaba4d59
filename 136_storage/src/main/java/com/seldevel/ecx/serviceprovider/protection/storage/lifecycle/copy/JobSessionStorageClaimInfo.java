package com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy;

import com.seldevel.ecx.resource.job.service.storage.throttle.StorageClaim;

/**
 * One throttle claim for one volume. count is the storage's claim number when the claim was taken:
 * 1 for the first volume claimed on that storage, 2 for the next.
 */
public class JobSessionStorageClaimInfo {

  Long count;

  StorageClaim storageClaim;

  String volumePk;

  public JobSessionStorageClaimInfo(Long count, String volumePk, StorageClaim storageClaim) {
    super();
    this.count = count;
    this.storageClaim = storageClaim;
    this.volumePk = volumePk;
  }


  /**
   * @return the count
   */
  public Long getCount() {
    return count;
  }


  /**
   * @param count the count to set
   */
  public void setCount(Long count) {
    this.count = count;
  }


  /**
   * @return the storageClaim
   */
  public StorageClaim getStorageClaim() {
    return storageClaim;
  }


  /**
   * @param storageClaim the storageClaim to set
   */
  public void setStorageClaim(StorageClaim storageClaim) {
    this.storageClaim = storageClaim;
  }


  /**
   * @return the volumePk
   */
  public String getVolumePk() {
    return volumePk;
  }


  /**
   * @param volumePk the volumePk to set
   */
  public void setVolumePk(String volumePk) {
    this.volumePk = volumePk;
  }



}
