/*
 * AppHost for SAP HANA. It reports its type as the localized SAPHANA_SERVER message and finds
 * cluster peers that share its instance id, picking source or target peers according to whether
 * the job is a revert.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.saphana;

import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.ApplicationMessageSourceContext;
import com.seldevel.ecx.serviceprovider.recovery.application.InstanceCatalogLoader;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaphanaAppHost extends AppHost {

	private static final Logger logger = LoggerFactory
			.getLogger(SaphanaAppHost.class);

	public SaphanaAppHost() {
		super();
	}

	public SaphanaAppHost(Catalog.AppServer appServer, Catalog.TargetVM vm,
			InstanceCatalogLoader icl) {
		super(appServer, vm, icl);
	}

	@Override
	public String getType(JobsessionContext jc, HypervisorJobContext vnajc) {
		return ApplicationMessageSourceContext.get(jc).getMessage(
				XSBEnv.getLogLocale(), LogMessages.SAPHANA_SERVER);
	}

	/**
	 * A peer is another host from vnajc.getOtherHosts with the same instance id, ignoring case,
	 * and a different URI. Revert jobs keep only source peers, and other jobs keep only non-source
	 * ones. For example, in a non-revert job with this host's id "X", target B with id "x" is kept
	 * and source C with id "X" is skipped. A null instance id yields an empty list.
	 */
	@Override
	public List<AppHost> getClusterHosts(HypervisorJobContext vnajc) {
		List<AppHost> clusterHosts = new ArrayList<AppHost>();
		String logMsg = "";
		
			String instanceId = this.getInstanceId();

			for (AppHost host : vnajc.getOtherHosts(AppHost.class).values()) {
			if ((instanceId != null) && instanceId.equalsIgnoreCase(host.getInstanceId())) {
					// Skips this host's own entry by URI.
					if ((host.getUri().equals(this.getUri())))
						continue;
					if (((host.isSource()) && vnajc.isRevert())
							|| ((!host.isSource()) && (!vnajc.isRevert()))) {
						clusterHosts.add(host);
						logMsg = String
								.format("SaphanaAppHost.getClusterHostsGet(): Found %s cluster host (%s) for host (%s), URI (%s).",
										(host.isSource() ? "source" : "target"),
										(null != host.getName() ? host.getName() : ""),
										(null != this.getName() ? this.getName() : ""),
										(null != this.getUri() ? this.getUri() : ""));
						logger.info(logMsg);
					} else {
						logMsg = String
								.format("SaphanaAppHost.getClusterHostsGet(): Skip %s cluster host (%s) for host (%s), URI (%s).",
										(host.isSource() ? "source" : "target"),
										(null != host.getName() ? host.getName() : ""),
										(null != this.getName() ? this.getName() : ""),
										(null != this.getUri() ? this.getUri() : ""));
						logger.info(logMsg);
					}
				}
			
		}

		return clusterHosts;
	}

}
