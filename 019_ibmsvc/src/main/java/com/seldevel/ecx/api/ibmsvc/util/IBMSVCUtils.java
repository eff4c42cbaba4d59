package com.seldevel.ecx.api.ibmsvc.util;

import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.syncsort.dp.xsb.commons.plugin.ServiceInstances;

import org.springframework.beans.factory.annotation.Autowired;

public class IBMSVCUtils {

	@Autowired
	ServiceInstances<IBMSVCProvider> ibmsvcProviderInstances;

	/**
	 * The provider that runs IBM SVC CLI commands on the server.
	 */
	public IBMSVCProvider getCliIbmsvcProvider() {
		return ibmsvcProviderInstances.getSvcInstance("CLI");
	}

	/**
	 * The read-only provider that answers from the catalog.
	 */
	public IBMSVCProvider getCatalogIbmsvcProvider() {
		return ibmsvcProviderInstances.getSvcInstance("CATALOG");
	}
}
