/*
 * createStorageProvider returns an anonymous provider that captures the endpoint and the
 * credentials. openSession builds each ONTAP session from them, passing SSL and port as options.
 * storage() builds a NetAppStorage from a provider node made of a storage id, name and site plus
 * the same endpoint data. createClient hands its session to the caller until destroyClient is
 * called. getMetadata closes its session in every case. Server ids and servers come from
 * NetAppStorage, and no ONTAP session is opened here for them.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageClient;
import com.seldevel.ecx.serviceprovider.common.storage.StorageEndpointDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.StorageMetadata;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServerRequest;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSystemInfo;
import com.seldevel.ecx.serviceprovider.common.storage.auth.UsernamePasswordAuthenticationData;
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorageProviderFactory;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.netapp.util.NetAppStorageUtils;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageProviderFactoryDescription;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.netappprovider.NetappSession;
import com.syncsort.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.syncsort.dp.xsb.netappprovider.type.NetappSessionReq;
import com.syncsort.dp.xsb.persistence.dao.NetappConsistencyGroupDAO;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.NetAppProviderNode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Makes the storage type "netapp" known to the storage framework (113 collects the StorageProviderFactory
 * beans). A registration opens a session to the NetApp system through the ONTAP provider and reads its
 * system information, as NetAppStorageRegistar does: the unique id becomes the host id and the system
 * information the "additional_info" property. A registered NetApp's storage servers are its vservers, reached
 * through NetAppStorage as the registered storage (its id, name and site) with the registration's address.
 */
public class NetAppStorageProviderFactory extends BaseStorageProviderFactory {

    /**
     * Supplies the ONTAP provider that creates and destroys every session here.
     */
    @Autowired
    private NetAppStorageUtils netAppStorageUtils;

    /**
     * Reads the system info, the unique id and the additional info from an open session.
     */
    @Autowired
    private NetAppStorageConnect netAppConnect;

    /**
     * Turns the provider node built in storage() into the NetApp object that NetAppStorage wraps.
     */
    @Autowired
    private NetAppUtil netAppUtil;

    /**
     * Set on every NetAppStorage built by storage().
     */
    @Autowired
    private NetappConsistencyGroupDAO netappConsistencyGroupDAO;

    @Override
    public String getStorageType() {
        // The type key is the constant NetAppCommonStorageProvider defines.
        return NetAppCommonStorageProvider.RESOURCE_TYPE;
    }

    @Override
    public StorageProviderFactoryDescription getDescription() {
        return new StorageProviderFactoryDescription(NetAppCommonStorageProvider.RESOURCE_TYPE, "NetApp Storage", "",
                new String[] { "NetApp Storage" }, "1.0.0", null);
    }

    @Override
    public StorageProvider createStorageProvider(StorageEndpointDescriptor endpoint, UsernamePasswordAuthenticationData authData) {
        return new BaseStorageProvider() {
            // Every call opens a new session, and the caller must destroy it through the ONTAP
            // provider.
            private NetappSession openSession() {
                NetappSessionReq req = new NetappSessionReq(endpoint.getHostAddress(), authData.getUsername(), authData.getPassword());
                Map<String, String> opts = new HashMap<String, String>();
                // The option states the opposite of the endpoint's SSL flag, so an SSL endpoint
                // gives NO_SSL "false". The port is sent as text, so 443 becomes "443".
                opts.put("NO_SSL", String.valueOf(!endpoint.isSslConnection()));
                opts.put("PORT_NUMBER", String.valueOf(endpoint.getPortNumber()));
                req.setOptions(opts);
                return netAppStorageUtils.getONTAP().CreateSession(req);
            }

            // The DAO is set before the storage is returned, so callers always receive an instance
            // that has it.
            private NetAppStorage storage(String id, String name, String siteId) {
                NetAppProviderNode node = new NetAppProviderNode();
                node.setId(id);
                node.setName(name);
                node.setSiteId(siteId);
                node.setHostAddress(endpoint.getHostAddress());
                node.setUsername(authData.getUsername());
                node.setPassword(authData.getPassword());
                node.setSslConnection(endpoint.isSslConnection());
                node.setPortNumber(endpoint.getPortNumber());
                NetAppStorage storage = new NetAppStorage(netAppUtil.getNetApp(node));
                storage.setNetappConsistencyGroupDAO(netappConsistencyGroupDAO);
                return storage;
            }

            @Override
            public StorageClient createClient() throws StorageConnectionException {
                NetappSession session = null;
                // Left null until the return. The finally block therefore destroys the session on
                // any failure after it opened, but not once the session has been handed out in the
                // client.
                StorageClient client = null;
                try {
                    session = openSession();
                    NetappNodeInfo systemInfo = netAppConnect.getNetappSystemInfo(session);
                    StorageSystemInfo info = new StorageSystemInfo();
                    // The system id uses the same getUniqueId as the host id in getMetadata, so
                    // both name the same system identically.
                    info.setSystemId(netAppConnect.getUniqueId(systemInfo));
                    info.setArray_name(systemInfo.getName());
                    info.setVersion(systemInfo.getOsVersion());
                    info.setModel(systemInfo.getModel());
                    info.setSerialNumber(systemInfo.getSerialNumber());
                    client = new StorageClient(session);
                    client.setSystemInfo(info);
                    return client;
                } catch (XSBException e) {
                    // Only XSBException is wrapped; any other exception still passes through the
                    // finally cleanup.
                    throw new StorageConnectionException(e.getMessage(), e);
                } finally {
                    if (client == null && session != null) {
                        netAppStorageUtils.getONTAP().DestroySession(session);
                    }
                }
            }

            @Override
            public void destroyClient(StorageClient storageClient) {
                // The cast expects a StorageClient made by createClient, whose connection is a
                // NetappSession.
                netAppStorageUtils.getONTAP().DestroySession((NetappSession) storageClient.getConnection());
            }

            @Override
            public StorageServer createStorageServer(StorageServerRequest req) throws StorageConnectionException {
                Storage parent = req.getStorage();
                // The server is looked up under the registered storage's id, name and site.
                return storage(parent.getId(), parent.getName(), parent.getSiteId()).getStorageServer(req.getServerId());
            }

            @Override
            public List<String> getAvailableServerIdsByStorageId(String registeredStorageId) {
                // Only the storage id is known here, so the host address stands in as the name and
                // the site stays null. The ids NetAppStorage reports are returned as a list.
                return Arrays.asList(storage(registeredStorageId, endpoint.getHostAddress(), null).getStorageServersIds());
            }

            @Override
            public StorageMetadata getMetadata() throws StorageConnectionException {
                NetappSession session = null;
                try {
                    session = openSession();
                    NetappNodeInfo systemInfo = netAppConnect.getNetappSystemInfo(session);
                    StorageMetadata metadata = new StorageMetadata();
                    metadata.setHostId(netAppConnect.getUniqueId(systemInfo));
                    Map<String, Object> properties = new HashMap<String, Object>();
                    // The additional info needs the open session, so it is read before the finally
                    // block destroys it.
                    properties.put("additional_info", netAppConnect.getAdditionalInfo(session, systemInfo));
                    metadata.setProperties(properties);
                    return metadata;
                } catch (XSBException e) {
                    throw new StorageConnectionException(e.getMessage(), e);
                } finally {
                    // The check covers an openSession that failed before any session existed.
                    if (session != null) {
                        netAppStorageUtils.getONTAP().DestroySession(session);
                    }
                }
            }
        };
    }
}
