/*
 * Describes a storage network port as a path-tree node: its addresses or WWPN, the protocols it
 * carries and its catalog record.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogNetInterface;

import java.util.ArrayList;
import java.util.List;

public interface StorageNetInterface extends StoragePathObject {

    String getIpAddress();

    String getWwpn();

    boolean isNfs();

    boolean isIscsi();

    boolean isFc();

    String getServerGroupKey();

    PluginStorageCatalogNetInterface getCatalogObject();

    boolean isCifs();

    boolean isForData();

    /**
     * Returns a new empty list on each call unless overridden.
     */
    default List<String> getAllIpAddresses() {
        return new ArrayList<>();
    }
}
