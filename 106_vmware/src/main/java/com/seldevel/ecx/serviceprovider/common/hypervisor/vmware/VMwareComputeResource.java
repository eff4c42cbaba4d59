/*
 * Represents a plain vSphere compute resource by key and cached properties, and reports itself as
 * not part of a path.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

public class VMwareComputeResource extends VMwareManagedObject {

    public VMwareComputeResource(VMwareManagementServer managementServer, String key, Properties props) {
        super(managementServer, key, props);
    }

    @Override
    public boolean isInPath() {
        return false;
    }
    
}
