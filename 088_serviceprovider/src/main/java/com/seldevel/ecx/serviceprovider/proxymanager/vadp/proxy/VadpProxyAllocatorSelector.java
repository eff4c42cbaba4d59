/*
 * Narrows a set of proxies by one or more selection rules, each holding a filters object, its
 * selection key and a map of string parameters. The static helpers work on a list of selectors:
 * getSelectedProxies feeds each selector the previous selector's result, so the outcome is the
 * intersection of all rules. printProxy builds one log line for a chosen proxy and lets every
 * selector append its own text. getProxiesToUpdate unions the proxies that each selector marks for
 * update. BySite filters on the "siteId" parameter; ByProxy keeps the single proxy named by
 * "proxyId" and throws when that proxy is absent.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.proxy;

import com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception.VadpProxyNoEnabledSelectionException;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.selector.VadpProxyRequester;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.type.VadpProxyProxiesStats;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpProxyInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class VadpProxyAllocatorSelector {

    private static final Logger logger = LoggerFactory.getLogger(VadpProxyAllocatorSelector.class);

    private final VadpProxyAllocatorFilters proxyFilters;
    private final String key;
    /**
     * Parameters of this selection, read through get(). BySite reads "siteId", and ByProxy reads
     * "proxyId" and "proxyName".
     */
    private final Map<String, String> map;

    public VadpProxyAllocatorSelector(VadpProxyAllocatorFilters proxyFilters, String key, Map<String, String> map) {
        this.proxyFilters = proxyFilters;
        this.key = key;
        this.map = map;
    }

    public VadpProxyAllocatorFilters proxyFilters() {
        return proxyFilters;
    }

    public String key() {
        return key;
    }

    public Map<String, String> map() {
        return map;
    }

    /**
     * With standard Map implementations an absent parameter comes back as null, and each subclass
     * handles that null in its own way.
     */
    public String get(String key) {
        return map.get(key);
    }

    /**
     * Must return the subset of the given proxies that this rule allows, or throw when nothing can
     * be chosen.
     */
    public abstract Set<VadpProxyInfo> getSelectedProxy(Set<VadpProxyInfo> vadpProxies);
    /**
     * Returns extra log text for printProxy, which appends it after the common text, or null to
     * add nothing.
     */
    public abstract String getProxyMessage(VadpProxyRequester requester, VadpProxyInfo proxy,
            VadpProxyProxiesStats selectedProxiesStats, int tasksToAdd);
    /**
     * Picks, from the enabled proxies, the ones this rule refers to, whatever set an earlier
     * selector produced.
     */
    public abstract Set<VadpProxyInfo> getProxiesToUpdate(Set<VadpProxyInfo> enabledVadpProxies);

    //list of selectors with an iterative intersection of proxies by selector
    public static Set<VadpProxyInfo> getSelectedProxies(List<VadpProxyAllocatorSelector> selectors, Set<VadpProxyInfo> vadpProxies) {
        // An empty selector list returns the same set that was passed in. Example: with selectors
        // [bySite A, byProxy p1] and input {p1, p2, p3} where p1 and p2 are in site A, the result
        // goes {p1, p2} and then {p1}. If the site step had dropped p1, ByProxy would throw, so
        // selector order matters.
        Set<VadpProxyInfo> selectedProxies = vadpProxies; //incremental filtering of proxies by selection
        for (VadpProxyAllocatorSelector selector : selectors) {
            selectedProxies = selector.getSelectedProxy(selectedProxies);
        }
        return selectedProxies;
    }

    public static boolean isBySite(List<VadpProxyAllocatorSelector> selectors) {
        // isInstance also matches subclasses of BySite, so any such selector in the list makes
        // this true.
        return selectors.stream().anyMatch(selector -> BySite.class.isInstance(selector));
    }

    public static void printProxy(VadpProxyRequester requester, VadpProxyInfo proxy,
            VadpProxyProxiesStats selectedProxiesStats, List<VadpProxyAllocatorSelector> selectors) {
        // The Tasks figure shows the load after this assignment. For example, 3 tasks already
        // assigned plus a concurrent count of 2 logs Tasks=5.
        int tasksToAdd =  requester.getVmdkConcurrentCount();

        String msg = String.format("%s proxy id %s (%s/%s) selected for VM %s. TasksToAdd=%d, Tasks=%d, Cores=%d, " +
                "MemoryMB=%d",
                        requester.getInitiatorId(), proxy.getId(), proxy.getName(), proxy.getIpAddr(), requester.getName(),
                        requester.getVmdkConcurrentCount(), proxy.getTasksAssigned() + tasksToAdd, proxy.getMaxAllowedCores(),
                        proxy.getDynamic().getMemoryInMbActual());

        for (VadpProxyAllocatorSelector selector : selectors) {
            String selectorMsg = selector.getProxyMessage(requester, proxy, selectedProxiesStats, tasksToAdd);
            // ByProxy returns null here, so only selectors with something to add, such as BySite's
            // site summary, extend the message.
            if (selectorMsg != null) {
                msg = msg + selectorMsg;
            }
        }
        logger.info(msg);
    }

    public static Set<VadpProxyInfo> getProxiesToUpdate(List<VadpProxyAllocatorSelector> selectors,
                                                        Set<VadpProxyInfo> enabledVadpProxies) {
        // Collects into one HashSet, so a proxy named by several selectors is stored once, as far
        // as its equality allows.
        Set<VadpProxyInfo> proxiesToUpdate = new HashSet<>();
        selectors.stream().forEach(selector -> proxiesToUpdate.addAll(selector.getProxiesToUpdate(enabledVadpProxies)));
        return proxiesToUpdate;
    }

    public static class BySite extends VadpProxyAllocatorSelector{

        public BySite(VadpProxyAllocatorFilters proxyFilters, String key, Map<String, String> map) {
            super(proxyFilters, key, map);
        }

        @Override
        public Set<VadpProxyInfo> getSelectedProxy(Set<VadpProxyInfo> vadpProxies) {
            // The site id may be null. What happens to a null id is left to getSiteProxies.
            String siteId = get("siteId");
            return proxyFilters().getSiteProxies(siteId, vadpProxies);
        }

        @Override
        public String getProxyMessage(VadpProxyRequester requester, VadpProxyInfo proxy,
                VadpProxyProxiesStats selectedProxiesStats, int tasksToAdd) {

            int siteProxiesCount = selectedProxiesStats.getCount();
            // Site totals also count the tasks about to be added. For example, site stats with 10
            // tasks and tasksToAdd 2 log SiteTasks=12.
            int siteTasks = selectedProxiesStats.getTasks() + tasksToAdd;
            int siteCores = selectedProxiesStats.getMaxAllowedCores();

            String msg = String.format(". Site: %s, SiteProxies=%d, SiteTasks=%d, SiteCores=%d",
                    proxy.getSiteName(), siteProxiesCount, siteTasks, siteCores);

            return msg;
        }

        @Override
        public Set<VadpProxyInfo> getProxiesToUpdate(Set<VadpProxyInfo> enabledVadpProxies) {
            Set<VadpProxyInfo> proxiesToUpdate = new HashSet<>();
            String siteId = get("siteId");
            // A missing siteId is only logged. The loop below then matches nothing, because a
            // proxy's siteId must be non-null to match, so the result is an empty set.
            if (siteId == null) {
                logger.info("null proxy selection siteId");
            }
            for (VadpProxyInfo proxy : enabledVadpProxies) {
                if (proxy.getSiteId() != null && proxy.getSiteId().equals(siteId)) {
                    proxiesToUpdate.add(proxy);
                }
            }
            return proxiesToUpdate;
        }
    }

    public static class ByProxy extends VadpProxyAllocatorSelector{
        public ByProxy(VadpProxyAllocatorFilters proxyFilters, String key, Map<String, String> map) {
            super(proxyFilters, key, map);
        }

        @Override
        public Set<VadpProxyInfo> getSelectedProxy(Set<VadpProxyInfo> vadpProxies) {
            String proxyId = get("proxyId");
            VadpProxyInfo proxy = proxyFilters().getSpecifiedProxy(proxyId, vadpProxies);
            // When the proxy is found the result holds exactly one proxy. Otherwise the exception
            // carries the "proxyName" parameter, which may itself be null.
            if (proxy != null) {
                Set<VadpProxyInfo> proxies = new HashSet<>();
                proxies.add(proxy);
                return proxies;
            } else {
                String msg = String.format("selected proxy %s doesn't exist or not enabled", proxyId);
                String proxyName = get("proxyName");
                throw new VadpProxyNoEnabledSelectionException(proxyName, msg);
            }
        }

        @Override
        public String getProxyMessage(VadpProxyRequester requester, VadpProxyInfo proxy,
                VadpProxyProxiesStats selectedProxiesStats, int tasksToAdd) {
            // Returns null so that printProxy adds nothing for this selector.
            return null;
        }

        @Override
        public Set<VadpProxyInfo> getProxiesToUpdate(Set<VadpProxyInfo> enabledVadpProxies) {
            Set<VadpProxyInfo> proxiesToUpdate = new HashSet<>();
            String proxyId = get("proxyId");
            if (proxyId == null) {
                logger.info("null proxy selection proxyId");
            }
            // A null proxyId fails the filter for every proxy and gives an empty set. If several
            // proxies shared the id, findAny would keep just one of them.
            VadpProxyInfo proxy = enabledVadpProxies.stream()
                    .filter(o -> proxyId != null && proxyId.equals(o.getId())).findAny().orElse(null);
            if (proxy != null) {
                proxiesToUpdate.add(proxy);
            }
            return proxiesToUpdate;
        }
    }

}
