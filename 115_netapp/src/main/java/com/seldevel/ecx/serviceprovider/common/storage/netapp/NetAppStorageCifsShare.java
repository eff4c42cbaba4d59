/*
 * Wraps one CIFS share reported by a NetApp storage server as a framework CIFS share. Storage,
 * server and site ids are taken from the owning NetAppStorageServer, while the access path,
 * vserver and volume names come from the share record.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp;

import com.seldevel.ecx.serviceprovider.common.storage.StorageCifsShare;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageObjectImpl;
import com.syncsort.dp.xsb.netappprovider.type.NetappCifsShare;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetAppStorageCifsShare extends StorageObjectImpl implements StorageCifsShare {

    private static final Logger logger = LoggerFactory.getLogger(NetAppStorageCifsShare.class);
    private static final String VENDOR = "NETAPP";
    private NetAppStorageServer server;
    private NetappCifsShare naCifsShare;

    public NetAppStorageCifsShare(NetAppStorageServer server, NetappCifsShare share) {
        // The key is the server key and share name joined by a colon, so server key K and share
        // data give K:data; the second argument is the share's access path.
        super(server.getKey() + ":" + share.getName(), share.getAccessPath(), share.getName(), NetAppCommonStorageProvider.RESOURCE_TYPE);
        this.server = server;
        naCifsShare = share;
    }

    @Override
    public String getStorageId() {
        return server.getStorageId();
    }

    @Override
    public String getStorageServerId() {
        return server.getStorageServerId();
    }

    @Override
    public String getSiteId() {
        return server.getSiteId();
    }

    @Override
    public String getAccessPath() {
        return naCifsShare.getAccessPath();
    }

    /**
     * Server and volume ids have no value here; only names are given, through getServer and
     * getVolume.
     */
    @Override
    public String getServerId() {
        return null;
    }

    @Override
    public String getServer() {
        return naCifsShare.getVserver();
    }

    @Override
    public String getVolumeId() {
        return null;
    }

    @Override
    public String getVolume() {
        return naCifsShare.getVolume();
    }

    public NetAppStorageServer getStorageServer() {
        return server;
    }

}
