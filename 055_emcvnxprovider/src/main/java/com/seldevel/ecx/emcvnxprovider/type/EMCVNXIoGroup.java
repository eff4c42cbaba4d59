/*
 * Holds counts, memory figures and feature flags of an I/O group as a plain object that extends
 * DTOProviderBase, filled from JSON with unknown keys skipped. It has no JsonInclude setting, so
 * unless the mapper is configured otherwise, null fields are written out as JSON nulls. Every
 * field is a boxed type and starts null, so absent input stays distinguishable from zero or false.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 *Domain for IoGroup.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXIoGroup extends DTOProviderBase {
	
    /**
     * Counts are Integer. Unboxing a null count into an int throws NullPointerException, so check
     * for null before doing arithmetic.
     */
    private Integer nodeCount;
    private Integer vdiskCount;
    private Integer hostCount;
    /**
     * Memory figures come in total and free pairs held as Long. Each value is set on its own, and
     * nothing here relates a free value to its total.
     */
    private Long snapshotTotalMemory;
    private Long snapshotFreeMemory;
    private Long remoteCopyTotalMemory;
    private Long remoteCopyFreeMemory;
    private Long mirroringTotalMemory;
    private Long mirroringFreeMemory;
    private Long raidTotalMemory;
    private Long raidFreeMemory;
    /**
     * Null means the flag was not supplied, which is distinct from false.
     */
    private Boolean maintenance;
    private Boolean compressionActive;
    /**
     * Stored separately from vdiskCount; nothing here derives one from the other.
     */
    private Integer accessibleVdiskCount;
    private Boolean compressionSupported;
    private Integer maxEnclosures;
    private Boolean encryptionSupported;


    public Integer getNodeCount() {
        return nodeCount;
    }

    public void setNodeCount(Integer nodeCount) {
        this.nodeCount = nodeCount;
    }

    public Integer getVdiskCount() {
        return vdiskCount;
    }

    public void setVdiskCount(Integer vdiskCount) {
        this.vdiskCount = vdiskCount;
    }

    public Integer getHostCount() {
        return hostCount;
    }

    public void setHostCount(Integer hostCount) {
        this.hostCount = hostCount;
    }

    /**
     * Returns the stored value unchanged, null included. A caller computing used memory as total
     * minus free must handle either side being null.
     */
    public Long getSnapshotTotalMemory() {
        return snapshotTotalMemory;
    }

    public void setSnapshotTotalMemory(Long snapshotTotalMemory) {
        this.snapshotTotalMemory = snapshotTotalMemory;
    }

    public Long getSnapshotFreeMemory() {
        return snapshotFreeMemory;
    }

    public void setSnapshotFreeMemory(Long snapshotFreeMemory) {
        this.snapshotFreeMemory = snapshotFreeMemory;
    }

    public Long getRemoteCopyTotalMemory() {
        return remoteCopyTotalMemory;
    }

    public void setRemoteCopyTotalMemory(Long remoteCopyTotalMemory) {
        this.remoteCopyTotalMemory = remoteCopyTotalMemory;
    }

    public Long getRemoteCopyFreeMemory() {
        return remoteCopyFreeMemory;
    }

    public void setRemoteCopyFreeMemory(Long remoteCopyFreeMemory) {
        this.remoteCopyFreeMemory = remoteCopyFreeMemory;
    }

    public Long getMirroringTotalMemory() {
        return mirroringTotalMemory;
    }

    public void setMirroringTotalMemory(Long mirroringTotalMemory) {
        this.mirroringTotalMemory = mirroringTotalMemory;
    }

    public Long getMirroringFreeMemory() {
        return mirroringFreeMemory;
    }

    public void setMirroringFreeMemory(Long mirroringFreeMemory) {
        this.mirroringFreeMemory = mirroringFreeMemory;
    }

    public Long getRaidTotalMemory() {
        return raidTotalMemory;
    }

    public void setRaidTotalMemory(Long raidTotalMemory) {
        this.raidTotalMemory = raidTotalMemory;
    }

    public Long getRaidFreeMemory() {
        return raidFreeMemory;
    }

    public void setRaidFreeMemory(Long raidFreeMemory) {
        this.raidFreeMemory = raidFreeMemory;
    }

    /**
     * Returns the Boolean as stored, so a test such as if (getMaintenance()) throws
     * NullPointerException when the value was absent.
     */
    public Boolean getMaintenance() {
        return maintenance;
    }

    public void setMaintenance(Boolean maintenance) {
        this.maintenance = maintenance;
    }

    public Boolean getCompressionActive() {
        return compressionActive;
    }

    public void setCompressionActive(Boolean compressionActive) {
        this.compressionActive = compressionActive;
    }

    public Integer getAccessibleVdiskCount() {
        return accessibleVdiskCount;
    }

    public void setAccessibleVdiskCount(Integer accessibleVdiskCount) {
        this.accessibleVdiskCount = accessibleVdiskCount;
    }

    public Boolean getCompressionSupported() {
        return compressionSupported;
    }

    public void setCompressionSupported(Boolean compressionSupported) {
        this.compressionSupported = compressionSupported;
    }

    public Integer getMaxEnclosures() {
        return maxEnclosures;
    }

    public void setMaxEnclosures(Integer maxEnclosures) {
        this.maxEnclosures = maxEnclosures;
    }

    public Boolean getEncryptionSupported() {
        return encryptionSupported;
    }

    public void setEncryptionSupported(Boolean encryptionSupported) {
        // Passing null returns the flag to the not-supplied state.
        this.encryptionSupported = encryptionSupported;
    }

}
