/*
 * Formats log lines for one automatic push-update run over registered proxies. There is one call
 * per stage: onBegin for the counts, then, for each proxy, either a suspended skip or a before
 * message followed by a success or failure message, and finally onComplete with the totals.
 * Instances hold no state and share one static SLF4J logger.
 */
package com.seldevel.ecx.vadp.service.impl;

import com.seldevel.ecx.vadp.common.domain.AutoUpdateResults;
import com.seldevel.ecx.vadp.common.domain.Vadp;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VadpAutoPushUpdateServiceLogger {
    private static final Logger logger = LoggerFactory.getLogger(VadpAutoPushUpdateServiceLogger.class);

    private VadpAutoPushUpdateServiceLogger() {

    }

    public static VadpAutoPushUpdateServiceLogger newInstance() {
        return new VadpAutoPushUpdateServiceLogger();
    }

    public void onBegin(Optional<String> localInstallerVersion, List<Vadp> availableVadps) {
        long availableVadpCount = availableVadps.size();
        // Only proxies flagged by isUpdateAvailable count. For example, 5 registered with 2
        // flagged logs "registered: 5, requires update: 2".
        long vadpsToBeUpdatedCount = availableVadps.stream().filter(Vadp::isUpdateAvailable).count();

        logger.info("Automatically push-updating VADP proxies [registered: " + availableVadpCount + ", requires update: "
                + vadpsToBeUpdatedCount + "]...");
    }

    public void onComplete(AutoUpdateResults results) {
        // The totals are read from the results object, not recounted here.
        long successCount = results.getSuccessCount();
        long skippedCount = results.getSkippedCount();
        long failedCount = results.getFailedCount();

        logger.info("Completed automatic push-update of VADP proxies [success: " + successCount + ", skipped: " + skippedCount
                + ", failed: " + failedCount + "]");
    }

    public void beforeAutoPushUpdate(Optional<String> localInstallerVersion, Vadp vadp) {
        // When the local installer version is empty, the message shows "Unknown".
        logger.info("Update found for VADP with name " + vadp.getDisplayName() + " (current version: "
                + vadp.getVersion() + ", available version: " + localInstallerVersion.orElse("Unknown")
                + ". Attempting to automatically update " + vadp.getDisplayName() + "...");
    }

    public void onSuspendedVadp(Vadp vadp) {
        logger.info("VADP with name " + vadp.getDisplayName() + " is suspended and will be skipped");
    }

    public void afterSuccessfulAutoPushUpdate(Vadp vadp) {
        logger.info("Automatic update of " + vadp.getDisplayName() + " successful");
    }

    public void afterFailedAutoPushUpdate(Vadp vadp, Exception e) {
        // Logs at warn level with only the exception's message, without its stack trace. A null
        // message prints as "null".
        logger.warn("Cannot automatically update VADP with name " + vadp.getDisplayName() + ". Manual update required. "
                + "[Error => " + e.getMessage() + "]");
    }
}
