/*
 * Gives read-only figures about proxies and the requesters waiting for them, using the injected
 * proxy registry, allocator and selector. getProxiesStats picks a proxy set in one of two ways. It
 * either applies a selection to the enabled proxies, or it gathers the current state of the
 * proxies held by one job session's requesters. It then reports the count, the summed tasks and
 * the summed cores. getProxyMonitorInfo takes a snapshot of the enabled proxies and all
 * requesters. getRequestersStats counts requesters by state. init runs after injection and only
 * logs the injected beans.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.proxy;

import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyInfo;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.selector.VadpProxyRequester;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.selector.VadpProxySelector;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.type.VadpProxyMonitorInfo;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.type.VadpProxyProxiesStats;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.type.VadpProxyRequestersStats;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpProxyInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class VadpProxyStatsCollector {

    @Autowired
    private VadpProxyVadpProxies vadpProxies;
    @Autowired
    private VadpProxyAllocator proxyAllocator;
    @Autowired
    private VadpProxySelector proxySelector;

    private static final Logger logger = LoggerFactory.getLogger(VadpProxyStatsCollector.class);

    @PostConstruct
    public void init() {
        logger.info("PostConstruct: VADPPROXYSTATS init");
        logger.info("PostConstruct: VADPPROXYSTATS proxyAllocator: " + proxyAllocator);
        logger.info("PostConstruct: VADPPROXYSTATS proxySelector: " + proxySelector);
    }

    public VadpProxyProxiesStats getProxiesStats(Map<String, Map<String, String>> proxySelection, String jobSessionId) {
        Set<VadpProxyInfo> proxies;

        // The selection path runs only when a selection is given and no session id is. If a
        // session id is present, the selection is ignored. If both are null, no requester's
        // non-null id can equal null, so the set stays empty and the stats are all zero.
        if (proxySelection != null && jobSessionId == null) {
            Set<VadpProxyInfo> enabledProxies = vadpProxies.getEnabledVadpProxies();
            proxies = proxyAllocator.getSelectedProxies(proxySelection, enabledProxies);
        } else {
            proxies = new HashSet<>();
            Iterator<VadpProxyRequester> requesterIterator = proxySelector.getRequestersIter();
            while (requesterIterator.hasNext()) {
                VadpProxyRequester requester = requesterIterator.next();
                String requesterJobSessionId = requester.getInitiatorId();
                if (requesterJobSessionId != null && requesterJobSessionId.equals(jobSessionId)) {
                    ProxyInfo proxy = requester.getProxy();
                    // Requesters that hold no proxy yet add nothing.
                    if (proxy == null) {
                        continue;
                    }
                    // The proxy is looked up again by id so that task and core counts come from
                    // the registry instead of the requester's copy. It is skipped when that lookup
                    // returns null.
                    VadpProxyInfo proxyUpToDate = vadpProxies.getProxyById(proxy.getId());
                    if (proxyUpToDate == null) {
                        continue;
                    }
                    // Several requesters of one session on the same proxy add it once, as far as
                    // HashSet equality sees them as the same.
                    proxies.add(proxyUpToDate);
                }
            }
        }
        // Example: two proxies with 3 and 4 tasks and 8 and 16 cores give stats of count 2, tasks
        // 7 and cores 24.
        int count = proxies.size();
        int tasks = 0;
        int cores = 0;
        for (VadpProxyInfo proxy : proxies) {
            tasks += proxy.getTasksAssigned();
            cores += proxy.getMaxAllowedCores();
        }

        return new VadpProxyProxiesStats(count, tasks, cores);
    }

    public VadpProxyMonitorInfo getProxyMonitorInfo() {
        VadpProxyMonitorInfo info = new VadpProxyMonitorInfo();
        Set<VadpProxyInfo> enabledProxies = vadpProxies.getEnabledVadpProxies();
        info.setProxyInfos(new ArrayList<>(enabledProxies));
        Iterator<VadpProxyRequester> requesterIterator = proxySelector.getRequestersIter();
        List<VadpProxyRequester> requesters = new ArrayList<>();
        while (requesterIterator.hasNext()) {
            VadpProxyRequester requester = requesterIterator.next();

            requesters.add(requester);
        }

        info.setProxyRequesters(requesters);

        return info;
    }


    public VadpProxyRequestersStats getRequestersStats() {
        int countTotal = 0;
        int countQueued = 0;
        int countAssigned = 0;

        Iterator<VadpProxyRequester> requesterIterator = proxySelector.getRequestersIter();
        while (requesterIterator.hasNext()) {
            VadpProxyRequester requester = requesterIterator.next();
            countTotal++;
            String state = requester.getState();
            // A null state would throw here. States other than the three named ones count only
            // toward the total.
            if (state.equals("QUEUED")) {
                countQueued++;
            } else if (state.equals("ASSIGNED") || state.equals("INUSE")) {
                countAssigned++;
            }
        }
        return new VadpProxyRequestersStats(countTotal, countQueued, countAssigned);
    }

}
