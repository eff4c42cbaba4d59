/*
 * Represents an Oracle application host in a recovery job: it supplies a localized type label and
 * finds the peer hosts that serve the same Oracle instance. getClusterHosts scans every AppHost
 * the hypervisor job context holds as another host. It keeps peers whose instance id matches this
 * host's, ignoring case, and whose URI differs from this host's. It then filters by role: source
 * peers on a revert job, target peers otherwise. Each kept or skipped peer is logged, and the
 * result is a new list that is empty when this host has no instance id or no peer matches.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.oracle;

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

public class OracleAppHost extends AppHost {
    
    private static final Logger logger = LoggerFactory.getLogger(OracleAppHost.class);
    
    public OracleAppHost() {}

    public OracleAppHost(Catalog.AppServer appServer, Catalog.TargetVM vm, InstanceCatalogLoader icl) {
        super(appServer, vm,icl);
    }

    /**
     * The label comes from the job's application message source in the log locale, not from any
     * host field.
     */
    public String getType(JobsessionContext jc, HypervisorJobContext vnajc) {
        return ApplicationMessageSourceContext.get(jc).getMessage(XSBEnv.getLogLocale(), LogMessages.ORACLE_SERVER);
    }
    
    @Override
    public List<AppHost> getClusterHosts(HypervisorJobContext vnajc) {
        final List<AppHost> clusterHosts = new ArrayList<AppHost>();
        String logMsg = "";
        // A null instance id matches no peer, so the method then returns an empty list.
        String instanceId = getInstanceId();

        for (AppHost clusterHost : vnajc.getOtherHosts(AppHost.class).values()) {
            // The URI check keeps this host out of its own cluster list, and equalsIgnoreCase lets
            // ids such as "ORCL" and "orcl" count as the same instance.
            if (instanceId != null && instanceId.equalsIgnoreCase(clusterHost.getInstanceId()) && !clusterHost.getUri().equals(getUri())) {
                // Source cluster hosts are used on revert, target cluster hosts otherwise.
                if ((clusterHost.isSource() && vnajc.isRevert()) || (!clusterHost.isSource() && !vnajc.isRevert())) {
                    
                    // For example, on a job that is not a revert, a target peer with the same
                    // instance id is added here while a source peer falls to the skip branch.
                    clusterHosts.add(clusterHost);                    
                    logMsg = String.format("OracleAppHost.getClusterHostsGet(): Found %s cluster host (%s) for host (%s), URI (%s).",
                        clusterHost.isSource() ? "source" : "target",
                            (null != clusterHost.getName()) ? clusterHost.getName() : "",
                            (null != this.getName()) ? this.getName() : "",
                            (null != this.getUri()) ? this.getUri() : ""                            
                            );
                    logger.info(logMsg);
                } else {
                    // Skipped peers still share the instance id; only their source or target role
                    // ruled them out.
                    logMsg = String.format("OracleAppHost.getClusterHostsGet(): Skip %s cluster host (%s) for host (%s), URI (%s).",
                            clusterHost.isSource() ? "source" : "target",
                            (null != clusterHost.getName()) ? clusterHost.getName() : "",
                                    (null != this.getName()) ? this.getName() : "",
                                    (null != this.getUri()) ? this.getUri() : ""
                                    );
                    logger.info(logMsg);
                }
            }
        }

        return clusterHosts;
    }
}
