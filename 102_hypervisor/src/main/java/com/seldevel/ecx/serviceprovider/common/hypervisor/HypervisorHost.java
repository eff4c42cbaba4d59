package com.seldevel.ecx.serviceprovider.common.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorVolumeType;

import java.util.Collection;
import java.util.Map;

/**
 * Hypervisor host.
 */
public interface HypervisorHost extends HypervisorPathObject {

  /**
   * Is host in powered on state.
   * @return true if powered on
   */
  boolean isValidPoweredOn();
  
  /**
   * Is host in maintenance mode.
   * @return true if in maintenance mode
   */
  boolean isMaintenanceMode();

  /**
   * Get the cluster the host is part of, if applicable.
   * @return the cluster
   */
  HypervisorCluster getCluster();

  /**
   * Get the virtual machines managed by this host.
   * @return a collection of virtual machines
   */
  Collection<HypervisorVirtualMachine> getVirtualMachines();

  /**
   * Get the virtual machine group managed by this host by name.
   * @param name the group name
   * @return the virtual machine group
   */
  HypervisorVirtualMachineGroup getVirtualMachineGroup(final String name);

  /**
   * Get the virtual machine groups managed by this host.
   * @return a collection of virtual machine groups
   */
  Collection<HypervisorVirtualMachineGroup> getVirtualMachineGroups();

  /**
   * Get the initiators (fc or iscsi) for this host.
   * @return a collection of initiators
   */
  Collection<HypervisorInitiator> getInitiators();

  /**
   * Add dynamic iscsi target address/targets.
   *
   * @param address address.
   * @param targets targets.
   */
  void addDynamicIscsiTarget(String address, Collection<String> targets);

  /**
   * Add static iscsi target address/target/port.
   *
   * @param address address.
   * @param target target.
   * @param port port.
   */
  void addStaticIscsiTarget(String address, String target, String port);

  /**
   * Remove static iscsi target address/target/port.
   *
   * @param address address.
   * @param target target.
   * @param port port.
   */
  void removeStaticIscsiTarget(String address, String target, String port);

  /**
   * Get the scsi disks mounted to this host.
   * @return a collection of {@code HypervisorScsiDisk}s
   */
  Collection<HypervisorScsiDisk> getScsiDisks();

  /**
   * Get a scsi disk by its key.
   * @param key a {@code String} key
   * @return the scsi disk
   */
  HypervisorScsiDisk getScsiDisk(String key);

  /**
   * Rescan the storage. This includes host bus adapters, scsi disks, and vmfs volumes. Esxi only.
   */
  void rescanStorage();

  /**
   * Rescan the file systems. This includes all vmfs, nfs, and local disk volumes. Esxi only.
   */
  void rescanFileSystems();

  /**
   * Refresh the storage. This includes all scsi, vmfs, nfs, and local disk volumes. Esxi only.
   */
  void refreshStorage();

  /**
   * Mount volume(s) to this host.
   * @param requests a collection of {@code HypervisorMountVolumeRequest}s
   * @return a collection o {@code HypervisorMountVolumeResult}s
   */
  Collection<HypervisorMountVolumeResult> mountVolumes(Collection<HypervisorMountVolumeRequest> requests);

  /**
   * Get the storage volumes mounted to this host.
   * @return a collection of {@code HypervisorVolume}s
   */
  Collection<HypervisorVolume> getVolumes();

  /**
   * Get a volume by its key.
   * @param key a {@code String} key
   * @return the volume
   */
  HypervisorVolume getVolume(String key);

  /**
   * Creates an empty VMFS datastore.
   *
   * @param name a {@code String} name
   * @param guid identifies the path for the new CBT datastore
   * @param ssdSpaceLimitRatio if not null the exisiting FlashAcceleration perf ration will be changed to this value (between 0 and 100).
   * @return the created volume
   */
  HypervisorVolume createVolume(String name, String guid, Integer ssdSpaceLimitRatio);

