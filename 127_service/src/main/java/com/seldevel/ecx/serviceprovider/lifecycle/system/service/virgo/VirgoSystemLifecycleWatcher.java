package com.seldevel.ecx.serviceprovider.lifecycle.system.service.virgo;

import com.seldevel.ecx.serviceprovider.lifecycle.system.service.SystemLifecycleListener;
import com.seldevel.ecx.serviceprovider.lifecycle.system.service.SystemLifecycleWatcher;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * A lifecycle watcher that reports the running state of the XSB application
 * plan in a Virgo server, as tracked by an
 * {@link XsbPlanInstallArtifactLifecycleListener}.
 */
public class VirgoSystemLifecycleWatcher implements SystemLifecycleWatcher {
  
  /**
   * Injected by Spring; every method below delegates to it, so none may be called before
   * injection.
   */
  @Autowired
  private XsbPlanInstallArtifactLifecycleListener xsbPlanListener;


  /*
   * Lifecycle watcher methods (that delegate to the XSB plan listener).
   */

  @Override
  public boolean isSystemStarting() {
    // Before any plan event this reports false, because the tracked state starts as stopped.
    return xsbPlanListener.isXsbAppStarting();
  }

  @Override
  public boolean isSystemStarted() {
    return xsbPlanListener.isXsbAppStarted();
  }

  @Override
  public boolean isSystemStopping() {
    return xsbPlanListener.isXsbAppStopping();
  }

  @Override
  public boolean isSystemStopped() {
    return xsbPlanListener.isXsbAppStopped();
  }

  /**
   * Registered listeners hear only the 'xsb-app' plan's events, relayed by the plan listener.
   */
  @Override
  public void addLifecycleListener(SystemLifecycleListener listener) {
    xsbPlanListener.addLifecycleListener(listener);
  }

  @Override
  public void removeLifecycleListener(SystemLifecycleListener listener) {
    xsbPlanListener.removeLifecycleListener(listener);
  }
  
}
