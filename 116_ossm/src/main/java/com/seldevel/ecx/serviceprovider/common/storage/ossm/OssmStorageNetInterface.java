/*
 * Wraps an OSSM Network as a network-interface child of the storage server, taking its id and name
 * from the network. isNfs depends on the address text, while every other protocol flag returns a
 * fixed false. The catalog record is built by StorageCatalogUtil from this object, the raw
 * network, and the storage and server it belongs to.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm;

import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Network;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OssmStorageNetInterface extends OssmBaseStoragePathObject implements StorageNetInterface {

    private final static Logger logger = LoggerFactory.getLogger(OssmStorageVolume.class);

    private final Network network;

    public OssmStorageNetInterface(OssmStorageServer server, Network network) {
        super(server, StorageObjectType.NET_INTERFACE, network.getNetworkId(), network.getName());
        this.network = network;
    }

    @Override
    public String getIpAddress() {
        return network.getIpAddress();
    }

    @Override
    public String getWwpn() {
        return null;
    }

    @Override
    public boolean isNfs() {
        if (network.getIpAddress().contains(".")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isCifs() {
        return false;
    }

    @Override
    public boolean isIscsi() {
        return false;
    }

    @Override
    public boolean isFc() {
        return false;
    }

    @Override
    public boolean isForData() {
        return false;
    }

    @Override
    public String getServerGroupKey() {
        // Returns an empty key rather than null.
        return "";
    }

    @Override
    public PluginStorageCatalogNetInterface getCatalogObject() {
        // getStorage and getServer are resolved through the parent server given to the
        // constructor.
        return StorageCatalogUtil.getNetInterfaceCatalogObject(this, network, getStorage(), getServer());
    }


}
