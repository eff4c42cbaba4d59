/*
 * A named group of capability instances with an optional forceProvision flag. forceProvision is a
 * Boolean wrapper, so null means not set, which is different from false; unboxing it without a
 * check throws on null.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm;

import com.vmware.vim25.DynamicData;

public class PbmCapabilitySubProfile extends DynamicData {
  public String name;
  public PbmCapabilityInstance[] capability;
  public Boolean forceProvision;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public PbmCapabilityInstance[] getCapability() {
    return capability;
  }

  public void setCapability(PbmCapabilityInstance[] capability) {
    this.capability = capability;
  }

  public Boolean getForceProvision() {
    return forceProvision;
  }

  public void setForceProvision(Boolean forceProvision) {
    this.forceProvision = forceProvision;
  }
}
