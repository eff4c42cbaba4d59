/*
 * Represents a vSphere datastore cluster as a managed object that reports false from isInPath.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

public class VMwareDatastoreCluster extends VMwareManagedObject {
   
   public VMwareDatastoreCluster(VMwareManagementServer managementServer, String key, Properties props) {
      super(managementServer, key, props);
  }

  @Override
  public boolean isInPath() {
    return false;
  }
}
