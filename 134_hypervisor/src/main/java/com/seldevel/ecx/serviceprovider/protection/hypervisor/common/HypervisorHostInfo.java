/*
 * Mutable description of a hypervisor host, whose equality and hashing depend only on
 * hyperverHostPK, so instances can serve as set members or map keys. It also holds a name, a
 * HypervisorInfo reference, cluster and CSVF flags, and a cluster key. A destination volume can be
 * stored and read back from any thread.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.common;

public class HypervisorHostInfo {

    private String hyperverHostPK;
    private String name;
    private boolean isCluster;
    private boolean supportsCSVF;
    private String hypervisorClusterPk;
    /**
     * Declared volatile so a volume set by one thread is seen by readers on other threads without
     * locking; no other field here gets that guarantee.
     */
    private volatile HypervisorVmInfo.HypervisorVolumeInfo destinationHypervisorVolume;
    private HypervisorInfo hypervisorInfo;

    /**
     * Only the key, name and HypervisorInfo are set here; the cluster flag and CSVF flag start
     * false, and the cluster key and destination volume start null until their setters run.
     */
    public HypervisorHostInfo(String hyperverHostPK, String name, HypervisorInfo hypervisorInfo) {
        super();
        this.hyperverHostPK = hyperverHostPK;
        this.hypervisorInfo = hypervisorInfo;
        this.name = name;
    }

    public String getHyperverHostPK() {
        return hyperverHostPK;
    }

    public void setHyperverHostPK(String hyperverHostPK) {
        this.hyperverHostPK = hyperverHostPK;
    }

    public HypervisorInfo getHypervisorInfo() {
        return hypervisorInfo;
    }

    public void setHypervisorInfo(HypervisorInfo hypervisorInfo) {
        this.hypervisorInfo = hypervisorInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int hashCode() {
        return hyperverHostPK.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (!(obj instanceof HypervisorHostInfo))
            return false;

        if (obj == this)
            return true;

        return this.hyperverHostPK.equals(((HypervisorHostInfo) obj).hyperverHostPK);
    }

    public boolean isCluster() {
        return isCluster;
    }

    public void setCluster(boolean isCluster) {
        this.isCluster = isCluster;
    }

    public String getHypervisorClusterPk() {
        return hypervisorClusterPk;
    }

    public void setHypervisorClusterPk(String hypervisorClusterPk) {
        this.hypervisorClusterPk = hypervisorClusterPk;
    }

    public HypervisorVmInfo.HypervisorVolumeInfo getDestinationHypervisorVolume() {
        return destinationHypervisorVolume;
    }

    /**
     * Gives the same stored volume, or null, as the no-argument getter; hostMor and
     * mountOnAllHosts do not affect the result.
     */
    public HypervisorVmInfo.HypervisorVolumeInfo getDestinationHypervisorVolume(String hostMor, boolean mountOnAllHosts) {
        if (this.destinationHypervisorVolume == null) {
            return null;
        } else {
            return this.destinationHypervisorVolume;
        }
    }

    public void setDestinationHypervisorVolume(HypervisorVmInfo.HypervisorVolumeInfo destinationHypervisorVolume) {
        this.destinationHypervisorVolume = destinationHypervisorVolume;
    }

    public boolean isSupportsCSVF() {
        return supportsCSVF;
    }

    public void setSupportsCSVF(boolean supportsCSVF) {
        this.supportsCSVF = supportsCSVF;
    }

}
