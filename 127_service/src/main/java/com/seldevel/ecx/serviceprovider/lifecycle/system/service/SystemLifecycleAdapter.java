package com.seldevel.ecx.serviceprovider.lifecycle.system.service;

/**
 * An implementation of the {@code SystemLifecycleListener} interface that does
 * not take any action upon being notified of system lifecycle events. Sub-class
 * this to override the operations of interest.
 * 
 */
public class SystemLifecycleAdapter implements SystemLifecycleListener {

  /**
   * An empty method that the system has started to start.
   */
  @Override
  public void onStarting() {
    /* Stub method */
  }

  /**
   * An empty method that the system has completed starting.
   */
  @Override
  public void onStart() {
    /* Stub method */
  }

  /**
   * An empty method that the system has started to stop.
   */
  @Override
  public void onStopping() {
    /* Stub method */
  }

  /**
   * An empty method that the system is stopped.
   */
  @Override
  public void onStop() {
    /* Stub method */
  }

}
