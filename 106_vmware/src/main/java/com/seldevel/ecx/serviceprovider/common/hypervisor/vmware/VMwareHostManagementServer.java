/*
 * Management server for a direct host connection rather than a vCenter. It reuses the base server
 * and overrides only its capability answers: no folder support, no static distributed switch
 * support, and isVCenter false. It returns a file-based VM migrator and takes its unique id
 * straight from the connection info.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.restclient.RestClientFactory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorConnectionInfo;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxyFactory;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.vsphereprovider.VsphereProvider;

/**
 * VSphere direct connection management server
 */
public class VMwareHostManagementServer extends VMwareManagementServer {

	/**
	 * Constructor.
	 *
	 * @param connectionInfo
	 * @param vsphereProvider
	 * @param vadpProxyFactory
	 * @param preferenceServiceFactory
	 * @param restClientFactory
	 * @param sppRestClient
	 */
	public VMwareHostManagementServer(HypervisorConnectionInfo connectionInfo, VsphereProvider vsphereProvider,
			VadpProxyFactory vadpProxyFactory, PreferenceServiceFactory preferenceServiceFactory,
			RestClientFactory restClientFactory, SppRestClient sppRestClient) {
		super(connectionInfo, vsphereProvider, vadpProxyFactory, preferenceServiceFactory, restClientFactory,
				sppRestClient);
	}

	@Override
	public String getUniqueId() {
		return getConnectionInfo().getUniqueId();
	}

	@Override
	public VmMigrator getVmMigrator() {
		// A new migrator bound to this server is built on each call.
		return new FileVmMigrator(this);
	}

	@Override
	public boolean supportsFolder() {
		return false;
	}

	@Override
	public String getNicAddressType() {
		// A fixed value reported for every NIC on this connection type.
		return "Generated";
	}

	@Override
	public boolean supportsStaticDvs() {
		return false;
	}

	@Override
	public boolean isVCenter() {
		return false;
	}

}
