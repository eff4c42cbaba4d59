/*
 * Non-instantiable holder whose static methods pass a hypervisor type, and optionally an id,
 * straight to HypervisorRbacPath to build the path that Authorize checks.
 */
package com.seldevel.ecx.api.hypervisor.rbac;

import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorRbacPath;

public class Path {

    private Path() {

    }

    public static String getHypervisorPath(String hypervisorType) {

        return HypervisorRbacPath.getHypervisorPath(hypervisorType);
    }

    public static String getHypervisorPath(String hypervisorType, String hypervisorId) {
        return HypervisorRbacPath.getHypervisorPath(hypervisorType, hypervisorId);
    }





}
