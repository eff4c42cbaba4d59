/*
 * Picks one backup storage for a VM, registered as the RATIOLOADBALANCE strategy. Storages with
 * more remaining space than the VM needs are scored on a weighted mix of their VM count and their
 * share of that remaining space, and the highest score wins. The shared LoadBalancerTracker is
 * loaded before scoring. The choice is then written back to the tracker, so later calls see the
 * added VM and the used space. If no storage scores, a single-candidate fallback applies;
 * otherwise an XSBException is thrown. The other selection overloads return null.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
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

@Component(value = "RATIOLOADBALANCE")
public class RatioLoadBalanceStrategy implements LoadBalanceStrategy {

	@Autowired
	private LoadBalancerTracker loadBalanceTracker;

	private static final Logger logger = LoggerFactory.getLogger(RatioLoadBalanceStrategy.class);

	/**
	 * Defaults to 1; set through initRatioval and reported by getRatioValue and in the job log by
	 * printMessage.
	 */
	private Float ratioVal = 1f;

	@Override
	public String getStartegyName() {
		return LoadBalanceSelector.LoadStartegy.RATIONLOADBALANCE.getName();
	}

	@Override
	public String getLoadBalancedVsnapForVM(List<StorageServer> storageServers, TaskContext taskContext,
			Long groupSize, boolean resetCache) {
		// Callers of this overload get null; selection happens only in the overload that takes a
		// VM and a count weight.
		return null;
	}

	/*
	 * For any particular hypervisor VM , find out the load balanced VSNAP for each
	 * VM. this method will perform the algorithm logic
	 */
	@Override
	public String getLoadBalancedVsnapForVM(List<StorageServer> storageServers, HypervisorVirtualMachine vm,
			TaskContext taskContext, Long requiredSize, Long groupSize, boolean resetCache, Float wtOfCount) {
		// The two weights sum to 1: a count weight of 0.7 leaves 0.3 for size.
		Float wtOfSize = 1 - wtOfCount;
		logger.info(" wt of count :::: " + wtOfCount + "  wt of size :::: " + wtOfSize + " for Vm :::" + vm.getName());

		loadBalanceTracker.loadAllLoadBalanceTrackers(taskContext);
		Map<String, Float> storageRatioMap = new HashMap<String, Float>();
		Map<String, Float> storageRemainingSpcaeRatioMap = new HashMap<String, Float>();
		// Strictly greater than requiredSize: with remaining sizes 500, 300 and 100 and a
		// requirement of 200, the total is 800 and the 100 storage is left out.
		Long totalRemainingSpace = storageServers.stream().filter(s -> s != null)
				.filter(s -> loadBalanceTracker.getStorageRemainingSize(s.getStorageId()) > requiredSize)
				.mapToLong(s -> loadBalanceTracker.getStorageRemainingSize(s.getStorageId())).sum();

		// First calculating ratio of storage remaining size for all vsnap
		storageServers.stream()
				.filter(s -> s != null
						&& loadBalanceTracker.getStorageRemainingSize(s.getStorageId()) > requiredSize)
				.forEach(s -> storageRemainingSpcaeRatioMap.put(s.getStorageId(),
						LoadBalanceUtil.calculateRemainingSpaceRatioForVsnap(
								loadBalanceTracker.getStorageRemainingSize(s.getStorageId()), totalRemainingSpace)));

		// calculate ratio for vm and vnsap selected for VM
		storageRemainingSpcaeRatioMap.entrySet().stream().filter(k -> (k.getKey() != null && k.getValue() >= 0))
				.forEach(k -> {
					// The score combines the storage's tracked VM count, its remaining-space share
					// and both weights; negative scores are dropped when the list is built.
					Float ratioCal = LoadBalanceUtil.calculateRatioLoadBalance(
							loadBalanceTracker.getStorageVmCount(k.getKey()),
							wtOfCount,
							/* remainingRatio */k.getValue(),
							wtOfSize);
					logger.info(" Vsnap ID ::::: " + k.getKey() + " Ratio :::: " + ratioCal);
					storageRatioMap.put(k.getKey(), ratioCal);
				});
		logger.info("StoragServers on site size "+storageServers.size()+" storageRemainingSpcaeRatioMap size "+storageRemainingSpcaeRatioMap.size());
		// Sorted by score, highest first, so element 0 is the pick; equal scores keep the map's
		// iteration order.
		List<String> qualifyingStorages = storageRatioMap.entrySet().stream().filter(k -> k.getKey() != null && k.getValue() >= 0)
					.sorted(Map.Entry.<String, Float>comparingByValue(Comparator.reverseOrder())).map(k -> k.getKey())
					.collect(Collectors.toList());
		logger.info("Qualifying storages size :: "+qualifyingStorages.size());
				
		String selectedStorage = (qualifyingStorages != null && !qualifyingStorages.isEmpty()) ? qualifyingStorages.get(0) : null;
		
		if(selectedStorage == null) {
			// A site with a single storage gets it even when it failed the space check.
			if(storageServers.size() == 1) {
				logger.info("Only 1 storage qualifies for space then Ratio load balancing is not considered as we default to only available storage on site ");
				selectedStorage = storageServers.get(0).getStorageId();
				logger.info("Only 1 storage  default to only available storage servers as per site "+selectedStorage);
			}
			else if(storageRemainingSpcaeRatioMap.size() ==1) {
				logger.info("Only 1 storage qualifies for space then Ratio load balancing is not considered as we default to only available storage on site ");
				// The one storage that passed the space check is taken even though its score was
				// dropped.
				selectedStorage = storageRemainingSpcaeRatioMap.entrySet().iterator().next().getKey();
				logger.info("Only 1 storage  default to only available storage on site "+selectedStorage);
			}
			else {
				throw new XSBException("Cannot find a suitable backup storage by ratio for ("+vm.getName()+")");
			}
		}
				
		logger.info("Selected Vsnap by ratio  ::::::: " + selectedStorage);
		// updating VM count before returning the Vsnap to be selected
		loadBalanceTracker.addVmsToStorageByCount(1L, selectedStorage);
		loadBalanceTracker.addVmToStorageBySize(vm.getCommitedSize(), selectedStorage);
		return selectedStorage;
	}

	@Override
	public Map<HypervisorVirtualMachine, String> getLoadBalancedVsnapForVMs(List<StorageServer> storageServers,
			List<HypervisorVirtualMachine> vms, TaskContext taskContext, Long groupSize, boolean resetCache) {
		// Callers of this batch overload get null.
		return null;

	}

	@Override
	public Float getRatioValue() {
		return ratioVal;
	}

	@Override
	public void initRatioval(Float ratioVal) {
		this.ratioVal = ratioVal;
	}

	@Override
	public void printMessage() {
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.RATIO_LOAD_BALANCING, new Object[] { ratioVal });

	}

}
