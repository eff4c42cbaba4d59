package com.seldevel.ecx.serviceprovider.lifecycle.system.service;

/**
 * The interface that system lifecycle watchers must implement at a minimum.
 */
public interface SystemLifecycleWatcher {
  
  /**
   * Returns whether the system is starting.
   *  
   * @return boolean Whether the system is starting
   */
  boolean isSystemStarting();

  /**
   * Returns whether the system is started.
   *  
   * @return boolean Whether the system is started.
   */
  boolean isSystemStarted();

  /**
   * Returns whether the system is stopping.
   *  
   * @return boolean Whether the system is stopping.
   */
  boolean isSystemStopping();

  /**
   * Returns whether the system is stopped.
   *  
   * @return boolean Whether the system is stopped.
   */
  boolean isSystemStopped();

  // Lifecycle listener methods
  
  /**
   * Adds the provided {@code listener} to the listeners registered with
   * this lifecycle service.
   * 
   * @param listener the listener to add.
   */
  void addLifecycleListener(SystemLifecycleListener listener);

  /**
   * Removes the provided {@code listener} from the listeners registered
   * with this lifecycle service.
   * 
   * @param listener the listener to remove.
   */
  void removeLifecycleListener(SystemLifecycleListener listener);
  
}
