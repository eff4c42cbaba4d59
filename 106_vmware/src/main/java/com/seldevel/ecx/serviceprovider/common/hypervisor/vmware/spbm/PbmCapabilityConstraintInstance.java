/*
 * Holds one constraint instance of a capability as an array of property instances, set and read
 * whole; the field is public, so it can also be accessed directly.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm;

import com.vmware.vim25.DynamicData;

public class PbmCapabilityConstraintInstance extends DynamicData {
  public PbmCapabilityPropertyInstance[] propertyInstance;

  public PbmCapabilityPropertyInstance[] getPropertyInstance() {
    return propertyInstance;
  }

  public void setPropertyInstance(
      PbmCapabilityPropertyInstance[] propertyInstance) {
    this.propertyInstance = propertyInstance;
  }
}
