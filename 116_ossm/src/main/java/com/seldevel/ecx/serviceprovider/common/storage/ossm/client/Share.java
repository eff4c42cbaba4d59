/*
 * Marker type for a share record; beyond verify it exposes nothing to its holders.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

public interface Share extends Verifiable {
}
