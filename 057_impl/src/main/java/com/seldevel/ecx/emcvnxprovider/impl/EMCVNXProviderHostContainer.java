/*
 * Exposes host container operations on EMCVNXConnection: listing, fetching, creating, modifying
 * and deleting containers, plus the discover, recommend, refresh and refreshAll actions.
 * Containers returned by list, get, create and modify have each contained host's primary key set
 * via conn.getPK under the host collection. Id-based actions pass the container id. Recommend and
 * refreshAll use the connection overloads that take no id and act on the collection as a whole.
 */
package com.seldevel.ecx.emcvnxprovider.impl;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainerCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainerRecommendParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainerRecommendResult;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXPotentialHost;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMCVNXProviderHostContainer {
    /**
     * Mutates each host in the container in place. A container with a null host list is left
     * unchanged.
     */
    private void parseHC(EMCVNXConnection conn, EMCVNXHostContainer hc) {
        List<EMCVNXHost> hosts = hc.getHosts();
        if (hosts != null) {
            for (EMCVNXHost host : hosts) {
                host.setPrimaryKey(conn.getPK(EMCVNXConstants.HOST, host.getHostId()));
            }
        }
    }

    public List<EMCVNXHostContainer> getHostContainers(EMCVNXClient client) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        List<EMCVNXHostContainer> hcs = conn.getObjectList(EMCVNXConstants.HOST_CONTAINER, EMCVNXHostContainer.class, null, false);
        for (EMCVNXHostContainer hc: hcs) {
            parseHC(conn, hc);
        }
        return hcs;
    }
    
    public EMCVNXHostContainer getHostContainer(EMCVNXClient client, String id) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        EMCVNXHostContainer hc = conn.getObject(EMCVNXConstants.HOST_CONTAINER, id, EMCVNXHostContainer.class);
        parseHC(conn, hc);
        return hc;
    }

    public EMCVNXHostContainer createHostContainer(EMCVNXClient client, EMCVNXHostContainerCreateParam param) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        EMCVNXHostContainer hc = conn.createObject(EMCVNXConstants.HOST_CONTAINER, param, EMCVNXHostContainer.class);
        parseHC(conn, hc);
        return hc;
    }

    public List<EMCVNXPotentialHost> discoverVmHost(EMCVNXClient client, String id) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        // Calls the "discover" action with no body and reads the "potentialHosts" part of the
        // response as an array. Arrays.asList wraps it in a fixed-size list, so callers cannot add
        // or remove entries.
        return Arrays.asList(
                conn.doAction(EMCVNXConstants.HOST_CONTAINER, id, "discover", null, EMCVNXPotentialHost [].class, "potentialHosts"));
    }

    public EMCVNXHostContainerRecommendResult getRecommendHosts(EMCVNXClient client, EMCVNXHostContainerRecommendParam param) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        // Collection-level action: no container id is sent, and the typed result is returned
        // directly.
        return conn.doAction(EMCVNXConstants.HOST_CONTAINER, "recommend", param, EMCVNXHostContainerRecommendResult.class);
    }

    /**
     * Refreshes one container, sending {"doRescan": doRescan}, and reads no result.
     */
    public void refreshHostContainer(EMCVNXClient client, String id, boolean doRescan) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        Map <String, Object> param = new HashMap <String, Object>();
        param.put("doRescan", doRescan);
        conn.doAction(EMCVNXConstants.HOST_CONTAINER, id, "refresh", param, null);
    }

    /**
     * Same body as refreshHostContainer, but the "refreshAll" action is sent to the collection
     * without an id.
     */
    public void refreshAllHostContainer(EMCVNXClient client, boolean doRescan) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        Map <String, Object> param = new HashMap <String, Object>();
        param.put("doRescan", doRescan);
        conn.doAction(EMCVNXConstants.HOST_CONTAINER, "refreshAll", param, null);
    }

    public void deleteHostContainer(EMCVNXClient client, String id) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        conn.deleteObject(EMCVNXConstants.HOST_CONTAINER, id);
    }

    public EMCVNXHostContainer modifyHostContainer(EMCVNXClient client, String id,
            EMCVNXHostContainerCreateParam param) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        // Returned hosts get the same primary-key rewrite as on create.
        EMCVNXHostContainer hc = conn.modifyObject(EMCVNXConstants.HOST_CONTAINER, id, param, EMCVNXHostContainer.class);
        parseHC(conn, hc);
        return hc;
    }
}
