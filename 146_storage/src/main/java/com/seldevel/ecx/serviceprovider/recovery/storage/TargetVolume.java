/*
 * Describes where a recovered volume is placed: its source name, new name, destination volume,
 * target server and aggregates. The constructor derives these from the source volume, an optional
 * destination mapping and an optional existing destination volume. The destination volume is kept
 * only as a URI and is looked up again through the repositories each time it is needed.
 * getTargetVolumeName picks among the source name, null and the new name according to flags.
 * getDestStorageVolume follows the destination volume to its snapshot and then to a storage
 * volume.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Target Volume members
 */
public class TargetVolume {
  /**
   * Either this flag or the per-call flag passed to getTargetVolumeName makes that method return
   * the source name.
   */
  private boolean isUseSourceName = false;
  private String newName;
  private Server server; // volume will be cloned to this server
  /**
   * Starts empty, so getDestAggregates returns an empty list rather than null until a non-null
   * list is set.
   */
  private List<String> aggregates = new ArrayList<String>(); // volume will be cloned to
                                                             // these
                                                             // aggregates
  private boolean destVolSpecified = false;

  // destVolumeUri references the volume where data will be restored;
  // it defaults to the original volume
  private String srcVolume;
  private String destVolumeUri;
  private String newRestoreVolumeName;

  public TargetVolume() {
  }

  /**
   * The name is taken from the mapping's new name when the mapping is marked new, from the
   * existing destination volume otherwise, and from the source volume when there is no mapping.
   * With no mapping, volume.getName() is called without a null check. A mapping that is not new,
   * given with no destination volume, leaves newName null.
   */
  public TargetVolume(StorageRecoveryRepositories repos, Volume volume,
      PolicySpec.Subpolicy.Destination.DestinationVolume destVolumeMap, Volume destvolume,
      Server destServer, List<String> destaggregates) {
    if (destVolumeMap != null) {
      if (destVolumeMap.isNew()) {
        this.setnewName(destVolumeMap.getnewname());
      } else if (destvolume != null) {
        this.setnewName(destvolume.getName());
      }
    } else {
      this.setnewName(volume.getName());
    }


    // This must run before the recovery target check, because "mirror" counts as specified only
    // once a destination URI exists.
    if (destvolume != null) {
      this.setdestVolume(destvolume);
    }


    if (volume != null) {
      this.srcVolume = volume.getName();
    }

    if (destServer != null) {
      this.setServer(destServer);
    }

    if (destaggregates != null) {
      this.setDestAggregates(destaggregates);
    }
    if (destVolumeMap != null && destVolumeMap.getrecoveryTarget() != null) {
      String recoveryTarget = destVolumeMap.getrecoveryTarget();
      // Example: "mirror" with destvolume null leaves destVolSpecified false and destVolumeUri
      // null, so the destination falls back to the source volume's URI.
      if ((recoveryTarget.equalsIgnoreCase("new"))
          || ((recoveryTarget.equalsIgnoreCase("mirror")) && (destVolumeUri != null))) {
        destVolSpecified = true;
      }
    }

    if (!destVolSpecified && destVolumeUri == null) {
      this.setdestVolume(volume);
    }
  }


  public boolean isDestVolSpecified() {
    return destVolSpecified;
  }

  public void setDestVolSpecified(boolean destVolSpecified) {
    this.destVolSpecified = destVolSpecified;
  }


  /**
   * Returns true whatever the object's state.
   */
  public boolean isNew() {
    return true;
  }


  public boolean isUseSourceName() {
    return isUseSourceName;
  }

  public void setUseSourceName(boolean isUseSourceName) {
    this.isUseSourceName = isUseSourceName;
  }

  /**
   * @return the newName
   */
  public String getnewName() {
    return newName;
  }

  /**
   * @param newName the newName to set
   */
  public void setnewName(String newName) {
    this.newName = newName;
  }

  /**
   * A source-name flag wins only if srcVolume is known. Example: bUseSourceName true, srcVolume
   * null and bAll2One false returns newName.
   */
  public String getTargetVolumeName(StorageRecoveryRepositories repos, boolean bAll2One,
      boolean bUseSourceName) {
    if (bUseSourceName || isUseSourceName) {
      if (srcVolume != null)
        return srcVolume;
    }

    if (bAll2One) {
      return null;
    }

    return newName;
  }

  public String getTargetVserverName() {
    String vserverName = null;
    // Returns null when no server has been set.
    if (server != null)
      vserverName = server.getName();
    return vserverName;
  }

  /**
   * @return the server
   */
  public Server getServer() {
    return server;
  }

  /**
   * @param vserver the server to set
   */
  public void setServer(Server vserver) {
    this.server = vserver;
  }

  /**
   * @return the aggregates
   */
  public List<String> getDestAggregates() {
    return aggregates;
  }

  /**
   * @param aggregates the aggregates to set
   */
  public void setDestAggregates(List<String> aggregates) {
    this.aggregates = aggregates;
  }

  /**
   * @return the destVolume
   */
  public Volume getdestVolume(StorageRecoveryRepositories repos) {
    // The result depends on what the repository currently holds for the stored URI, which may be
    // null.
    return repos.getVolume(this.destVolumeUri);
  }

  /**
   * @param destVolume the destVolume to set
   */
  public void setdestVolume(Volume destVolume) {
    // Only the URI is kept, not the volume object.
    this.destVolumeUri = destVolume.getUri();
  }

  /**
   * @return the destVolumeUri
   */
  public String getDestinationVolumeUri() {
    return destVolumeUri;
  }

  /**
   * @param destVolumeUri the destVolumeUri to set
   */
  public void setDestinationVolumeUri(String destVolumeUri) {
    this.destVolumeUri = destVolumeUri;
  }

  /**
   * Returns null when the destination volume cannot be resolved or has no snapshot.
   */
  public StorageVolume getDestStorageVolume(StorageRecoveryRepositories repos, StorageContext sc,
      EnumMessageSource ems) {
    RecoveryPoint.Snapshot snapshot = null;
    Volume destVolume = this.getdestVolume(repos);
    if (destVolume != null) {
      snapshot = destVolume.getSnapshot(repos, ems);
    }
    StorageVolume storageVolume = null;
    if (snapshot != null) {
      storageVolume = snapshot.getStorageVolume(sc);
    }
    return storageVolume;
  }

  /**
   * @return the newRestoreVolumeName
   */
  public String getNewRestoreVolumeName() {
    return newRestoreVolumeName;
  }

  /**
   * @param newRestoreVolumeName the newRestoreVolumeName to set
   */
  public void setNewRestoreVolumeName(String newRestoreVolumeName) {
    this.newRestoreVolumeName = newRestoreVolumeName;
  }

  /**
   * @return the source volume name
   */
  public String getSourceVolumeName() {
    return srcVolume;
  }

  /**
   * @param srcVolume the source volume name to set
   */
  public void setSourceVolumeName(String srcVolume) {
    this.srcVolume = srcVolume;
  }

}
