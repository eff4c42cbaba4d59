/*
 * Recognizes the hyperv resource type, ignoring case, and creates Hyper-V management server
 * connections from connection details. SSL is off by default, and the chosen SSL setting picks the
 * default port.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorConnectionInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFactoryType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Defines the factory type for creating a Hyper-V management server connection.
 *
 */
public class HypervFactoryType implements HypervisorFactoryType {
	private static final String RESOURCE_TYPE = "hyperv";
	private static final int DEFAULT_HTTP_PORT = 5985;
	private static final int DEFAULT_HTTPS_PORT = 5986;
	
	@Override
	public boolean acceptsType(String type) {
		// Both type checks return false for null: this one by its explicit test, the other because
		// equalsIgnoreCase(null) is false.
		return type != null && type.equalsIgnoreCase(RESOURCE_TYPE);
	}
	
	@Override
	public boolean acceptsResourceType(String type) {
		return RESOURCE_TYPE.equalsIgnoreCase(type);
	};

	@Override
	public boolean useSslByDefault() {
		return false;
	}

	@Override
	public int getDefaultPort(boolean useSSL) {
		// True selects 5986, false selects 5985.
		return useSSL ? DEFAULT_HTTPS_PORT : DEFAULT_HTTP_PORT;
	}

	@Override
	public HypervisorManagementServer getServer(HypervisorConnectionInfo connectionInfo) {
		// A new server object is made on every call; nothing is cached here.
		HypervManagementServer server = new HypervManagementServer(connectionInfo);
		return server;
	}
}
