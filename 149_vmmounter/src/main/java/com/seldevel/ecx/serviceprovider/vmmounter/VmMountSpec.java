/*
 * Request passed to VmMounter.mount that names the VMs to mount and where they go. It holds a list
 * of version-URL and unique-id pairs, a host or cluster target, a folder, name prefix and suffix,
 * and extra config. The URL list and the URL-to-id map are rebuilt from the VM list on each call.
 */
package com.seldevel.ecx.serviceprovider.vmmounter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VmMountSpec {

    public enum TargetType {
        HOST,
        CLUSTER
    }

    /**
     * One VM to mount; its version URL is the key for both views derived below.
     */
    public static class VM {

        private final String versionUrl;
        private final String uniqueId;

        public VM(String versionUrl, String uniqueId) {
            this.versionUrl = versionUrl;
            this.uniqueId = uniqueId;
        }

        public String getVersionUrl() {
            return versionUrl;
        }

        public String getUniqueId() {
            return uniqueId;
        }

    }

    /**
     * Stored as passed, not copied, so the caller's later changes show through getVms and both
     * derived views.
     */
    private final List<VM>      vms;

    /**
     * URL of target host or cluster
     */
    private final String      targetUrl;

    /**
     * whether URL is for host or cluster
     */
    private final TargetType  targetType;

    /**
     * path where cloned VMs must be placed
     */
    private final String      vmFolderPath;

    /**
     * prefix for cloned VMs names
     */
    private final String      clonePrefix;

    /**
     * suffix for cloned VMs names
     */
    private final String      vmSuffix;

    /**
     * extra configuration for VM
     */
    private final String      vmExtraConfig;

    public VmMountSpec(List<VM> vms, String targetUrl, TargetType targetType,
                        String vmFolderPath, String clonePrefix, String vmSuffix, String vmExtraConfig) {
        this.vms = vms;
        this.targetUrl = targetUrl;
        this.targetType = targetType;
        this.vmFolderPath = vmFolderPath;
        this.clonePrefix = clonePrefix;
        this.vmSuffix = vmSuffix;
        this.vmExtraConfig = vmExtraConfig;
    }

    public List<VM> getVms() {
        return vms;
    }

    public List<String> getVmVersionUrls() {
        // Each call builds a new list in the same order as vms, and an empty vms gives an empty
        // list.
        List<String> res = new ArrayList<>(vms.size());
        for (VM vm: vms) {
            res.add(vm.getVersionUrl());
        }
        return res;
    }

    /**
     *
     * @return map version URL -> uniqueId
     */
    public Map<String, String> getVmUniqueIdMap() {
        // When VMs share a version URL, the later one wins. For (u1,a) then (u1,b) the map holds
        // u1 -> b, so it can be smaller than vms.
        Map<String, String> res = new HashMap<>();
        for (VM vm: vms) {
            res.put(vm.getVersionUrl(), vm.getUniqueId());
        }
        return res;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public TargetType getTargetType() {
        return targetType;
    }

    public String getVmFolderPath() {
        return vmFolderPath;
    }

    public String getClonePrefix() {
        return clonePrefix;
    }

    public String getVmSuffix() {
        return vmSuffix;
    }

    public String getVmExtraConfig() {
        return vmExtraConfig;
    }

}
