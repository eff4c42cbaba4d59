/*
 * A single background thread refreshes, every 60 seconds, the dynamic data of proxies that live
 * requesters may use. The thread is submitted when the bean is constructed and interrupted when it
 * is destroyed; other exceptions are logged and the loop carries on. Each cycle skips requesters
 * in EXPIRED, FAILED or RELEASED state. For each remaining requester it builds selectors from its
 * proxy selection and collects the enabled proxies they report as needing an update. Each
 * collected proxy then gets its dynamic data once through the REST proxy, and the result is stored
 * by proxy id.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.proxy;

import com.seldevel.ecx.serviceprovider.proxymanager.vadp.selector.VadpProxyRequester;
import com.seldevel.ecx.serviceprovider.proxymanager.vadp.selector.VadpProxySelector;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpProxyInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class VadpProxyVadpProxiesUpdater {

	@Autowired
	private VadpProxyVadpProxiesRestProxy vadpProxiesRestProxy;

	@Autowired
	private VadpProxyVadpProxies vadpProxies;

	@Autowired
	private VadpProxySelector vadpProxySelector;
	
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private static final int PROXY_UPDATE_INTERVAL_SECONDS = 60;

	private static final Logger logger = LoggerFactory.getLogger(VadpProxyVadpProxiesUpdater.class);
	private static ObjectMapper mapper = new ObjectMapper();

	@PostConstruct
	public void init() {
		logger.info("PostConstruct: VADPPROXYUPDATER start");
		executor.submit(this::backgroundRefresher);
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	@PreDestroy
	private void shutdown() {
		executor.shutdownNow();
	}

	/**
	 * The sleep comes before each update, so the first refresh runs 60 seconds after startup.
	 * Restoring the interrupt flag before returning keeps the interruption visible to the
	 * executor.
	 */
	private void backgroundRefresher() {
		while (true) {
			try {
				Thread.sleep(PROXY_UPDATE_INTERVAL_SECONDS * 1000L);
				updateVadpProxies();
			} catch (final InterruptedException ex) {
				// An interrupt ends the loop.
				Thread.currentThread().interrupt();
				return;
			} catch (final Exception e) {
				logger.info("exception in calling updateVadpProxies() ", e);
			}
		}
	}
	

	private void updateVadpProxies() {
		// With no requesters, the cycle makes no REST calls at all.
		if(vadpProxySelector.getRequestersCount() == 0) {
			return;
		}
		Set<VadpProxyInfo> enabledVadpProxies = vadpProxies.getEnabledVadpProxies();
		Iterator<VadpProxyRequester> requesterIterator = vadpProxySelector.getRequestersIter();
		// Collecting into a set means a proxy named by several requesters is fetched only once,
		// with duplicates judged by VadpProxyInfo's equals.
		Set<VadpProxyInfo> proxiesToUpdate = new HashSet<VadpProxyInfo>();
		while (requesterIterator.hasNext()) {
			VadpProxyRequester requester = requesterIterator.next();
			String state = requester.getState();
			// A requester's state must be non-null here, or the equals calls throw and the whole
			// cycle is abandoned and logged.
			if (state.equals("EXPIRED") || state.equals("FAILED") || state.equals("RELEASED"))	{
				continue;
			}
			Map<String, Map<String, String>> proxySelection = requester.getProxySelection();
			// A new factory per requester turns that requester's selection map into selectors,
			// which are checked against this cycle's enabled proxies.
			VadpProxyAllocatorSelectorFactory factory = new VadpProxyAllocatorSelectorFactory(null);
			List<VadpProxyAllocatorSelector> selectors = factory.createSelectors(proxySelection);
			proxiesToUpdate.addAll(VadpProxyAllocatorSelector.getProxiesToUpdate(selectors, enabledVadpProxies));
		}
		for (VadpProxyInfo proxy : proxiesToUpdate) {
			VadpProxyInfo.Dynamic dynamic = vadpProxiesRestProxy.getDynamicData(proxy);
			logger.info("updating dynamic for proxy "+proxy.getName());
			vadpProxies.updateVadpProxyDynamic(proxy.getId(), dynamic);
		}
	}
}
