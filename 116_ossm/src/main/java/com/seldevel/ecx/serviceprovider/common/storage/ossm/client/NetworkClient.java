/*
 * Returns the networks as one list typed as Network or a subtype.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

import java.util.List;

public interface NetworkClient {
	List<? extends Network> getNetworks();
}
