/*
 * Callable that, for every VM grouped under its hosts, resolves the VM, its NICs with their
 * networks, and its host. It records these into two maps keyed by VM key. loadServers runs first
 * and builds one client and server per management server id. The per-VM loop then uses that server
 * to look up VMs that are not already attached. Errors for a single VM are logged and the loop
 * moves on. Both maps are stored on the shared info object only when the loop finishes.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.parallelCatalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualNic;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorHostInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorNetworkInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorProviderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The factory fetches this bean by this exact name, so the two must stay identical.
 */
@Component("parallelCatalogWroker")
@Scope("prototype")
public class ParallelCatalogWorker implements Callable<ParallelCatalogInfo> {

	@Autowired
	private HypervisorProviderUtils utils;

	private ParallelCatalogInfo parallelCatalogInfo;
	private static final Logger logger = LoggerFactory.getLogger(ParallelCatalogWorker.class);
	/**
	 * Keyed by management server id and filled by loadServers. Both maps belong to this worker
	 * instance only.
	 */
	private final Map<String, HypervisorManagementServer> serverMap = new HashMap<String, HypervisorManagementServer>();
	private final Map<String, HypervisorClient> hypervisorClientMap = new HashMap<String, HypervisorClient>();

	private TaskContext taskContext;

	/**
	 * The task context is captured here, so setting a different one on the info later has no
	 * effect on this worker.
	 */
	public ParallelCatalogWorker(ParallelCatalogInfo parallelCatalogInfo) {
		this.parallelCatalogInfo = parallelCatalogInfo;
		this.taskContext = parallelCatalogInfo.getTaskContext();
	}

