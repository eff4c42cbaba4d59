package com.seldevel.ecx.serviceprovider.proxymanager.vadp.proxy;

import com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy.OssmProxy;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy.OssmProxyService;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy.ProxyAssignabilityStatus;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.exception.VadpProxyNoEnabledException;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.selector.VadpProxyRequester;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.type.VadpProxyProxiesStats;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpProxyInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * <p>
 * Allocates VADP proxies to jobs using selectors and rules.
 * </p>
 */
public class VadpProxyAllocator {
	
	@Autowired
	private VadpProxyAllocatorFilters proxyFilters;

    @Autowired
    private OssmProxyService ossmProxyService;

	/**
	 * Both priorities come from configuration and pass unchanged into every rule factory. An
	 * unresolvable or non-integer property fails bean creation.
	 */
	@Value("${vadp.proxy.priority.localtovsnap}")
	private int proxyPriorityLocalToVsnap;

	@Value("${vadp.proxy.priority.hotadd}")
	private int proxyPriorityHotadd;
	
    private static final Logger logger = LoggerFactory.getLogger(VadpProxyAllocator.class);	
   
	/**
	 * Initialize
	 */
	@PostConstruct
	public void init() {
		logger.info("PostConstruct: VADPPROXYALLOC init");

		logger.info("PostConstruct: VADPPROXYALLOC proxyFilters: "+proxyFilters);

		logger.info("PostConstruct: VADPPROXYALLOC proxyPriorityLocalToVsnap: "+proxyPriorityLocalToVsnap);
		logger.info("PostConstruct: VADPPROXYALLOC proxyPriorityHotadd: "+proxyPriorityHotadd);
	}

	/**
	 * Synchronized, so allocations on one allocator instance run one at a time. A new selector
	 * factory and rule factory are built on each call.
	 */
	public synchronized VadpProxyInfo allocateProxy(VadpProxyRequester requester, Set<VadpProxyInfo> proxies) {
		VadpProxyAllocatorSelectorFactory selectorFactory=new VadpProxyAllocatorSelectorFactory(proxyFilters);

		// selects proxies based on filters (site, transport or proxy)
		List<VadpProxyAllocatorSelector> selectors = selectorFactory.createSelectors(requester.getProxySelection());
		Set<VadpProxyInfo> selectedProxies = VadpProxyAllocatorSelector.getSelectedProxies(selectors, proxies);

		// no enabled proxy matches the selection, so the allocation fails
		if(selectedProxies.size()==0){
			logger.info(String.format("%s no enabled proxy for VM (%s)",requester.getInitiatorId(),requester.getName()));
			// This check runs before OSSM filtering, so it covers only the selector step.
			throw new VadpProxyNoEnabledException("","");
		}

		// Stats are taken from the selector result before OSSM filtering. The printed stats can
		// therefore include proxies the rule never saw, and the rule may receive an empty set.
		VadpProxyProxiesStats selectedProxiesStats=VadpProxyUtils.getProxiesStats(selectedProxies,requester.getProxySelection());

        // filters out OSSM proxies that are not compatible with the given requester
        Set<VadpProxyInfo> validProxies = filterInvalidOssmProxies(selectedProxies, requester);

		boolean isBySite = VadpProxyAllocatorSelector.isBySite(selectors);
		VadpProxyAllocatorRuleFactory ruleFactory=new VadpProxyAllocatorRuleFactory(proxyFilters,proxyPriorityLocalToVsnap,proxyPriorityHotadd, isBySite);
		// selects rules based on automatic or manual selection
		VadpProxyAllocatorRule rule = ruleFactory.createRule(requester.getRules());

		// apply selected rules on proxies
		VadpProxyInfo proxy = rule.allocateProxy(requester, validProxies);
				
		// print the proxy selected
        VadpProxyAllocatorSelector.printProxy(requester, proxy, selectedProxiesStats, selectors);

		return proxy;
	}

	/**
	 * Get proxies matching rules
	 * 
	 * @param proxySelection
	 * @param proxies
	 * @return proxies matching rules
	 */
	public Set<VadpProxyInfo> getSelectedProxies(Map<String, Map<String, String>> proxySelection, Set<VadpProxyInfo> proxies ) { 
		// Applies only the selectors. There is no OSSM filtering, no rule, no empty check and no
		// synchronization.
		VadpProxyAllocatorSelectorFactory selectorFactory = new VadpProxyAllocatorSelectorFactory(proxyFilters);
		List<VadpProxyAllocatorSelector> selectors = selectorFactory.createSelectors(proxySelection);	
		Set<VadpProxyInfo> selectedProxies = VadpProxyAllocatorSelector.getSelectedProxies(selectors, proxies);
		return selectedProxies;
	}

    /**
     * Filters out invalid OSSM proxies. OSSM proxies are only valid if they are assignable to
     * a requester volume, meaning that checkProxyAssignability returns an assignable status.
     * @param proxies
     * @param requester
     * @return valid proxies
     */
    private Set<VadpProxyInfo> filterInvalidOssmProxies(Set<VadpProxyInfo> proxies, VadpProxyRequester requester) {
        // A set, so a proxy assignable to several volumes appears only once.
        Set<VadpProxyInfo> validProxies = new HashSet<>();

        for(VadpProxyInfo proxy : proxies) {
            OssmProxy ossmProxy = ossmProxyService.getByVadpId(proxy.getId());

            // Proxies with no OSSM record are always kept.
            if(ossmProxy == null) {
                validProxies.add(proxy);
            } else {
                // One assignable volume is enough to keep the proxy, though every volume is still
                // checked. When the requester has no storage volume ids, an OSSM proxy is never
                // kept.
                for(String volId : requester.getStorageVolIds()) {
                    ProxyAssignabilityStatus status = ossmProxyService.checkProxyAssignability(
                            String.valueOf(ossmProxy.getId()),// id
                            volId// volume id
                    );

                    if(status.isAssignable()) {
                        validProxies.add(proxy);
                    } else {
                        logger.info("Skipping proxy " + proxy.getName() + " OSSM status: " + status.getStatus());
                    }
                }
            }
        }

        return validProxies;
    }
}
