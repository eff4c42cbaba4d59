/*
 * Picks the storage server whose first storage pool reports the most free space, among servers
 * whose tracker-held remaining size strictly exceeds the required size. The chosen server is then
 * charged requiredSize in the shared LoadBalancerTracker. The tracker's sizes are loaded from the
 * task context first, because both the logging and the filter read them. ratioVal is only stored
 * and logged. If no server qualifies, an XSBException is thrown.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.loadbalance;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("freeSpaceLoadBalance")
public class FreeSpaceLoadBalanceStrategy implements LoadBalanceStrategy {	

	@Autowired private LoadBalancerTracker appLoadBalancerTracker;
	private static final Logger logger = LoggerFactory.getLogger(FreeSpaceLoadBalanceStrategy.class);

	/**
	 * Defaults to 0 until initRatioval replaces it.
	 */
	private Float ratioVal = 0f;

	@Override
	public String getStartegyName() {
		return LoadBalanceSelector.LoadStartegy.FREESPACELOADBALANCE.getName();
	}

	@Override
	public Float getRatioValue() {
		return ratioVal;
	}

	@Override
	public void printMessage() {
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.FREE_SPACE_LOAD_BALANCING,new Object[] {
				ratioVal});

	}

	@Override
	public void initRatioval(Float ratioVal) {
		this.ratioVal = ratioVal;

	}

	/**
	 * For each Vsnap server, check if its tracked remaining size exceeds the required space.
	 * Compare the free space of the first storage pool, choose one with highest size.
	 **/
	@Override
	public String getLoadBalancedVsnap(List<StorageServer> storageServers, TaskContext taskContext, int loop, Long requiredSize) {
		appLoadBalancerTracker.loadStorageSizetracker(taskContext);
		// Orders servers by pools[0] free space, not by the tracker value used in the filter. A
		// server with an empty pool array throws here during sorting.
		Comparator<StorageServer> reverserComparator =  Comparator.comparingLong((StorageServer s) -> s.getStoragePools()[0].getFreeSpace());

		logger.info("Vsnap available free space ::::");
		storageServers.stream().forEach(s -> {
			logger.info("Vsnap id ::: " + s.getStorageId() + " available free space ::: " + appLoadBalancerTracker.getStorageRemainingSize(s.getStorageId()));
		});

		// Null entries are dropped, and remaining size must be strictly greater than requiredSize.
		// The reversed comparator sorts descending, so free spaces {a:50, b:80} give [b, a].
		List<StorageServer> selectedServers = storageServers.stream().filter(s -> s != null).filter(s -> (appLoadBalancerTracker.getStorageRemainingSize(s.getStorageId()) > requiredSize)).sorted(reverserComparator.reversed()).collect(Collectors.toList());

		if(selectedServers != null && !selectedServers.isEmpty()) {
			String selectedStorage = selectedServers.get(0).getStorageId();
			logger.info("Selected Vsnap By Free Space load balance is ::::::: " + selectedStorage);
			// Charges requiredSize to the chosen server so later calls see less remaining space.
			appLoadBalancerTracker.addVmToStorageBySize(requiredSize , selectedStorage);
			return selectedStorage;
		}

		throw new XSBException("No suitable storage server found for Free Space load balancing.");
	}
}
