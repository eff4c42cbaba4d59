/*
 * Runs the steps that follow protection for Oracle databases. It reads the source-database map
 * that an earlier stage stored in the job session, then works through that one map in a fixed
 * order: protected-status and error-message derivation, log purge, RMAN cataloging, and printing
 * of protected and unprotected details. setupStatusUpdater(TaskStatusUpdater) has to be called
 * before performPostProtectionActivities, because the no-argument setupStatusUpdater passes the
 * stored updater on to the helpers.
 */
package com.seldevel.ecx.serviceprovider.protection.application.oracle;

import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseUtils;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class PostProtectionActivities {
	
	private static final Logger logger = LoggerFactory.getLogger(PostProtectionActivities.class);
	
	private TaskContext taskContext;
	private TaskStatusUpdater statusUpdater;
	private Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect;
	
	@Autowired
	private AutoLogPurgeHandler autoLogPurgeHandler;
	@Autowired
	private RmanCatalogHandler rmanCatalogHandler;
	@Autowired
	private MessageUtils messageUtils;

	/**
	 * init must come first because every later step reads databasesToProtect. Only the purge step
	 * catches its own exceptions, so a failure in any other step ends the sequence.
	 */
	public void performPostProtectionActivities(TaskContext taskContext) {
		
		this.taskContext = taskContext;
		init();
		setupStatusUpdater();
		findProtectedDatabases();
		autoPurgeDatabases();
		performRmanCataloging();
		printProtectedDatabaseDetails();
		printUnProtectedDatabaseDetails();
	}
	
	public void setupStatusUpdater(TaskStatusUpdater statusUpdater) {
		this.statusUpdater = statusUpdater;
	}
	
	private void init() {
		// Unchecked cast of whatever an earlier stage stored under this job-session key; all steps
		// share this one map.
		databasesToProtect = (Map<ApplicationServerInfo, Set<DatabaseInfo>>) 
				taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SOURCE_DATABASES");
	}
	
	private void autoPurgeDatabases() {
		try {
			// A purge failure is logged and does not stop cataloging or the printed details.
			autoLogPurgeHandler.performLogPurge(databasesToProtect, taskContext);
		} catch (Exception e) {
			logger.error("Failed to auto purge logs : " + e.getMessage());
		}
	}
	
	private void findProtectedDatabases() {
		DatabaseUtils.findProtectedDatabases(databasesToProtect, taskContext);
		
		DatabaseUtils.populateDatabaseErrorMessages(databasesToProtect);
	}

	private void performRmanCataloging() {
		rmanCatalogHandler.performRmanCataloging(databasesToProtect, taskContext);
	}
	
	private void printProtectedDatabaseDetails() {
		messageUtils.printProtectedDatabasesDetails(databasesToProtect);
	}

	private void printUnProtectedDatabaseDetails() {
		messageUtils.printUnprotectedDatabasesDetails(databasesToProtect);
	}

	/**
	 * Passes the same updater to messageUtils and rmanCatalogHandler, so both report through the
	 * task set by the public setter.
	 */
	private void setupStatusUpdater() {
		messageUtils.setStatusUpdater(statusUpdater);
		rmanCatalogHandler.setStatusUpdater(statusUpdater);
	}
}
