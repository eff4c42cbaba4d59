/*
 * Root of the VMware object hierarchy. It holds the object's key, gives neutral defaults for the
 * path and content queries so that subclasses override only what applies, and defines identity by
 * key. The management server is found by walking getParent() until reaching an object that is
 * itself the server.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathObject;

import java.util.Collection;

public abstract class VMwareObject implements HypervisorPathObject {
    private final String key;

    public VMwareObject(VMwareObject parent, String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    public String getHypervisorType() {
        return VMwareUtil.TYPE;
    }

    abstract VMwareObject getParent();

    /**
     * For objects without contents, these defaults return null rather than empty collections, and
     * hasContents() returns false.
     */
    public Collection<HypervisorObject> getVmContents() {
        return null;
    }

    public Collection<HypervisorObject> getStorageContents() {
        return null;
    }

    public boolean hasContents(ContentType type) {
        return false;
    }

    public boolean isInPath() {
        return false;
    }

    public String getPathKey() {
        return null;
    }

    public String getParentPathKey() {
        return null;
    }

    public HypervisorPathObject getPathParent() {
        return null;
    }

    public Collection<String> getTagContentChildTypes() {
        return null;
    }

    public Collection<String> getHostContentChildTypes() {
        return null;
    }

    public Collection<String> getVmContentChildTypes() {
        return null;
    }

    public Collection<String> getStorageContentChildTypes() {
        return null;
    }

    @Override
    public VMwareManagementServer getManagementServer() {
        // The management server sits at the root of the chain and answers for itself, which ends
        // the recursion.
        if (this instanceof VMwareManagementServer) {
            return (VMwareManagementServer) this;
        }

        return getParent().getManagementServer();
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality compares keys against any HypervisorObject, so instances of two different
        // classes with the same key are equal; hashCode() uses the same key to stay consistent.
        if (!(obj instanceof HypervisorObject)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        return getKey().equals(((HypervisorObject) obj).getKey());
    }

    public String getNativeKey() {
        return null;
    }

    public String getCloudType() {
        return getManagementServer().getCloudType();
    }

    public boolean isVmcOnAws() {
        // True only when the server's cloud type is exactly vmcaws.
        return "vmcaws".equals(getCloudType());
    }


}
