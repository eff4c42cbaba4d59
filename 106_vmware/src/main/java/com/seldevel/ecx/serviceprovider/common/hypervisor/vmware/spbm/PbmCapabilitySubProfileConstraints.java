/*
 * Adds an array of named sub-profiles to the empty constraints base.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm;

public class PbmCapabilitySubProfileConstraints extends PbmCapabilityConstraints{
  public PbmCapabilitySubProfile[] subProfiles;

  public PbmCapabilitySubProfile[] getSubProfiles() {
    return subProfiles;
  }

  public void setSubProfiles(PbmCapabilitySubProfile[] subProfiles) {
    this.subProfiles = subProfiles;
  }
}
