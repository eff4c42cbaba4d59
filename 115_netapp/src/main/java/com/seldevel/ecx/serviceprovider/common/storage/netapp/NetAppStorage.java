/*
 * Represents one NetApp system as a Storage, keyed as netapp:<id>. It is built either from a
 * NetApp plus a provider and session request, or from a NetApp alone, in which case the site comes
 * from the NetApp's node. Server lookups go through the NetApp's vservers, each wrapped in a
 * NetAppStorageServer over this object, and host, port and SSL are read from the NetApp's node on
 * each call. Many framework properties have no value here and return null or false, while
 * statistics and demo marking throw StorageNotSupportedException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp;

import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.StorageStatistics;
import java.util.Map;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorage;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogStorage;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.netappprovider.NetappProvider;
import com.syncsort.dp.xsb.netappprovider.NetappSession;
import com.syncsort.dp.xsb.netappprovider.type.NetappSessionReq;
import com.syncsort.dp.xsb.persistence.dao.NetappConsistencyGroupDAO;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetApp;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetVServersException;
import com.syncsort.dp.xsb.serviceprovider.commons.NetAppProviderNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetAppStorage extends BaseStorage implements Storage {

    private static final Logger logger = LoggerFactory.getLogger(NetAppStorage.class);
    public static final String CLUSTER = "cluster";

    private NetApp netapp;
    private NetAppProviderNode node;

    private NetappProvider provider;
    private String siteId;
    NetappSessionReq reqParam;

    /**
     * closeConnections acts only once this is non-null, destroying it through provider.
     */
    NetappSession session = null;

    /**
     * Neither constructor sets this; the provider's registrar lookups inject it, so storages built
     * from a NetApp map alone hold null here.
     */
    private NetappConsistencyGroupDAO netappConsistencyGroupDAO;
    
    public NetAppStorage(NetApp netapp, NetappProvider provider, NetappSessionReq reqParam, String id, String name, String siteId) {
        // The key is the resource type and id joined by a colon, so id 42 gives netapp:42; the
        // node field stays null with this constructor.
        super(NetAppCommonStorageProvider.RESOURCE_TYPE + ":" + id, id, name, NetAppCommonStorageProvider.RESOURCE_TYPE);
        
        this.provider = provider;
        this.reqParam = reqParam;
        this.siteId = siteId;
        this.netapp = netapp;
    }
    
    public NetAppStorage(NetApp netapp) {
        // Same key form as the other constructor, with id and name taken from the NetApp. The site
        // comes from the NetApp's node, so that node must be non-null; provider and reqParam stay
        // null.
        super(NetAppCommonStorageProvider.RESOURCE_TYPE + ":" + netapp.getId(), netapp.getId(), netapp.getName(), NetAppCommonStorageProvider.RESOURCE_TYPE);
        
        this.netapp = netapp;
        this.node = netapp.getNode();
        this.siteId = node.getSiteId();
    }

    public NetappConsistencyGroupDAO getNetappConsistencyGroupDAO() {
        return netappConsistencyGroupDAO;
    }

    public void setNetappConsistencyGroupDAO(NetappConsistencyGroupDAO netappConsistencyGroupDAO) {
        this.netappConsistencyGroupDAO = netappConsistencyGroupDAO;
    }

    @Override
    public StorageServer getStorageServer(String serverId) {
        logger.info("KJMDBG: [Netapp.Common] getStorageServer(): ");
        return new NetAppStorageServer(this, serverId);
    }

    @Override
    public String[] getStorageServersIds() throws StorageConnectionException {
        logger.info("KJMDBG: [Netapp.Common] getStorageServersIds(): ");
        try {
            // Vserver names are returned as the ids unchanged, and an empty list becomes a single
            // null id, so callers always get at least one entry.
            String[] vservers = netapp.getVServers();
            if (vservers.length > 0)
                return vservers;
            else
                return new String[] { null }; // Return default server
        } catch (NetAppCreateSessionException e) {
            // Failures to open a session or to list vservers are both reported as a connection
            // failure on this storage, with no server and the original message.
            throw new StorageConnectionException(this, null, e.getMessage(), e);
        } catch (NetAppGetVServersException e) {
            throw new StorageConnectionException(this, null, e.getMessage(), e);
        }
    }

    @Override
    public void closeConnections() {
        logger.info("KJMDBG: [Netapp.Common] closeConnections(): ");
        if (session != null)
            provider.DestroySession(session);
    }

    @Override
    public PluginStorageCatalogStorage getCatalogObject() {
        logger.info("KJMDBG: [Netapp.Common] getCatalogObject(): ");
        // The catalog entry is built from this storage with no parent.
        return StorageCatalogUtil.getStorageCatalogObject(this, null);
    }

    public NetApp getNetApp() {
        return netapp;
    }

    @Override
    public String getStorageId() {
        // The bare id given to the constructor, not the prefixed netapp:<id> key.
        return getId();
    }

    @Override
    public String getStorageServerId() {
        return null;
    }

    @Override
    public String getSiteId() {
        return siteId;
    }

    @Override
    public StoragePathObject getPathParent() {
        return null;
    }

    @Override
    public Map<String, Object> getProperties() {
        return null;
    }

    @Override
    public String getHostAddress() {
        // Read through the NetApp on each call rather than from the node field, which the
        // six-argument constructor leaves null.
        return netapp.getNode().getHostAddress();
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public String getInitalizedStatus() {
        return null;
    }

    @Override
    public StorageStatistics findLastKnownStatistics() {
        // The exception names this storage's type and the calling method.
        throw new StorageNotSupportedException(getStorageType(), "Storage", StorageNotSupportedException.getCallerMethodName());
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public int getPortNumber() {
        return netapp.getNode().getPortNumber();
    }

    @Override
    public boolean isSslConnection() {
        return netapp.getNode().getSslConnection();
    }

    @Override
    public boolean isUnregistered() {
        return false;
    }

    @Override
    public boolean isDemo() {
        return false;
    }

    @Override
    public void setDemo() {
        throw new StorageNotSupportedException(getStorageType(), "Storage", StorageNotSupportedException.getCallerMethodName());
    }

    @Override
    public Integer getMaxStreams() {
        return null;
    }
}
