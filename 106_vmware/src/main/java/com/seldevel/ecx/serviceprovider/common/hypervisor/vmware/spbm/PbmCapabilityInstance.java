/*
 * Pairs a capability id with its constraint instances. The constraint array is stored as given, so
 * a caller changing its elements after setConstraint changes what this object holds.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm;

import com.vmware.vim25.DynamicData;

public class PbmCapabilityInstance extends DynamicData {
  public PbmCapabilityMetadataUniqueId id;
  public PbmCapabilityConstraintInstance[] constraint;

  public PbmCapabilityMetadataUniqueId getId() {
    return id;
  }

  public void setId(PbmCapabilityMetadataUniqueId id) {
    this.id = id;
  }

  public PbmCapabilityConstraintInstance[] getConstraint() {
    return constraint;
  }

  public void setConstraint(PbmCapabilityConstraintInstance[] constraint) {
    this.constraint = constraint;
  }
}