  /**
   * Creates an empty VMFS datastore.
   *
   * @param name a {@code String} name
   * @param guid identifies the path for the new CBT datastore
   * @param ssdSpaceLimitRatio if not null the exisiting FlashAcceleration perf ration will be changed to this value (between 0 and 100).
   * @param properties additional properties for volume creation. Each hypervisor can implement it differently
   * @return the created volume
   */
  HypervisorVolume createVolume(String name, String guid, Integer ssdSpaceLimitRatio, Map<String, String> properties);

  /**
   * Mount NFS volume to this host.
   * @param type of {@code HypervisorVolumeType}
   * @param name a {@code String} name
   * @param mountPath a {@code String} path of share
   * @return the volume
   */
  HypervisorVolume mountVolume(HypervisorVolumeType type, String name, String mountPath);
  
  /**
   * Get volume Type
   *
   * @param version the version.
   * @return the type of volume mount
   */ 
  default String getTypeFromVersion(Integer version){
    // The default returns null for every version, including a null one, so callers have to treat
    // null as an unknown mount type. Only implementations that override this map a version to a
    // type.
    return null;
  }
  
  /**
   * Mount volume to this host.
   * @param volUUID a {@code String} uuid
   * @return the uuid
   */
  String mountVolume(String volUUID);

  /**
   * Mount volume to this host.
   *
   * @param volUUID the uuid
   * @param name name of the volume.
   * @param mountPath mount path of the volume
   * @param opts mount options
   * @return the volume
   */ 
  HypervisorVolume mountVolume(String volUUID, String name, String mountPath, String opts);

  /**
   * Remove volume from this host.
   * @param key a {@code String} key
   */
  void removeVolume(String key);

  /**
   * Get the networks for this host.
   * @return a collection of {@code HypervisorNetwork}s
   */
  Collection<HypervisorNetwork> getNetworks();

  /**
   * Get a network by its key/id/name.
   * @param keyIdOrName a {@code String} key/id/name
   * @return the network
   */
  HypervisorNetwork getNetwork(String keyIdOrName);

  /**
   * Get default resource pool for this host.
   * @return a resource pool
   */
  HypervisorResourcePool getDefaultResourcePool();

  /**
   * Get any defined remote NAS servers for this host.
   * @return a collection of NAS servers
   */
  Collection<String> getRemoteNasServers();

  /**
   * Get the IP address.
   * @return the ip address
   */
  Collection<String> getIpAddresses();

  /**
   * Get the host name.
   * @return the host name
   */
  String getHostname();

  /**
   * Does this host support this volume type?
   * @param volumeType a {@code String} volume type
   * @return true if volume type supported, otherwise false
   */
  boolean supportsVolume(String volumeType);

  /**
   * Does this host support this vm type?
   * @param vmType a {@code String} vm type
   * @return true if vm type supported, otherwise false
   */
  boolean supportsVm(String vmType);

  /**
   * Get the version of the host.
   * @return the version
   */
  String getVersion();

  /**
   * Get the virtual datacenter.
   * @return the virtual datacenter
   */
  HypervisorVirtualDatacenter getDatacenter();
  
  /**
   * Set virtual disk id of the disk path
   * @param volume volume
   * @param vmName vm name
   * @param diskPath disk path
   * @param diskId disk id
   * @return the resulting value
   */
  String setVirtualDiskId(HypervisorVolume volume, String vmName, String diskPath, String diskId);
  
  /**
   * Check if the delayed rescan needs to be triggered
   * @return true if the volume need to be re-scanned
   */
  boolean supportsDelayedClusterRescan();
  
 /**
  * Check if the cluster mount is supported
  * @return true if cluster volume mount is supported
  */
  boolean supportsClusterMount();

 /**
  * Method to check and remove invalid cluster volumes
  * @param timeStamp the time stamp
  */
  public void checkAndRemoveInvalidClusterVolume(String timeStamp);

  /**
   * Get the VDisk path of hyperV disk after adding suffix 
   * @return the VDisk path
   */
  public HypervisorVDiskPath addSuffixForVDiskFile(String vmConfigName , String restoreId , String timeStamp);
  
  /**
   * Check if host supports proxy hostname - ip mapping
   * @return true if supported
   */
  default boolean supportsProxyHostnameIpMapping() {
    // Opt-in: hosts report no proxy hostname-to-IP mapping support unless they override this.
    return false;
  } 
  
}
