/*
 * The contract LoadBalanceSelector returns: a name, a ratio value set and logged, and a selection
 * returning the chosen server's storage ID.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.loadbalance;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.List;

public interface LoadBalanceStrategy {
	
	
	String getStartegyName();
	
	Float getRatioValue();
	
	void printMessage();
	
	/**
	 * Replaces the value that getRatioValue returns and printMessage logs.
	 */
	void initRatioval(Float ratioVal);
	
	/**
	 * Execute the load balance strategy and select the Vsnap server.
	 **/	
	String getLoadBalancedVsnap(List<StorageServer> storageServers, TaskContext taskContext, int loop, Long requiredSize);

}
