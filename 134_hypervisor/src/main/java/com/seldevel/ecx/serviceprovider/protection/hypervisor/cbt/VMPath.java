package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathElement;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathObject;

import java.util.ArrayList;
import java.util.List;

public class VMPath {
    private static final String PATH_TOKEN = "/";
    private List<HypervisorPathElement> nodes = new ArrayList<>(); // We want to maintain the order of the elements in the path.

    /**
     * Walks from the object up to the root, so nodes run leaf first. The root itself, which has no
     * parent, is not added.
     */
    public VMPath(HypervisorPathObject path) {
        HypervisorPathObject currPathObject = path;
        while (currPathObject.getPathParent() != null) {
            nodes.add(new HypervisorPathElement(currPathObject));
            currPathObject = currPathObject.getPathParent();
        }
    }

    /**
     * Returns the nearest DC above the object, or "" when the path has none.
     */
    public String getDatacenter() {
        for (HypervisorPathElement node : nodes) {
            if (node.getType().equals("DC")) {
                return node.getName();
            }
        }
        return "";
    }

    /**
     * Folders seen before the first DC are prepended, so the result reads top down. Example:
     * leaf-first folders b, a, vm build "vm/a/b/", which is returned as "a/b/".
     */
    public String getVMFolderPath() {
        String path = "";
        for (HypervisorPathElement node : nodes) {
            if (path == null) {
                if (node.getType().equals("FLDR")) {
                    path = node.getName();
                }
            } else if (node.getType().equals("FLDR")) {
                path = node.getName() + PATH_TOKEN + path;
            } else if (node.getType().equals("DC")) // we have got past the folder path
            {
                break;
            }
        }

        /*
        Typically for VMware the top folder is 'vm', which doesn't need to be included in the path semantics of this class.
        */
        if (path != null && path.startsWith("vm/")) {
            // Drops the three characters of "vm/".
            path = path.substring(3);
        } else if (path.isEmpty()) {
            path = "/"; // if folder path is empty, set to "/", meaning root vm folder
        }

        return path;
    }
}
