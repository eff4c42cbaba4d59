/*
 * Holds operational settings for a hypervisor. The snapshot concurrency is copied from
 * HypervisorOpProperties, and veServerInfo is supplied separately through its setter.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorOpProperties;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;

public class HypervisorOpPropertiesResource extends BaseResourceSupport{
	
	private int snapshotConcurrency;
	private SpectrumProtectVEServerInfoResource veServerInfo;

	public HypervisorOpPropertiesResource(HypervisorOpProperties opProperties){
		this.updateFromOpProperties(opProperties);
	}
	public HypervisorOpPropertiesResource(){}
	
	/**
	 * A null argument changes nothing, so snapshotConcurrency keeps its current value, which is 0
	 * after the no-argument constructor.
	 */
	public void updateFromOpProperties (HypervisorOpProperties opProperties) {
		if(opProperties!=null){
			setSnapshotConcurrency(opProperties.getSnapshotConcurrency());
		}
	}

	public SpectrumProtectVEServerInfoResource getVeServerInfo() {
		return veServerInfo;
	}

	public void setVeServerInfo(SpectrumProtectVEServerInfoResource veServerInfo) {
		this.veServerInfo = veServerInfo;
	}

	public int getSnapshotConcurrency() {
		return snapshotConcurrency;
	}
	public void setSnapshotConcurrency(int snapshotConcurrency) {
		this.snapshotConcurrency = snapshotConcurrency;
	}
}
