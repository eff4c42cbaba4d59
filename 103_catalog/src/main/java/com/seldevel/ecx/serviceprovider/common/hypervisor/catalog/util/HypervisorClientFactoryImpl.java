/*
 * Caches hypervisor clients per user session and hands them out by a string key. On a miss it asks
 * the registrar to create a client and stores it under the current session. A key is either a
 * numeric hypervisor id or a "hypervisor:host:user" string for direct host connections. Each cache
 * lookup first sweeps out sessions whose user context can no longer be loaded, so cached clients
 * live only as long as their session. Direct-host clients are built from a HypervisorCommon
 * assembled from the server and host records, and each of the host's addresses is tried in turn.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorRegistar;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.InvalidHypervisorId;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class HypervisorClientFactoryImpl implements HypervisorClientFactory {

    private final SecurityHelper securityHelper;

    private final HypervisorRegistar registrar;

    public HypervisorClientFactoryImpl(SecurityHelper securityHelper, HypervisorRegistar registrar) {
        this.securityHelper = securityHelper;
        this.registrar = registrar;
    }

    /**
     * The outer key is the session id from SecurityHelper and the inner key is the client key, so
     * cached clients are never shared across sessions.
     */
    private final ConcurrentMap<String, ConcurrentMap<String, HypervisorClient>> hypervisorClients = new ConcurrentHashMap<>();

    /**
     * Returns the cached client for key in the current session, or null on a miss. Before looking,
     * it drops every session for which getUserContext throws, clearing that session's clients too.
     * When the current session has no map yet, an empty one is registered so later addClient calls
     * reuse it.
     */
    private HypervisorClient getClientByKey(String key) {
        for (String sessId: hypervisorClients.keySet()) {
            try {
                securityHelper.getUserContext(sessId);
            } catch (Exception e) {
                ConcurrentMap<String, HypervisorClient> clients = hypervisorClients.get(sessId);
                if (clients != null && !clients.isEmpty()) {
                    clients.clear();
                }
                hypervisorClients.remove(sessId);
            }
        }
        HypervisorClient client = null;
        String sessionId = securityHelper.getSessionId();
        ConcurrentMap<String, HypervisorClient> sessClients = hypervisorClients.get(sessionId);
        if (sessClients == null) {
            // init session clients
            sessClients = new ConcurrentHashMap<>();
            // putIfAbsent keeps a map that another thread may have registered first; in that case
            // the local map is discarded and null is still returned.
            hypervisorClients.putIfAbsent(sessionId, sessClients);
        } else {
            // try to get an existing client
            client = sessClients.get(key);

        }

        return client;
    }

    private void addClient(String key, HypervisorClient client) {
        String sessionId = securityHelper.getSessionId();
        // computeIfAbsent covers a session that was evicted, or never registered, between the
        // lookup and this insert.
        ConcurrentMap<String, HypervisorClient> sessClients = hypervisorClients.computeIfAbsent(sessionId, k -> new ConcurrentHashMap<>());
        sessClients.put(key, client);
    }

    @Override
    public HypervisorClient getClient(String hypervisorId) {
        return getClient(hypervisorId, false);
    }

    @Override
    public HypervisorClient getClient(String hypervisorId, boolean isCacheMode) {

        // Only ids that parse as an int are accepted: "12" passes, while "abc" or null raises
        // InvalidHypervisorId before any cache or registrar access.
        try {
            Integer.parseInt(hypervisorId);
        } catch (Exception e) {
            throw new InvalidHypervisorId(hypervisorId);
        }

        // Check if hypervisor already exists in the client pool
        HypervisorClient client = getClientByKey(hypervisorId);

        // Try again from registrar
        if (client == null) {
            // On a miss the registrar builds the client, which is then cached under the raw id for
            // this session; isCacheMode is passed only here, so a cache hit ignores it.
            client = registrar.getClient(hypervisorId, isCacheMode);

            // Add the client to the map
            addClient(hypervisorId, client);
        }

        return client;
    }

    @Override
    public HypervisorClient getClientFromRegistrar(String hypervisorId, boolean isCacheMode) {
        // Applies the same id check as getClient but skips the session cache entirely and never
        // stores the result.
        try {
            Integer.parseInt(hypervisorId);
        } catch (Exception e) {
            throw new InvalidHypervisorId(hypervisorId);
        }

        // Get a new client from the registrar to ensure accurate and new connection
        HypervisorClient client = registrar.getClient(hypervisorId, isCacheMode);

        return client;
    }

    /**
     * For example, ids "7" and "42" with user "3" give "7:42:3"; a null part appears as "null".
     */
    public static String getHostClientKey(String hypervisorId, String hostId, String hostUserId) {
        String key = hypervisorId + ":" + hostId + ":" + hostUserId;
        return key;
    }

    /**
     * The user href is "/" plus userId, so "3" becomes "/3". Type, SSL flag, port, id and unique
     * id come from the server, the name comes from the host, and the connection is always flagged
     * as a direct host. The host address is left unset here and filled in by getClient with an
     * address iterator.
     */
    public static HypervisorCommon getHypervisorCommon(HypervisorManagementServerDTO server, HypervisorHostDTO host, String userId) {
        HypervisorCommon connection = new HypervisorCommon();

        // All sub-hosts use the same user id
        ObjWithHref user = new ObjWithHref();
        user.setHref("/" + userId);

        // Set all remaining parameters
        connection.setType(server.getHypervisorType());
        connection.setUser(user);
        connection.setSslConnection(server.getHypervisor().getSslConnection());
        connection.setPortNumber(server.getHypervisor().getPortNumber());
        connection.setId(server.getHypervisorKey());
        connection.setName(host.getName());
        connection.setUniqueId(server.getHypervisor().getUniqueId());
        connection.setDirectHost(true);
        return connection;
    }

    /**
     * Sets the next address on the connection and asks the registrar for a client. On any
     * exception it recurses to the following address, and after the last one it rethrows that last
     * exception. The iterator must have at least one element, otherwise next throws
     * NoSuchElementException. The same connection object is changed for each attempt.
     */
    public HypervisorClient getClient(HypervisorCommon connection, Iterator<String> addressIterator) {
        String address = addressIterator.next();
        connection.setHostAddress(address);
        try {
            HypervisorClient client = registrar.getClient(connection);
            return client;
        } catch (Exception e) {
            // Use the next IP address if it's not the last one
            if (addressIterator.hasNext()) {
                return getClient(connection, addressIterator);
            } else {
                throw e;
            }
        }
    }

    public HypervisorClient getClient(HypervisorCommon connection, HypervisorHostDTO host) {
        Collection<String> addresses;
        // When the host has no IP addresses, its name is the only address tried.
        if (host.getIpAddresses() == null || host.getIpAddresses().isEmpty()) {
            addresses = new ArrayList<>(1);
            addresses.add(host.getName());
        } else {
            addresses = host.getIpAddresses();
        }

        Iterator<String> addressIterator = addresses.iterator();
        return getClient(connection, addressIterator);
    }

    @Override
    public HypervisorClient getClient(HypervisorManagementServerDTO server, HypervisorHostDTO host, String userId) {
        // The cache key is built from the server and host primary keys plus the user id, so the
        // same host reached with different user ids gets separate clients.
        String key = getHostClientKey(server.getPrimaryKey(), host.getPrimaryKey(), userId);
        HypervisorClient client = getClientByKey(key);
        if (client == null) {
            client = getClient(getHypervisorCommon(server, host, userId), host);

            // Add the client to the map
            addClient(key, client);
        }

        return client;
    }
}
