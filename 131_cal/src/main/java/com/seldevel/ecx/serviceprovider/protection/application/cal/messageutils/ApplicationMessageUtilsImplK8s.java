package com.seldevel.ecx.serviceprovider.protection.application.cal.messageutils;

import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseFolderInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDbGroupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logging messages specifically for K8S application
 *
 */
public class ApplicationMessageUtilsImplK8s implements ApplicationMessageUtils {

	private static final Logger logger = LoggerFactory.getLogger(ApplicationMessageUtilsImplK8s.class);

	@Override
	public void selectedResourcesMessage(SourceObjects sourceObjects){

		Set<SourceInstanceInfo> clusters = sourceObjects.getInstances();
		Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();

		if (clusters.size() == 0 && dbGroups.size() == 0) {

			LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.NO_K8S_PVCS_SELECTED_TO_PROTECT.toString());
			return;
		}

		//printing number of clusters selected for protection
		LogUtil.jobLog(logger, LogType.SUMMARY, null, LogMessages.TOTAL_K8S_CLUSTERS_SELECTED.toString(), clusters.size());

		//printing number of PVCs selected for protection
		long totalPVCs = getTotalPvcCount(sourceObjects);
		LogUtil.jobLog(logger, LogType.SUMMARY, null, LogMessages.TOTAL_K8S_PVCS_SELECTED.toString(), totalPVCs);

		//printing number of Resources selected for protection
		long totalResources = getTotalResourceCount(sourceObjects);
		LogUtil.jobLog(logger, LogType.SUMMARY, null, LogMessages.TOTAL_K8S_RESOURCES_SELECTED.toString(), totalResources);

		LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.K8S_PVCS_SELECTED_FOR_BACKUP.toString());

		//printing number of PVCs selected for protection
		logger.info("Number of PVCs/Resources to protect after discovery:" + totalPVCs);

		for (SourceInstanceInfo cluster : clusters) {

			List<String> dbNames = new ArrayList<>();
			Set<SourceDatabaseInfo> databases = cluster.getSourceDatabases();

			for (SourceDatabaseInfo db : databases) {
				dbNames.add(db.getName());
			}

			LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_SUCCESS.toString(), cluster.getName(), dbNames);
		}
	}

	@Override
	public void printProtectedDatabaseDetails(SourceObjects sourceObjects){

		//printing number of protected PVCs
		long protectedPVCs = getTotalProtectedPvcCount(sourceObjects);

		if(protectedPVCs != 0) {
			long totalPVCs = getTotalPvcCount(sourceObjects);
			LogUtil.jobLog(logger, LogType.SUMMARY, null, LogMessages.K8S_TOTAL_NUMBER_PVCS_PROTECTED.toString(), protectedPVCs, totalPVCs);
		}

		//printing number of protected Resources
		long protectedResources = getTotalProtectedResourceCount(sourceObjects);

		if (protectedResources != 0) {
			long totalResources = getTotalResourceCount(sourceObjects);
			LogUtil.jobLog(logger, LogType.SUMMARY, null, LogMessages.K8S_TOTAL_NUMBER_RESOURCES_PROTECTED.toString(), protectedResources, totalResources);
		}

		//printing number of protected Applications
		long protectedApplications = getTotalProtectedApplicationsCount(sourceObjects);

		if (protectedApplications != 0) {
			long totalApplications = getTotalApplicationsCount(sourceObjects);
			LogUtil.jobLog(logger, LogType.SUMMARY, null, LogMessages.K8S_TOTAL_NUMBER_APPLICATIONS_PROTECTED.toString(), protectedApplications, totalApplications);
		}

		//printing details of protected PVCs
		if (protectedPVCs ==  0 && protectedResources == 0)
			return;

		LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.PROTECTED_K8S_PVCS.toString());

		Set<SourceInstanceInfo> instances = sourceObjects.getInstances();

		for (SourceInstanceInfo instance : instances) {
			Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();

			for (SourceDatabaseInfo db : databases) {

				if(!db.isProtected()) continue;

				LogUtil.jobLog(logger, LogType.DETAIL, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_SUCCESS.toString(),
						instance.getName(), db.getName()+db.getAdditionalProtectionInfo());
			}

		}


		// log application folders
		for (SourceInstanceInfo instance : instances) {
			Set<SourceDatabaseFolderInfo> folders = instance.getDatabaseFolders();

			for (SourceDatabaseFolderInfo folder : folders) {
				if("application".equalsIgnoreCase(folder.getSubType())) {
					if (folder.isBackupSuccess()){
						LogUtil.jobLog(logger, LogType.DETAIL, null,
								LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_SUCCESS.toString(),
								instance.getName(), folder.getName());
					}
				}
			}
		}
	}

	@Override
	public void printUnProtectedDatabaseDetails(SourceObjects sourceObjects) {

		//printing number of unprotected PVCs
		long unProtectedPvcs = getTotalUnProtectedPvcCount(sourceObjects);

		if (unProtectedPvcs != 0) {
			long totalPvcs = getTotalPvcCount(sourceObjects);
			LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.TOTAL_NUMBER_K8S_PVCS_NOT_PROTECTED.toString(), unProtectedPvcs, totalPvcs);
		}

		//printing number of unprotected Resources
		long unProtectedResources = getTotalUnProtectedResourceCount(sourceObjects);

		if (unProtectedResources != 0) {
			long totalResources = getTotalResourceCount(sourceObjects);
			LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.TOTAL_NUMBER_K8S_RESOURCES_NOT_PROTECTED.toString(), unProtectedResources, totalResources);
		}

		//printing number of unprotected Applications
		long unProtectedApplications = getTotalUnProtectedApplicationsCount(sourceObjects);

		if (unProtectedApplications != 0) {
			long totalApplications = getTotalApplicationsCount(sourceObjects);
			LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.TOTAL_NUMBER_K8S_APPLICATIONS_NOT_PROTECTED.toString(), unProtectedApplications, totalApplications);
		}


		//printing details of unprotected PVCs/Resources
		if (unProtectedPvcs == 0 && unProtectedResources == 0 && unProtectedApplications == 0)
			return;

		LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.NOT_PROTECTED_K8S_PVCS.toString());

		Set<SourceInstanceInfo> instances = sourceObjects.getInstances();

		for (SourceInstanceInfo instance : instances) {

			Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();

			for (SourceDatabaseInfo db : databases) {

				if(db.isProtected()) continue;

				LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_FAILED.toString(),
					instance.getName(), db.getName() + "(" + db.getLastErrorMessage() + ")");
			}
		}

		// log application folders
		for (SourceInstanceInfo instance : instances) {
			Set<SourceDatabaseFolderInfo> folders = instance.getDatabaseFolders();

			for (SourceDatabaseFolderInfo folder : folders) {
				if("application".equalsIgnoreCase(folder.getSubType())) {
					if (!folder.isBackupSuccess()) {
						LogUtil.jobLog(logger, LogType.ERROR, null,
								LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_FAILED.toString(),
								instance.getName(), folder.getName() + "(" + folder.getLastErrorMessage() + ")");
					}
				}
			}
		}
	}

	@Override
	public void printSkippedDatabases(SourceObjects sourceObjects){

		long skippedCount = Utils.getSkippedDatabasesCount(sourceObjects);

		if (skippedCount > 0)
			LogUtil.jobLogWarn(logger, LogMessages.WARNING_SKIPPED_BACKUP_K8S_PVCS, skippedCount);
	}

	@Override
	public void snapshotSelectedDatabases(String dbNames, String appServerName){

		LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.PERFORMING_SNAPSHOT_K8S_PVCS_APPLICATION_SERVER.toString(), dbNames);
	}

	@Override
	public void backupSelectedDatabases(String dbNames, String appServerName){

		LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.PERFORMING_BACKUP_PVCS_APPLICATION_SERVER.toString(), dbNames);
	}

	@Override
	public void backupSelectedDatabasesWithGroup(String dbNames, String jobGroup, String appServerName){

		LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.PERFORMING_BACKUP_JOBGROUP_PVCS_APPLICATION_SERVER.toString(), dbNames);
	}

	@Override
	public void backupOfDatabaseFailed(SourceDatabaseInfo sourceDatabase, String reason) {

		String subType = sourceDatabase.getSubType();

		if (subType != null && (subType.equalsIgnoreCase("cluster_resource") ||
			subType.equalsIgnoreCase("namespace_resource"))) {

			LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.BACKUP_FAILED_K8S_RESOURCE, sourceDatabase.getName(), reason);
		}
		else {

			LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.BACKUP_FAILED_K8S_PVC, sourceDatabase.getName(), reason);

		}
	}

	@Override
	public void backupOfFolderFailed(SourceDatabaseFolderInfo sourceFolder, String reason) {

		String subType = sourceFolder.getSubType();

		if ("application".equalsIgnoreCase(subType)) {

			LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.BACKUP_FAILED_K8S_APPLICATION, sourceFolder.getName(), reason);
		}
	}

	/**
	 * This method fetches and returns the total PVCs count
	 */
	private static long getTotalPvcCount(SourceObjects sourceObjects) {
		Set<SourceDatabaseInfo> allDatabases = sourceObjects.getDatabases();
		return allDatabases.stream()
				.filter(db -> db.getSubType() == null || db.getSubType().equals("pvc"))
				.count();
	}

	/**
	 * This method fetches and returns the total resources count
	 */
	private static long getTotalResourceCount(SourceObjects sourceObjects) {

		Set<SourceDatabaseInfo> allDatabases = sourceObjects.getDatabases();
		return allDatabases.stream()
				.filter( db -> db.getSubType() != null)
				.filter(db -> db.getSubType().equals("cluster_resource") ||
						db.getSubType().equals("namespace_resource"))
				.count();
	}

	/**
	 * This method fetches and returns the protected PVCs count
	 */
	private static long getTotalProtectedPvcCount(SourceObjects sourceObjects) {
		Set<SourceDatabaseInfo> allDatabases = sourceObjects.getDatabases();
		return allDatabases.stream()
				.filter(db -> db.getSubType() == null || db.getSubType().equals("pvc"))
				.filter(db -> db.isProtected())
				.count();
	}

	/**
	 * This method fetches and returns the protected resources count
	 */
	private static long getTotalProtectedResourceCount(SourceObjects sourceObjects) {

		Set<SourceDatabaseInfo> allDatabases = sourceObjects.getDatabases();
		return allDatabases.stream()
				.filter( db -> db.getSubType() != null)
				.filter(db -> db.getSubType().equals("cluster_resource") ||
						db.getSubType().equals("namespace_resource"))
				.filter(db -> db.isProtected())
				.count();
	}

	/**
	 * This method fetches and returns the protected applications count
	 */
	private static long getTotalProtectedApplicationsCount(SourceObjects sourceObjects) {

		Set<SourceDatabaseFolderInfo> allFolders = sourceObjects.getFolders();
		return allFolders.stream()
				.filter( folder -> folder.getSubType() != null)
				.filter(folder -> folder.getSubType().equals("application"))
				.filter(folder -> folder.isBackupSuccess())
				.count();
	}

	/**
	 * This method fetches and returns the total applications count
	 */
	private static long getTotalApplicationsCount(SourceObjects sourceObjects) {

		Set<SourceDatabaseFolderInfo> allFolders = sourceObjects.getFolders();
		return allFolders.stream()
				.filter( folder -> folder.getSubType() != null)
				.filter(folder -> folder.getSubType().equals("application"))
				.count();
	}

	/**
	 * This method fetches and returns the total unprotected PVCs count
	 */
	private static long getTotalUnProtectedPvcCount(SourceObjects sourceObjects) {
		Set<SourceDatabaseInfo> allDatabases = sourceObjects.getDatabases();
		return allDatabases.stream()
				.filter(db -> db.getSubType() == null || db.getSubType().equals("pvc"))
				.filter(db -> !db.isProtected())
				.count();
	}

	/**
	 * This method fetches and returns the total unprotected resources count
	 */
	private static long getTotalUnProtectedResourceCount(SourceObjects sourceObjects) {

		Set<SourceDatabaseInfo> allDatabases = sourceObjects.getDatabases();
		return allDatabases.stream()
				.filter( db -> db.getSubType() != null)
				.filter(db -> db.getSubType().equals("cluster_resource") ||
						db.getSubType().equals("namespace_resource"))
				.filter(db -> !db.isProtected())
				.count();
	}

	/**
	 * This method fetches and returns the total unprotected applications count
	 */
	private static long getTotalUnProtectedApplicationsCount(SourceObjects sourceObjects) {

		Set<SourceDatabaseFolderInfo> allFolders = sourceObjects.getFolders();
		return allFolders.stream()
				.filter( folder -> folder.getSubType() != null)
				.filter(folder -> folder.getSubType().equals("application"))
				.filter(folder -> !folder.isBackupSuccess())
				.count();
	}

	@Override
	public void printLogBackupUnProtectedDatabaseDetails(SourceObjects sourceObjects) {

	}

	@Override
	public void printLogBackupProtectedDatabaseDetails(SourceObjects sourceObjects) {

	}
}
