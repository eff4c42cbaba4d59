/*
 * Profile category names as plain String constants, usable as the catalog argument of
 * VmwareSpbmClient.getProfileIds.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.spbm;

public class PbmProfileCategory {
  public static final String REQUIREMENT = "REQUIREMENT";
  public static final String RESOURCE = "RESOURCE";
  public static final String DATA_SERVICE_POLICY = "DATA_SERVICE_POLICY";
}
