package com.seldevel.ecx.serviceprovider.protection.application.sql;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCifsShare;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Finds where the transaction logs of SQL databases go when their log backup destination is a share
 * on another machine (a UNC path, \\host\share\...): a CIFS share of a registered storage server, whose
 * volume is then snapshotted with the databases, or, for databases on VMs, a share of another VM of the
 * same vCenter, which is then protected along. What it finds is kept in the database's remote log
 * destination details.
 */
@Component
@Scope("prototype")
public class LogDestinationResolver {
	private static final Logger logger = LoggerFactory.getLogger(LogDestinationResolver.class);

	@Autowired
	private StorageSessionFactory storageFactory;

	@Autowired
	private ApplicationProtectionUtils appProtectionUtils;

	private TaskStatusUpdater statusUpdater;

	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		this.statusUpdater = statusUpdater;
	}

	public void findLogDestinationsPhysicalServers(Map<ApplicationServerInfo, Set<DatabaseInfo>> appServerAndDatabases,
			TaskContext taskContext) {
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		for (Set<DatabaseInfo> databases : appServerAndDatabases.values()) {
			for (DatabaseInfo db : databases) {
				String[] hostAndShare = getHostAndShare(db);
				if (hostAndShare != null) {
					findCifsShare(db, hostAndShare, userContext);
				}
			}
		}
	}

	/**
	 * Log destinations on storage CIFS shares add their volume to cifsVolumes; the databases with
	 * such a destination are answered with their share.
	 */
	public Map<DatabaseInfo, StorageCifsShare> findLogDestinationsVirtulSerevers(
			Set<DatabaseInfo.StorageControllerAndVolume> cifsVolumes,
			Map<ApplicationServerInfo, Set<DatabaseInfo>> appServerAndDatabases, TaskContext taskContext) {
		Map<DatabaseInfo, StorageCifsShare> dbInfoToCifsShares = new HashMap<DatabaseInfo, StorageCifsShare>();
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
		for (Map.Entry<ApplicationServerInfo, Set<DatabaseInfo>> entry : appServerAndDatabases.entrySet()) {
			for (DatabaseInfo db : entry.getValue()) {
				String[] hostAndShare = getHostAndShare(db);
				if (hostAndShare == null) {
					continue;
				}
				StorageCifsShare share = findCifsShare(db, hostAndShare, userContext);
				if (share != null) {
					DatabaseInfo.RemoteLogDestintionDetails details = db.getRemoteLogDestinationDetails();
					cifsVolumes.add(new DatabaseInfo.StorageControllerAndVolume(details.getCifsStorageServer(),
							details.getCifsVolumeInfo()));
					dbInfoToCifsShares.put(db, share);
				} else {
					findLogDestinationVm(db, hostAndShare[0], entry.getKey(), userContext);
				}
			}
		}
		return dbInfoToCifsShares;
	}

	/** The host and share of a database's log destination when it is a UNC path, else null. */
	private static String[] getHostAndShare(DatabaseInfo db) {
		String path = db.getLogDestination();
		if (path == null || !path.startsWith("\\\\")) {
			return null;
		}
		String[] parts = path.substring(2).split("\\\\");
		if (parts.length < 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
			return null;
		}
		return new String[] { parts[0], parts[1] };
	}

	/**
	 * Looks for the share among the CIFS shares of the registered storage servers (by server name or
	 * address and share name); when found, the database's details name the server and volume.
	 */
	private StorageCifsShare findCifsShare(DatabaseInfo db, String[] hostAndShare, UserContext userContext) {
		Set<String> hostAddresses = ApplicationProtectionUtils.getIpAddressesForHost(hostAndShare[0]);
		try (StorageSession session = storageFactory.getStorageSession(userContext)) {
			for (Storage storage : session.getStorages()) {
				for (StorageServer server : session.getStorageServers(storage.getId())) {
					for (StorageCifsShare share : server.getCifsShares()) {
						if (!hostAndShare[1].equalsIgnoreCase(share.getName()) || share.getServer() == null
								|| !(share.getServer().equalsIgnoreCase(hostAndShare[0])
										|| hostAddresses.contains(share.getServer()))) {
							continue;
						}
						StorageVolume volume = server.getVolume(share.getVolumeId(), null);
						DatabaseInfo.VolumeInfo volumeInfo = new DatabaseInfo.VolumeInfo(volume.getName(), volume);
						volumeInfo.setHostName(hostAndShare[0]);
						DatabaseInfo.RemoteLogDestintionDetails details = new DatabaseInfo.RemoteLogDestintionDetails();
						details.setCifsServer(hostAndShare[0]);
						details.setPath(db.getLogDestination());
						details.setCifsStorageServer(server);
						details.setCifsVolumeInfo(volumeInfo);
						db.setRemoteLogDestinationDetails(details);
						db.setLogDestinationVolumeRemotePath(db.getLogDestination());
						LogUtil.jobLog(logger, "Log destination of database " + db.getName() + " is CIFS share "
								+ share.getName() + " of volume " + volume.getName() + " on " + server.getName());
						return share;
					}
				}
			}
		} catch (Exception e) {
			LogUtil.jobLogError(logger, "Failed to find the CIFS share of the log destination " + db.getLogDestination()
					+ " of database " + db.getName() + ": " + e.getLocalizedMessage(), e);
		}
		return null;
	}

	/** A log destination on another VM of the vCenter names that VM in the database's details. */
	private void findLogDestinationVm(DatabaseInfo db, String host, ApplicationServerInfo appServerInfo,
			UserContext userContext) {
		try {
			String vsphereUrl = ApplicationProtectionUtils.getVSphereRegistrationUri(appServerInfo.getActiveServerUrl());
			VsphereVM vm = appProtectionUtils.getVsphereVmFromAddresses(vsphereUrl,
					ApplicationProtectionUtils.getIpAddressesForHost(host), userContext);
			DatabaseInfo.RemoteLogDestintionDetails details = new DatabaseInfo.RemoteLogDestintionDetails();
			details.setPath(db.getLogDestination());
			details.setLogDestinationVmuuid(vm.getConfig().getUuid());
			details.setLogDestinationVmHref(
					ApplicationProtectionUtils.getVmUrlFromVsphereUrl(vsphereUrl, vm.getConfig().getUuid()));
			db.setRemoteLogDestinationDetails(details);
		} catch (Exception e) {
			LogUtil.jobLogError(logger, "Failed to find the log destination " + db.getLogDestination()
					+ " of database " + db.getName() + ": " + e.getLocalizedMessage(), e);
		}
	}
}
