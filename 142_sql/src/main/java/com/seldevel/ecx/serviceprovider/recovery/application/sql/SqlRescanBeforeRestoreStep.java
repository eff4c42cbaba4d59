/*
 * Rescan step that runs only when a cluster is involved: per host when that host is clustered, and
 * for a group when any host has cluster peers.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.sql;

import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;

import java.util.Collection;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_SqlRescanBeforeRestoreStep")
@Scope("prototype")
public class SqlRescanBeforeRestoreStep extends SqlRescanStep {

  @Override
  public LogMessages getStepID() {
    return LogMessages.INFO_STEP_SQLRESCANBEFORERESTORE;
  }

  @Override
  public boolean isRescanNeeded(AppHost host, boolean isCluster) {
    // A standalone host is skipped; only clustered hosts are rescanned.
    return isCluster;
  }

  @Override
  public boolean isRescanNeeded(Collection<AppHost> hosts) {
    // Returns true at the first host with cluster peers in this job, and false for an empty
    // collection.
    for (AppHost host : hosts) {
      List<AppHost> clusterHosts = host.getClusterHosts(vnajc);
      if (!clusterHosts.isEmpty()) {
        return true;
      }
    }
    return false;
  }

}
