package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.List;

/**
 * Discovery and catalog operations for application servers.
 */
public interface ApplicationCatalogHelper {

	/**
	 * Discovers the given resources on the application server.
	 * 
	 * @param appServerId Server on which the discovery should be executed.
	 * @param resources Resources to be discovered.
	 * @return AppServerObject representing app server discovered resources.
	 */
	AppServerObjects discover(TaskContext taskContext, String appServerId, 
			List<String> resources);

	/**
	 * Same as the three-argument discover, but also takes registration info for the discovered
	 * resources.
	 */
	AppServerObjects discover(TaskContext taskContext, String appServerId, List<String> resources,
			DiscoverInputCAL.ResourceRegistrationInfo resourceRegistrationInfo);
	
	/**
	 * Runs against a given server object with explicit remote and local file directories and
	 * locks, without a task context.
	 */
	AppServerObjects discover(AppServer appServer, 
			String remoteFileDir, String localFileDir, List<String> locks);
	
	void populateAppServerVmInfos(TaskContext taskContext, AppServerObjects appServerObject);
	
	public void catalog(TaskContext taskContext, AppServerObjects appServerObject);

	public void catalogCondense(TaskContext taskContext, AppServerObjects appServerObject);

	String getAppServerName(TaskContext taskContext, String appServerId);

	/**
	 * Unlike catalog and catalogCondense, this can throw InterruptedException, so callers must
	 * handle interruption.
	 */
	void catalogAndCondense(TaskContext taskContext, AppServerObjects appServerObjects) throws InterruptedException;
}
