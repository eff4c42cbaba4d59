/*
 * Picks the storage server with the highest percentage-utilization value among those whose tracked
 * remaining size is larger than the required size. The shared tracker supplies remaining sizes. A
 * fresh per-storage total-size map is fetched with the job's user session. LoadBalanceUtil turns
 * each remaining/total pair into a value, and the values are sorted in descending order. The
 * required size is then deducted from the winner in the tracker, so later selections see less
 * space there. If no server qualifies, an XSBException is thrown.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.loadbalance;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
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

/**
 * This is an Implementation class for Percentage Utilization load balance
 * strategy. This strategy selects vSnap storage in the rotation of Percentage
 * Utilization Load Balancing
 */
@Component("percentageUtilizationLoadBalance")
public class PercentageUtilizationLoadBalanceStrategy implements LoadBalanceStrategy {

	@Autowired
	private LoadBalancerTracker appLoadBalancerTracker;

	private static final Logger logger = LoggerFactory.getLogger(PercentageUtilizationLoadBalanceStrategy.class);
	/**
	 * This strategy has no ratio, so getRatioValue returns null and printMessage passes null as
	 * the log argument.
	 */
	private static final Float ratioVal = null;

	@Override
	public String getStartegyName() {
		return LoadBalanceSelector.LoadStartegy.PERCENTAGEUTILIZATIONLOADBALANCE.getName();

	}

	@Override
	public Float getRatioValue() {
		return ratioVal;
	}

	@Override
	public void printMessage() {
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.PERCENTAGE_UTILIZATION_LOAD_BALANCING,
				new Object[] { ratioVal });
	}

	@Override
	public void initRatioval(Float ratioVal) {
		// ratio value is not used by this strategy
	}

	@Override
	public String getLoadBalancedVsnap(List<StorageServer> storageServers, TaskContext taskContext, int loop,
			Long requiredSize) {

		// The tracker is filled only while its map is empty. After that, it keeps the values
		// already reduced by earlier selections.
		appLoadBalancerTracker.loadStorageSizetracker(taskContext);
		// The session is read from the job session context property "userSessionId" and cast. That
		// property must hold a SessionIdentifier.
		SessionIdentifier userSessionId = (SessionIdentifier) taskContext.getJobsessionContext().getProperty("userSessionId");
		
		Map<String, Long> storageTotalSizeMap = LoadBalanceUtil.getTotalStorageSize(taskContext, userSessionId);
		Map<String, Float> storagePercentageUtilizationMap = new HashMap<String, Float>();
		
		// The comparison is strict, so a server with exactly the required space does not qualify.
		// For example, remaining 100 with required 100 is skipped.
		storageServers.stream().filter(s -> s!= null && appLoadBalancerTracker.getStorageRemainingSize(s.getStorageId()) > requiredSize)
		.forEach(s -> storagePercentageUtilizationMap.put(s.getStorageId(), LoadBalanceUtil.calculatePercentageUtilizationForVsnap(
				appLoadBalancerTracker.getStorageRemainingSize(s.getStorageId()) ,storageTotalSizeMap.get(s.getStorageId()))) );

		logger.info("Vsnap Percentage Utilization ::::");

		storagePercentageUtilizationMap.entrySet().stream().forEach(k -> {
			logger.info("Vsnap id ::: " + k.getKey() + " available space(" + appLoadBalancerTracker.getStorageRemainingSize(k.getKey()) +
					") ::: total space(" + storageTotalSizeMap.get(k.getKey()) +")" );
			logger.info("Vsnap id ::: " + k.getKey() + " Percentage Utilization ::: " + k.getValue());
		});

		// Entries with negative values are dropped. The reverse-order sort puts the largest value
		// first, and that one is selected.
		List<String> qualifyingStorages = storagePercentageUtilizationMap.entrySet().stream()
				.filter(k -> k.getKey() != null && k.getValue() >= 0)
				.sorted(Map.Entry.comparingByValue(Comparator.<Float> reverseOrder())).map(k -> k.getKey())
				.collect(Collectors.toList());
		String selectedStorage = qualifyingStorages != null && !qualifyingStorages.isEmpty()
				? qualifyingStorages.get(0) : null;
		if (selectedStorage != null && !selectedStorage.isEmpty()) {
			logger.info("Selected Vsnap By Percentage Utilization load balance is ::::::: " + selectedStorage);
			// This reserves the space in the tracker. For example, remaining 500 with requiredSize
			// 200 leaves 300 for the next call.
			appLoadBalancerTracker.addVmToStorageBySize(requiredSize, selectedStorage);
			return selectedStorage;
		}
		// This is reached when no server passed the space filter, including when the input list is
		// empty.
		throw new XSBException("No suitable storage server found for Perentage Utilization load balancing.");
	}

}
