/*
 * Keeps one logged-in client per EMCVNX id, so callers share a connection instead of logging in on
 * every request.
 */
package com.seldevel.ecx.api.emcvnx.domain;

import com.seldevel.ecx.api.emcvnx.util.EMCVNXUtils;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;

public class EMCVNXSession {

	@Autowired
	private EMCVNXConnect emcvnxConnect;

	@Autowired
	private EMCVNXRegistar emcvnxRegistar;

	@Autowired
	private EMCVNXUtils emcvnxUtils;

	private Map<String, EMCVNXClient> sessions = new ConcurrentHashMap<>();

	/**
	 * On a cache miss the record is read through the registrar, which asserts view permission, and
	 * the new client is tagged with its provider, id and site. A cached client is returned without
	 * that read.
	 */
	public EMCVNXClient getEMCVNXClient(String emcvnxId) {
		EMCVNXClient client = sessions.get(emcvnxId);
		if (client != null) {
			return client;
		}
		EMCVNX emcvnx = emcvnxRegistar.read(emcvnxId);
		client = emcvnxConnect.login(emcvnx);
		if (client != null) {
			client.setEmcvnxProvider(emcvnxUtils.getImplEmcvnxProvider());
			client.setEmcvnxId(emcvnxId);
			String siteId = emcvnx.getSiteId();
			client.setSiteId(siteId);
			client.setSiteName(emcvnx.getSiteName());
			// a client that another thread stored meanwhile is kept, and this one logged out
			EMCVNXClient stored = sessions.putIfAbsent(emcvnxId, client);
			if (stored != null) {
				emcvnxConnect.logout(client, emcvnx);
				return stored;
			}
		}
		return client;
	}

	/**
	 * Only the cache entry is dropped; the client is not logged out here, so the next request logs
	 * in again.
	 */
	public void remove(String emcvnxId) {
		sessions.remove(emcvnxId);
	}
}
