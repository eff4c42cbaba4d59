/*
 * Finds hypervisor hosts by URI, by key, through a cluster host, or as the remote host, and
 * registers new ones.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import java.util.Collection;

public interface EsxHostRepository {

  public Collection<Hypervisor> getEsxHosts();

  public void addEsxHost(Hypervisor esxHost);

  public Hypervisor getEsxHost(String esxHostUri);

  public Hypervisor getHypervisorByKey(String id);

  public Hypervisor getEsxHostbyClusterEsxHost(Hypervisor esxHostUri);

  public Hypervisor getRemoteEsxHost();

}
