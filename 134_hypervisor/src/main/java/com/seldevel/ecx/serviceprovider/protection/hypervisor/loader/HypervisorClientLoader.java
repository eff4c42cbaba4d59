/*
 * Prototype-scoped cache of hypervisor clients and their management servers for one job session,
 * keyed by server id. loadServer creates a client through HypervisorProviderUtils once per id and
 * stores both the client and its server. If a load fails, the error message is recorded under the
 * id, and every later loadServer or getHypervisorClient call for that id rethrows it without
 * retrying. getHypervisorClient only reads the cache, so loadServer must run first.
 * reloadHypervisor closes and replaces one entry, and closeServers closes every server and empties
 * both maps. Nothing here is synchronized; JobHypervisorClientLoader serializes its load and close
 * calls.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.loader;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorProviderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("HypervisorClientLoader")
@Scope("prototype")
public class HypervisorClientLoader {

	@Autowired
	private HypervisorProviderUtils utils;

	/**
	 * serverMap and hypervisorClientMap share keys; loadServer treats an id as loaded only when
	 * both maps hold it.
	 */
	private Map<String, HypervisorManagementServer> serverMap = new HashMap<String, HypervisorManagementServer>();

	private Map<String, HypervisorClient> hypervisorClientMap = new HashMap<String, HypervisorClient>();

	/**
	 * Holds failure messages by server id; no method in this class removes them, so a failed id
	 * stays failed for the loader's life, even after removeHypervisor or closeServers.
	 */
	private Map<String, String> hypervisorNotLoadedMap = new HashMap<String, String>();;

	private static final Logger logger = LoggerFactory.getLogger(HypervisorClientLoader.class);

	public HypervisorClientLoader(HypervisorClientLoaderParam param) {
		logger.info("Setting params");
	}

	public void loadAllHypervisors() {

	}

	/**
	 * Returns the live field rather than a copy; after closeServers swaps in a new map, a
	 * reference taken earlier still points to the old, cleared map.
	 */
	public Map<String, HypervisorClient> getHypervisorClientCache() {
		return hypervisorClientMap;
	}

	public HypervisorClient getHypervisorClient(HypervisorInfo hypervisorInfo) {

		if (hypervisorInfo == null) {

			throw new HypervisorCLientInvalidParamException(
					"Paramter null or missing while loading hypervisor");
		}
		// The recorded failure is checked before the cache, so a server that failed to load
		// reports its original error instead of a not-loaded error.
		if (hypervisorNotLoadedMap.get(hypervisorInfo.getServerId()) != null) {
			throw new XSBException(hypervisorNotLoadedMap.get(hypervisorInfo.getServerId()));
		}
		HypervisorClient hypervisorClient = hypervisorClientMap.get(hypervisorInfo.getServerId());;
		// Null means loadServer never succeeded for this id, or the id was later removed.
		if (hypervisorClient == null) {
			
			throw new HypervisorsNotLoadedException(LogUtil.getMessage(null,
					LogMessages.HYPERVISOR_CLIENTS_NOT_LOADED,
					hypervisorInfo.getServerId() + ":" + hypervisorInfo.getHref()));
		}
		return hypervisorClient;
	}

	public Map<String, HypervisorClient> loadServer(HypervisorInfo hypervisorInfo) {
		HypervisorClient hypervisorclient;
		if (hypervisorInfo == null) {
			throw new XSBException("Parameter is missing or null while loading hypervisor.");
		}
		if (hypervisorNotLoadedMap.get(hypervisorInfo.getServerId()) != null) {
			throw new XSBException(hypervisorNotLoadedMap.get(hypervisorInfo.getServerId()));
		}
		// Returns early without contacting the hypervisor when both the client and the server are
		// already cached.
		if (serverMap.get(hypervisorInfo.getServerId()) != null
				&& hypervisorClientMap.get(hypervisorInfo.getServerId()) != null) {
			return hypervisorClientMap;
		}

		try {
			 hypervisorclient = null;
			logger.info("Loading Hypervisor client :::: " + hypervisorInfo.getHref());
			 hypervisorclient = utils.getHypervisorClient(hypervisorInfo, true);
		} catch (Exception e) {
			// A null exception message is replaced with fixed text so that the id is still marked
			// as failed; the same exception is then rethrown to the caller.
			if (e.getMessage() != null) {
				hypervisorNotLoadedMap.put(hypervisorInfo.getServerId(), e.getMessage());
			}else {
				hypervisorNotLoadedMap.put(hypervisorInfo.getServerId(), "Null pointer occured while getting Hypervisor");
			}
			throw e;
		}
		  hypervisorClientMap.put(hypervisorInfo.getServerId(), hypervisorclient);

		HypervisorManagementServer server = hypervisorclient.getServer();
		logger.info("Loading Hypervisor Mangment server ::::: " + server.getName());

		serverMap.put(hypervisorInfo.getServerId(), server);

		return hypervisorClientMap;

	}

	public Map<String, HypervisorClient> getAllLoadedHypervisor() {
		return hypervisorClientMap;
	}

	public void removeHypervisor(HypervisorInfo hypervisorInfo) {

		if (hypervisorInfo == null || hypervisorInfo.getServerId() == null) {
			return;
		}

		// Removes the client and server together, but only when a client is cached; any recorded
		// failure for the id is kept.
		if (hypervisorClientMap.get(hypervisorInfo.getServerId()) != null) {
			hypervisorClientMap.remove(hypervisorInfo.getServerId());
			serverMap.remove(hypervisorInfo.getServerId());
		}
	}

	public void reloadHypervisor(HypervisorInfo hypervisorInfo) {
		// The old server is read before removeHypervisor, because that call drops it from
		// serverMap and it still has to be closed.
		HypervisorManagementServer oldServer = hypervisorInfo == null ? null : serverMap.get(hypervisorInfo.getServerId());
		removeHypervisor(hypervisorInfo);
		if (oldServer != null) {
			try {
				oldServer.close();
				logger.info("Closed Hypervisor Mangment server ::::: " + oldServer.getName());
			}
			catch (Exception e) {
				logger.info("Failed to close hypervisor management server connection: "+oldServer.getName(),e);
			}
		}
		HypervisorClient hypervisorclient = null;
		 // Unlike loadServer, this path neither checks nor records failures; if it throws, the id
		 // is left removed from both maps.
		 hypervisorclient = utils.getHypervisorClient(hypervisorInfo, true);
		  hypervisorClientMap.put(hypervisorInfo.getServerId(), hypervisorclient);
		  HypervisorManagementServer server = hypervisorclient.getServer();
			serverMap.put(hypervisorInfo.getServerId(), server);
	}

	public void closeServers() {
		// Each server is closed on its own attempt, so one failed close is logged and the rest are
		// still closed.
		for (HypervisorManagementServer server : serverMap.values()) {
			try {
				server.close();
				logger.info("Closed Hypervisor Mangment server ::::: " + server.getName());
			}
			catch (Exception e) {
				logger.info("Failed to close hypervisor management server connection: "+server.getName(),e);
			}
		}
		// Both maps are cleared before they are replaced, so holders of the old map references
		// also see them empty.
		serverMap.clear();
		hypervisorClientMap.clear();
		hypervisorClientMap = new HashMap<String, HypervisorClient>();;
		serverMap = new HashMap<String, HypervisorManagementServer>();
		logger.info("cleaned up hypervisorClient map , current size "+hypervisorClientMap.size() +
				" servermap cleanup up, current size "+serverMap.size() );
		
	}
}
