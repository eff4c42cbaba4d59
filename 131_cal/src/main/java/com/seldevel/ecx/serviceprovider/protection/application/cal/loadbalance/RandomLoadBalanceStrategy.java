/*
 * Picks a storage server at random, with no check of remaining space. The tracker's size map is
 * loaded first so that the required size can be deducted from the chosen server afterwards.
 * Shuffling reorders the caller's list in place, and the loop counter then indexes into it modulo
 * its size.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.loadbalance;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * This is an Implementation class for Random load strategy.
 */
@Component("randomLoadBalance")
public class RandomLoadBalanceStrategy implements LoadBalanceStrategy {

	@Autowired
	private LoadBalancerTracker appLoadBalancerTracker;

	private static final Logger logger = LoggerFactory.getLogger(RandomLoadBalanceStrategy.class);
	/**
	 * There is no ratio for this strategy, so null is returned and logged.
	 */
	private static final Float ratioVal = null;

	@Override
	public String getStartegyName() {
		return LoadBalanceSelector.LoadStartegy.RANDOMLOADBALANCE.getName();

	}

	@Override
	public Float getRatioValue() {
		return ratioVal;
	}

	@Override
	public void printMessage() {
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.RANDOM_LOAD_BALANCING, new Object[] { ratioVal });
	}

	@Override
	public void initRatioval(Float ratioVal) {
		// ratio value is not used by this strategy
	}

	@Override
	public String getLoadBalancedVsnap(List<StorageServer> storageServers, TaskContext taskContext, int loop,
			Long requiredSize) {

		// This loads remaining sizes only if the tracker is still empty. The load is needed before
		// the deduction further down.
		appLoadBalancerTracker.loadStorageSizetracker(taskContext);

		logger.info("Vsnap random selection ::::");
		storageServers.stream().forEach(k -> 
			logger.info("Vsnap id ::: " + k.getStorageId() ));
		
		String selectedStorage = null; 
		// Collections.shuffle mutates the passed list, so the caller sees the new order.
		Collections.shuffle(storageServers);

		if (!storageServers.isEmpty() && storageServers != null) {

			// The modulo keeps the index in range. For example, loop 5 with 3 servers gives index
			// 2.
			StorageServer server = storageServers.get(loop % storageServers.size());
			selectedStorage = server.getStorageId();
		}
		if (selectedStorage != null && !selectedStorage.isEmpty()) {
			logger.info("Selected Vsnap By Random load balance is ::::::: " + selectedStorage);
			// A storage the tracker has not yet seen gets a remaining size of 0 instead of a
			// negative value.
			appLoadBalancerTracker.addVmToStorageBySize(requiredSize, selectedStorage);
			return selectedStorage;
		}
		throw new XSBException("No suitable storage server found for Random load balancing.");
	}

}
