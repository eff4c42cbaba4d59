/*
 * Picks a storage server for each VM by keeping only servers whose reported size is larger than
 * the VM's required size, then choosing the one with the lowest VM count held by
 * LoadBalancerTracker. After each pick it records one more VM against the chosen server in the
 * tracker. The batch method calls the single-VM method once per VM, in list order, using each VM's
 * committed size as the required size. The ratio value this strategy reports is fixed at 1.0.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("VMCOUNTLOADBALANCE")
public class VsnapSizeVmCountLoadBalanceStrategy implements LoadBalanceStrategy {

	@Autowired
	private LoadBalancerTracker loadBalanceTracker;

	/**
	 * Stays 1.0f because nothing in this class assigns it; getRatioValue and printMessage both
	 * report it.
	 */
	private Float ratioVal = 1.0f;

	private static final Logger logger = LoggerFactory.getLogger(VsnapSizeVmCountLoadBalanceStrategy.class);

	public VsnapSizeVmCountLoadBalanceStrategy() {
	}

	@Override
	public String getStartegyName() {
		return LoadBalanceSelector.LoadStartegy.VMCOUNTLOADBALANCE.getName();
	}

	@Override
	public String getLoadBalancedVsnapForVM(List<StorageServer> storageServers, HypervisorVirtualMachine vm,
			TaskContext taskContext, Long requiredSize, Long groupSize, boolean resetCache,
			Float ratioVal) {
		// The tracker is loaded from the task context before any counts are read from it, so the
		// counts below come from its loaded state.
		loadBalanceTracker.loadAllLoadBalanceTrackers(taskContext);

		Long incrementVmCount = 1L;
		Map<String, Long> recoveryResourceMap = new HashMap<String, Long>();
		Map<String, Long> vsnapSizeMap = new HashMap<String, Long>();
		SessionIdentifier userSessionId = (SessionIdentifier) taskContext.getJobsessionContext()
				.getProperty("userSessionId");
		// Keyed by storage id; a server with no entry here fails checkStorageSpace and is never
		// chosen.
		Map<String, Long> storageSizeMap = LoadBalanceUtil.getStorageSize(taskContext, userSessionId);

		// Maps each candidate storage id to its tracked VM count; if the same id appears twice in
		// the list, only one entry remains.
		storageServers.forEach(s -> {
			vsnapSizeMap.put(s.getStorageId(), loadBalanceTracker.getStorageVmCount(s.getStorageId()));
		});

		logger.info("Vsnap Vm count ::::");
		vsnapSizeMap.entrySet().stream().forEach(k -> logger.info("Vsnap id ::: " + k.getKey() + " vm count ::: " + k.getValue()));

		// Example: counts A=3, B=1, C=0, where C lacks space, give [B, A], so B is chosen; servers
		// with equal counts come out in the map's iteration order.
		List<String> qualifyingStorages = vsnapSizeMap.entrySet().stream()
				.filter(k -> checkStorageSpace(storageSizeMap, k.getKey(), requiredSize))
				.filter(k -> k.getValue() >= 0)
				.sorted(Map.Entry.comparingByValue())
				.map(k -> k.getKey())
				.collect(Collectors.toList());


		String selectedStorage = (qualifyingStorages != null && !qualifyingStorages.isEmpty()) ?
				qualifyingStorages.get(0) : null;
		// If no server qualifies, the VM is rejected with its name in the message and no count is
		// added to the tracker.
		if (selectedStorage == null) {
			throw new XSBException(
					"Cannot find a suitable vSnap with enough space for the VM (" + vm.getName() + ")");
		}
		logger.info("Selected Vsnap is ::::::: " + selectedStorage);
		// Adding the VM here lets a later pick in the same batch see this server's higher count.
		loadBalanceTracker.addVmsToStorageByCount(incrementVmCount, selectedStorage);

		return selectedStorage;
	}

	@Override
	public Map<HypervisorVirtualMachine, String> getLoadBalancedVsnapForVMs(List<StorageServer> storageServers,
			List<HypervisorVirtualMachine> vms, TaskContext taskContext, Long groupSize, boolean resetCache) {
		Map<HypervisorVirtualMachine, String> selectedVmStorageaMap = new HashMap<HypervisorVirtualMachine, String>();

		// The VM's committed size is passed as the required size, with a ratio of 1.0f; an
		// exception for any VM stops the batch, and the picks already made stay counted in the
		// tracker.
		vms.stream()
				.forEach(v -> {
					// HashMap put replaces the entry of an equal VM, so the later pick wins while
					// the tracker still counts both.
					String s = selectedVmStorageaMap.put(v,
							getLoadBalancedVsnapForVM(storageServers,  v, taskContext, v
							.getCommitedSize(), groupSize, resetCache, 1.0f));
				});
		return selectedVmStorageaMap;
	}

	/**
	 * The test is strict, so a VM of size 100 on a server reporting 100 is rejected; an unknown
	 * storage id also returns false.
	 */
	private Boolean checkStorageSpace(Map<String, Long> storageSizeMap, String storageId, Long vmSize) {

		if (storageSizeMap.get(storageId) != null) {
			boolean val =  vmSize < storageSizeMap.get(storageId);
			return val;
		}
		return false;
	}

	@Override
	public String getLoadBalancedVsnapForVM(List<StorageServer> storageServers, TaskContext taskContext,
			Long groupSize, boolean resetCache) {
		return null;
	}

	@Override
	public Float getRatioValue() {
		return ratioVal;
	}

	@Override
	public void initRatioval(Float ratioVal) {

	}

	@Override
	public void printMessage() {
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
				LogMessages.REASOURCE_COUNT_ON_STORAGE_LOAD_BALANCING, ratioVal);
	}
}
