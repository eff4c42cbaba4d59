/*
 * Read view of a registered proxy: id, name, address and port, status, creation and last sync
 * times, node, version, and its offline and out-of-sync flags.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

public interface Proxy extends Verifiable {
    Integer getId();
    String getName();
    String getAddr();
    Integer getPort();
    Integer getStatus();
    String getCreatedTime();
    String getLastSyncTime();
    Object getNode();
    Boolean isOfflineMa();
    Boolean isOutOfSync();
    String getVersion();
}
