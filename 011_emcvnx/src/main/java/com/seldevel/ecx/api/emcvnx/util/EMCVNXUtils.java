package com.seldevel.ecx.api.emcvnx.util;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.syncsort.dp.xsb.commons.plugin.ServiceInstances;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Picks the EMC VNX provider by name: "IMPL" talks to the array, "CATALOG" reads the catalog.
 */
public class EMCVNXUtils {

	@Autowired
	ServiceInstances<EMCVNXProvider> emcvnxProviderInstances;

	public EMCVNXProvider getCatalogEmcvnxProvider() {
		return emcvnxProviderInstances.getSvcInstance("CATALOG");
	}

	public EMCVNXProvider getImplEmcvnxProvider() {
		return emcvnxProviderInstances.getSvcInstance("IMPL");
	}
}
