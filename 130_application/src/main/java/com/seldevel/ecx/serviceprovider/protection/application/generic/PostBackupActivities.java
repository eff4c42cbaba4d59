/*
 * Reads the source databases or OS volumes stored in the job session context and has the utility
 * classes mark which ones were protected and attach error messages. It then prints the protected
 * and the unprotected entries through MessageUtils. An application type of "osvolume" selects the
 * volume path, and any other type selects the database path. Call
 * setupStatusUpdater(TaskStatusUpdater) before performPostProtectionActivities, because that
 * method hands the stored updater to MessageUtils first. Prototype scope gives each lookup its own
 * instance, which matters because the instance keeps per-task state in fields.
 */
package com.seldevel.ecx.serviceprovider.protection.application.generic;

import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseUtils;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.VolumeUtils;
import com.seldevel.ecx.serviceprovider.protection.application.Volumes;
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
public class PostBackupActivities {
	private static final Logger logger = LoggerFactory.getLogger(PostBackupActivities.class);
	private TaskContext taskContext;

	private TaskStatusUpdater statusUpdater;
	/**
	 * Filled by init from job session properties; only the map matching the application type is
	 * used.
	 */
	private Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect;
	private Map<String, Set<Volumes.Volume>> volumesToProtect;
	@Autowired
	private MessageUtils messageUtils;

	public void performPostProtectionActivities(TaskContext taskContext) {
		this.taskContext = taskContext;
		// Must run before the find and print steps, which read the maps it loads.
		init();
		setupStatusUpdater();
		if (ApplicationProtectionUtils.getApplicationType(taskContext).equals("osvolume")) {
			// Finding runs before printing so the print methods see the protection flags and error
			// messages it sets.
			findProtectedOsVolumes();
			printProtectedVolumeDetails();
			printUnProtectedVolumeDetails();
		}else {
			findProtectedDatabases();
			printProtectedDatabaseDetails();
			printUnProtectedDatabaseDetails();
		}
	}

	public void setupStatusUpdater(TaskStatusUpdater statusUpdater) {
		this.statusUpdater = statusUpdater;
	}

	private void init() {
		databasesToProtect = (Map<ApplicationServerInfo, Set<DatabaseInfo>>) taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_SOURCE_DATABASES");
		volumesToProtect = (Map<String, Set<Volumes.Volume>>) taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_SOURCE_OSVOLUMES");
	}

	private void findProtectedDatabases() {
		DatabaseUtils.findProtectedDatabases(databasesToProtect, taskContext);
		DatabaseUtils.populateDatabaseErrorMessages(databasesToProtect);
	}

	private void findProtectedOsVolumes() {
		VolumeUtils.findProtectedVolumes(volumesToProtect, taskContext);
		VolumeUtils.populateErrorMessages(volumesToProtect);
	}

	private void printProtectedDatabaseDetails() {
		messageUtils.printProtectedDatabasesDetails(databasesToProtect);
	}

	private void printProtectedVolumeDetails() {
		messageUtils.printProtectedOsVolumeDetails(volumesToProtect);
	}

	private void printUnProtectedDatabaseDetails() {
		messageUtils.printUnprotectedDatabasesDetails(databasesToProtect);
	}

	private void printUnProtectedVolumeDetails() {
		messageUtils.printUnprotectedOsVolumeDetails(volumesToProtect);
	}

	/**
	 * Passes null if the public setter was not called first.
	 */
	private void setupStatusUpdater() {
		messageUtils.setStatusUpdater(statusUpdater);
	}
}
