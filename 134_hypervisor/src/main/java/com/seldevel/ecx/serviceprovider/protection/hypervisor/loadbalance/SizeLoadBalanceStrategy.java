/*
 * Load-balance strategy that places a VM, or a group of a given size, on the candidate server with
 * the most free space among those whose tracked remaining size still exceeds the requested size.
 * It then records the allocation in the shared tracker. The seven-argument and map-returning
 * variants both funnel into the four-argument method, so each call sees the allocations made
 * before it.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("SIZELOADBALANCE")
public class SizeLoadBalanceStrategy implements LoadBalanceStrategy {
	
	@Autowired
	private LoadBalancerTracker loadBalanceTracker;
	
	private static final Logger logger = LoggerFactory.getLogger(SizeLoadBalanceStrategy.class);
	private static final Float ratioVal = 0.0f;

	@Override
	public String getStartegyName() {
		return LoadBalanceSelector.LoadStartegy.BYSIZELOADBALANCE.getName();
	}

	/**
	 * Throws XSBException when no server qualifies, and resetCache has no effect. Example: A has
	 * 500 free and 300 remaining, B has 800 free and 100 remaining, and groupSize is 200; B fails
	 * the strict check 100 > 200, so A is chosen and 200 is recorded against A.
	 */
	@Override
	public String getLoadBalancedVsnapForVM(List<StorageServer> storageServers, TaskContext taskContext, Long groupSize,
			boolean resetCache) {
		// Get storage size
		loadBalanceTracker.loadStorageSizetracker(taskContext);
		SessionIdentifier userSessionId = (SessionIdentifier) taskContext.getJobsessionContext()
				.getProperty("userSessionId");
		// The storage size lookup runs with the job's user session id on every call, before the
		// filter reads remaining sizes from the tracker.
		LoadBalanceUtil.getStorageSize(taskContext, userSessionId);
		
		// Only the first pool's free space is compared, and reversed() puts the largest first; a
		// server with no pools would throw on the [0] access.
		Comparator<StorageServer> reverserComparator = Comparator.comparingLong(s->s.getStoragePools()[0].getFreeSpace());
		
		List<StorageServer> selectedServers = storageServers.stream().filter(s -> s != null).filter(s -> loadBalanceTracker.getStorageRemainingSize(s.getStorageId()) > groupSize).sorted(reverserComparator.reversed()).collect(Collectors.toList());
		if (selectedServers != null && !selectedServers.isEmpty()) {
			String selectedStorage =  selectedServers.get(0).getStorageId();
			logger.info("Selected Vsnap By size load balance is ::::::: " + selectedStorage);
			loadBalanceTracker.addVmToStorageBySize(groupSize, selectedStorage);
			return selectedStorage;
		} else {
			throw new XSBException("No suitable storage server found for Size load balancing.");
		}
	}

	@Override
	public String getLoadBalancedVsnapForVM(List<StorageServer> storageServers, HypervisorVirtualMachine vm,
			TaskContext taskContext, Long requiredSize, Long groupSize, boolean resetCache, Float ratioVal) {
		// The VM, groupSize and ratio are ignored; requiredSize is the size that is checked and
		// recorded.
		return getLoadBalancedVsnapForVM(storageServers, taskContext, requiredSize, resetCache);
	}

	@Override
	public Map<HypervisorVirtualMachine, String> getLoadBalancedVsnapForVMs(List<StorageServer> storageServers,
			List<HypervisorVirtualMachine> vms, TaskContext taskContext, Long groupSize, boolean resetCache) {
		Map<HypervisorVirtualMachine, String> selectedVmStorageaMap = new HashMap<HypervisorVirtualMachine, String>();
		// Each VM's full committed size is used, without disk exclusions. Each assignment is
		// recorded before the next VM is placed, so a large VM can push later ones to other
		// servers.
		vms.stream().forEach(v -> selectedVmStorageaMap.put(v, getLoadBalancedVsnapForVM(storageServers, v, taskContext, v.getCommitedSize(), groupSize,
				resetCache, 0f)));
		return selectedVmStorageaMap;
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
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.REMAINING_STORAGE_SIZE_LOAD_BALANCING,
				new Object[] {ratioVal});
	}

}
