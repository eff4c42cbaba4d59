/*
 * Represents a cache server host during recovery. It labels itself with a localized server type
 * and finds the peer hosts that share its application instance. CacheAppCleanupStep uses those
 * peers to extend cleanup to the whole cluster.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.iscache;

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

public class  CacheAppHost extends AppHost {

    private static final Logger logger = LoggerFactory.getLogger(CacheAppHost.class);

	public CacheAppHost() {
		super();
	}

	public CacheAppHost(Catalog.AppServer appServer, Catalog.TargetVM vm, InstanceCatalogLoader instanceCatalogLoader) {
		super(appServer, vm, instanceCatalogLoader);
	}
	
	/**
	 * The type label is looked up in the job's application message source for the log locale, not
	 * stored on the host.
	 */
	public String getType(JobsessionContext jc, HypervisorJobContext vnajc) {		
		return ApplicationMessageSourceContext.get(jc).getMessage(XSBEnv.getLogLocale(), LogMessages.ISCACHE_SERVER);
	}

    /**
     * Builds a new list on each call from the job's other hosts. A host is kept only if it shares
     * this host's instance id (case-insensitive), has a different URI, and is on the side that
     * matches the mode: source hosts when reverting, target hosts otherwise. For example, with
     * revert off, a target host with the same instance id and another URI is added, while a source
     * host is skipped and logged.
     */
    @Override
    public List<AppHost> getClusterHosts(HypervisorJobContext vnajc) {
        List<AppHost> hosts = new ArrayList<AppHost>();
        String hostInfo = "";
        // With a null instance id no host can match, so the result is empty.
        String instanceUuid = this.getInstanceId();
        // Cluster hosts are matched by instance id, excluding this host itself

        for (AppHost host : vnajc.getOtherHosts(AppHost.class).values())
            if (instanceUuid != null && instanceUuid.equalsIgnoreCase(host.getInstanceId()))
                if (! host.getUri().equals(this.getUri()))
                    if ( (host.isSource() && vnajc.isRevert()) || (! host.isSource() && ! vnajc.isRevert()) ){
                        hosts.add(host);
                        hostInfo = String.format("CacheAppHost.getClusterHostsGet(): Found %s cluster host (%s) for host (%s), URI (%s).",
                                (host.isSource() ? "source" : "target"),
                                (null != host.getName() ? host.getName() : ""),
                                (null != this.getName() ? this.getName() : ""),
                                (null != this.getUri() ? this.getUri() : ""));
                        logger.info(hostInfo);
                    } else {
                        hostInfo = String.format("CacheAppHost.getClusterHostsGet(): Skip %s cluster host (%s) for host (%s), URI (%s).",
                                (host.isSource() ? "source" : "target"),
                                (null != host.getName() ? host.getName() : ""),
                                (null != this.getName() ? this.getName() : ""),
                                (null != this.getUri() ? this.getUri() : ""));
                        logger.info(hostInfo);
                    }
        // The result can be empty, and callers loop over it without a null check.
        return hosts;
    }

}
