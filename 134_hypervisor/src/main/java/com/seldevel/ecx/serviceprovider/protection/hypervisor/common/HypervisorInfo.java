package com.seldevel.ecx.serviceprovider.protection.hypervisor.common;

import java.util.Objects;

/**
 * The hypervisor (management server) a VM or datastore of a protection run belongs to; the key
 * under which the run groups its VMs and loads one client per server. Built from the registered
 * server id, or, where the VM carries none, from its registration URL and hypervisor type.
 */
public class HypervisorInfo {

    private String serverId;
    private String href;
    private String type;
    private Boolean supportsCSVF;

    /** The registered server of that id; its href is the server's own resource at the loopback API. */
    public HypervisorInfo(String serverId) {
        this.serverId = serverId;
        this.href = "http://localhost:8082/api/hypervisor/" + serverId;
    }

    public HypervisorInfo(String href, String type) {
        this.href = href;
        this.type = type;
    }

    public String getServerId() {
        return serverId;
    }

    /** The key of the hypervisor in the catalog: its registered server id. */
    public String getKey() {
        return serverId;
    }

    public String getHref() {
        return href;
    }

    public String getType() {
        return type;
    }

    public Boolean getSupportsCSVF() {
        return supportsCSVF;
    }

    public void setSupportsCSVF(Boolean supportsCSVF) {
        this.supportsCSVF = supportsCSVF;
    }

    @Override
    public int hashCode() {
        return Objects.hash(serverId, href, type);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof HypervisorInfo))
            return false;
        HypervisorInfo other = (HypervisorInfo) obj;
        return Objects.equals(serverId, other.serverId) && Objects.equals(href, other.href)
                && Objects.equals(type, other.type);
    }

    @Override
    public String toString() {
        return serverId != null ? serverId : href;
    }
}
