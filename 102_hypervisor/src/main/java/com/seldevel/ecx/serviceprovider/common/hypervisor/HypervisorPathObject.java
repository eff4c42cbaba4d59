package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.Collection;

/**
 * Objects placed in the inventory path. HypervisorPathElement turns each one into a type code
 * based on which sub-interface it implements.
 */
public interface HypervisorPathObject extends HypervisorObject
{
    /*
     *  Hypervisor objects can have multiple keys. The objects have an id in the hypervisor but we may need to
     *  distinguish between VMs, they have datacenterKey/href. This can be used for hosts as well like
     *  datacenterKey/clusterKey/hostKey. In this case the last component is the same id we're using to create
     *  HypervisorObject
     */
    String getPathKey();
    String getParentPathKey();
    HypervisorPathObject getPathParent();

    boolean isInPath();

    Collection<String> getTagContentChildTypes();
    Collection<String> getVmContentChildTypes();
    Collection<String> getStorageContentChildTypes();
    Collection<String> getHostContentChildTypes();
}
