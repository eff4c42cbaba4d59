/*
 * Reports catalog progress to a TaskStatusUpdater in phases: finding VMs, application servers and
 * servers, each with begin and end calls, plus a message for each application server catalogued.
 * The caller passes in the counts.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

public interface MessageUtils {
	public void findVmsBeginMessages(TaskStatusUpdater statusUpdater);
	public void findVmsEndMessages(int numVmsDone, TaskStatusUpdater statusUpdater);
	public void findAppServersBeginMessages(TaskStatusUpdater statusUpdater);
	public void findAppServersEndMessages(int numServers, TaskStatusUpdater statusUpdater);

	/**
	 * The count and total let each message show this server's position among all the servers.
	 */
	public void catalogAppServerMessaage(String appServerName, int count, int total, TaskStatusUpdater statusUpdater);
	public void catalogAppServersEndMessages(int numServers, TaskStatusUpdater statusUpdater);
	
	public void findServersBeginMessages(TaskStatusUpdater statusUpdater);
	public void findServersEndMessages(int numServers, TaskStatusUpdater statusUpdater);
	
	public EnumMessageSource getMessageSource();
}
