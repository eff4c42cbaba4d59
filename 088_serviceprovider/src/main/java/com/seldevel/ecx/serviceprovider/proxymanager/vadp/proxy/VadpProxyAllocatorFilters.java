/*
 * Narrows a set of VADP proxies for one requester, with each filter building and returning a new
 * HashSet (or a single proxy or null) and leaving its input set unchanged. The allocation rules
 * chain these calls in order: drop local and busy proxies, check hotadd eligibility and SCSI
 * capacity, then break ties by fewest tasks, most free cores and most memory. No mutable state is
 * kept between calls beyond the logger, so the filters depend only on the proxy and requester
 * values passed in. Several filters log why a proxy was rejected, which is the main trace of a
 * selection decision.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.proxy;

import com.seldevel.ecx.serviceprovider.proxymanager.vadp.selector.VadpProxyRequester;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpProxyInfo;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VadpProxyAllocatorFilters {
  private final static Logger logger = LoggerFactory.getLogger(VadpProxyAllocatorFilters.class);

  @PostConstruct
  public void init() {
  }

  // private helper methods
  
  /*
   * a proxy is busy when all of its allowed cores are taken by assigned tasks
   */
  private boolean isProxyBusy(VadpProxyInfo proxy) {
    // Free cores are allowed cores minus assigned tasks; with 4 allowed and 4 assigned the count
    // is 0 and the proxy is busy, with 3 assigned it is 1 and not busy. A negative count also
    // counts as busy.
    int availableCoreCount = proxy.getMaxAllowedCores() - proxy.getTasksAssigned();
    if (availableCoreCount > 0) {
      return false;
    } else {
      return true;
    }
  }

  /*
   * checks the VM's concurrent vmdk count against the proxy's maximum number of scsi nodes
   */
  private boolean hasFreeScsiDeviceNodes(VadpProxyRequester requester, VadpProxyInfo proxy) {
    int availableNumOfScsiNodes = proxy.getMaxAllowedNumOfScsiNodes();
    int VmVmdkConcurrentCount = requester.getVmdkConcurrentCount();
    // Compares the VM's concurrent vmdk count against the proxy's configured maximum, not against
    // nodes already in use; with a maximum of 15, a VM with 15 concurrent vmdks passes and one
    // with 16 fails.
    if (VmVmdkConcurrentCount > availableNumOfScsiNodes) {
      logger.info(String.format("%s proxy %s (%s) has no enough free scsi target id for VM %s",
          requester.getInitiatorId(), proxy.getName(), proxy.getIpAddr(), requester.getName()));
      return false;
    } else {
      return true;
    }
  }

  // public methods

  public VadpProxyInfo getSpecifiedProxy(String proxyId, Set<VadpProxyInfo> vadpProxies) {

    if (proxyId == null) {
      throw new XSBException("null proxy selection proxyId");
    }

    // Returns null when no proxy has this id; if several share the id, findAny may return any of
    // them.
    return vadpProxies.stream().filter(o -> proxyId.equals(o.getId())).findAny().orElse(null);
  }
  
  /**
   * @param siteId
   * @return a subset of site proxies
   */
  public Set<VadpProxyInfo> getSiteProxies(String siteId, Set<VadpProxyInfo> vadpProxies) {

    if (siteId == null) {
      throw new XSBException("null proxy selection siteId");
    }

    final Set<VadpProxyInfo> proxies = new HashSet<>();
    for (VadpProxyInfo proxy : vadpProxies) {
      String proxySiteId = proxy.getSiteId();
      // Proxies with no site id are never included, even though siteId itself is known to be
      // non-null here.
      if (proxySiteId != null && siteId.equals(proxySiteId)) {
        proxies.add(proxy);
      }
    }

    return proxies;

  }

  /**
   * @return a subset of non busy proxies
   */
  public Set<VadpProxyInfo> getNonBusyProxies(Set<VadpProxyInfo> vadpProxies) {
    final Set<VadpProxyInfo> nonBusyProxies = new HashSet<>();
    for (VadpProxyInfo proxy : vadpProxies) {
      // Keeps only proxies with at least one free core, by the same cores-minus-tasks rule as
      // isProxyBusy.
      if (!isProxyBusy(proxy)) {
        nonBusyProxies.add(proxy);
      }
    }
    return nonBusyProxies;
  }

  /**
   * remove local proxy
   * 
   * @return a subset of proxies excluding the local proxy
   */
  public Set<VadpProxyInfo> removeLocalProxy(Set<VadpProxyInfo> vadpProxies) {
    final Set<VadpProxyInfo> nonLocalproxies = new HashSet<>();
    for (VadpProxyInfo proxy : vadpProxies) {
      if (!proxy.isLocal()) {
        nonLocalproxies.add(proxy);
      }
    }
    return nonLocalproxies;
  }

  /**
   * 
   * @return the proxy on vsnap host
   */
  public VadpProxyInfo getVsnapLocalProxy(VadpProxyRequester requester, Set<VadpProxyInfo> vadpProxies) {
    final Set<String> vsnapIps = requester.getVsnapIps();
    // Only a VM whose data sits on exactly one vsnap IP can have a local-to-vsnap proxy; an empty
    // or multi-IP set returns null.
    if (vsnapIps.size() != 1) {
      logger.info(String.format("proxy selection: VM (%s) has more than one nfsHost involved, not eligible for local to vsnap",
          requester.getName()));
      return null;
    }
    final String vsnapHostIp = vsnapIps.iterator().next();

    for (VadpProxyInfo proxy : vadpProxies) {
      // Matches the vsnap IP against every IPv4 address of the proxy; the first match in the set's
      // iteration order wins, so with several matching proxies the choice is not fixed.
      for (String ipV4 : proxy.getIpv4Addresses()) {
        if (vsnapHostIp.equals(ipV4)) {
          return proxy;
        }
      }
    }

    return null;

  }

  /**
   * 
   * @param vadpProxies
   * @return the proxies of specified workload type backup and restore only
   */
  public Set<VadpProxyInfo> getProxyForWorkloadType(VadpProxyRequester requester, Set<VadpProxyInfo> vadpProxies) {
    Set<VadpProxyInfo> proxiesForWorkloadType = new HashSet<>();
    for (VadpProxyInfo proxy : vadpProxies) {
      // A null restore-only setting counts as not restore-only.
      boolean restoreOnly = Boolean.TRUE.equals(proxy.getSelectedRestoreOnlyMode());
      // Restore-only proxies serve only "restore" actions (any letter case), and other proxies
      // serve every other action, including a null action; for action "RESTORE" a restore-only
      // proxy is kept and a normal one dropped, for "backup" the reverse.
      if ((restoreOnly && "restore".equalsIgnoreCase(requester.getProperty("action"))) ||
          (!restoreOnly && !"restore".equalsIgnoreCase(requester.getProperty("action")))) {
        proxiesForWorkloadType.add(proxy);
      }
    }
    return proxiesForWorkloadType;

  }

  /**
   * 
   * @param vadpProxies
   * @return the proxies with restore only mode enabled
   */
  public Set<VadpProxyInfo> getProxyWithRestoreModeEnabled(VadpProxyRequester requester, Set<VadpProxyInfo> vadpProxies) {
    Set<VadpProxyInfo> proxiesWithRestoreOnly = new HashSet<>();
    for (VadpProxyInfo proxy : vadpProxies) {
      // Same null-as-false rule as in getProxyForWorkloadType, but without looking at the
      // requester's action.
      if (proxy.getSelectedRestoreOnlyMode() != null && proxy.getSelectedRestoreOnlyMode()) {
        proxiesWithRestoreOnly.add(proxy);
      }
    }
    return proxiesWithRestoreOnly;

  }


  /**
   * @return list of hotadd eligible proxies
   */
  public Set<VadpProxyInfo> getEligibleHotAddProxies(VadpProxyRequester requester, Set<VadpProxyInfo> vadpProxies) {
    final Set<VadpProxyInfo> hotaddProxies = new HashSet<>();
    for (VadpProxyInfo proxy : vadpProxies) {
      // Local proxies are dropped here even when the caller has already removed them.
      if (proxy.isLocal()) {
        continue; // local proxy excluded
      }
      String proxyName =  proxy.getName();
      String vmName =  requester.getName();
      
      if (!proxy.isHotaddReady()) {
        // Only virtual proxies get the detailed log line; physical proxies that are not hotadd
        // ready are skipped without logging.
        if (!proxy.isPhysical()) {
          logger.info(String.format("virtual proxy %s (%s) is not hotadd ready. vmUUid: %s, mgmtServerId: %s, hostId: %s, hostDsMoreKeysLength: %d, macAddressesLength: %d, maxScsiNodes: %d, selectedTransportModes: %s",
                proxy.getName(), proxy.getIpAddr(),
                proxy.getVmUuid(),
                proxy.getHypervisorManagementServerId(),
                proxy.getHypervisorHostId(),
                proxy.getHypervisorHostDatastoreMorKeys().length,
                proxy.getMacAddresses().length,
                proxy.getMaxAllowedNumOfScsiNodes(),
                proxy.getSelectedTransportModes()));
        }
        continue; // not hotadd ready
      }

      if (proxy.getVmUuid() == null) {
        logger.info("Proxy is not eligible for hotadd: no catalog info for proxy " + proxyName);
        continue;
      }
      
      if (proxy.getHypervisorManagementServerId() == null) {
        logger.info(String.format("proxy seletion: proxy (%s) hypervisorManagementServerId is null. considered as not hotadd eligible for VM %s", proxyName, vmName));
        continue;
      }
      
      // The proxy must be managed by the same hypervisor management server as the VM.
      if (!proxy.getHypervisorManagementServerId().equals(requester.getHypervisorManagementServerId())) {
        logger.info(String.format("proxy selection: proxy (%s) is not on same vcenter. not hotadd eligible for VM %s", proxyName, vmName));
        continue;
      }
      
      String[] hypervisorHostDatastoreMorKeys = proxy.getHypervisorHostDatastoreMorKeys();
      // A proxy with no known host datastores is rejected before the per-datastore check.
      if (hypervisorHostDatastoreMorKeys.length == 0) {
        logger.info("No host datastore info found for proxy " + proxyName);
        continue;
      }
      List<String> hostDsMorKeys = Arrays.asList(hypervisorHostDatastoreMorKeys);
      
      Set<String> vmdkDsMorKeys = requester.getVmdkDatastores().keySet();
      Set<String> unmountedVmdkDsMorKeys = new HashSet<>();
      // Every datastore holding one of the VM's vmdks must be mounted on the proxy's host; with
      // host datastores {ds1, ds2} and VM datastores {ds1, ds3}, ds3 is unmounted and the proxy is
      // rejected. A VM with no vmdk datastores passes this check.
      for (String vmdkDsMorKey : vmdkDsMorKeys) {
        if (!hostDsMorKeys.contains(vmdkDsMorKey)) {
          unmountedVmdkDsMorKeys.add(vmdkDsMorKey);
        }
      }

      if (unmountedVmdkDsMorKeys.size() > 0) {
        logger.info(String.format("proxy selection: proxy (%s) is not hotadd eligible for VM (%s): vm DSs not on host: %s, proxy host (%s) has DSs: %s",
            proxyName, vmName, unmountedVmdkDsMorKeys.toString(), proxy.getHypervisorHostName(), hostDsMorKeys.toString()));
        for (String k : unmountedVmdkDsMorKeys) {
          logger.info(String.format("unmountedVmdkDS: %s (%s)", k, requester.getVmdkDatastores().get(k)));
        }
        continue;
      }

      hotaddProxies.add(proxy);

    }

    return hotaddProxies;

  }

  /**
   * 
   * @return the proxies with enough scsi nodes for the VM's concurrent vmdks
   */
  public Set<VadpProxyInfo> getHotAddProxiesHavingFreeScsiNodes(VadpProxyRequester requester, Set<VadpProxyInfo> vadpProxies) {
    final Set<VadpProxyInfo> proxies = new HashSet<>();
    for (VadpProxyInfo proxy : vadpProxies) {
      // The result is independent of other proxies in the set; each is tested on its own.
      if (!hasFreeScsiDeviceNodes(requester, proxy)) {
        continue;
      }
      proxies.add(proxy);
    }

    return proxies;

  }

  public Set<VadpProxyInfo> getLeastTaskProxies(Set<VadpProxyInfo> vadpProxies) {
    // First pass finds the lowest task count, second pass keeps every proxy that ties it; for
    // counts {2, 1, 1} both proxies with 1 task are returned. An empty input yields an empty set.
    int leastTasksRunning = Integer.MAX_VALUE;
    for (VadpProxyInfo proxy : vadpProxies) {
      int taskCount = proxy.getTasksAssigned();
      if (taskCount < leastTasksRunning) {
        leastTasksRunning = taskCount;
      }
    }
    final Set<VadpProxyInfo> leastTaskProxies = new HashSet<>();
    for (VadpProxyInfo proxy : vadpProxies) {
      if (proxy.getTasksAssigned() == leastTasksRunning) {
        leastTaskProxies.add(proxy);
      }
    }
    return leastTaskProxies;
  }

  public Set<VadpProxyInfo> getMostCoreProxies(Set<VadpProxyInfo> vadpProxies) {
    // Starting at Integer.MIN_VALUE lets negative free-core counts still compete; with (8 cores, 3
    // tasks) and (6 cores, 1 task) both have 5 free and both are kept.
    int mostAvailableCores = Integer.MIN_VALUE;
    for (VadpProxyInfo proxy : vadpProxies) {
      int availableCoreCount = proxy.getMaxAllowedCores() - proxy.getTasksAssigned();
      if (availableCoreCount > mostAvailableCores) {
        mostAvailableCores = availableCoreCount;
      }
    }
    final Set<VadpProxyInfo> mostCoreProxies = new HashSet<>();
    for (VadpProxyInfo proxy : vadpProxies) {
      int availableCoreCount = proxy.getMaxAllowedCores() - proxy.getTasksAssigned();
      if (availableCoreCount == mostAvailableCores) {
        mostCoreProxies.add(proxy);
      }
    }
    return mostCoreProxies;
  }

  public Set<VadpProxyInfo> getMostMemoryProxies(Set<VadpProxyInfo> vadpProxies) {
    // Memory comes from the proxy's dynamic data; the -1 start means any value of 0 or more beats
    // it, and all proxies tying the highest value are kept.
    long mostAvailableMemory = -1;
    for (VadpProxyInfo proxy : vadpProxies) {
      final long availableMemory = proxy.getDynamic().getMemoryInMbActual();
      if (availableMemory > mostAvailableMemory) {
        mostAvailableMemory = availableMemory;
      }
    }
    final Set<VadpProxyInfo> mostMemoryProxies = new HashSet<>();
    for (VadpProxyInfo proxy : vadpProxies) {
      if (proxy.getDynamic().getMemoryInMbActual() == mostAvailableMemory) {
        mostMemoryProxies.add(proxy);
      }
    }
    return mostMemoryProxies;
  }

}
