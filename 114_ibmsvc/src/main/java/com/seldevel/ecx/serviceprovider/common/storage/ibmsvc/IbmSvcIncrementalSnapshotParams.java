/*
 * Mutable holder that pairs a flag saying whether a snapshot is incremental with the flash copy it
 * refers to; both fields are package-visible and default to false and null.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ibmsvc;

import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;

public class IbmSvcIncrementalSnapshotParams {
  boolean isIncremental;
  IBMSVCFlashCopy incSnapshot;
  
  public boolean isIncremental() {
    return isIncremental;
  }
  public void setIncremental(boolean isIncremental) {
    this.isIncremental = isIncremental;
  }
  public IBMSVCFlashCopy getIncSnapshot() {
    return incSnapshot;
  }
  public void setIncSnapshot(IBMSVCFlashCopy incSnapshot) {
    this.incSnapshot = incSnapshot;
  }
  
  
}
