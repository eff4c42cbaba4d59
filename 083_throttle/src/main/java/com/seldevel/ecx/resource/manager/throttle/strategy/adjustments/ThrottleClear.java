/*
 * Adjustment that removes the current throttle from one storage server and then logs the storage
 * and server names.
 */
package com.seldevel.ecx.resource.manager.throttle.strategy.adjustments;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThrottleClear implements ThrottleAdjustment {

    private static final Logger logger = LoggerFactory.getLogger(ThrottleClear.class);
    private final StorageServer server;

    public ThrottleClear(StorageServer server) {
        this.server = server;
    }

    @Override
    public void adjust() {
        // Clearing comes before logging, so the info line is written only if clearCurrentThrottle
        // returns without throwing.
        server.clearCurrentThrottle();
        logger.info("Cleared throttle of storage server (storage: "
                    + server.getStorage().getName()
                    + ", server: "
                    + server.getName()
                    + ").");
    }

}
