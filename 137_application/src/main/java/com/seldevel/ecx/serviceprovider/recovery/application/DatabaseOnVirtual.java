/*
 * Describes a database whose data and log files sit on virtual disks: it keeps the catalog URIs of
 * those disks, their datastores and any raw log volumes, and resolves them through a
 * HypervisorJobContext. The constructor fills the URI lists once from the catalog disk sets. Later
 * calls look each URI up in the job context to build disk-id maps (old serial to new serial),
 * volume lists, dependency keys and source disk lists. Log URIs pass through getCatalogObjectInfo
 * with isLog true, so a temporary log binds them to the log recovery point. Most log paths add raw
 * log volumes only while logBackupVolumeUri is set.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.CatalogObjectInfo;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Datastore;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RawVolume;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VDisk;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Volume;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DatabaseOnVirtual extends Database {
  private static final Logger logger = LoggerFactory.getLogger(DatabaseOnVirtual.class);

  /**
   * Vendor string put into every DiskIdMap built for a virtual disk, as opposed to raw volumes,
   * which carry their own vendor.
   */
  public static final String VMDK_DISK_VENDOR = "VMware";

  /**
   * Self URIs of the data disks, in the order the catalog set yields them.
   */
  @JsonProperty
  private List<String> vmdkUrisData = new ArrayList<String>();
  @JsonProperty
  private List<String> vmdkUrisLog = new ArrayList<String>();

  /**
   * Set by setLogBackupVmdk; getDiskIdMapLogBackup prefers it over logBackupVolumeUri when both
   * are set.
   */
  @JsonProperty
  private String vmdkUriLogBackup;

  /**
   * Filled from HashSets in the constructor, so each datastore appears once per list but in no set
   * order.
   */
  @JsonProperty
  private List<String> datastoreUrisData = new ArrayList<String>();
  @JsonProperty
  private List<String> datastoreUrisLog = new ArrayList<String>();

  /**
   * Chosen in the constructor from the CBT flag of a data disk's protection info.
   */
  @JsonProperty private HypervisorJobContext.Source.ProtectionMethod pm;

  /**
   * setRawVolumeUrisLog appends to this list rather than replacing it.
   */
  @JsonProperty
  private List<String> rawVolumeUrisLog = new ArrayList<String>();
  /**
   * While non-null, the raw log volumes join the dependency keys, log disk maps, log volumes and
   * source disks.
   */
  @JsonProperty
  private String logBackupVolumeUri;

  public DatabaseOnVirtual() {
    
  }

  /**
   *  For virtual, build info about all VMDK/vDisk and DataStores used by DB/LOG.
   *  @param catalogDatabaseData - DB definition based on DATA backup.
   *  @param catalogDatabaseLog - DB definition based on LOG backup.
   */
  public DatabaseOnVirtual(DatabaseCatalogLoader dcl, Catalog.Database catalogDatabaseData, Catalog.Database catalogDatabaseLog, Catalog.BackupMetadata catalogBackupMetadataData, Catalog.BackupMetadata catalogBackupMetadataLog, Set<Catalog.VDisk> catalogVmdksData, 
                           Set<Catalog.VDisk> catalogVmdksLog, List<OsVolume> catalogOsVolumes, Set<String> rawVolumeUrisLog) {
    super(dcl, catalogDatabaseData, catalogDatabaseLog, catalogBackupMetadataData, catalogBackupMetadataLog, catalogOsVolumes);

    // Several disks on one datastore yield one entry: three disks on two datastores give two URIs.
    Set<String> setDatastoreUrisData = new HashSet<String>();
    Catalog.ProtectionInfo pi = null;
    for (Catalog.VDisk catalogVmdk : catalogVmdksData) {
      vmdkUrisData.add(catalogVmdk.getLinks().getSelf());
      setDatastoreUrisData.add(catalogVmdk.getLinks().getDatastore());
      if (pm == null)
        pi = catalogVmdk.getProtectionInfo();
    }

    Set<String> setDatastoreUrisLog = new HashSet<String>();
    for (Catalog.VDisk catalogVmdk : catalogVmdksLog) {
      vmdkUrisLog.add(catalogVmdk.getLinks().getSelf());
      setDatastoreUrisLog.add(catalogVmdk.getLinks().getDatastore());
    }

    datastoreUrisData.addAll(setDatastoreUrisData);
    datastoreUrisLog.addAll(setDatastoreUrisLog);
    
    // COPY when the chosen data disk's protection info reports CBT, otherwise PRIMARY.
    setProtectionMethod(pi.isCBT() ? HypervisorJobContext.Source.ProtectionMethod.COPY : HypervisorJobContext.Source.ProtectionMethod.PRIMARY);
    // Appends to the list that the field initializer already created.
    setRawVolumeUrisLog(rawVolumeUrisLog);
  }
  
  /**
   * Data datastores come first with isLog false, then log datastores with isLog true; a datastore
   * used by both sides appears twice, once per side.
   */
  @Override
  public List<CatalogObjectInfo> getDatastoreUris(){
	List<CatalogObjectInfo> list = new ArrayList<CatalogObjectInfo>();
	
    for (String datastoreUri : datastoreUrisData) {
    	list.add(getCatalogObjectInfo(
     			   false, datastoreUri));
     }
     
    for (String datastoreUri : datastoreUrisLog){
    	list.add(getCatalogObjectInfo(
    			   true, datastoreUri));
    }
	return list;
  }

  /**
   * Same layout as getDatastoreUris: data disks first, then log disks resolved as log URIs.
   */
  public List<CatalogObjectInfo> getVDiskUris(){
	List<CatalogObjectInfo> list = new ArrayList<CatalogObjectInfo>();
	  
    for (String vmdkUriData : vmdkUrisData) {
      list.add(getCatalogObjectInfo(
        false, vmdkUriData));
    }
    for (String vmdkUriLog : vmdkUrisLog){
      list.add(getCatalogObjectInfo(
        true, vmdkUriLog));
    }
    return list;
  }
  
  /**
   * Only data disks are offered for relocation; the returned list is the field itself, so caller
   * edits change this object.
   */
  @Override
  public List<String> getToBeRelocatedVDiskUris() {
    return vmdkUrisData;
  }

  public List<String> getDataVmdksUri() {
    return vmdkUrisData;
  }

  public void setDataVmdksUri(List<String> vmdkUrisData) {
    this.vmdkUrisData = vmdkUrisData;
  }

  public List<String> getLogVmdksUri() {
    return vmdkUrisLog;
  }

  public void setLogVmdksUri(List<String> vmdkUrisLog) {
    this.vmdkUrisLog = vmdkUrisLog;
  }
  
  public HypervisorJobContext.Source.ProtectionMethod getProtectionMethod() {
    return pm;
  }

  public void setProtectionMethod(HypervisorJobContext.Source.ProtectionMethod pm) {
    this.pm = pm;
  }

  /**
   * Returns one key URI per input URI, in the same order and count.
   */
  public List<String> getUriKeys(boolean isLog, List<String> uris) {
    List<String> uriKeys = new ArrayList<String>(uris.size());
    for (String uri : uris)
      uriKeys.add(getCatalogObjectInfo(isLog, uri).getKeyUri());
    return uriKeys;
  }

  public List<String> getRawVolumeUrisLog() {
    return rawVolumeUrisLog;
  }

  public void setRawVolumeUrisLog(Set<String> rawVolumeUrisLog) {
    this.rawVolumeUrisLog.addAll(rawVolumeUrisLog);
  }

  /**
   * VMDK URIs are turned into key URIs first, while raw log volume URIs are added as given; the
   * set drops any duplicates.
   */
  @Override
  public Set<String> getDependencyKeys() {
    Set<String> dependencies = new HashSet<String>();
    dependencies.addAll(getUriKeys(false, vmdkUrisData));
    dependencies.addAll(getUriKeys(true, vmdkUrisLog));
    if (null != logBackupVolumeUri) {
      dependencies.addAll(rawVolumeUrisLog);
    }
    
    return dependencies;
  }

  private DiskIdMap getDiskIdMap(HypervisorJobContext vnajc, boolean isLog, String vmdkUri, boolean isSource) {
    CatalogObjectInfo vmdkInfo = getCatalogObjectInfo(isLog, vmdkUri);
    return getDiskIdMap(vnajc, vmdkInfo, isSource);
  }
  
  /**
   * Looks up the key URI as a VDisk first and, if none is found, as a raw volume; the old id is
   * the serial derived from that object's uuid or disk id.
   */
  public static DiskIdMap getDiskIdMap(HypervisorJobContext vnajc, CatalogObjectInfo vmdkInfo, boolean isSource) {
	String oldId = null;
	RawVolume rawVol = null;
	VDisk vmdk = vnajc.getVmdk(vmdkInfo.getKeyUri());
	if(vmdk != null){
	  oldId = VDisk.getSerialNumberFromUuid(vmdk.getUuid());
	}else {
	  rawVol = vnajc.getRawVolume(vmdkInfo.getKeyUri());
	  oldId = VDisk.getSerialNumberFromUuid(rawVol.getDiskId());
	}
    
    String newId = null;
    // On the source side the disk is not swapped, so the new id equals the old one.
    if (isSource)
      newId = oldId;
    else if(vmdk != null){
    	// On the target side the new id comes from the first mounted copy of the disk.
    	VDisk.Mounted mounted = vmdk.getFirstMounted();
    	newId = VDisk.getSerialNumberFromUuid(mounted.getUuid());
    }else {
    	if(rawVol != null){
    		// Takes whichever mounted VM disk the map yields first; with several mounts the choice
    		// follows the map's iteration order.
    		RawVolume.MountedVmDisk mounted = rawVol.getMountedVmDisks().values().iterator().next();
    		newId = VDisk.getSerialNumberFromUuid(mounted.getUuid());
    	}else {
    		logger.error("No mapped new disk for old disk {}", oldId);
    		return null;
    	}
    }
    
    return new DiskIdMap(DiskIdMap.TYPE_LUN, VMDK_DISK_VENDOR, oldId, newId);
  }

  /**
   * One entry per URI, in list order.
   */
  private List<DiskIdMap> getDiskIdMap(HypervisorJobContext vnajc, boolean isLog, List<String> vmdkUris, boolean isSource) {
    List<DiskIdMap> diskIdMaps = new ArrayList<DiskIdMap>();
    for (String vmdkUri : vmdkUris)
      diskIdMaps.add(getDiskIdMap(vnajc, isLog, vmdkUri, isSource));
    return diskIdMaps;
  }

  @Override
  public List<DiskIdMap> getDiskIdMapData(HypervisorJobContext vnajc, boolean isSource) {
    return getDiskIdMap(vnajc, false, vmdkUrisData, isSource);
  }

  /**
   * Builds the map for a raw log volume from the first snapshot the volume yields, adding old and
   * new servers and CIFS share paths to the disk ids.
   */
  public static DiskIdMap getRawVolumeLogDiskIdMap(HypervisorJobContext vnajc, String rawVolumeUri, boolean isSource) {
    RawVolume rawVolume = vnajc.getRawVolume(rawVolumeUri);
    RecoveryPoint.Snapshot.Mounted mounted = rawVolume.getSnapshots(vnajc).values().iterator().next().getMounted();
    String newDiskId = null;

    // newDiskId stays null when there is no mount or it exposes no LUN ids.
    if (mounted != null) {
      // When the mount exposes several LUN ids, the first one the set yields becomes the new disk
      // id.
      Set<String> lunIds = mounted.getLunIds();
      if (!lunIds.isEmpty()) {
        newDiskId = lunIds.iterator().next();
      }
    }
    
    // Old server prefers the recorded old CIFS server over the current server, so the list holds
    // at most one entry.
    List<String> oldServer = new ArrayList<String>();
    List<String> newServer = new ArrayList<String>();
    
    if (null != rawVolume.getOldCifsServer()) {      
      oldServer.add(rawVolume.getOldCifsServer());
    } else if (null != rawVolume.getServer()) {      
      oldServer.add(rawVolume.getServer());
    }
    
    newServer = mounted.getStorageProxyIPs();
    
    // Falls back to the volume's own server when the mount gives no storage proxy IPs: an empty
    // list with server "s" becomes ["s"].
    if ((null == newServer || newServer.size() < 1) && null != rawVolume.getServer()) {
		if (null == newServer) {
			newServer = new ArrayList<String>();
		}
		newServer.add(rawVolume.getServer());
    }
    
    String cifsShare = mounted.getSharePath();
    
    if (null == cifsShare || cifsShare.isEmpty()) {
	    
    	cifsShare = mounted.getSharePath();
    }
    
    // Old share prefers the recorded old CIFS share and otherwise uses the share name.
    String oldCifsShare = rawVolume.getOldCifsShare(); 
    
    if (null == oldCifsShare) {	    
    	oldCifsShare = rawVolume.getSharename();
    }
    
    String qTreeExtPath = rawVolume.getQTreePathIfPresent();
    
    // The qtree suffix is appended only to the new share path, only when both are present; the old
    // share stays unchanged.
    if (null != qTreeExtPath && null != cifsShare) {
    	String origCifsPath = cifsShare;
    	cifsShare = cifsShare + qTreeExtPath;
    	
    	String szMsg = String.format("Detected QTree path (%s). Adjusting path to use for cloned CIFS from path (%s) to (%s)."
    			, qTreeExtPath
    			, origCifsPath
    			, cifsShare);
    	
    	logger.info(szMsg);
    }
    
    return new DiskIdMap(
      rawVolume.getDiskType(), rawVolume.getDiskVendor(), rawVolume.getDiskId(), newDiskId,
      oldServer,
      newServer,
      oldCifsShare,
      cifsShare);
  }

  @Override
  public List<DiskIdMap> getDiskIdMapLog(HypervisorJobContext vnajc, boolean isSource) {
    // VMDK maps come first; the raw log volume maps are appended after them only while
    // logBackupVolumeUri is set.
    List<DiskIdMap> diskIdMapList = getDiskIdMap(vnajc, true, vmdkUrisLog, isSource);
    if (null != logBackupVolumeUri) {
      for (String rawVolumeUriLog : rawVolumeUrisLog) {
        DiskIdMap rawVolumeLogMap = getRawVolumeLogDiskIdMap(vnajc, rawVolumeUriLog, isSource );
        diskIdMapList.add(rawVolumeLogMap);
      }
    }
    return diskIdMapList;
  }

  @Override
  public DiskIdMap getDiskIdMapLogBackup(HypervisorJobContext vnajc, boolean isSource) {
    // Returns null when neither a log backup VMDK nor a log backup volume was recorded.
    if (vmdkUriLogBackup != null)
      return getDiskIdMap(vnajc, true, vmdkUriLogBackup, isSource);
    if (logBackupVolumeUri != null)
      return getRawVolumeLogDiskIdMap(vnajc, logBackupVolumeUri, isSource);
    return null;
  }

  /**
   * Datastores are keyed by URI so that disks sharing one add its volumes once: four disks on one
   * datastore with two volumes give two volumes.
   */
  private List<Volume> getVolumes(HypervisorJobContext vnajc, boolean isLog, List<String> vmdkUris) {
    Map<String, Datastore> datastores = new HashMap<String, Datastore>();
    for (String vmdkUri : vmdkUris) {
      CatalogObjectInfo vmdkInfo = getCatalogObjectInfo(isLog, vmdkUri);
      VDisk vmdk = vnajc.getVmdk(vmdkInfo.getKeyUri());
      Datastore datastore = vmdk.getDatastore(vnajc);
      datastores.put(datastore.getUri(), datastore);
    }
    List<Volume> volumes = new ArrayList<Volume>();
    for (Datastore datastore : datastores.values())
      volumes.addAll(datastore.getVolumes());
    return volumes;
  }

  @Override
  public List<Volume> getVolumesData(HypervisorJobContext vnajc) {
    return getVolumes(vnajc, false, vmdkUrisData);
  }

  @Override
  public List<Volume> getVolumesLog(HypervisorJobContext vnajc) {
    List<Volume> logVolumes = getVolumes(vnajc, true, vmdkUrisLog);
    if (null != logBackupVolumeUri) {
      logVolumes.addAll(getLogBackup_Volumes(vnajc));
    }
    return logVolumes;
  }

  /**
   * A log URI under a temporary log is tied to the log recovery point; data URIs and non-temporary
   * logs use the plain URI.
   */
  public CatalogObjectInfo getCatalogObjectInfo(boolean isLog, String uri) {
    CatalogObjectInfo info;
    if (isLog && isTemporaryLog())
      info = new CatalogObjectInfo(uri, getRecoveryPointUriLog());
    else
      info = new CatalogObjectInfo(uri);
    return info;
  }
  
  /**
   * A temporary log keeps its existing recovery point and copies URIs; otherwise both are taken
   * from this disk's links.
   */
  public void setLogBackupVmdk(Catalog.VDisk logBackupCatalogVmdk) {
    vmdkUriLogBackup = logBackupCatalogVmdk.getLinks().getSelf();
    if (!isTemporaryLog()) {
      setRecoveryPointUriLog(logBackupCatalogVmdk.getLinks().getRecoveryPoint());
      setCopiesUriLog(logBackupCatalogVmdk.getLinks().getCopies());
    }
  }

  /**
   * Same rule as setLogBackupVmdk, with the URIs read from the raw volume.
   */
  public void setLogBackupVolume(RawVolume logBackupVolume) {
    logBackupVolumeUri = logBackupVolume.getUri();
    if (!isTemporaryLog()) {
      setRecoveryPointUriLog(logBackupVolume.getRecoveryPointUri());
      setCopiesUriLog(logBackupVolume.getCopiesUri());
    }
  }
  
  /**
   * One Volume per raw log URI; logBackupVolumeUri itself is not looked up here.
   */
  private List<Volume> getLogBackup_Volumes(HypervisorJobContext vnajc) {
    List<Volume> volumes = new ArrayList<Volume>();
    for (String rawVolumeUri : rawVolumeUrisLog) {
      RawVolume rawVolume = vnajc.getRawVolume(rawVolumeUri);
      volumes.add(rawVolume.getVolume());
    }
    return volumes;
  }

  /**
   * Merges the raw log URIs with logBackupVolumeUri through a set, so an overlap is looked up
   * once; unlike the other log paths, the raw log URIs are included even when logBackupVolumeUri
   * is null.
   */
  public List<RawVolume> getLogBackup_RawVolumes(HypervisorJobContext vnajc) {
    Set<String> rawVolumeIds = new HashSet<String>();
    rawVolumeIds.addAll(rawVolumeUrisLog);
    if (null != logBackupVolumeUri)
      rawVolumeIds.add(logBackupVolumeUri);
    List<RawVolume> rawVolumes = new ArrayList<RawVolume>();
    for (String rawVolumeId : rawVolumeIds)
      rawVolumes.add(vnajc.getRawVolume(rawVolumeId));
    return rawVolumes;
  }

  @Override
  public List<HypervisorJobContext.Source> getSourceDisks(HypervisorJobContext vnajc) {
    List<HypervisorJobContext.Source> vmdks = new ArrayList<HypervisorJobContext.Source>();

    // Each URI is tried as a VDisk, then as a raw volume, and skipped if neither is found.
    for (CatalogObjectInfo vdiskUri : getVDiskUris()) {     
      VDisk vmdk = vnajc.getVmdk(vdiskUri.getKeyUri());
      if (vmdk != null) {
        vmdks.add(vmdk);
      } else {
        RawVolume rawVolume = vnajc.getRawVolume(vdiskUri.getKeyUri());
        if (rawVolume != null)
          vmdks.add(rawVolume);
      }
    }

    // Raw log volumes and the log backup volume are added after the disks, merged through a set to
    // avoid duplicates among themselves.
    if (null != logBackupVolumeUri) {
      Set<String> rawVolumeIds = new HashSet<String>();
      rawVolumeIds.addAll(rawVolumeUrisLog);
      rawVolumeIds.add(logBackupVolumeUri);
      
      for (String rawVolumeId : rawVolumeIds) {
        vmdks.add(vnajc.getRawVolume(rawVolumeId));
      }
    }
    
    return vmdks;
  }  
  
  @Override
  public boolean isVirtual() {
    return true;
  }
  
  /**
   * Only the raw log volumes are pointed at the target host; VMDKs are left untouched.
   */
  @Override
  public void setVolumeTargetHost(HypervisorJobContext vnajc, String hostUri, boolean isProxy, boolean isSource) {
    List<RawVolume> rawVolumes = getLogBackup_RawVolumes(vnajc);
    for (RawVolume rawVolume : rawVolumes) {
      rawVolume.setHostUri(hostUri, isProxy, isSource);
    }
  }
}
