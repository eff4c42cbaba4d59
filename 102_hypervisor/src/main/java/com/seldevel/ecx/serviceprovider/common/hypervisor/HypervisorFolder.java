package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.Optional;

/**
 * A folder abstraction for all hypervisor types.
 */
public interface HypervisorFolder extends HypervisorPathObject {

  /**
   * Folder type.
   */
  public enum FolderType {
    /**
     * Folder of folders.
     */
    DATACENTER, 
    /** 
     * Folder of VMs
     */
    VM, 
    /**
     * Folder of Datastores
     */
    DATASTORE, 
    /**
     * Folder of Hosts
     */
    HOST, 
    /**
     * Folder of Networks
     */
    NETWORK,
    /**
     * Folder of Tags (parent to tag categories)
     */
    TAG,
    /**
     * Folder of Tag categories
     */
    TAGCATEGORY,
    /**
     * Folder type unknown
     */
    UNKOWN
  }

  /**
   * Get the datacenter for this folder.
   * @return the datacenter if applicable
   */
  Optional<HypervisorVirtualDatacenter> getDatacenter();

  /**
   * Get the folder path.
   * @return the folder path
   */
  String getFolderPath();

  /**
   * Get type of folder.
   * @return the folder type
   */
  FolderType getType();

  /**
   * Remove the folder from the hypervisor.
   * @param force force removal of the folder?
   */
  void remove(boolean force);

}
