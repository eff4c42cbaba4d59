/*
 * Defines the allocation rules that pick one proxy for a requester from a candidate set, each
 * subclass running a fixed chain of calls to the shared filters. The base class holds the filters,
 * the two priority numbers that decide whether local-to-vsnap beats hotadd, and a key and string
 * map that subclasses can read through accessors. Original narrows by workload type, prefers a
 * vsnap-local or hotadd proxy, then breaks ties by load; Hotaddonly accepts only hotadd-eligible
 * proxies. Both signal failure by throwing a no-proxy-available exception instead of returning
 * null.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.proxy;

import com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception.VadpProxyNoEnabledHotaddException;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception.VadpProxyNoEnabledSelectionHotaddException;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception.VadpProxyNoProxyAvailableBackupException;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception.VadpProxyNoProxyAvailableException;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.selector.VadpProxyRequester;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpProxyInfo;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class VadpProxyAllocatorRule {
  private final static Logger logger = LoggerFactory.getLogger(VadpProxyAllocatorRule.class);

  private final VadpProxyAllocatorFilters proxyFilters;
  /**
   * Priorities are compared as numbers, with the lower value preferred.
   */
  private final int proxyPriorityLocalToVsnap;
  private final int proxyPriorityHotadd;
  
  private final String key;
  private final Map<String, String> map;

  public abstract VadpProxyInfo allocateProxy(VadpProxyRequester requester, Set<VadpProxyInfo> proxies);

  public VadpProxyAllocatorRule(VadpProxyAllocatorFilters proxyFilters,
                                int proxyPriorityLocalToVsnap,
                                int proxyPriorityHotadd,
                                String key,
                                Map<String, String> map) {
    this.proxyFilters = proxyFilters;
    this.proxyPriorityLocalToVsnap = proxyPriorityLocalToVsnap;
    this.proxyPriorityHotadd = proxyPriorityHotadd;
    this.key = key;
    this.map = map;
  }
  
  // accessors for subclass
  public VadpProxyAllocatorFilters proxyFilters() {
    return proxyFilters;
  }
  public String key() {
    return key;
  }
  public Map<String, String> map() {
    return map;
  }
  public String get(String key) {
    return map.get(key);
  }

  /**
   * Same rule as the filters' private check: busy when allowed cores minus assigned tasks is zero
   * or less.
   */
  public static boolean isProxyBusy(VadpProxyInfo proxy) {
    int availableCoreCount = proxy.getMaxAllowedCores() - proxy.getTasksAssigned();
    if (availableCoreCount > 0) {
      return false;
    } else {
      return true;
    }
  }
  
  /**
   * a lower priority value for local to vsnap than for hotadd means local to vsnap is preferred
   */
  public boolean isVsnaplocalOverHotadd() {
    boolean isVsnaplocalOverHotadd = false;
    int proxyPriorityLocalToVsnap = this.proxyPriorityLocalToVsnap;
    int proxyPriorityHotadd = this.proxyPriorityHotadd;
    
    // Strictly lower wins, so priorities 1 and 2 prefer local to vsnap, while equal priorities
    // prefer hotadd.
    if( proxyPriorityLocalToVsnap < proxyPriorityHotadd) {
      isVsnaplocalOverHotadd = true;
    }
    
    return isVsnaplocalOverHotadd;
  }

  /**
   * default rule for allocate proxy
   */
  public static class Original extends VadpProxyAllocatorRule {
    
    public Original(VadpProxyAllocatorFilters proxyFilters, int proxyPriorityLocalToVsnap,
        int proxyPriorityHotadd, String key, Map<String, String> map) {
      super(proxyFilters, proxyPriorityLocalToVsnap, proxyPriorityHotadd, key, map);
    }

    @Override
    public VadpProxyInfo allocateProxy(VadpProxyRequester requester, Set<VadpProxyInfo> proxies) {
      return allocateProxyOriginal(requester, proxies);
    }
    
    //allocation methods

    private VadpProxyInfo allocateProxyOriginal(VadpProxyRequester requester, Set<VadpProxyInfo> proxies) {

      // Starts from the full candidate set passed in by the caller.
      Set<VadpProxyInfo> filteredProxies = proxies;

      Set<VadpProxyInfo> proxiesWithRestoreMode = proxyFilters().getProxyWithRestoreModeEnabled(requester,filteredProxies);

      // Workload filtering applies only if at least one restore-only proxy exists; otherwise every
      // proxy stays a candidate for both restore and backup.
      if (proxiesWithRestoreMode.size() != 0) {
        Set<VadpProxyInfo> filteredProxiesForWorkloadType = proxyFilters().getProxyForWorkloadType(requester,filteredProxies);
        if (filteredProxiesForWorkloadType.size() == 0) {
          logger.info("there is no backup proxy found");
          throw new VadpProxyNoProxyAvailableBackupException("","");
        }
        filteredProxies = filteredProxiesForWorkloadType; // workload-restricted restore or backup proxies
      }
      // A single remaining proxy is returned directly, skipping the local-proxy, hotadd and
      // tie-break steps; it is rejected only if it is busy.
      if (filteredProxies.size() == 1) {
        VadpProxyInfo proxy = filteredProxies.iterator().next();
        if (isProxyBusy(proxy)) {
          throw new VadpProxyNoProxyAvailableException("");
        } else {
          return proxy;
        }
      }

      // remove local proxy from selection
      filteredProxies = proxyFilters().removeLocalProxy(filteredProxies); // remove local proxy

      // remove busy proxy from selection
      filteredProxies = proxyFilters().getNonBusyProxies(filteredProxies); // nonbusy proxies
      // From here on the set is non-empty, so the final iterator().next() always has an element.
      if (filteredProxies.size() == 0) {
        throw new VadpProxyNoProxyAvailableException("");
      }

      boolean prefVsnaplocalOverHotadd = isVsnaplocalOverHotadd();

      // get proxy on vsnap host
      VadpProxyInfo vsnapLocalProxy = proxyFilters().getVsnapLocalProxy(requester, filteredProxies);

      // When hotadd has priority, the vsnap-local proxy is kept only as a fallback for the case
      // where no hotadd proxy qualifies.
      if(vsnapLocalProxy != null && prefVsnaplocalOverHotadd) {
        logger.info(String.format("%s proxy %s(%s) selected for VM (%s): reason: local to vsnap",
            requester.getInitiatorId(), vsnapLocalProxy.getName(), vsnapLocalProxy.getIpAddr(), requester.getName()));
        return vsnapLocalProxy;
      }

      // remove non hotadd eligible proxies
      Set<VadpProxyInfo> hotaddProxies = proxyFilters().getEligibleHotAddProxies(requester, filteredProxies);

      // remove hotadd proxies without enough free scsi node
      hotaddProxies = proxyFilters().getHotAddProxiesHavingFreeScsiNodes(requester, hotaddProxies);

      // With no hotadd candidate and no vsnap-local proxy, selection falls through to the
      // tie-breaks over all non-busy, non-local proxies.
      if (hotaddProxies.size() == 0) {
        if(vsnapLocalProxy != null) {
          logger.info(String.format("%s proxy %s(%s) selected for VM (%s): reason: local to vsnap and no eligible hotadd",
              requester.getInitiatorId(), vsnapLocalProxy.getName(), vsnapLocalProxy.getIpAddr(),requester.getName()));
          return vsnapLocalProxy;
        }
      }

      else {
        if (hotaddProxies.size() == 1) {
          return hotaddProxies.iterator().next();
        }
        else  {
          // Several hotadd candidates replace the general set, so the tie-breaks below choose only
          // among hotadd proxies.
          filteredProxies = hotaddProxies;
        }
      }

      // prefer proxy with least number of assigned tasks
      filteredProxies = proxyFilters().getLeastTaskProxies(filteredProxies); // least task proxies

      // prefer proxy with most available cpu cores
      filteredProxies = proxyFilters().getMostCoreProxies(filteredProxies); // most core proxies

      // prefer proxy with most available memory
      filteredProxies = proxyFilters().getMostMemoryProxies(filteredProxies); // most memory proxies

      // Tie-breaks run in order (fewest tasks, then most free cores, then most memory), each
      // narrowing the previous result; any proxy left after all three may be returned, depending
      // on HashSet order.
      return filteredProxies.iterator().next();

    }

  }

  /**
   * rule hotaddonly
   */
  public static class Hotaddonly extends VadpProxyAllocatorRule {
    
    /**
     * Decides which of the two no-hotadd exceptions is thrown.
     */
    private final boolean isBySite;
    
    public Hotaddonly(VadpProxyAllocatorFilters proxyFilters, int proxyPriorityLocalToVsnap,
        int proxyPriorityHotadd, boolean isBySite, String key, Map<String, String> map) {
      super(proxyFilters, proxyPriorityLocalToVsnap, proxyPriorityHotadd, key, map);
      this.isBySite = isBySite;
    }

    @Override
    public VadpProxyInfo allocateProxy(VadpProxyRequester requester, Set<VadpProxyInfo> proxies) {
      return allocateProxyHotaddonly(requester, proxies);
    }
    
    //allocation methods

    private VadpProxyInfo allocateProxyHotaddonly(VadpProxyRequester requester, Set<VadpProxyInfo> proxies) {

      Set<VadpProxyInfo> filteredProxies = proxies;

      // remove local proxy from selection
      filteredProxies = proxyFilters().removeLocalProxy(filteredProxies); // remove local proxy

      // get hotadd eligible proxies
      filteredProxies = proxyFilters().getEligibleHotAddProxies(requester, filteredProxies);

      // rmove hotadd proxies without enough free scsi node
      filteredProxies = proxyFilters().getHotAddProxiesHavingFreeScsiNodes(requester, filteredProxies);

      // Hotaddonly never falls back to a non-hotadd proxy; it throws instead.
      if (filteredProxies.size() == 0) {
        logger.info(String.format("%s no enabled proxy is hotadd eligible for VM (%s)",
            requester.getInitiatorId(), requester.getName()));
        if (isBySite) {
          throw new VadpProxyNoEnabledHotaddException("");
        } else {
          throw new VadpProxyNoEnabledSelectionHotaddException("");
        }
      }

      // remove busy proxy from selection
      filteredProxies = proxyFilters().getNonBusyProxies(filteredProxies); // nonbusy proxies
      // Busy proxies are removed only after the hotadd check, so a VM with hotadd proxies that are
      // all busy gets the no-proxy-available exception instead of a no-hotadd one.
      if (filteredProxies.size() == 0) {
        throw new VadpProxyNoProxyAvailableException("");
      }

      // get proxy on vsnap host
      VadpProxyInfo vsnapLocalProxy = proxyFilters().getVsnapLocalProxy(requester, filteredProxies);

      // A vsnap-local proxy among the hotadd candidates wins here whatever the priority numbers
      // are.
      if(vsnapLocalProxy != null) {
        logger.info(String.format("%s proxy %s(%s) selected for VM (%s): reason: local to vsnap",
            requester.getInitiatorId(), vsnapLocalProxy.getName(), vsnapLocalProxy.getIpAddr(), requester.getName()));
        return vsnapLocalProxy;
      }

      // prefer proxy with least number of assigned tasks
      filteredProxies = proxyFilters().getLeastTaskProxies(filteredProxies); // least task proxies

      // prefer proxy with most available cpu cores
      filteredProxies = proxyFilters().getMostCoreProxies(filteredProxies); // most core proxies

      // prefer proxy with most available memory
      filteredProxies = proxyFilters().getMostMemoryProxies(filteredProxies); // most memory proxies

      // The tie-breaks above cannot empty a non-empty set, so a proxy is always returned at this
      // point.
      return filteredProxies.iterator().next();

    }

  }

}
