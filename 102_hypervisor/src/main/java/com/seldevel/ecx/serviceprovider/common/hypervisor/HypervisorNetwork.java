package com.seldevel.ecx.serviceprovider.common.hypervisor;

import java.util.Collection;
import java.util.Collections;

/**
 * Container for network information.
 */
public interface HypervisorNetwork extends HypervisorObject {

  /**
   * Get the hosts associated with this network.
   * @return a collection of {@code HypervisorHost}
   */
  Collection<HypervisorHost> getHosts();

  /**
   * Get datacenter IDs associated with the network.
   * @return a collection of datacenter IDs
   */
  default Collection<String> getDatacenterIds() {
    // The default is an empty immutable list, never null, and callers cannot add to it.
    return Collections.emptyList();
  }
}
