package com.seldevel.ecx.serviceprovider.recovery.application.sql;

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

/**
 * SQL Server flavour of AppHost. It selects the other hosts of the same SQL instance that take
 * part in a recovery.
 */
public class SqlAppHost extends AppHost {
	private static final Logger logger = LoggerFactory.getLogger(SqlAppHost.class);

	public SqlAppHost() {
		super();
	}

	public SqlAppHost(Catalog.AppServer appServer, Catalog.TargetVM vm, InstanceCatalogLoader icl) {
		super(appServer, vm, icl);
	}

	public String getType(JobsessionContext jc, HypervisorJobContext vnajc) {
		// The type label is the localized SQL Server message in the log locale, so it is display
		// text and not an identifier.
		return ApplicationMessageSourceContext.get(jc).getMessage(XSBEnv.getLogLocale(), LogMessages.SQL_SERVER);
	}

	@Override
	public List<AppHost> getClusterHosts(HypervisorJobContext vnajc) {

		List<AppHost> clusterHosts = new ArrayList<>();
		String logMsg = "";
		String instanceId = getInstanceId();
		// A host without an instance id has no cluster peers, so an empty list is returned.
		if (instanceId != null) {
			// Step 1: Retrieve the restore type (restore to origin or restore to alternate) and recovery type (revert or not revert).
			boolean isRevert = vnajc.isRevert();
			boolean restoreToOrigin = !vnajc.isTargetSpecified();

			// Step 2: Retrieve & process other hosts that are part of source protected group.
			for (AppHost clusterHost : vnajc.getOtherHosts(AppHost.class).values()) {
				// Do for those AppHost objects that belong to same instance as this Sql AppHost 
				// instance. Avoid processing Sql AppHost instance itself.
				if (instanceId.equalsIgnoreCase(clusterHost.getInstanceId())
						&& !clusterHost.getUri().equals(getUri())) {
					// A source/target host is considered a cluster host (valid for recovery
					//	operation) if above retrieved recovery and restore type matches with 
					//  the restore type of a cluster host.
					boolean isSource = clusterHost.isSource();
					// Source hosts are kept only when restoring to origin or reverting. Target
					// hosts are kept only when not reverting. For example, an alternate-target
					// restore without revert keeps targets and skips sources, and a revert keeps
					// only sources.
					if ((isSource && (restoreToOrigin || isRevert)) || (!isSource && !isRevert)) {
						clusterHosts.add(clusterHost);
						logMsg = String.format("SqlAppHost.getClusterHostsGet(): Found %s cluster host (%s) for host (%s), URI (%s).",
							(isSource) ? "source" : "target",
							(null != clusterHost.getName()) ? clusterHost.getName() : "",
							(null != getName()) ? getName() : "",
							(null != getUri()) ? getUri() : "");
						logger.info(logMsg);
					} else { // Skip an unsuitable cluster host.
						logMsg = String.format("SqlAppHost.getClusterHostsGet(): Skip %s cluster host (%s) for host (%s), URI (%s).",
							(isSource) ? "source" : "target",
							(null != clusterHost.getName()) ? clusterHost.getName() : "",
							(null != getName()) ? getName() : "",
							(null != getUri()) ? getUri() : "");
						logger.info(logMsg);
					}
				} // end_if
			} // end_for
		} // end_if

		// Never null; the list is empty when no peer matched.
		return clusterHosts;
	}
}
