/*
 * Models one attached volume being recovered as a job source, tying a catalog device name and
 * storage system to a single attached Volume, a recovery point URI and the target VM and device it
 * should land on. The job context supplies the recovery point. Its snapshots for this one volume
 * drive both dependency registration and the split check. Mount state lives only in
 * mountedDeviceName: setting it marks the attachment mounted and complete, and removeMounted
 * clears it. The target hypervisor URI is read or written only for non-proxy calls.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.domain;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.CatalogObjectInfo;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Host;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext.Source;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext.VolumeBacked;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.PolicySpec;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Volume;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Attachment implements VolumeBacked, Source
{
  /**
   * Used as both dependency key and URI; the first constructor joins VM URI and device name with
   * no separator, so "/vms/7" and "sdb" give "/vms/7sdb".
   */
  private final String key;
  private final String deviceName;
  private final String storageSystemId;
  private final String rpUri;
  private final Volume volume;

  /**
   * Only the third constructor fills copiesUri, managementServerUri and pm from catalog data; the
   * other constructors leave them null until the setters run.
   */
  private String copiesUri;
  private List<String> copyUris;
  private String managementServerUri;
  private Integer order;
  private Source.ProtectionMethod pm;

  private String originalHypervisorHostKey;
  private String targetVmUri;
  private String targetDeviceName;
  private String targetHypervisorUri;
  /**
   * Non-null exactly when mounted; isMounted and isComplete both test only this field.
   */
  private String mountedDeviceName;

  /**
   * Builds from plain catalog records; original host key, target VM and target device all start
   * null.
   */
  public Attachment(String vmUri, String rpUri, Catalog.Attachment catalogAttachement, Catalog.Volume catalogVolume)
  {
    this.deviceName = catalogAttachement.getDeviceName();
    this.storageSystemId = catalogAttachement.getStorageSystemId();
    this.key = vmUri + this.deviceName;
    this.rpUri = rpUri;
    this.volume = new Volume(catalogVolume, Volume.Type.ATTACHED);
    this.originalHypervisorHostKey = null;
    this.targetVmUri = null;
    this.targetDeviceName = null;
  }

  /**
   * Rebuilds from already-resolved values; the target VM starts null and must be supplied through
   * setTargetVmUri or setTargetVmUris.
   */
  public Attachment(String key, String rpUri, String deviceName, String storageSystemId, Volume volume, String originalHypervisorHostKey, String targetDeviceName)
  {
    this.deviceName = deviceName;
    this.storageSystemId = storageSystemId;
    this.key = key;
    this.rpUri = rpUri;
    this.volume = volume;
    this.originalHypervisorHostKey = originalHypervisorHostKey;
    this.targetVmUri = null;
    this.targetDeviceName = targetDeviceName;
  }

  /**
   * catalogVm must be non-null because its host key is read unconditionally, while targetVm and
   * destAttachment may be null and fall back to catalog values.
   */
  public Attachment(Catalog.HypervisorAttachment catalogAttachment, Catalog.StorageVolumeVersion catalogVolume, PolicySpec.Subpolicy.Destination.DestinationAttachment destAttachment, Catalog.HypervisorVm targetVm, Catalog.HypervisorVm catalogVm)
  {
    Catalog.HypervisorAttachment.Links links = catalogAttachment.getLinks();

    this.deviceName = catalogAttachment.getDeviceName();
    this.storageSystemId = catalogAttachment.getStorageSystemId();

    this.key = links.getSelf();
    this.rpUri = links.getRecoveryPoint();
    this.copiesUri = links.getCopies();
    this.managementServerUri = links.getHypervisor();

    /*
     * The attachment will be located at the same storage server as the HypervisorVm
     * found at the target. getTargetStorageId(...) fetches that storage ID.
     */

    this.volume = new Volume(catalogVolume, Volume.Type.ATTACHED, getTargetStorageId(((null != targetVm) ? targetVm : catalogVm)));
    // Catalog-built attachments default to primary protection; the other constructors leave pm
    // null.
    this.pm = Source.ProtectionMethod.PRIMARY;
    this.originalHypervisorHostKey = catalogVm.getHypervisorHostKey();
    this.targetVmUri = getTargetVmUri(destAttachment, catalogVm);
    this.targetDeviceName = getTargetDeviceName(destAttachment);
  }

  /**
   * The storage subsystem of the VM's first attachment is taken as where this attachment will
   * live; a null or empty attachment list gives null.
   */
  public static String getTargetStorageId(Catalog.HypervisorVm catalogVm)
  {
    if (null != catalogVm.getAttachments() && !catalogVm.getAttachments().isEmpty()) {
      return catalogVm.getAttachments().get(0).getStorageSubsystemId();
    }
    return null;
  }

  /**
   * Prefers the destination's target VM href; if any link in that chain is null it falls back to
   * the catalog VM's self link, and gives null only when catalogVm is null as well.
   */
  public static String getTargetVmUri(PolicySpec.Subpolicy.Destination.DestinationAttachment destAttachment, Catalog.HypervisorVm catalogVm)
  {
    if ((null != destAttachment) && (null != destAttachment.getTargetVm()) && (destAttachment.getTargetVm().getHref() != null)) {
      return destAttachment.getTargetVm().getHref();
    }
    if (null != catalogVm) {
      return catalogVm.getLinks().getSelf();
    }
    return null;
  }

  /**
   * Null when there is no destination mapping or it names no device, leaving the target device for
   * setTargetDeviceName.
   */
  public static String getTargetDeviceName(PolicySpec.Subpolicy.Destination.DestinationAttachment destAttachment)
  {
    if ((null != destAttachment) && (null != destAttachment.getDevice())) {
      return destAttachment.getDevice();
    }
    return null;
  }

  /**
   * Makes this attachment depend on every snapshot the recovery point holds for its volume; the
   * set collapses duplicate snapshot keys.
   */
  @Override
  public void addDependency(HypervisorJobContext hjc) {
    Set<String> dependencies = new HashSet<>();

    for (RecoveryPoint.Snapshot snapshot : getSnapshots(hjc).values()) {
      dependencies.add(snapshot.getKey());
    }
    hjc.addDependency(getDependencyKey(), dependencies, null);
  }

  public String getDependencyKey() {
    return getKey();
  }

  @Override
  public String getKey() {
    return this.key;
  }

  public VolumeBacked.Type getType() { return VolumeBacked.Type.ATTACHMENT; }

  /**
   * With isProxy true the URI is null, so the host lookup receives null.
   */
  public Host getHost(HypervisorJobContext hjc, boolean isProxy)
  {
    return hjc.getEsxHost(getTargetHypervisorUri(isProxy));
  }

  /**
   * The recovery point for rpUri must already be in the job context; the result covers only this
   * attachment's single volume.
   */
  public Map<String, RecoveryPoint.Snapshot> getSnapshots(HypervisorJobContext hjc) {
    RecoveryPoint rp = hjc.getRecoveryPoint(this.rpUri);
    List<Volume> volumes = getVolumes();
    return rp.getSnapshotsByVolumes(volumes);
  }

  /**
   * Takes whichever entry the map iterates first, or null when the recovery point has no snapshot
   * for the volume.
   */
  public RecoveryPoint.Snapshot getSnapshot(HypervisorJobContext hjc) {
    Map<String, RecoveryPoint.Snapshot> snapshots = getSnapshots(hjc);

    if (snapshots.isEmpty()) return null;
    return snapshots.values().iterator().next();
  }

  /**
   * Proxy callers always get null because attachments keep no proxy hypervisor.
   */
  public String getTargetHypervisorUri(boolean isProxy)
  {
    if (!isProxy) {
      return getTargetHypervisorUri();
    }
    return null;
  }

  /**
   * Proxy calls are ignored, so only the non-proxy target is ever stored.
   */
  public void setTargetHypervisorUri(String uri, boolean isProxy)
  {
    if (!isProxy)
      setTargetHypervisorUri(uri);
  }

  /**
   * All three identifiers must match ignoring case; a null ID, type or volume ID on the held
   * volume throws, while null arguments just fail to match.
   */
  public Volume getVolumeById(String storageId, String storageType, String volumeId)
  {
    if ((this.volume.getStorageId().equalsIgnoreCase(storageId)) && (this.volume.getStorageType().equalsIgnoreCase(storageType)) && (this.volume.getStorageVolumeId().equalsIgnoreCase(volumeId)))
    {
      return this.volume;
    }
    return null;
  }

  public Volume getVolume() {
    return this.volume;
  }

  /**
   * Returns a new one-element list on each call, so callers can modify it without touching this
   * attachment.
   */
  public List<Volume> getVolumes() {
    List<Volume> list = new ArrayList<>(1);
    list.add(this.volume);
    return list;
  }

  public String getRecoveryPointUri()
  {
    return this.rpUri;
  }

  public boolean isMounted()
  {
    return this.mountedDeviceName != null;
  }

  public String getDeviceName() {
    return this.deviceName;
  }

  public String getStorageSystemId()
  {
    return this.storageSystemId;
  }

  public String getTargetVmUri()
  {
    return this.targetVmUri;
  }

  public String getTargetDeviceName()
  {
    return this.targetDeviceName;
  }

  public String getMountedDeviceName()
  {
    return this.mountedDeviceName;
  }

  public void setMountedDeviceName(String mountedDeviceName)
  {
    this.mountedDeviceName = mountedDeviceName;
  }

  /**
   * Records the device name from the add-attachment result as the mounted name; a non-null name
   * makes isMounted and isComplete true.
   */
  public void setMounted(HypervisorVirtualMachineReconfig.AddAttachmentInfo addAttachment)
  {
    setMountedDeviceName(addAttachment.getDeviceName());
  }

  public Integer getOrder()
  {
    return this.order;
  }

  public String getName() {
    return this.deviceName;
  }

  /**
   * The URI equals the key: a catalog self link from the third constructor, or VM URI plus device
   * name from the first.
   */
  public String getUri() {
    return this.key;
  }

  public String getManagementServerUri() {
    return this.managementServerUri;
  }

  public void setManagementServerUri(String managementServerUri) {
    this.managementServerUri = managementServerUri;
  }

  /**
   * Attachments never report a temporary recovery point or temporary replica recovery point.
   */
  public boolean isTemporaryRecoveryPoint() {
    return false;
  }

  public boolean isTemporaryReplicaRp() {
    return false;
  }

  public String getCopiesUri()
  {
    return this.copiesUri;
  }

  public void setCopiesUri(String copiesUri) {
    this.copiesUri = copiesUri;
  }

  public List<String> getCopyUris() {
    return this.copyUris;
  }

  public void setCopyUris(List<String> copyUris) {
    this.copyUris = copyUris;
  }

  public void setOrder(Integer order)
  {
    this.order = order;
  }

  /**
   * Wraps the single target VM in a list; empty when no target is set.
   */
  public List<String> getTargetVmUris() {
    if (this.targetVmUri == null) return Collections.emptyList();

    List<String> targetVmUris = new ArrayList<>(1);
    targetVmUris.add(this.targetVmUri);
    return targetVmUris;
  }

  /**
   * Keeps only the first entry; null or empty input leaves the current target unchanged.
   */
  public void setTargetVmUris(List<String> targetVmUris) {
    if ((targetVmUris != null) && (!targetVmUris.isEmpty()))
      this.targetVmUri = targetVmUris.get(0);
  }

  /**
   * Attachments hold no proxy VMs, so the list is ignored.
   */
  public void setTargetProxyVmUris(List<String> proxyVmUris)
  {
  }

  /**
   * Attachments carry no datastores, virtual disks or networks of their own, so these return empty
   * lists and the network update does nothing.
   */
  public List<CatalogObjectInfo> getDatastoreUris() {
    return Collections.emptyList();
  }

  public List<CatalogObjectInfo> getVDiskUris()
  {
    return Collections.emptyList();
  }

  public List<String> getNetworkUris()
  {
    return Collections.emptyList();
  }

  public void updateNetworkUri(String oldNetworkUri, String newNetworkUri) {
  }

  public Source.ProtectionMethod getProtectionMethod() {
    return this.pm;
  }

  public void setProtectionMethod(Source.ProtectionMethod pm)
  {
    this.pm = pm;
  }

  /**
   * An attachment has no secondary sources or temporary volumes.
   */
  public List<Source> getSecondarySources(HypervisorJobContext vnajc) {
    return Collections.emptyList();
  }

  public List<Volume> getTemporaryVolumes(HypervisorJobContext vnajc, JobsessionContext jc) {
    return Collections.emptyList();
  }

  /**
   * Removal only deregisters this attachment from the job context.
   */
  public void remove(JobsessionContext jc, HypervisorJobContext hjc) {
    hjc.removeAttachment(this);
  }

  /**
   * Completion means mounted; the job context is not consulted.
   */
  public boolean isComplete(HypervisorJobContext hjc) {
    return this.mountedDeviceName != null;
  }

  public String getOriginalHypervisorHostKey()
  {
    return this.originalHypervisorHostKey;
  }

  public String getTargetHypervisorUri()
  {
    return this.targetHypervisorUri;
  }

  public void setTargetHypervisorUri(String targetHypervisorUri)
  {
    this.targetHypervisorUri = targetHypervisorUri;
  }

  /**
   * Clearing the mounted name makes isMounted and isComplete false again.
   */
  public void removeMounted()
  {
    this.mountedDeviceName = null;
  }

  /**
   * True as soon as any snapshot for the volume has a mounted record marked split; unmounted
   * snapshots are skipped, and an empty map gives false.
   */
  public boolean isStorageSplit(HypervisorJobContext hjc) {
    Map<String, RecoveryPoint.Snapshot> snapshots = getSnapshots(hjc);

    for (RecoveryPoint.Snapshot snapshot : snapshots.values()) {
      RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
      if (mounted != null)
      {
        if (mounted.isSplit()) {
          return true;
        }
      }
    }
    return false;
  }

  public void setTargetVmUri(String targetVmUri)
  {
    this.targetVmUri = targetVmUri;
  }

  public void setOriginalHypervisorHostKey(String originalHypervisorHostKey)
  {
    this.originalHypervisorHostKey = originalHypervisorHostKey;
  }

  public void setTargetDeviceName(String targetDeviceName)
  {
    this.targetDeviceName = targetDeviceName;
  }
}
