/*
 * Callback passed as cancelUpdater to VadpProxy lookups, reporting whether the job has been
 * cancelled.
 */
package com.seldevel.ecx.serviceprovider.vadpproxy;

public interface VadpProxyUpdater {
    boolean isCancelled();
}
