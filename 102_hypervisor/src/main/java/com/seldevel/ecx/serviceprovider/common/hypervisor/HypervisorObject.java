package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.Collection;

/**
 * Simple interface for hypervisor objects.
 */
public interface HypervisorObject {

  /**
   * Get the reference/key for this object.
   *
   * @return the key
   */
  String getKey();

  /**
   * Get the name.
   *
   * @return the name
   */
  String getName();

  /**
   * Get the hypervisor type.
   *
   * @return the hypervisor type
   */
  String getHypervisorType();

  /**
   * Get the native (hypervisor specific) objecct.
   *
   * @return the native object
   */
  Object getNativeObject();

  /**
   * Get contents of this object that contain the VM type.
   *
   * @return a collection of object contents
   */
  Collection<HypervisorObject> getVmContents();

  /**
   * Get contents of this object that contain the storage volume type.
   *
   * @return a collection of object contents
   */
  Collection<HypervisorObject> getStorageContents();

  /**
   * Check if this hypervisor object has a contents of a certain type.
   *
   * @param type the content type
   * @return true if the object contains the requested content, otherwise false
   */
  boolean hasContents(ContentType type);

  /**
   * Gets the management server for this hypervisor object
   * @return the management server
   */
  HypervisorManagementServer getManagementServer();

  /**
   * Gets the native key (without the prefix from the hypervisorTypePrefix) for this hypervisor object
   * @return the key
   */
  String getNativeKey();

  /**
   * Gets the cloud type (if any) for this hypervisor type. If not cloud type, return the hypervisor type
   * @return the cloud type
   */
  String getCloudType();  
}
