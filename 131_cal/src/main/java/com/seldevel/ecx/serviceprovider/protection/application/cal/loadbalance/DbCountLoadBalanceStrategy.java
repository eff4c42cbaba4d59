/*
 * Picks the storage server with the fewest tracked databases among those whose free space, read
 * through LoadBalanceUtil.getStorageSize, strictly exceeds the required size. It then adds one
 * database to that server's count in the shared LoadBalancerTracker. The tracker's counters are
 * loaded before any count is read. ratioVal is only stored and logged here; it plays no part in
 * selection. If no server qualifies, an XSBException is thrown.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.loadbalance;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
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

@Component("dbCountLoadBalance")
public class DbCountLoadBalanceStrategy implements LoadBalanceStrategy{

	@Autowired private LoadBalancerTracker appLoadBalancerTracker; 	
	private static final Logger logger = LoggerFactory.getLogger(DbCountLoadBalanceStrategy.class);
	/**
	 * Defaults to 1 until initRatioval replaces it.
	 */
	private Float ratioVal = 1f;

	@Override
	public String getStartegyName() {		
		return LoadBalanceSelector.LoadStartegy.DBCOUNTLOADBALANCE.getName();
	}

	@Override
	public Float getRatioValue() {
		return ratioVal;
	}

	@Override
	public void printMessage() {
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.DATABASE_COUNT_LOAD_BALANCING,new Object[] {
				ratioVal});
	}

	@Override
	public void initRatioval(Float ratioVal) {
		this.ratioVal = ratioVal;

	}

	@Override
	public String getLoadBalancedVsnap(List<StorageServer> storageServers, TaskContext taskContext, int loop, Long requiredSize) {
		appLoadBalancerTracker.loadStorageDbCounter();
		Long incrementVmCount = 1L;
		// Keyed by storage ID, so servers listed twice with the same ID collapse into one entry.
		Map<String, Long> vsnapDbCountMap = new HashMap<String, Long>();
		// The session ID authenticates the REST call that fetches free sizes.
		SessionIdentifier userSessionId = (SessionIdentifier)taskContext.getJobsessionContext().getProperty("userSessionId");

		// Returns an empty map when the REST call fails, so every server then fails the space
		// check and the method throws.
		Map<String, Long> storageSizeMap = LoadBalanceUtil.getStorageSize(taskContext, userSessionId);

		/**
		 * From the list of available Vsnap servers, get DB Counter for each Vsnap server and store it in vsnapDbCountMap.
		 * For each Vsnap server, check if it has required space.
		 **/

		storageServers.forEach(s ->  vsnapDbCountMap.put(s.getStorageId(), appLoadBalancerTracker.getStorageDbCount(s.getStorageId())));

		logger.info("Vsnap Db count ::::");

		vsnapDbCountMap.entrySet().stream().forEach(k -> {
			logger.info("Vsnap id ::: " + k.getKey() + " db count ::: " + k.getValue());
		});

		// Drops servers without enough space or with a negative count, then sorts by count
		// ascending. For example, counts {a:3, b:1, c:5} with c too small give [b, a]. Equal
		// counts keep HashMap iteration order.
		List<String> qualifyingStorages = vsnapDbCountMap.entrySet()
				.stream()
				.filter(k -> checkStorageSpace(storageSizeMap,k.getKey(),requiredSize))
				.filter(k -> k.getValue().longValue() >= 0L)
				.sorted(Map.Entry.comparingByValue())
				.map(k -> k.getKey()).collect(Collectors.toList());

		/**
		 * Choose the storage server with the lowest DB count.
		 **/

		String selectedStorage = (qualifyingStorages != null && !qualifyingStorages.isEmpty()) ? qualifyingStorages.get(0) : null;

		if(selectedStorage != null && !selectedStorage.isEmpty()){
			logger.info("Selected Vsnap By DB count load balance is ::::::: " + selectedStorage);
			// Records the new database so later selections through the same tracker see the added
			// load.
			appLoadBalancerTracker.addDbsToStorageByCount(incrementVmCount, selectedStorage);
			return selectedStorage;
		}
		throw new XSBException("No suitable storage server found for Db Count load balancing.");
	}

	/**
	 * Check for available Storage Space.
	 * */
	private Boolean checkStorageSpace(Map<String, Long> storageSizeMap, String storageId, Long requiredSize) {
		// A server missing from the size map never qualifies.
		if (storageSizeMap.get(storageId) != null) {
			// The comparison is strict: 100 required against 100 free gives false.
			boolean val =  (requiredSize < (storageSizeMap.get(storageId)));
			return val;
		}
		return false;
	}
}
