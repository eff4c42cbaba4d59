/*
 * Immutable holder for what the resource handler parses out of an RBAC path: hypervisor id and
 * type, the object kind token, and the object's own id.
 */
package com.seldevel.ecx.api.hypervisor.rbac;

public class HypervisorRbacInfo {
    private String hypervisorId;
    private String hypervisorType;
    /**
     * One of vm, vfld, vdc or volume when built by the handler; the helper uses hypervisorObjId to
     * fetch that object.
     */
    private String hypervisorObj;
    private String hypervisorObjId;

    public HypervisorRbacInfo(String hypervisorId, String hypervisorType, String hypervisorObj,
                              String hypervisorObjId) {
        this.hypervisorId = hypervisorId;
        this.hypervisorType = hypervisorType;
        this.hypervisorObj = hypervisorObj;
        this.hypervisorObjId = hypervisorObjId;
    }

    public String getHypervisorId() {
        return hypervisorId;
    }

    public String getHypervisorType() {
        return hypervisorType;
    }

    public String getHypervisorObj() {
        return hypervisorObj;
    }

    public String getHypervisorObjId() {
        return hypervisorObjId;
    }
}
