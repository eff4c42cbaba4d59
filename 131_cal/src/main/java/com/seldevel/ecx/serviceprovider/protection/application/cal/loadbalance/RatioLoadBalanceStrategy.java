/*
 * Ranks storage servers by mixing two inputs: each server's tracked database count and its share
 * of the total remaining space. The inputs are weighted by ratioVal and by 1 minus ratioVal. Both
 * tracker maps are loaded, or reused if already filled. Only servers with more remaining space
 * than required take part, both in the total and in the scoring. The highest score wins and has
 * the required size deducted in the tracker. If nothing qualifies, an XSBException is thrown.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.loadbalance;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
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

/**
 * This implementation class is for Ratio load balance strategy. This algo
 * selects storage in the rotation of Ratio Load balancing
 */
@Component("ratioLoadBalance")
public class RatioLoadBalanceStrategy implements LoadBalanceStrategy {

	@Autowired
	private LoadBalancerTracker appLoadBalancerTracker;

	private static final Logger logger = LoggerFactory.getLogger(RatioLoadBalanceStrategy.class);
	/**
	 * The default of 0.5 weights count and size equally. The field belongs to this bean, so a
	 * value set through initRatioval persists for later calls.
	 */
	private Float ratioVal = 0.5f;

	@Override
	public String getStartegyName() {
		return LoadBalanceSelector.LoadStartegy.RATIOLOADBALANCE.getName();

	}

	@Override
	public Float getRatioValue() {
		return ratioVal;
	}

	@Override
	public void printMessage() {
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.RATIO_LOAD_BALANCING, new Object[] { ratioVal });

	}

	@Override
	public void initRatioval(Float ratioVal) {
		// The value is not checked. For example, 0.8 gives a count weight of 0.8 and a size weight
		// of about 0.2.
		this.ratioVal = ratioVal;

	}

	@Override
	public String getLoadBalancedVsnap(List<StorageServer> storageServers, TaskContext taskContext, int loop,
			Long requiredSize) {

		/*
		 * get the weightage of database count and size from the configured
		 * ratio value
		 */
		Float wtOfCount = ratioVal;
		Float wtOfSize = 1 - wtOfCount;

		logger.info("Vsnap Ratio ::::");
		logger.info("wt of count :::: " + wtOfCount + "  wt of size :::: " + wtOfSize);

		// Each tracker map is loaded only when it is empty, so earlier deductions and database
		// additions are kept.
		appLoadBalancerTracker.loadAllLoadBalanceTrackers(taskContext);

		Map<String, Float> storageRatioMap = new HashMap<String, Float>();
		Map<String, Float> storageRemainingSpcaeRatioMap = new HashMap<String, Float>();

		// The total uses the same strict filter as the loop below, so it covers only eligible
		// servers. For example, eligible remainders of 300 and 700 give a total of 1000.
		Long totalRemainingSpace = storageServers.stream().filter(s -> s != null)
				.filter(s -> appLoadBalancerTracker.getStorageRemainingSize(s.getStorageId()) > requiredSize)
				.mapToLong(s -> appLoadBalancerTracker.getStorageRemainingSize(s.getStorageId())).sum();

		logger.info("Vsnap total remaining space :::: " + totalRemainingSpace);

		storageServers.stream().filter(s -> s != null
				&& appLoadBalancerTracker.getStorageRemainingSize(s.getStorageId()) > requiredSize).forEach(s -> {
					Float remainingSpaceRatio = LoadBalanceUtil.calculateRemainingSpaceRatioForVsnap(
							appLoadBalancerTracker.getStorageRemainingSize(s.getStorageId()), totalRemainingSpace);
					logger.info("Vsnap ID ::::: " + s.getKey() + " Remaining space :::: "
							+ appLoadBalancerTracker.getStorageRemainingSize(s.getStorageId())
							+ " Remaining Space Ratio :::: " + remainingSpaceRatio);
					storageRemainingSpcaeRatioMap.put(s.getStorageId(), remainingSpaceRatio);
				});

		storageRemainingSpcaeRatioMap.entrySet().stream().filter(k -> k.getKey() != null && k.getValue() >= 0)
				.forEach(k -> {
					// The database count is 0 when the storage is not in the counter map.
					Long storageDbCount = appLoadBalancerTracker.getStorageDbCount(k.getKey());
					Float ratioCal = LoadBalanceUtil.calculateRatioLoadBalance(storageDbCount, wtOfCount, k.getValue(),
							wtOfSize);
					logger.info("Vsnap ID ::::: " + k.getKey() + " DB count :::: " + storageDbCount
							+ " Balance Ratio :::: " + ratioCal);
					storageRatioMap.put(k.getKey(), ratioCal);
				});

		// Negative scores are discarded, and the rest are sorted from highest to lowest so that
		// the first key is chosen.
		List<String> qualifyingStorages = storageRatioMap.entrySet().stream()
				.filter(k -> k.getKey() != null && k.getValue() >= 0)
				.sorted(Map.Entry.comparingByValue(Comparator.<Float>reverseOrder())).map(k -> k.getKey())
				.collect(Collectors.toList());

		String selectedStorage = qualifyingStorages != null && !qualifyingStorages.isEmpty()
				? qualifyingStorages.get(0) : null;
		if (selectedStorage != null && !selectedStorage.isEmpty()) {
			logger.info("Selected Vsnap By Ratio load balance is ::::::: " + selectedStorage);
			// Only the remaining size is reduced here; the tracked database count is left
			// unchanged.
			appLoadBalancerTracker.addVmToStorageBySize(requiredSize, selectedStorage);
			return selectedStorage;
		}
		// This is thrown when no server had more remaining space than required, or the list was
		// empty.
		throw new XSBException("No suitable storage server found for Ratio load balancing.");
	}

}
