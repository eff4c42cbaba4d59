/*
 * Runs the clone dismount under its own step id. Because isProxy returns true, it runs when clones
 * are mounted and proxy host volumes exist, whatever the preserve-clones setting is.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_HYPERVISOR_DismountSnapshotCloneProxyStep")
@Scope("prototype")
public class DismountSnapshotCloneProxyStep extends DismountSnapshotCloneStep {

  @Override
  public LogMessages getStepID() {
    return LogMessages.INFO_STEP_DISMOUNTSNAPSHOTCLONE_PROXY;
  }

  @Override
  public boolean isProxy() {
    return true;
  }
}
