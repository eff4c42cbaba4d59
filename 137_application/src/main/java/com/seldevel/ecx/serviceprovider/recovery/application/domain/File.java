/*
 * A file-level restore source that keeps its own path, new path, overwrite flag and order. It
 * hands nearly every recovery detail (recovery point, copies, target VMs, datastores, disks,
 * protection method, point in time) to the OsVolume found by osVolumeUri in the injected
 * OsVolumeRepository. Call setOsVolumeUri and setOsVolumeRepository before any of those accessors.
 * With a null osVolumeUri the getters return null (or 0) and the setters do nothing, but a set URI
 * with no repository throws NullPointerException. Network, secondary-source and temporary-volume
 * lists are always empty, and the job dependency this source registers points at its volume.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.seldevel.ecx.serviceprovider.recovery.hypervisor.CatalogObjectInfo;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Volume;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class File implements HypervisorJobContext.Source {

    /**
     * Identity of this source, also returned as its dependency key.
     */
    private final String uri;
    private Integer order;
    private String path;
    private String newPath;
    private boolean isOverwrite;
    /**
     * Key into vr; null means the file has no volume, so every delegating accessor returns null or
     * 0, or does nothing.
     */
    private String osVolumeUri;

    /**
     * Not set by the constructor; it must be injected before any delegating call once osVolumeUri
     * is non-null.
     */
    private OsVolumeRepository vr;

    public File(String uri) {
        this.uri = uri;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    @Override
    public void addDependency(HypervisorJobContext context) {
        // Makes this file, keyed by its URI, depend on its volume; with osVolumeUri null the set
        // holds a single null element.
        Set<String> dependencies = new HashSet<>();
        dependencies.add(osVolumeUri);
        // The last argument is true only when the context does not continue on error.
        context.addDependency(getDependencyKey(), dependencies, !context.isContinueOnError());
    }

    public String getDependencyKey() {
        return uri;
    }

    /**
     * The name is the path, not the URI, and is null until setPath is called.
     */
    public String getName() {
        return path;
    }

    @Override
    public String getUri() {
        return uri;
    }

    public String getManagementServerUri() {
        // Each delegating accessor repeats the repository lookup instead of caching, so it sees
        // whatever volume the repository holds at that moment.
        return osVolumeUri == null ? null : vr.getOsVolume(osVolumeUri).getManagementServerUri();
    }

    public String getRecoveryPointUri() {
        return osVolumeUri == null ? null : vr.getOsVolume(osVolumeUri).getRecoveryPointUri();
    }

    /**
     * A file source never reports a temporary recovery point or replica, so both checks are
     * constant false.
     */
    public boolean isTemporaryRecoveryPoint() {
        return false;
    }

    public boolean isTemporaryReplicaRp() {
        return false;
    }

    public String getCopiesUri() {
        return osVolumeUri == null ? null : vr.getOsVolume(osVolumeUri).getCopiesUri();
    }

    public void setCopiesUri(String copiesUri) {
        // The value is written to the volume, not stored on the File; with no volume it is
        // silently dropped.
        if (osVolumeUri == null)
            return;
        vr.getOsVolume(osVolumeUri).setCopiesUri(copiesUri);
    }

    public List<String> getCopyUris() {
        return osVolumeUri == null ? null : vr.getOsVolume(osVolumeUri).getCopyUris();
    }

    public void setCopyUris(List<String> copyUris) {
        if (osVolumeUri == null)
            return;
        vr.getOsVolume(osVolumeUri).setCopyUris(copyUris);
    }

    public List<String> getTargetVmUris() {
        return osVolumeUri == null ? null : vr.getOsVolume(osVolumeUri).getTargetVmUris();
    }

    @Override
    public void setTargetVmUris(List<String> vmUris) {
        if (osVolumeUri == null)
            return;
        vr.getOsVolume(osVolumeUri).setTargetVmUris(vmUris);
    }

    public void setTargetProxyVmUris(List<String> proxyVmUris) {
        if (osVolumeUri == null)
            return;
        vr.getOsVolume(osVolumeUri).setTargetProxyVmUris(proxyVmUris);
    }

    public List<CatalogObjectInfo> getDatastoreUris() {
        return osVolumeUri == null ? null : vr.getOsVolume(osVolumeUri).getDatastoreUris();
    }

    public List<CatalogObjectInfo> getVDiskUris() {
        return osVolumeUri == null ? null : vr.getOsVolume(osVolumeUri).getVDiskUris();
    }

    public List<String> getNetworkUris() {
        // A new empty list on each call, matching updateNetworkUri below, which changes nothing.
        return new ArrayList<>(0);
    }

    public void updateNetworkUri(String oldNetworkUri, String newNetworkUri) {

    }

    public ProtectionMethod getProtectionMethod() {
        return osVolumeUri == null ? null : vr.getOsVolume(osVolumeUri).getProtectionMethod();
    }

    public List<HypervisorJobContext.Source> getSecondarySources(HypervisorJobContext hjc) {
        return new ArrayList<>(0);
    }

    public List<Volume> getTemporaryVolumes(HypervisorJobContext hjc, JobsessionContext jc) {
        return new ArrayList<>(0);
    }

    public void remove(JobsessionContext jc, HypervisorJobContext hjc) {
        // Removes the file from the job session's file repository, not from the volume repository.
        FileRepository fr = FileRepositoryFactory.get(jc);
        fr.remove(this);
    }

    public boolean isComplete(HypervisorJobContext hjc) {
        // Constant false, so callers never see a file source as complete through this check.
        return false;
    }

    public String getOsVolumeUri() {
        return osVolumeUri;
    }

    public void setOsVolumeUri(String osVolumeUri) {
        this.osVolumeUri = osVolumeUri;
    }

    public void setOsVolumeRepository(OsVolumeRepository vr) {
        this.vr = vr;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getNewPath() {
        return newPath;
    }

    public void setNewPath(String newPath) {
        this.newPath = newPath;
    }

    public boolean isOverwrite() {
        return isOverwrite;
    }

    public void setOverwrite(boolean isOverwrite) {
        this.isOverwrite = isOverwrite;
    }

    public String getVolumeId() {
        return osVolumeUri == null ? null : vr.getOsVolume(osVolumeUri).getId();
    }

    public long getPointInTime() {
        // Returns 0 instead of null when there is no volume, because the return type is a
        // primitive long.
        return osVolumeUri == null ? 0 : vr.getOsVolume(osVolumeUri).getPointInTime();
    }

    public OsVolume getOsVolume() {
        // Returns the volume object itself, so callers can change it directly.
        return osVolumeUri == null ? null : vr.getOsVolume(osVolumeUri);
    }
    
    public String getDestVolumeUri() {
        return osVolumeUri == null ? null : vr.getOsVolume(osVolumeUri).getDestVolumeUri();
    }

}
