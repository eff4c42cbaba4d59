/*
 * Wraps a cluster network and maps each cluster node to the virtual switch behind its adapter on
 * that network. The map is built lazily on the first lookup: the cluster client lists the
 * network's interfaces, and each node's own client names the switch for its adapter.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Network;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_NetworkInterface;
import com.seldevel.dp.xsb.hyperv.HyperVClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements a hyperv cluster network object
 *
 */
public class HypervClusterNetwork extends HypervObject implements HypervisorNetwork {
	private static final Logger logger = LoggerFactory.getLogger(HypervClusterNetwork.class);
	
	private HypervCluster cluster;
	private MSCluster_Network network;
	private Map<String, String> vswMap;

	public HypervClusterNetwork(HypervCluster cluster, MSCluster_Network network) {
		super(network.Id, network.Name);
		this.cluster = cluster;
		this.network = network;
	}

	@Override
	public Object getNativeObject() {
		return network;
	}

	@Override
	public Collection<HypervisorHost> getHosts() {
		return cluster.getHosts();
	}
	
	@Override
	HypervObject getParent() {
		return cluster;
	}
	
	public String getHostNetworkId(String hostName) {
		HyperVClient client = cluster.getClient();
		synchronized (this) {
			// The map is built only once, so nodes missing after a failed or partial build stay
			// missing on later calls.
			if (vswMap == null) {
				vswMap = new HashMap<>();
				try {
					List<MSCluster_NetworkInterface> netInts = client.getClusterNetworkInterfaces(network.Name);
					for (MSCluster_NetworkInterface netInt : netInts) {
						try {
							// Each node is asked separately so that one unreachable node only
							// drops its own entry instead of the whole map.
							String vswId = cluster.getHost(netInt.Node).getClient().getSwitchIdFromAdapter(netInt.AdapterId);
							vswMap.put(netInt.Node, vswId);
						} catch (Exception e) {
							logger.info("Failed get related virutal switch id of cluster network ({}) on node ({}). {}", 
									network.Name, netInt.Node, e.toString());
						}
					}
				} catch (Exception e) {
					logger.warn("Failed to get interfaces of cluster network ({}) . {}", 
							network.Name, e.toString());
				}
			}
		}
		
		// A host name with no entry, including one whose lookup failed, yields null.
		return vswMap.get(hostName);
	}
}
