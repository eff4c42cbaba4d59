/*
 * Implements all four system lifecycle callbacks with empty bodies, so registering it with a
 * watcher changes nothing on any event.
 */
package com.seldevel.ecx.serviceprovider.lifecycle.system.service.virgo;

import com.seldevel.ecx.serviceprovider.lifecycle.system.service.SystemLifecycleListener;

public class VirgoSystemLifecycleListener implements SystemLifecycleListener {
  
  @Override
  public void onStarting() {}

  @Override
  public void onStart() {}

  @Override
  public void onStopping() {}

  @Override
  public void onStop() {}
}
