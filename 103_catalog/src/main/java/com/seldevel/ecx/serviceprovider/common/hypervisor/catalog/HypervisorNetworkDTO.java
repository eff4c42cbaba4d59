/*
 * Builds and holds the catalog record for a hypervisor network: the keys of the hosts attached to
 * it, the datacenter ids, and a cluster summary when several hosts share the network. from copies
 * the common properties and then fills the host and datacenter data in two separate try blocks, so
 * a failure in one still leaves the other filled. The overload with a path builder also picks the
 * object whose paths the network inherits, based on how many hosts it has.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hypervisor Network
 */
public class HypervisorNetworkDTO extends HypervisorObjectDTO {
    private static final Logger logger = LoggerFactory.getLogger(HypervisorNetworkDTO.class);

    /**
     * hostIds and datacenterIds stay null when their lookups fail or, for hosts, when the network
     * reports null hosts.
     */
    private List<String> hostIds;
    private ObjectSummary cluster;
    private List<String> datacenterIds;

    public HypervisorNetworkDTO() {
    }

    public List<String> getDatacenterIds() {
        return datacenterIds;
    }

    public void setDatacenterIds(List<String> datacenterIds) {
        this.datacenterIds = datacenterIds;
    }

    public List<String> getHostIds() {
        return hostIds;
    }

    public void setHostIds(List<String> hostIds) {
        this.hostIds = hostIds;
    }

    public ObjectSummary getCluster() {
        return cluster;
    }

    public void setCluster(ObjectSummary cluster) {
        this.cluster = cluster;
    }

    /**
     * Create a new catalog object from a hypervisor network.
     */
    public static HypervisorNetworkDTO from(HypervisorNetwork network,
                                            HypervisorCommon hypervisor,
                                            HypervisorManagementServer server) {
        HypervisorNetworkDTO catalogNet = new HypervisorNetworkDTO();

        HypervisorCatalogUtil.setCommonProperties(network, catalogNet, hypervisor, server);

        try {
            // Host keys are gathered in iteration order. When the host lookup throws, a job
            // warning is logged and both the host ids and the cluster stay unset.
            Collection<HypervisorHost> hosts = network.getHosts();
            List<String> ids = new ArrayList<String>();
            HypervisorCluster cluster = null;
            if (hosts != null) {
                for (HypervisorHost host : hosts) {
                    ids.add(host.getKey());
                }
                catalogNet.setHostIds(ids);
                // A cluster is recorded only when there is more than one host, and it is taken
                // from the first host returned. For example, hosts A and B in cluster C give
                // cluster C, while a single host leaves the cluster null.
                if (hosts.size() > 1) {
                    cluster = hosts.iterator().next().getCluster();
                    if (cluster != null) {
                        catalogNet.setCluster(new ObjectSummary(cluster));
                    }
                }
            }
        }
        catch (Exception ex) {
            LogUtil.jobLogWarn(logger,"getHosts() failed for network: " + network.getName(), ex);
        }

        try {
            List<String> dcIds = new ArrayList<String>();
            // The ids are copied into a new list. If getDatacenterIds returns null, the loop
            // throws a NullPointerException, which the catch below handles, leaving datacenterIds
            // null.
            for (String dcId : network.getDatacenterIds()){
                dcIds.add(dcId);
            }
            catalogNet.setDatacenterIds(dcIds);
        }
        catch (Exception ex) {
           // Unlike the host failure above, this goes to the plain logger and records only the
           // exception message.
           logger.warn("Get datacenter failed for network" + ex.getMessage());
        }
        return catalogNet;
    }

    public static HypervisorNetworkDTO from(HypervisorNetwork network,
                                            HypervisorCommon hypervisor,
                                            HypervisorManagementServer server,
                                            HypervisorPathBuilder pathBuilder) {
        HypervisorNetworkDTO catalogNet = from(network, hypervisor, server);
        // getHosts is called again here outside any try block, so an exception from it reaches the
        // caller. With null or empty hosts, no paths are added.
        Collection<HypervisorHost> hosts = network.getHosts();
        if (hosts != null && !hosts.isEmpty()) {
            HypervisorHost host = hosts.iterator().next();
            // One host means the network takes that host's paths. With several hosts, it takes the
            // first host's datacenter paths, or that host's management server paths when it has no
            // datacenter. For example, two hosts with no datacenter give the management server's
            // paths.
            if (hosts.size() == 1) {
                HypervisorCatalogUtil.addPaths(host, catalogNet, pathBuilder);
            }
            else {
                HypervisorVirtualDatacenter dc = host.getDatacenter();
                if (dc != null) {
                    HypervisorCatalogUtil.addPaths(dc, catalogNet, pathBuilder);
                } else {
                    HypervisorCatalogUtil.addPaths(host.getManagementServer(), catalogNet, pathBuilder);
                }
            }
        }

        return catalogNet;
    }
}
