/*
 * Identifies a profile by its uniqueId string, returned by the profile queries.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm;

import com.vmware.vim25.DynamicData;

public class PbmProfileId extends DynamicData {
  public String uniqueId;

  public String getUniqueId() {
    return uniqueId;
  }

  public void setUniqueId(String uniqueId) {
    this.uniqueId = uniqueId;
  }
}
