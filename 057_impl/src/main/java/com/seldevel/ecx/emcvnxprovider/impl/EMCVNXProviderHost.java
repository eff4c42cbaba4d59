/*
 * Wraps EMCVNXConnection calls for hosts, host initiators, initiator paths, host IP ports and
 * host-LUN links; every method first casts the client's connection to EMCVNXConnection. Hosts,
 * initiators, IP ports and host-LUN links returned by list, get, create or modify pass through a
 * private parse step that rewrites the keys of nested objects in place via conn.getPK. Initiator
 * paths are returned without that step. In the other direction, host ids supplied as filters or
 * inside create parameters go through conn.getVnxId before reaching the connection. Filters are
 * strings of the form field eq "value", and a null filter lists the whole collection.
 */
package com.seldevel.ecx.emcvnxprovider.impl;

import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXInvalidInputException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostContainer;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostIPPort;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostIPPortCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostInitiator;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostInitiatorCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostInitiatorPath;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHostLUN;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLun;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResource;
import com.seldevel.ecx.emcvnxprovider.type.MiniHost;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMCVNXProviderHost {

    private static final String HOST_ID_EQ = "host.id eq \"";
    
    /**
     * Mutates the host in place. The container gets a primary key from getPK under the
     * hostContainer collection, and each storage resource gets one under storageResource. A null
     * container or a null resource list is skipped.
     */
    private void parseHost(EMCVNXConnection conn, EMCVNXHost host) {
        EMCVNXHostContainer hc = host.getHostContainer();
        if (hc != null) {
            hc.setPrimaryKey(conn.getPK(EMCVNXConstants.HOST_CONTAINER, hc.getHostContainerId()));
        }

        List<EMCVNXStorageResource> srs = host.getStorageResources();
        if (srs != null) {
            for (EMCVNXStorageResource sr : srs) {
                sr.setPrimaryKey(conn.getPK(EMCVNXConstants.STORAGE_RESOURCE, sr.getStorageResourceId()));
            }
        }
    }
    public List<EMCVNXHost> getHosts(EMCVNXClient client) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        // Passes a null filter, so every host is fetched. Each element is then rewritten by
        // parseHost before the list is returned.
        List<EMCVNXHost> hosts = conn.getObjectList(EMCVNXConstants.HOST, EMCVNXHost.class, null, false);
        for (EMCVNXHost host: hosts) {
            parseHost(conn, host);
        }

        return hosts;
    }

    public EMCVNXHost getHost(EMCVNXClient client, String id) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        EMCVNXHost host = conn.getObject(EMCVNXConstants.HOST, id, EMCVNXHost.class);
        parseHost(conn, host);
        return host;
    }

    public EMCVNXHost createHost(EMCVNXClient client, EMCVNXHostCreateParam createParams) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        EMCVNXHost host = conn.createObject(EMCVNXConstants.HOST, createParams, EMCVNXHost.class);
        parseHost(conn, host);
        return host;
    }

    /**
     * Sends {"doRescan": doRescan} as the body of the "refresh" action. The null result type means
     * no response object is read back.
     */
    public void refreshHost(EMCVNXClient client, String id, boolean doRescan) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        Map <String, Object> req = new HashMap <String, Object>();
        req.put("doRescan", doRescan);

        conn.doAction(EMCVNXConstants.HOST, id, "refresh", req, null);
    }

    public void deleteHost(EMCVNXClient client, String id) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        conn.deleteObject(EMCVNXConstants.HOST, id);
    }

    public EMCVNXHost modifyHost(EMCVNXClient client, String id, EMCVNXHostCreateParam createParams) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        EMCVNXHost host = conn.modifyObject(EMCVNXConstants.HOST, id, createParams, EMCVNXHost.class);
        parseHost(conn, host);
        return host;
    }

    /**
     * Replaces the parent host's id in place with the getPK result for the host collection. An
     * initiator without a parent host is left as is.
     */
    private void parseHostInitiator(EMCVNXConnection conn, EMCVNXHostInitiator initiator) {
        MiniHost parentHost = initiator.getParentHost();
        if (parentHost != null) {
            parentHost.setId(conn.getPK(EMCVNXConstants.HOST, parentHost.getId()));
        }
    }
    public List<EMCVNXHostInitiator> getHostInitiators(EMCVNXClient client) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        List<EMCVNXHostInitiator> initiators = conn.getObjectList(EMCVNXConstants.HOST_INITIATOR, EMCVNXHostInitiator.class, null, false);
        for (EMCVNXHostInitiator initiator: initiators) {
            parseHostInitiator(conn, initiator);
        }

        return initiators;
    }
    
    public List<EMCVNXHostInitiator> getHostInitiators(EMCVNXClient client, String hostId,
            EMCVNXHostInitiator.HostInitiatorTypeEnum type) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        String filter = null;

        // The type is only used together with a host id; a null hostId ignores type and lists
        // every initiator.
        if (hostId != null) {
            // Example: if getVnxId maps hostId to host_5, the filter becomes parentHost.id eq
            // "host_5".
            filter = "parentHost.id eq \"" + conn.getVnxId(hostId) + "\"";

            if (type != null) {
                // The enum's ordinal is sent, not its name. For an ordinal of 2 the filter ends
                // with and type eq 2, so reordering the enum constants changes what is matched.
                filter += " and type eq " + type.ordinal();
            }
        }

        List<EMCVNXHostInitiator> initiators = conn.getObjectList(EMCVNXConstants.HOST_INITIATOR, EMCVNXHostInitiator.class, filter, false);
        for (EMCVNXHostInitiator initiator: initiators) {
            parseHostInitiator(conn, initiator);
        }

        return initiators;
    }

    public EMCVNXHostInitiator getHostInitiator(EMCVNXClient client, String id) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        EMCVNXHostInitiator initiator = conn.getObject(EMCVNXConstants.HOST_INITIATOR, id, EMCVNXHostInitiator.class);
        parseHostInitiator(conn, initiator);
        return initiator;
    }

    public EMCVNXHostInitiator createHostInitiator(EMCVNXClient client, EMCVNXHostInitiatorCreateParam param) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        // All three fields are required. A missing one throws EMCVNXInvalidInputException before
        // anything is sent.
        if ((param.getHost() == null) || (param.getInitiatorType() == null)
                || (param.getInitiatorWWNorIqn() == null)) {
            throw new EMCVNXInvalidInputException();
        }

        // Overwrites the id on the caller's param object. Reusing the same param for a second
        // create would pass an already converted id through getVnxId again.
        param.getHost().setId(conn.getVnxId(param.getHost().getId()));
        EMCVNXHostInitiator initiator = conn.createObject(EMCVNXConstants.HOST_INITIATOR, param, EMCVNXHostInitiator.class);
        parseHostInitiator(conn, initiator);
        return initiator;
    }

    public void deleteHostInitiator(EMCVNXClient client, String id) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        conn.deleteObject(EMCVNXConstants.HOST_INITIATOR, id);
    }

    public EMCVNXHostInitiator modifyHostInitiator(EMCVNXClient client, String id, EMCVNXHostInitiatorCreateParam param) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        // The param is sent as given: unlike createHostInitiator, there is no null check and no
        // getVnxId conversion of its host id.
        EMCVNXHostInitiator initiator = conn.modifyObject(EMCVNXConstants.HOST_INITIATOR, id, param, EMCVNXHostInitiator.class);
        parseHostInitiator(conn, initiator);
        return initiator;
    }

    public List<EMCVNXHostInitiatorPath> getHostInitiatorPaths(EMCVNXClient client) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        // Path objects are returned without any key rewriting, unlike the other types in this
        // class.
        return conn.getObjectList(EMCVNXConstants.HOST_INITIATOR_PATH, EMCVNXHostInitiatorPath.class, null, false);
    }

    public EMCVNXHostInitiatorPath getHostInitiatorPath(EMCVNXClient client, String id) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        return conn.getObject(EMCVNXConstants.HOST_INITIATOR_PATH, id, EMCVNXHostInitiatorPath.class);
    }

    /**
     * Same in-place rewrite as parseHostInitiator, but on the port's host reference.
     */
    private void parseHostIPPort(EMCVNXConnection conn, EMCVNXHostIPPort port) {
        MiniHost host = port.getHost();
        if (host != null) {
            host.setId(conn.getPK(EMCVNXConstants.HOST, host.getId()));
        }
    }
    public List<EMCVNXHostIPPort> getHostIPPorts(EMCVNXClient client) {
        // A null host id means no filter, so all IP ports are listed.
        return getHostIPPorts(client, null);
    }
    
    public List<EMCVNXHostIPPort> getHostIPPorts(EMCVNXClient client, String hostId) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        String filter = null;
        if (hostId != null) {
            // Builds host.id eq "<converted id>". Here the field is host.id, whereas initiators
            // filter on parentHost.id.
            filter = "host.id eq \"" + conn.getVnxId(hostId) + "\"";
        }
        List<EMCVNXHostIPPort> ports = conn.getObjectList(EMCVNXConstants.HOST_IP_PORT, EMCVNXHostIPPort.class, filter, false);
        for (EMCVNXHostIPPort port: ports) {
            parseHostIPPort(conn, port);
        }

        return ports;
    }

    public EMCVNXHostIPPort getHostIPPort(EMCVNXClient client, String id) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        EMCVNXHostIPPort port = conn.getObject(EMCVNXConstants.HOST_IP_PORT, id, EMCVNXHostIPPort.class);
        parseHostIPPort(conn,  port);

        return port;
    }

    public EMCVNXHostIPPort createHostIPPort(EMCVNXClient client, EMCVNXHostIPPortCreateParam param) {
        // Validation runs before the connection is fetched, so bad input fails without touching
        // the client.
        if ((param.getHost() == null) || (param.getAddress() == null)) {
            throw new EMCVNXInvalidInputException();
        }

        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        // Mutates the caller's param, as in createHostInitiator.
        param.getHost().setId(conn.getVnxId(param.getHost().getId()));
        // Only applies when a subnet mask was given and system info is available with a major
        // version of at least 4. Otherwise the param is sent unchanged.
        if ((param.getSubnetMask() != null) && (conn.getSystemInfo() != null)
                && (conn.getSystemInfo().getMajorVersion() >= 4)) {
            // major version 4 and later take netmask instead of subnetMask
            if (param.getNetmask() == null) {
                param.setNetmask(param.getSubnetMask());
            }

            // Cleared in both cases, so only netmask is sent to version 4 and later.
            param.setSubnetMask(null);
        }
        EMCVNXHostIPPort port = conn.createObject(EMCVNXConstants.HOST_IP_PORT, param, EMCVNXHostIPPort.class);
        parseHostIPPort(conn, port);
        return port;
    }

    public void deleteHostIPPort(EMCVNXClient client, String id) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        conn.deleteObject(EMCVNXConstants.HOST_IP_PORT, id);
    }

    public EMCVNXHostIPPort modifyHostIPPort(EMCVNXClient client, String id, EMCVNXHostIPPortCreateParam param) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        // No subnetMask-to-netmask translation and no host id conversion happen on modify.
        EMCVNXHostIPPort port = conn.modifyObject(EMCVNXConstants.HOST_IP_PORT, id, param, EMCVNXHostIPPort.class);
        parseHostIPPort(conn, port);
        return port;
    }

    /**
     * Rewrites both nested references in place: the host under the host collection and the LUN
     * under the lun collection, each skipped when null.
     */
    private void parseHostLUN(EMCVNXConnection conn, EMCVNXHostLUN hLun) {
        EMCVNXHost host = hLun.getHost();
        if (host != null) {
            host.setPrimaryKey(conn.getPK(EMCVNXConstants.HOST, host.getHostId()));
        }

        EMCVNXLun lun = hLun.getLun();
        if (lun != null) {
            lun.setPrimaryKey(conn.getPK(EMCVNXConstants.LUN, lun.getLunId()));
        }
    }
    public List<EMCVNXHostLUN> getHostLUNs(EMCVNXClient client) {
        // Delegates with a null host id, which lists every host-LUN link.
        return getHostLUNs(client, null);
    }
    
    public List<EMCVNXHostLUN> getHostLUNs(EMCVNXClient client, String hostId) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        String filter = null;

        if (hostId != null) {
            // The filter uses host.id, the same field as the IP port filter.
            filter = "host.id eq \"" + conn.getVnxId(hostId) + "\"";
        }

        List<EMCVNXHostLUN> hLuns = conn.getObjectList(EMCVNXConstants.HOST_LUN, EMCVNXHostLUN.class, filter, false);
        for (EMCVNXHostLUN hLun: hLuns) {
            parseHostLUN(conn, hLun);
        }

        return hLuns;
    }
    
    public EMCVNXHostLUN getHostLUN(EMCVNXClient client, String id) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        EMCVNXHostLUN hLun = conn.getObject(EMCVNXConstants.HOST_LUN, id, EMCVNXHostLUN.class);
        parseHostLUN(conn, hLun);
        return hLun;
    }
}
