/*
 * Declares the operations a file catalog backend supplies, each taking the current TaskContext.
 * Discovery builds an AppServerObjects tree for an AppServer from a directory and a custom filter
 * string, with a second variant that also takes a flag to truncate the base path. The result of
 * discovery is what populateAppServerVmInfos and catalog receive. preSnapshot and postSnapshot
 * report through CommandOutput. condense takes a session, a workspace number and a count of
 * versions to keep, and returns Long values. cancelRemoteOperation is keyed only by a catalog
 * directory.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.file.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.cal.AppServerObjects;
import com.seldevel.ecx.serviceprovider.helper.application.cal.PostSnapshotInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.PreSnapshotInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandOutput;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.job.TaskContext;

public interface FileCatalogServer {
	AppServerObjects discoverFileServer(TaskContext taskContext, AppServer appServer , String ecxDir, String discCustomFilter);
	
	void populateAppServerVmInfos(TaskContext taskContext, AppServerObjects fileServers);
	
	void catalog(TaskContext taskContext, AppServerObjects fileObjectsRoot);
	
	CommandOutput preSnapshot(TaskContext taskContext,AppServer appServer,PreSnapshotInput preSnapshotInput);
	
	CommandOutput postSnapshot(TaskContext taskContext,AppServer appServer,PostSnapshotInput postSnapshotInput);
	
	Long[] condense(TaskContext taskContext,SessionIdentifier sidentifier, int workSpace, int versionsToKeep);
	
	AppServerObjects discoverFileServerWindows(TaskContext taskContext, AppServer appServer, String ecxDir, String discCustomFilter, boolean truncateBasePath);
	
	public void cancelRemoteOperation(String catalogDir);
}
