/*
 * Describes a host that takes part in storage mapping: its identity, a type resolved from the job
 * contexts, and tests and lists for its iSCSI and FC initiators. It also covers storage host
 * lookup and registration, members of its cluster, which initiator was used for each storage host
 * name, and its IP addresses.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Collection;
import java.util.List;

public interface Host {
  public String getUri();

  public String getName();

  public String getType(JobsessionContext jc,
                        HypervisorJobContext hjc);

  public boolean isIscsi(String iscsiInitiator);

  public boolean isFc(String fcInitiator);

  public StorageHost getStorageHost(StorageContext sc,
                                    String iscsiInitiatorName, String fcInitiatorName);

  public List<? extends Host> getClusterHosts(HypervisorJobContext hjc);

  public String[] getIscsiInitiators();

  public String[] getFcInitiators();

  public void addStorageHost(StorageHost storageHost);

  public void setUsedFcInitiator(String fcInitiator, String scHostName);

  public void setUsedIscsiInitiator(String iqn, String scHostName);

  public Collection<String> getIpAddresses();
}
