package com.seldevel.ecx.serviceprovider.lifecycle.system.service;

/**
 * The interface that system lifecycle listeners registered with a
 * {@link SystemLifecycleWatcher} must implement.
 */
public interface SystemLifecycleListener {

  /**
   * The system has started to start.
   */
  void onStarting();

  /**
   * The system has completed starting.
   */
  void onStart();

  /**
   * The system has started to stop.
   */
  void onStopping();

  /**
   * The system has completed stopping.
   */
  void onStop();
  
}
