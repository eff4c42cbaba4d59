/*
 * Gives catalog fetchers the hypervisor and management server of a wrapped client, one shared path
 * builder, and the catalog provider id of the current run.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;

/**
 * Contains hypervisor specific client (if any), hypervisor server and pathbuilder.
 *
 */
public class HypervisorCatClient {

	private HypervisorClient client;
	/**
	 * Built once with a null argument and shared by every caller of getPathBuilder.
	 */
	private final HypervisorPathBuilder pathBuilder = new HypervisorPathBuilder(null);
	/**
	 * Null until setCatProvId is called. GetVolume dereferences it, so it must be set before
	 * cataloging starts.
	 */
	private CatalogProviderId catProvId;

	public HypervisorCatClient(HypervisorClient client) {
		this.client = client;
	}

	public HypervisorCommon getHypervisor() {
		return client.getHypervisor();
	}
	
	public HypervisorManagementServer getServer() {
		return client.getServer();
	}
	
	public HypervisorPathBuilder getPathBuilder() {
		return pathBuilder;
	}

	public CatalogProviderId getCatProvId() {
		return catProvId;
	}

	public void setCatProvId(CatalogProviderId catProvId) {
		this.catProvId = catProvId;
	}
	
	
}
