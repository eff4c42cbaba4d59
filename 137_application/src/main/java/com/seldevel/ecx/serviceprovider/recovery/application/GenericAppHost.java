/*
 * Application host with a fixed type label and a list of the other cluster hosts, taken from the
 * hypervisor job context.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.List;

public class GenericAppHost extends AppHost {

	public GenericAppHost() {}

	public GenericAppHost(Catalog.AppServer appServer, Catalog.HypervisorVm vm,
			Catalog.ApplicationInstance catalogInstance) {
		super(appServer, vm, catalogInstance);
	}

	@Override
	public String getType(JobsessionContext jc, HypervisorJobContext hjc) {
		return LogUtil.getMessage(null, LogMessages.HOST);
	}

	@Override
	public List<AppHost> getClusterHosts(HypervisorJobContext hjc) {
		List<AppHost> clusterHosts = new ArrayList<AppHost>();
		// Peers are listed only when a target is specified; without one the list is empty. Hosts
		// whose URI equals this host's are dropped, so this host never lists itself.
		if (hjc.isTargetSpecified()) {
			for (AppHost clusterHost : hjc.getOtherHosts(AppHost.class).values()) {
				if (!clusterHost.getUri().equals(getUri())) {
					clusterHosts.add(clusterHost);
				}
			}
		}
		return clusterHosts;
	}
}
