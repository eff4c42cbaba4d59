package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.VSphereVms;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

import java.util.List;
import java.util.Map;

/**
 * Implementations report progress through the updater given to setStatusUpdater. Without one,
 * collection still runs but no status updates are sent.
 */
public interface SourceObjectsCollector {

	void setStatusUpdater(TaskStatusUpdater statusUpdater);

	/**
	 * This is responsible for determining virtual servers and physical servers for two-stage catalog
	 * @param taskContext
	 * @param vmServers
	 * @param physicalServers
	 */
	void setAppServersToCatalog(TaskContext taskContext, Map<String, List<VSphereVms.VSphereVm>> vmServers, List<AppServer> physicalServers);

	/**
	 * Returns the app servers selected by the policy.
	 * Use {@link SourceObjectsCollectorImpl#setAppServersToCatalog(TaskContext, Map, List)} for two-stage catalog 
	 * and then you can get the virtual vms servers from vmServers and physical servers from physicalServers.
	 * @param taskContext
	 * @return
	 */
	List<AppServer> getAppServersToCatalog(TaskContext taskContext);

}