	@Override
	public ParallelCatalogInfo call() throws Exception {
		// Must run before the loop, which reads servers from serverMap.
		loadServers();
		Map<String, Set<HypervisorNetworkInfo>> vmsToHypervisorNetwork = new HashMap<>();
		Map<String, HypervisorHost> vmsToHypervisorHosts = new HashMap<String, com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost>();
		Map<HypervisorHostInfo, Set<HypervisorVmInfo>> vmsOnHost = parallelCatalogInfo.getVmsBasedOnHost();
		Iterator<Entry<HypervisorHostInfo, Set<HypervisorVmInfo>>> it = vmsOnHost.entrySet().iterator();
		while (it.hasNext()) {
			Entry<HypervisorHostInfo, Set<HypervisorVmInfo>> vmsBasedOnHostEntry = it.next();

			HypervisorHostInfo hostInfo = vmsBasedOnHostEntry.getKey();
			HypervisorHost hypervisorHost = null;
			HypervisorInfo hypervisorInfo = hostInfo.getHypervisorInfo();

			HypervisorManagementServer server = serverMap.get(hypervisorInfo.getServerId());
			Set<HypervisorVmInfo> sourceInfoList = vmsBasedOnHostEntry.getValue();
			for (HypervisorVmInfo vmInfo : sourceInfoList) {
				// A cancel request ends the run at once unless the context says completed objects
				// should still be cataloged. On that path the partial maps are never stored.
				if (JobAndTaskContextUtils.isJobCancelRequested(taskContext)
						&& !JobAndTaskContextUtils.catalogCompletedObjects(taskContext)) {
					return parallelCatalogInfo;
				}
				try {
					// Reuses a VM already attached to the info and only queries the server by uuid
					// otherwise. A lookup failure falls to the outer catch, and that VM gets
					// neither network nor host data.
					HypervisorVirtualMachine vm = (vmInfo.getHypervisorVM() != null) ? vmInfo.getHypervisorVM()
							: server.getVirtualMachine(vmInfo.getUuid());
					try {
						// Attaching the VM means later passes over the same info skip the server
						// lookup.
						vmInfo.setHypervisorVM(vm);
						Long startTime = System.currentTimeMillis();
						Collection<HypervisorVirtualNic> nics = vm.getNics();
						
						Long endTime = System.currentTimeMillis();
						Long timeTaken = endTime - startTime;
						logger.info("Time taken vm.getNicss network call ++++++" + timeTaken);
						if (nics == null) {
							LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.NICS_RETURNED_VM.toString(),
									vm.getName());
							// continue moves to the next VM, so a VM with a null NIC list also
							// gets no host entry.
							continue;
						}
						Set<HypervisorNetworkInfo> setOfHypervisorNetworkInfos = new HashSet<>();
						for (HypervisorVirtualNic nic : nics) {
							Long nicCallForVm = System.currentTimeMillis();
							logger.info(LogUtil.getMessage(null, LogMessages.VM_NIC_NAME_NETWORKID_NETWORKNAME,
									vmInfo.getName(), nic.getKey(), nic.getName()));
							HypervisorNetworkInfo networkInfo = new HypervisorNetworkInfo();
							networkInfo.setNic(nic);

							HypervisorNetwork network = nic.getNetwork();
							// NICs without a network are logged and left out. A VM whose NICs all
							// lack networks still gets an empty set.
							if (network != null) {
								logger.info(LogUtil.getMessage(null, LogMessages.VM_NETWORK_NAME, vmInfo.getName(),
										network.getKey(), network.getName()));
								networkInfo.setNetwork(network);
								setOfHypervisorNetworkInfos.add(networkInfo);
							} else {
								logger.info("Unable to determine NIC network for VM {}", vm.getName());
							}
							logger.info("Time taken by nic.getNetwork() vcenter call +++++"
									+ (System.currentTimeMillis() - nicCallForVm));
						}
						vmsToHypervisorNetwork.put(vm.getKey(), setOfHypervisorNetworkInfos);

					} catch (Exception e) {
						logger.info("UNABLE_GET_NIC_INFORMATION_VM ::::" + e);
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_NIC_INFORMATION_VM,
								vmInfo.getName(), e.getMessage());

					}
					HypervisorHost host = null;
					try {

						// Failures here are caught separately, so the network data already
						// collected for this VM is kept.
						host = vm.getHost();

						vmsToHypervisorHosts.put(vm.getKey(), host);
					} catch (Exception hostException) {
						logger.info("UNABLE_GET_HOST_INFORMATION :::: " + hostException);
						LogUtil.jobLogError(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_HOST_INFORMATION.toString(),
								vm.getName(), hostException.getMessage());
					}

				} catch (Exception e) {
					logger.info("ERROR_GET_VM_INFO :::: " + e);
					String message = LogUtil.getMessage(null, LogMessages.ERROR_GET_VM_INFO, vmInfo.getName(),
							e.getMessage());
					logger.error(message);

				}
			}
		}

		// Reached only after every host and VM is processed; results are written into the same
		// object that came in.
		parallelCatalogInfo.setHypervisorVmToHostMap(vmsToHypervisorHosts);
		parallelCatalogInfo.setVmsToHypervisorNetwork(vmsToHypervisorNetwork);

		return parallelCatalogInfo;
	}

	/**
	 * Creates at most one client per server id. For example, two hosts that share server id s1
	 * cause one client creation, and the second host finds both maps filled. If either map lacks
	 * the id, both entries are rebuilt.
	 */
	private void loadServers() {
		Map<HypervisorHostInfo, Set<HypervisorVmInfo>> vmsOnHost = parallelCatalogInfo.getVmsBasedOnHost();
		Iterator<Entry<HypervisorHostInfo, Set<HypervisorVmInfo>>> it = vmsOnHost.entrySet().iterator();
		while (it.hasNext()) {
			Entry<HypervisorHostInfo, Set<HypervisorVmInfo>> vmsBasedOnHostEntry = it.next();
			vmsBasedOnHostEntry.getKey().getHypervisorInfo().getHref();

			HypervisorHostInfo hostInfo = vmsBasedOnHostEntry.getKey();
			HypervisorHost hypervisorHost = null;
			HypervisorInfo hypervisorInfo = hostInfo.getHypervisorInfo();

			// Create a client and server only once per management server id
			if (serverMap.get(hypervisorInfo.getServerId()) == null
					|| hypervisorClientMap.get(hypervisorInfo.getServerId()) == null) {
				HypervisorClient hypervisorclient = utils.getHypervisorClient(hypervisorInfo, true);
				hypervisorClientMap.put(hypervisorInfo.getServerId(), hypervisorclient);
				HypervisorManagementServer server = hypervisorclient.getServer();
				serverMap.put(hypervisorInfo.getServerId(), server);
			}
		}
	}
}
