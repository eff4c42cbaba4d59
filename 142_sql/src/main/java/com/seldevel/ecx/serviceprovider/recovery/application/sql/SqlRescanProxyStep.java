/*
 * Rescan step flagged as a proxy step; it rescans every host and needs to run whenever at least
 * one host is given.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.sql;

import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;

import java.util.Collection;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_SqlRescanProxyStep")
@Scope("prototype")
public class SqlRescanProxyStep extends SqlRescanStep {

  @Override
  public LogMessages getStepID() {
    return LogMessages.INFO_STEP_SQLRESCAN_PROXY;
  }

  @Override
  public boolean isRescanNeeded(AppHost host, boolean isCluster) {
    // Rescans each host whether or not it is clustered.
    return true;
  }

  @Override
  public boolean isRescanNeeded(Collection<AppHost> hosts) {
    // Only an empty host collection skips the rescan.
    return !hosts.isEmpty();
  }

  @Override
  public boolean isProxy() {
    return true;
  }

}
