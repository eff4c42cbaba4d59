/*
 * Declares how callers obtain a HypervisorClient: by hypervisor key, optionally skipping a ping;
 * from management-server and host DTOs plus a key; or through a registrar lookup. The implementing
 * class decides how each client is built or found.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;

/**
 * Interface to get the appropriate client instance.
 */

public interface HypervisorClientFactory {
	 HypervisorClient getClient(String hypervisorKey);

	    HypervisorClient getClient(String hypervisorKey, boolean skipPing);

	    HypervisorClient getClient(HypervisorManagementServerDTO vcServer, HypervisorHostDTO hostServer,
	            String hypervisorKey);

	    HypervisorClient getClientFromRegistrar(String hypervisorKey, boolean skipPing);
}
