/*
 * Wraps a storage network interface so that it reports the storage's host address as its IP
 * address. Every other interface method passes straight through to the wrapped interface, and
 * isForData always answers false. The Storage supplies only the address; all keys, names, IDs and
 * protocol flags come from the wrapped interface.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogNetInterface;

public class ConnectByHostStorageNetInterface implements StorageNetInterface {

    private final Storage storage;
    /**
     * Wrapped interface; every call except getIpAddress and isForData delegates to it.
     */
    private final StorageNetInterface ni;
    
    /**
     * Neither argument is null-checked here; a null one fails on the first call that uses it.
     */
    public ConnectByHostStorageNetInterface(Storage storage, StorageNetInterface ni) {
        this.storage = storage;
        this.ni = ni;
    }
    
    @Override
    public String getParentKey() {
        return ni.getParentKey();
    }

    @Override
    public StoragePathObject getPathParent() {
        return ni.getPathParent();
    }

    @Override
    public StorageObjectType getStorageObjectType() {
        return ni.getStorageObjectType();
    }

    @Override
    public boolean isInPath() {
        return ni.isInPath();
    }

    @Override
    public String getKey() {
        return ni.getKey();
    }

    @Override
    public String getId() {
        return ni.getId();
    }

    @Override
    public String getName() {
        return ni.getName();
    }

    @Override
    public String getStorageType() {
        return ni.getStorageType();
    }

    @Override
    public String getStorageId() {
        return ni.getStorageId();
    }

    @Override
    public String getStorageServerId() {
        return ni.getStorageServerId();
    }

    @Override
    public String getSiteId() {
        return ni.getSiteId();
    }

    /**
     * The one interface method that does not delegate: the address comes from the Storage's host
     * address, ignoring whatever address the wrapped interface holds.
     */
    @Override
    public String getIpAddress() {
        return storage.getHostAddress();
    }

    @Override
    public String getWwpn() {
        return ni.getWwpn();
    }

    @Override
    public boolean isNfs() {
        return ni.isNfs();
    }

    @Override
    public boolean isIscsi() {
        return ni.isIscsi();
    }

    @Override
    public boolean isFc() {
        return ni.isFc();
    }

    @Override
    public String getServerGroupKey() {
        return ni.getServerGroupKey();
    }

    @Override
    public PluginStorageCatalogNetInterface getCatalogObject() {
        return ni.getCatalogObject();
    }

    @Override
    public boolean isCifs() {
        return ni.isCifs();
    }

    public boolean isForData() {
       return false;
    }

}
