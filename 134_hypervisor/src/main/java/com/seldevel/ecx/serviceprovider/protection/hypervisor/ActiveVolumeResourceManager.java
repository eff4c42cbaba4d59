package com.seldevel.ecx.serviceprovider.protection.hypervisor;

import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Thread-safe class for managing user-requested activations or mounts of volumes.
 *
 */
@Component
public class ActiveVolumeResourceManager {
  /**
   * Guarded by this object's monitor in the synchronized methods. Entries keep insertion order,
   * and duplicates are allowed.
   */
  private final List<ActiveVolumeResource> activeResources = new ArrayList<ActiveVolumeResource>();
  
  /**
   * Add an active resource to the list of resources (thread safe).
   * @param resource
   */
  public synchronized void addVolumeTargetResource(ActiveVolumeResource resource) {
    activeResources.add(resource);
  }
  /**
   * Remove all active volume resources for a session (thread safe).
   * @param sessionId
   */
  public synchronized void removeActiveVolumeResourceForSession(Long sessionId) {
    // Every stored resource must have a non-null session id, because it is dereferenced here. A
    // null argument removes nothing.
    activeResources.removeIf(r -> r.getSessionId().equals(sessionId));
  }
  /**
   * Get a list of resources for a volume (thread safe).
   * @param volumeId
   * @return a list of resources
   */
  public synchronized List<ActiveVolumeResource> getResourcesForVolumeId(String volumeId) {
    // A new list is built on each call. An unknown volume id gives an empty list, and every stored
    // resource needs a non-null volume id.
    List<ActiveVolumeResource> resources = new ArrayList<ActiveVolumeResource>();
    for ( ActiveVolumeResource resource : activeResources) {
      if ( resource.getVolumeId().equals(volumeId)) {
        resources.add(resource);
      }
    }
    return resources;
  }
  
  /**
   * Data object to represent active attached volumes.
   *
   */
  static public class ActiveVolumeResource {
    private final String volumeId;
    private final Long sessionId;
    private final HypervisorVmInfo.HypervisorVolumeInfo volumeInfo;
    
    public ActiveVolumeResource(String volumeId, Long sessionId, HypervisorVmInfo.HypervisorVolumeInfo volumeInfo) {
      this.volumeId = volumeId;
      this.sessionId = sessionId;
      this.volumeInfo = volumeInfo;
    }

    public String getVolumeId() {
      return volumeId;
    }

    public Long getSessionId() {
      return sessionId;
    }

    public HypervisorVmInfo.HypervisorVolumeInfo getVolumeInfo() {
      return volumeInfo;
    }
  }
  
  /**
   * Get all active resources.
   */
  public synchronized List<ActiveVolumeResource> getActiveResources() {
    // This is a copy of the backing list, taken under the lock.
    return new ArrayList<ActiveVolumeResource>(activeResources);
  }
}
