/*
 * Represents an operating-system volume as a recovery source. It holds source and target host, VM
 * and vCenter URIs, mount points, a point in time and filesystem or volume-group details, and
 * passes every storage question to a pluggable Backing. PhysicalBacking answers from raw volume
 * URIs resolved through the HypervisorJobContext. VirtualBacking answers from virtual disk URIs,
 * datastore URIs and a protection method taken from catalog VDisks. Most storage-facing methods
 * dereference the backing without a null check, so setBacking must run before them; only the two
 * host setters tolerate a missing backing.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.Database.DiskIdMap;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.ProtectionInfo;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.TargetVM;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog.VDisk;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.CatalogObjectInfo;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RawVolume;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext.Source;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext.Source.ProtectionMethod;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Volume;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OsVolume implements Source
{
  private final String               uri;
  /**
   * Decides whether addDependency passes a stop-on-error flag or null for this volume.
   */
  private boolean                    isSource;
private String copiesUri;
private List<String> copyUris;
private String recoveryPointUri;
/**
 * Boxed Integer, so it stays null until setOrder is called.
 */
private Integer order;
private String name;
  /**
   * Starts empty, and setTargetVmUris replaces it instead of appending to it.
   */
  private List<String>               vmUris = new ArrayList<>();
  private String                     vCenterUri;
  private List<String>               oldMountPoints;
  private List<String>               newMountPoints;
  /**
   * Holds 0 until setPointInTime is called.
   */
  private long                       pit;
  private String                     targetAppHostUri;
/**
 * Null until setBacking is called; every delegating method except the two host setters throws a
 * NullPointerException while it is unset.
 */
private Backing backing;
private String lvName;
private String vgName;
private String fsType;
private String volumeSerialNo;
private List<Disk> disks = new ArrayList<>();
private String id;
private String sourceAppHostUri;
private String sourceVCenterUri;
private List<String> sourceVmUris = new ArrayList<>();

public OsVolume(String uri)
  {
    this.uri = uri;
  }

public Integer getOrder()
  {
    return order;
  }

public void setOrder(Integer order)
  {
    this.order = order;
  }

  @Override
