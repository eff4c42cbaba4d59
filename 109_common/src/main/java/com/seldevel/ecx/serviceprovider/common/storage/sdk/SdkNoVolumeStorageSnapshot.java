/*
 * Represents a server snapshot that belongs to no volume: it hands the snapshot base a null volume
 * and answers null for the offload partner id, partner type and provider id.
 */
package com.seldevel.ecx.serviceprovider.common.storage.sdk;

import com.seldevel.ecx.serviceprovider.common.storage.sdk.client.Snapshot;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdkNoVolumeStorageSnapshot extends SdkStorageSnapshot {

    private static final Logger logger = LoggerFactory.getLogger(SdkNoVolumeStorageSnapshot.class);

    private final SdkStorageServer server;

    public SdkNoVolumeStorageSnapshot(SdkStorageServer server, Snapshot snapshot) {
        // Null takes the volume's place, so base code must not assume a volume exists.
        super(server, null, snapshot);
        this.server = server;
    }

    @Override
    public String getOffloadPartnerId() {
        return null;
    }

    @Override
    public String getOffloadPartnerType() {
        return null;
    }

    @Override
    public String getOffloadProviderId() {
        return null;
    }
}
