package com.seldevel.ecx.serviceprovider.protection.application.cal.logbackup;

import com.seldevel.ecx.serviceprovider.helper.application.cal.AppServerObjects;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjectsCollector;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.discovery.ProtectionDiscoveryHandler;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class LogBackupHandler {    

	private static final Logger logger = LoggerFactory.getLogger(LogBackupHandler.class);

	private TaskContext taskContext;

	@Autowired 
	private SourceObjectsCollector sourceObjectsCollector;
	
	@Autowired
	private ProtectionDiscoveryHandler protectionDiscoveryHandler;
	
	@Autowired
	private OnDemandLogBackupHandler onDemandLogBackupHandler;

	/**
	 * Order matters: count, find servers, discover, collect, set up progress, merge, back up. The
	 * early returns and any exception still pass through finally, so the task status is always
	 * set.
	 */
	public void performLogBackups(TaskContext context) {
		// Starts out empty so the finally block never gets null. If the method ends before
		// collection, status is set from this empty instance.
		SourceObjects sourceObjects = new SourceObjects(); 
		try {
			this.taskContext = context;
			
			// Counted before discovery only to decide whether to go on. Progress below uses the
			// count collected after discovery.
			int totalDbs = sourceObjectsCollector.getTotalDatabasesToProtect(context);
			logger.info("Number of databases to protect before discovery:" + totalDbs);			
			if (totalDbs == 0) {
				// log and exit quietly
	            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.NO_DATABASES_SELECTED_TO_PROTECT.toString(), new Object[0]);
	            return;
			}
			
			// Perform discovery on app servers to get the databases to backup
			// at this point, we know that we have at least 1 database configured for backup
			List<String> appServerHrefs = sourceObjectsCollector.getAppServersToCatalog(taskContext);
			if (appServerHrefs.size() == 0) {
				// log error and exit since we dont have anything to perform discovery on
	            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_TO_FIND_APP_SERVERS.toString(), new Object[0]);
	            return;
			}
			
			// discovery would connect to app servers and populate server specific discovery 'AppServerObjects' objects
			Map<String, AppServerObjects> discoveryObjects = protectionDiscoveryHandler.performDiscoveryAndCatalog(appServerHrefs, taskContext);
			
			// get complete list of source objects to protect
			SourceObjects sourceObjectsAfterDiscovery = sourceObjectsCollector.getSourceObjectsToProtect(taskContext);
			// From here on, the finally block reports status on the objects collected after
			// discovery.
			sourceObjects = sourceObjectsAfterDiscovery;
			
			// setup job progress status updates
			Utils.setupJobProgressUpdates(context, sourceObjects.getDatabases().size());

			// merge catalog objects with the discovery results
			protectionDiscoveryHandler.mergeCatalogAndDsicovery(sourceObjects, discoveryObjects);
			
			// Runs only after the merge, so backups see catalog entries combined with the live
			// discovery results.
			onDemandLogBackupHandler.performLogBackups(sourceObjects, discoveryObjects, context);
		}
		finally {
			onDemandLogBackupHandler.setBackupTaskStatus(sourceObjects, context);
		}    
	}
}