public void addDependency(HypervisorJobContext vnajc)
  {
    // The backing supplies the dependency URIs: raw volume URIs for physical backings, virtual
    // disk URIs for virtual ones.
    Set<String> dependencies = backing.getDependencies();
    // For a source volume the flag is the inverse of continue-on-error, so continue-on-error false
    // gives true. A non-source volume passes null, which leaves that choice to the job context.
    vnajc.addDependency(getDependencyKey(), dependencies,
        isSource ? !vnajc.isContinueOnError() : null);
  }

  public String getDependencyKey()
  {
    // The volume URI doubles as the dependency key, so each volume registers under its own URI.
    return getUri();
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  @Override
  public String getUri()
  {
    return uri;
  }

  public boolean isSource()
  {
    return isSource;
  }

  public void setSource(boolean isSource)
  {
    this.isSource = isSource;
  }
  
  public boolean isComplete(HypervisorJobContext vnajc)
  {
    // An OS volume never reports itself complete, whatever the job context holds.
    return false;
  }

  public boolean isTemporaryReplicaRp()
  {
    return false;
  }

  @Override
  public String getManagementServerUri()
  {
    return vCenterUri;
  }

  public void setVCenterUri(String vCenterUri)
  {
    this.vCenterUri = vCenterUri;
  }

  public String getSourceVCenterUri()
  {
    return sourceVCenterUri;
  }

  public void setSourceVCenterUri(String vCenterUri)
  {
    this.sourceVCenterUri = vCenterUri;
  }

  public String getRecoveryPointUri()
  {
    return recoveryPointUri;
  }

  public void setRecoveryPointUri(String recoveryPointUri)
  {
    this.recoveryPointUri = recoveryPointUri;
  }

  public boolean isTemporaryRecoveryPoint()
  {
    return false;
  }

  public String getCopiesUri()
  {
    return copiesUri;
  }

  public void setCopiesUri(String copiesUri)
  {
    this.copiesUri = copiesUri;
  }

  public List<String> getCopyUris()
  {
    return copyUris;
  }

  public void setCopyUris(List<String> copyUris)
  {
    this.copyUris = copyUris;
  }

  public List<String> getTargetVmUris()
  {
    // Returns the held list itself, so changes a caller makes to it change this volume.
    return vmUris;
  }

  @Override
  public void setTargetVmUris(List<String> vmUris)
  {
    this.vmUris = vmUris;
  }

  public List<String> getSourceVmUris()
  {
    return sourceVmUris;
  }

  public void setSourceVmUris(List<String> vmUris)
  {
    this.sourceVmUris = vmUris;
  }

  @Override
  public void setTargetProxyVmUris(List<String> proxyVmUris)
  {
    // no proxy VMs for OS volumes
  }

  @Override
public List<CatalogObjectInfo> getDatastoreUris()
  {
    return backing.getDatastoreUris();
  }

public List<CatalogObjectInfo> getVDiskUris()
{
    return backing.getVDiskUris();
}

public List<String> getNetworkUris()
  {
    // no network uris for OS volumes
    return new ArrayList<>();
  }

public void updateNetworkUri(String oldNetworkUri, String newNetworkUri)
  {
    // nothing to update
  }

public ProtectionMethod getProtectionMethod()
  {
return backing.getProtectionMethod();
  }

public List<Source> getSecondarySources(HypervisorJobContext vnajc)
  {
    // no secondary sources
    return new ArrayList<>();
  }

public List<Volume> getTemporaryVolumes(HypervisorJobContext vnajc, JobsessionContext jc)
  {
    // no temporary volumes
    return new ArrayList<>();
  }

public void remove(JobsessionContext jc, HypervisorJobContext vnajc)
  {
    // Removes this volume from the repository that the factory returns for the given job session.
    OsVolumeRepositoryFactory.get(jc).remove(this);
  }

public List<DiskIdMap> getDiskIdMapData(HypervisorJobContext vnajc, boolean isSource)
  {
    // The isSource flag is passed through unchanged and selects source-side or target-side disk
    // mapping inside the backing.
    return backing.getDiskIdMapData(vnajc, isSource);
  }

public List<String> getOldMountPoints()
  {
    return oldMountPoints;
  }

  public void setOldMountPoints(List<String> oldMountPoints)
  {
    this.oldMountPoints = oldMountPoints;
  }

  public List<String> getNewMountPoints()
  {
    return newMountPoints;
  }

  public void setNewMountPoints(List<String> newMountPoints)
  {
    this.newMountPoints = newMountPoints;
  }

  public long getPointInTime()
  {
    return pit;
  }

  public void setPointInTime(long pit)
  {
    this.pit = pit;
  }

  public String getTargetAppHostUri()
  {
    return targetAppHostUri;
  }

  public void setTargetAppHostUri(String targetAppHostUri)
  {
    this.targetAppHostUri = targetAppHostUri;
  }

  public String getSourceAppHostUri()
  {
    return sourceAppHostUri;
  }

  public void setSourceAppHostUri(String sourceAppHostUri)
  {
    this.sourceAppHostUri = sourceAppHostUri;
  }

  /**
   * The host URI is always recorded. The vCenter and VM URIs change only when the host has a
   * target VM; otherwise the old values stay.
   */
  public void setTargetAppHost(HypervisorJobContext vnajc, AppHost host, boolean isSetVolumes)
  {
    targetAppHostUri = host.getUri();
    TargetVM targetVm = host.getTargetVm();
    if (targetVm != null)
    {
      setVCenterUri(targetVm.getLinks().getVCenter());
      List<String> vmUris = new ArrayList<>();
      // The host's own VM comes first in the list. For example, a host VM plus two cluster hosts
      // of which one has a VM gives a list of two URIs, host first.
      vmUris.add(targetVm.getLinks().getSelf());
      // Cluster hosts without a target VM are skipped rather than adding a null entry.
      for (AppHost clusterHost : host.getClusterHosts(vnajc))
        if (clusterHost.getTargetVm() != null)
          vmUris.add(clusterHost.getTargetVm().getLinks().getSelf());
      setTargetVmUris(vmUris);      
    }
    // When isSetVolumes is true, the new host URI is also pushed into the backing. Only the
    // physical backing stores it; the virtual one ignores it.
    if (isSetVolumes && this.backing != null)
      this.backing.setVolumeTargetHost(vnajc, targetAppHostUri);
  }

  /**
   * Same steps as setTargetAppHost, but it writes the source-side host, vCenter and VM fields and
   * calls the backing's source-host setter.
   */
  public void setSourceAppHost(HypervisorJobContext vnajc, AppHost host, boolean isSetVolumes)
  {
    sourceAppHostUri = host.getUri();
    TargetVM targetVm = host.getTargetVm();
    if (targetVm != null)
    {
      setSourceVCenterUri(targetVm.getLinks().getVCenter());
      List<String> vmUris = new ArrayList<>();
      vmUris.add(targetVm.getLinks().getSelf());
      for (AppHost clusterHost : host.getClusterHosts(vnajc))
        if (clusterHost.getTargetVm() != null)
          vmUris.add(clusterHost.getTargetVm().getLinks().getSelf());
      setSourceVmUris(vmUris);      
    }
    if (isSetVolumes && this.backing != null)
      this.backing.setVolumeSourceHost(vnajc, sourceAppHostUri);
  }
  
  public Backing getBacking()
  {
    return backing;
  }

  public void setBacking(Backing backing)
  {
    this.backing = backing;
  }

  public String getLvName()
  {
    return lvName;
  }

  public void setLvName(String lvName)
  {
    this.lvName = lvName;
  }

  public String getVgName()
  {
    return vgName;
  }

  public void setVgName(String vgName)
  {
    this.vgName = vgName;
  }

  public String getFsType()
  {
    return fsType;
  }

  public void setFsType(String fsType)
  {
    this.fsType = fsType;
  }

  public String getVolumeSerialNo()
  {
    return volumeSerialNo;
  }

  public void setVolumeSerialNo(String volumeSerialNo)
  {
    this.volumeSerialNo = volumeSerialNo;
  }

  public List<Disk> getDisks()
  {
    return disks;
  }

  public void setDisks(List<Disk> disks)
  {
    this.disks = disks;
  }

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public List<? extends Source> getSourceDisks(HypervisorJobContext vnajc)
  {
    // Yields RawVolume objects for a physical backing or virtual disk sources for a virtual one,
    // in the backing's stored URI order.
    return backing.getSourceDisks(vnajc);
  }
  
  public List<String> getToBeRelocatedVDiskUris()
  {
    return backing.getToBeRelocatedVDiskUris();
  }
  
/**
 * Storage-specific strategy behind an OsVolume. An implementation decides dependencies,
 * datastores, virtual disks, protection method, disk-id mapping and whether host URIs reach the
 * underlying volumes.
 */
public static interface Backing
{
  Set<String> getDependencies();
  
  List<CatalogObjectInfo> getDatastoreUris();
  
  List<CatalogObjectInfo> getVDiskUris();
  
  ProtectionMethod getProtectionMethod();
  
  List<DiskIdMap> getDiskIdMapData(HypervisorJobContext vnajc, boolean isSource);
   
  void setVolumeTargetHost(HypervisorJobContext vnajc, String targetAppHostUri);
  
  void setVolumeSourceHost(HypervisorJobContext vnajc, String sourceAppHostUri);
  
  List<? extends Source> getSourceDisks(HypervisorJobContext vnajc);
  
  List<String> getToBeRelocatedVDiskUris();
}

/**
 * Backing for a volume that sits on raw volumes, each identified by a URI that the job context
 * resolves to a RawVolume.
 */
public static class PhysicalBacking implements Backing
{
  private final List<String> rawVolumeUris;

  public PhysicalBacking(List<String> rawVolumeUris)
  {
    this.rawVolumeUris = rawVolumeUris;
  }

  @Override
  public Set<String> getDependencies()
  {
    // Copying into a new HashSet collapses duplicate URIs and keeps the caller from changing
    // rawVolumeUris through the returned set.
    Set<String> dependencies = new HashSet<>();
    dependencies.addAll(rawVolumeUris);
    return dependencies;
  }

    @Override
public List<CatalogObjectInfo> getDatastoreUris()
    {
  // physical volumes have no datastores
      return new ArrayList<>();
    }

    @Override
public List<CatalogObjectInfo> getVDiskUris()
    {
  // physical volumes have no virtual disks
      return new ArrayList<>();
    }

    @Override
public ProtectionMethod getProtectionMethod()
    {
      // Physical backings carry no protection method, so OsVolume.getProtectionMethod returns null
      // for them.
      return null;
    }

  public List<String> getRawVolumeUris()
  {
    return rawVolumeUris;
  }

  @Override
public List<DiskIdMap> getDiskIdMapData(HypervisorJobContext vnajc, boolean isSource)
  {
    // One call covers the whole list of raw volumes, unlike the virtual backing, which maps disk
    // by disk.
    return DatabaseOnPhysical.getDiskIdMap(vnajc, rawVolumeUris, isSource);
  }

  @Override
public void setVolumeTargetHost(HypervisorJobContext vnajc, String targetAppHostUri)
  {
    // Each raw volume named by this backing is looked up in the job context and given the target
    // host URI.
    for (String rawVolumeUri : rawVolumeUris)
    {
      // The lookup result is used without a null check.
      RawVolume rawVolume = vnajc.getRawVolume(rawVolumeUri);
      rawVolume.setHostUri(targetAppHostUri);
    }
  }

  @Override
public void setVolumeSourceHost(HypervisorJobContext vnajc, String sourceAppHostUri)
  {
    for (String rawVolumeUri : rawVolumeUris)
    {
      RawVolume rawVolume = vnajc.getRawVolume(rawVolumeUri);
      rawVolume.setSourceHostUri(sourceAppHostUri);
    }
  }

  @Override
public List<RawVolume> getSourceDisks(HypervisorJobContext vnajc)
  {
    // The result follows the order of rawVolumeUris; a duplicate URI yields the looked-up volume
    // twice.
    List<RawVolume> rawVolumes = new ArrayList<>();
    for (String rawVolumeId : rawVolumeUris)
    {
      RawVolume rv = vnajc.getRawVolume(rawVolumeId);
      rawVolumes.add(rv);
    }
    return rawVolumes;
  }

  @Override
public List<String> getToBeRelocatedVDiskUris()
  {
    // Physical volumes have no virtual disks to relocate.
    return new ArrayList<>();
  }
}

/**
 * Backing for a volume that sits on virtual disks. It keeps their URIs, the distinct datastore
 * URIs and one protection method.
 */
public static class VirtualBacking implements Backing
{
  private final List<String> vmdkUris;
  private final List<String> datastoreUris;
  private final ProtectionMethod pm;

  public VirtualBacking(List<String> vmdkUris, List<String> datastoreUris,
      ProtectionMethod pm)
  {
    this.vmdkUris = vmdkUris;
    this.datastoreUris = datastoreUris;
    this.pm = pm;
  }

  /**
   * Builds all three fields from catalog disks. For example, three VDisks with two on the same
   * datastore give three disk URIs and two datastore URIs.
   */
  public VirtualBacking(Set<VDisk> catalogVmdks)
  {
    this(getVmdkUris(catalogVmdks), getDatastoreUris(catalogVmdks), getProtectionMethod(catalogVmdks));
  }

  public static List<String> getVmdkUris(Set<VDisk> catalogVmdks)
  {
    // The list order is whatever order the input set iterates in.
    List<String> vmdkUris = new ArrayList<>();
  for (VDisk catalogVmdk : catalogVmdks)
  {
    vmdkUris.add(catalogVmdk.getLinks().getSelf());
  }
    return vmdkUris;
  }

  public List<String> getContextVmdkUris()
  {
    return vmdkUris;
  }

  public static List<String> getDatastoreUris(Set<VDisk> catalogVmdks)
  {
    // A set is used so that disks sharing a datastore add its URI once; the list built from it has
    // no defined order.
    Set<String> setDatastoreUris = new HashSet<>();
  for (VDisk catalogVmdk : catalogVmdks)
    {
    setDatastoreUris.add(catalogVmdk.getLinks().getDatastore());
    }
    return new ArrayList<>(setDatastoreUris);
  }

  public List<String> getContextDatastoreUris()
  {
    return datastoreUris;
  }

  /**
   * The first disk, in set iteration order, that has protection info decides the result: CBT gives
   * COPY, otherwise PRIMARY. If no disk has protection info, the result is PRIMARY; if disks
   * disagree, the result depends on iteration order.
   */
  public static ProtectionMethod getProtectionMethod(Set<VDisk> catalogVmdks)
  {
  for (VDisk catalogVmdk : catalogVmdks)
  {
    ProtectionInfo pi = catalogVmdk.getProtectionInfo();
    if (pi != null)
    {
      return pi.isCBT() ? ProtectionMethod.COPY : ProtectionMethod.PRIMARY;
    }
  }
    return ProtectionMethod.PRIMARY;
  }

    @Override
public Set<String> getDependencies()
    {
    Set<String> dependencies = new HashSet<>();
    dependencies.addAll(vmdkUris);
      return dependencies;
    }

    @Override
public List<CatalogObjectInfo> getDatastoreUris()
    {
    // Builds new CatalogObjectInfo wrappers on every call, one per stored datastore URI, in stored
    // order.
    List<CatalogObjectInfo> list = new ArrayList<>();
    for (String datastoreUri : datastoreUris)
      {
      list.add(new CatalogObjectInfo(datastoreUri));
      }
      return list;
    }

    @Override
public List<CatalogObjectInfo> getVDiskUris()
    {
    List<CatalogObjectInfo> list = new ArrayList<>();
    for (String vmdkUri : vmdkUris)
      {
        list.add(new CatalogObjectInfo(vmdkUri));
      }
      return list;
    }

    @Override
public ProtectionMethod getProtectionMethod()
    {
      return pm;
    }

  @Override
public List<DiskIdMap> getDiskIdMapData(HypervisorJobContext vnajc, boolean isSource)
  {
      // Produces one DiskIdMap per virtual disk, in vmdkUris order, by calling DatabaseOnVirtual
      // once for each disk.
      List<DiskIdMap> diskIdMaps = new ArrayList<>();
    for (String vmdkUri : vmdkUris)
    {
        CatalogObjectInfo vmdkInfo = new CatalogObjectInfo(vmdkUri);
        diskIdMaps.add(DatabaseOnVirtual.getDiskIdMap(vnajc, vmdkInfo, isSource));
    }
      return diskIdMaps;
  }

    @Override
public void setVolumeTargetHost(HypervisorJobContext vnajc, String targetAppHostUri)
    {
// virtual disks keep no host of their own
    }

    @Override
public void setVolumeSourceHost(HypervisorJobContext vnajc, String sourceAppHostUri)
    {
// virtual disks keep no host of their own
    }

  @Override
public List<Source> getSourceDisks(HypervisorJobContext vnajc)
  {
    List<Source> vmdks = new ArrayList<>();
    // Goes through getVDiskUris and uses each wrapper's key URI to look up the disk source in the
    // job context.
    for (CatalogObjectInfo vdiskUri : getVDiskUris())
    {
      Source v = vnajc.getVmdk(vdiskUri.getKeyUri());
      vmdks.add(v);
    }
    return vmdks;
  }

  @Override
public List<String> getToBeRelocatedVDiskUris()
  {
    // Every virtual disk of the volume is a relocation candidate. The internal list itself is
    // returned.
    return vmdkUris;
  }
}

/**
 * Immutable record of one partition: the disk it sits on, its partition identifier and its
 * partition type, all set once in the constructor.
 */
public static class Disk
{
  private final String parentDisk;
  private final String partition;
  private final String partitionType;

  public Disk(String parentDisk, String partition, String partitionType)
  {
    this.parentDisk = parentDisk;
    this.partition = partition;
    this.partitionType = partitionType;
  }

  public String getParentDisk()
  {
    return parentDisk;
  }

  public String getPartition()
  {
    return partition;
  }

  public String getPartitionType()
  {
    return partitionType;
  }
}
}
