/*
 * Extends PbmProfile with category, resource type, constraints, generation id, default flag, line
 * of service and system-created type, each reachable through a public field or a getter and
 * setter. Primitive fields start at 0 and false until set, so an unset generationId or isDefault
 * cannot be told apart from a real zero or false.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm;

public class PbmCapabilityProfile extends PbmProfile {
  public String profileCategory;
  public PbmProfileResourceType resourceType;
  /**
   * Typed as the base class, so it may hold a PbmCapabilitySubProfileConstraints; check the
   * runtime type before reading subProfiles.
   */
  public PbmCapabilityConstraints constraints;
  public long generationId;
  public boolean isDefault;
  public String lineOfService;
  public String systemCreatedProfileType;
  
  public String getProfileCategory() {
    return profileCategory;
  }
  
  public void setProfileCategory(String profileCategory) {
    this.profileCategory = profileCategory;
  }
  
  public PbmProfileResourceType getResourceType() {
    return resourceType;
  }
  
  public void setResourceType(PbmProfileResourceType resourceType) {
    this.resourceType = resourceType;
  }
  
  public PbmCapabilityConstraints getConstraints() {
    return constraints;
  }
  
  public void setConstraints(PbmCapabilityConstraints constraints) {
    this.constraints = constraints;
  }
  
  public long getGenerationId() {
    return generationId;
  }
  
  public void setGenerationId(long generationId) {
    this.generationId = generationId;
  }
  
  /**
   * The getter and setter are named isDefault and setDefault, not after the field name isDefault.
   */
  public boolean isDefault() {
    return isDefault;
  }
  
  public void setDefault(boolean isDefault) {
    this.isDefault = isDefault;
  }
  
  public String getLineOfService() {
    return lineOfService;
  }

  public void setLineOfService(String lineOfService) {
    this.lineOfService = lineOfService;
  }

  public String getSystemCreatedProfileType() {
    return systemCreatedProfileType;
  }

  public void setSystemCreatedProfileType(String systemCreatedProfileType) {
    this.systemCreatedProfileType = systemCreatedProfileType;
  }
}
