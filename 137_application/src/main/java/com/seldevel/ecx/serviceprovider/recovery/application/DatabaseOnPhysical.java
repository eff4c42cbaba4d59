/*
 * Describes a database on a physical host by the URIs of its raw volumes, split into data and log
 * lists plus an optional log backup volume URI. Each query resolves these URIs through the
 * HypervisorJobContext passed in, turning them into Volume objects, DiskIdMap records that pair a
 * disk's old and new id and servers, or RawVolume source disks. It reports no datastores or
 * virtual disks, a null protection method, and isVirtual false.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.CatalogObjectInfo;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RawVolume;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Volume;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DatabaseOnPhysical extends Database
{
  /**
   * Filled by the setters, which append rather than replace.
   */
  @JsonProperty
  private List<String> rawVolumeUrisData = new ArrayList<String>();

  @JsonProperty
  private List<String> rawVolumeUrisLog = new ArrayList<String>();

  /**
   * Null until setLogBackupVolume is called; each method that reads it treats null as no log
   * backup volume.
   */
  @JsonProperty
  private String logBackupVolumeUri;


  public DatabaseOnPhysical()
  {
    super();
  }


  public DatabaseOnPhysical(
      DatabaseCatalogLoader dcl,
      Catalog.Database catalogDatabaseData,
      Catalog.Database catalogDatabaseLog,
      Catalog.BackupMetadata catalogBackupMetadataData,
      Catalog.BackupMetadata catalogBackupMetadataLog,
      Set<String> rawVolumeUrisData,
      Set<String> rawVolumeUrisLog,
      List<OsVolume> catalogOsVolumes
      )
  {
    // The URI sets are appended to the empty lists, so list order follows the sets' iteration
    // order.
    super(dcl, catalogDatabaseData, catalogDatabaseLog, catalogBackupMetadataData, catalogBackupMetadataLog, catalogOsVolumes);
    setRawVolumeUrisData(rawVolumeUrisData);
    setRawVolumeUrisLog(rawVolumeUrisLog);
  }


  @Override
  public List<CatalogObjectInfo> getDatastoreUris()
  {
    return new ArrayList<CatalogObjectInfo>();
  }


  public List<CatalogObjectInfo> getVDiskUris()
  {
    return new ArrayList<CatalogObjectInfo>();
  }


  public HypervisorJobContext.Source.ProtectionMethod getProtectionMethod()
  {
    return null;
  }


  @Override
  public Set<String> getDependencyKeys()
  {
    // A set, so a URI listed for both data and log appears once.
    Set<String> dependencies = new HashSet<String>();
    dependencies.addAll(rawVolumeUrisData);
    dependencies.addAll(rawVolumeUrisLog);
    return dependencies;
  }


  public List<String> getRawVolumeUrisData()
  {
    // Returns the live list, so caller changes alter this database.
    return rawVolumeUrisData;
  }


  public void setRawVolumeUrisData(Set<String> rawVolumeUrisData)
  {
    // Appends, so calling it twice with the same URIs leaves duplicates.
    this.rawVolumeUrisData.addAll(rawVolumeUrisData);
  }


  public List<String> getRawVolumeUrisLog()
  {
    return rawVolumeUrisLog;
  }


  public void setRawVolumeUrisLog(Set<String> rawVolumeUrisLog)
  {
    this.rawVolumeUrisLog.addAll(rawVolumeUrisLog);
  }


  /**
   * Static version of getDiskIdMap which can be used outside of this class.
   */
  public static DiskIdMap getDiskIdMap(HypervisorJobContext vnajc, String rawVolumeUri, boolean isSource)
  {
    RawVolume rawVolume = vnajc.getRawVolume(rawVolumeUri);
    Map<String, RecoveryPoint.Snapshot> snapshots = rawVolume.getSnapshots(vnajc);

    String newDiskId = null;
    List<String> oldServer = new ArrayList<String>();
    List<String> newServer = new ArrayList<String>();
    String nfsPath = null;

    // Source case: the disk maps to itself, taking the new id and both server lists from the raw
    // volume and using its share name as the NFS path.
    if (isSource) {
      newDiskId = rawVolume.getDiskId();
      if (null != rawVolume.getServer()) {
        oldServer.add(rawVolume.getServer());
        newServer.add(rawVolume.getServer());
      }
      nfsPath = rawVolume.getSharename();
    } else {
      // Target case: only the first snapshot is read, so the map must hold at least one or next
      // throws NoSuchElementException.
      RecoveryPoint.Snapshot.Mounted mounted = snapshots.values().iterator().next().getMounted();
      // The new disk id is the first LUN of the mount; otherwise it stays null.
      if (mounted != null) {
        Set<String> lunIds = mounted.getLunIds();
        if (!lunIds.isEmpty()) {
          newDiskId = lunIds.iterator().next();
        }
      }
      if (null != rawVolume.getServer()) {
        oldServer.add(rawVolume.getServer());
      }
      if (null != mounted) {
        newServer = mounted.getStorageProxyIPs();
        nfsPath = mounted.getSharePath();
      }
      // With no storage proxy IPs from the mount, the new server falls back to the raw volume's
      // server; e.g. server "s1" with a null or empty IP list gives newServer ["s1"].
      if (null == newServer || newServer.size() < 1) {
        if (null != rawVolume.getServer()) {
          if (null == newServer) {
            newServer = new ArrayList<String>();
          }
          newServer.add(rawVolume.getServer());
        }
      }
    }

    // The old disk id and old share name always come from the raw volume; the new values are those
    // chosen above.
    return new DiskIdMap(
        rawVolume.getDiskType(),
        rawVolume.getDiskVendor(),
        rawVolume.getDiskId(),
        newDiskId,
        oldServer,
        newServer,
        rawVolume.getSharename(),
        nfsPath
        );
  }


  /**
   * Static version of getDiskIdMap for a list of raw volumes which can be used outside of this class.
   */
  public static List<DiskIdMap> getDiskIdMap(HypervisorJobContext vnajc, List<String> rawVolumeUris, boolean isSource)
  {
    List<DiskIdMap> diskIdMaps = new ArrayList<DiskIdMap>();
    for (String rawVolumeUri : rawVolumeUris) {
      diskIdMaps.add(getDiskIdMap(vnajc, rawVolumeUri, isSource));
    }
    return diskIdMaps;
  }


  @Override
  public List<DiskIdMap> getDiskIdMapData(HypervisorJobContext vnajc, boolean isSource)
  {
    return getDiskIdMap(vnajc, rawVolumeUrisData, isSource);
  }


  @Override
  public List<DiskIdMap> getDiskIdMapLog(HypervisorJobContext vnajc, boolean isSource)
  {
    return getDiskIdMap(vnajc, rawVolumeUrisLog, isSource);
  }


  @Override
  public DiskIdMap getDiskIdMapLogBackup(HypervisorJobContext vnajc, boolean isSource)
  {
    // Returns null when no log backup volume has been set.
    if (logBackupVolumeUri != null) {
      return getDiskIdMap(vnajc, logBackupVolumeUri, isSource);
    } else {
      return null;
    }
  }


  private List<Volume> getVolumes(HypervisorJobContext vnajc, List<String> rawVolumeUris)
  {
    List<Volume> volumes = new ArrayList<Volume>();
    for (String rawVolumeUri : rawVolumeUris) {
      // One Volume per URI, in list order.
      RawVolume rawVolume = vnajc.getRawVolume(rawVolumeUri);
      volumes.add(rawVolume.getVolume());
    }
    return volumes;
  }


  @Override
  public List<Volume> getVolumesData(HypervisorJobContext vnajc)
  {
    return getVolumes(vnajc, rawVolumeUrisData);
  }


  @Override
  public List<Volume> getVolumesLog(HypervisorJobContext vnajc)
  {
    return getVolumes(vnajc, rawVolumeUrisLog);
  }


  @Override
  public List<RawVolume> getSourceDisks(HypervisorJobContext vnajc)
  {
    // A set, so a URI shared by data, log and log backup yields one RawVolume; result order is not
    // defined.
    Set<String> rawVolumeIds = new HashSet<String>();
    rawVolumeIds.addAll(rawVolumeUrisData);
    rawVolumeIds.addAll(rawVolumeUrisLog);

    // Log backup volume is not always available.
    if (logBackupVolumeUri != null) {
      rawVolumeIds.add(logBackupVolumeUri);
    }

    List<RawVolume> rawVolumes = new ArrayList<RawVolume>();
    for (String rawVolumeId : rawVolumeIds) {
      rawVolumes.add(vnajc.getRawVolume(rawVolumeId));
    }

    return rawVolumes;
  }


  @Override
  public boolean isVirtual()
  {
    return false;
  }


  public void setLogBackupVolume(RawVolume logBackupVolume)
  {
    // The URI is always recorded; recovery point and copies URIs go to the log fields only when
    // the log is not temporary.
    logBackupVolumeUri = logBackupVolume.getUri();

    if (!isTemporaryLog()) {
      setRecoveryPointUriLog(logBackupVolume.getRecoveryPointUri());
      setCopiesUriLog(logBackupVolume.getCopiesUri());
    }
  }


  @Override
  public void setVolumeTargetHost(HypervisorJobContext vnajc, String hostUri, boolean isProxy, boolean isSource)
  {
    // Includes the log backup volume when one is set, since getSourceDisks adds it.
    List<RawVolume> rawVolumes = getSourceDisks(vnajc);
    for (RawVolume rawVolume : rawVolumes) {
      rawVolume.setHostUri(hostUri, isProxy, isSource);
    }
  }

}
