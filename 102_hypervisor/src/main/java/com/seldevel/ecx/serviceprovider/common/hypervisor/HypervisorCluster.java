package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.Collection;
import java.util.Map;

/**
 * HA or partition cluster.
 */
public interface HypervisorCluster extends HypervisorPathObject {

  /**
   * Cluster type.
   */
  public enum Type {
    /**
     * These two constants are the only cluster types that getType can report.
     */
    HA, DRS
  }

  /**
   * Get the datacenter this cluster is associated with.
   * @return the datacenter
   */
  HypervisorVirtualDatacenter getDatacenter();

  /**
   * Get the hosts associated with this cluster.
   * 
   * @return a collection of hosts
   */
  Collection<HypervisorHost> getHosts();

  /**
   * Get the virtual machines associated with this cluster.
   * 
   * @return a collection of virtual machines
   */
  Collection<HypervisorVirtualMachine> getVMs();

  /**
   * Get the storage volumes associated with this cluster.
   * 
   * @return a collection of storage volumes
   */
  Collection<HypervisorVolume> getVolumes();

  /**
   * Creates storage volume associated with this cluster.
   *
   * @param scsi the scsi disk
   * @param guid identifies the file path for the vmfs volume
   * @param ssdSpaceLimitRatio ssd space limit ratio
   * @return the created volume
   */
  HypervisorVolume createVolume(HypervisorScsiDisk scsi, String guid, Integer ssdSpaceLimitRatio);

  /**
   * Get the SCSI disks associated with this cluster.
   * 
   * @return a collection of SCSI disks
   */
  Collection<HypervisorScsiDisk> getDisks();

  /**
   * Delete vmfs volume associated with this scsi disk.
   * 
   * @param scsiDisk the scsi disk
   * @param append additional values
   * @throws Exception thrown on errors
   */  
  public void removeClusterVolume(HypervisorScsiDisk scsiDisk,Map<String,String> append) throws Exception; 
  
  /**
   * remove invalid vmfs volume.
   * 
   * @param timeStamp the time stamp
   * @throws Exception thrown on errors
   */  
  public void checkAndRemoveInvalidVolume(String timeStamp) throws Exception; 
  
  /**
   * Get the cluster type.
   *
   * @return a {@code HypervisorCluster.Type} instance
   */
  Type getType();


}
