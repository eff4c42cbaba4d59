/*
 * Base for Hyper-V objects that take part in a path hierarchy. The path key is the object's own
 * key, and the path parent is the getParent result only when that parent is also a path object. By
 * default the object reports that it is not in the path and has no tag or host child types.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathObject;

import java.util.Collection;
import java.util.Collections;

public abstract class HypervPathObject extends HypervObject implements HypervisorPathObject {

    public HypervPathObject(String key, String name) {
        super(key, name);
    }

    @Override
    public String getPathKey() {
        return getKey();
    }

    @Override
    public String getParentPathKey() {
        HypervisorPathObject parent = getPathParent();
        return parent == null ? null : parent.getKey();
    }

    @Override
    public HypervisorPathObject getPathParent() {
        HypervObject parent = getParent();

        // A parent outside the path hierarchy, or a null parent, gives no path parent, and
        // getParentPathKey then returns null.
        if (!(parent instanceof HypervPathObject))
            return null;

        return (HypervisorPathObject) parent;
    }

    @Override
    public boolean isInPath() {
        return false;
    }

    @Override
    public Collection<String> getTagContentChildTypes() {
        return Collections.emptyList();
    }

    @Override
    public Collection<String> getHostContentChildTypes() {
        return Collections.emptyList();
    }

    @Override
    public Collection<String> getVmContentChildTypes() {
        // Vm and storage child types return null, while tag and host child types return an empty
        // list.
        return null;
    }

    @Override
    public Collection<String> getStorageContentChildTypes() {
        return null;
    }
}
