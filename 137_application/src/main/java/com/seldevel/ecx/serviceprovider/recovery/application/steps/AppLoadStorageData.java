/*
 * Prepares storage access for application recovery before the inherited load step runs, on a
 * prototype-scoped Spring step. The four-argument run keeps the job context and logger, reuses the
 * cached PolicySpec or parses and caches one, sets two flags on hjc and then calls the inherited
 * three-argument run. getStorage fills the shared storage context with identity URLs for the
 * target's storage, then lets the superclass finish. findSnapshotForPrefix picks the newest volume
 * snapshot whose name begins with "spp_log".
 */
package com.seldevel.ecx.serviceprovider.recovery.application.steps;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.seldevel.ecx.serviceprovider.recovery.application.PolicySpec;
import com.seldevel.ecx.serviceprovider.recovery.application.PolicySpecContext;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.messages.RecoveryStatusUpdater;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.LoadStorageDataStep;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_loadAppStorageDataStep")
@Scope(value = "prototype")
public class AppLoadStorageData extends LoadStorageDataStep {
	private final static Logger logger = LoggerFactory.getLogger(AppLoadStorageData.class);
	
	@Autowired
	private ApplicationUtils applicationHelperUtils;
	private JobsessionContext jc;
	private PolicySpec policy;
	private StepLogger stepLogger;
	
	public JobsessionContext getJobsessionContext() {
		return jc;
	}
	
	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, RecoveryStatusUpdater statusUpdater, StepLoggerFactory slf) {
		this.jc = jc;
		// The logger and policy are kept in fields because findSnapshotForPrefix and other
		// callbacks reached through the inherited run read them later.
		stepLogger = slf.createStepLogger(logger, getStepID());
		policy = PolicySpecContext.get(jc);
		// A policy is parsed only when none is cached for this job and the catalog is not loaded;
		// otherwise policy can stay null.
		if (policy == null && !hjc.isCatalogLoaded()) {
			policy = PolicySpec.parse(jc);
			PolicySpecContext.set(jc, policy);
		}
		hjc.setGetVmDiskId(true);
		hjc.setLoadEsxClusterHosts(true);
		// The flags above must be set before this call, since the inherited run reads hjc after
		// they are set.
		run(jc, hjc, slf);
	}
	
	/**
	 * The target argument is not read; the choice rests only on the volume's snapshots and their
	 * creation times.
	 */
	protected StorageSnapshot findSnapshotForPrefix(RecoveryPoint.Snapshot.Target target, StorageVolume volume) {
		StorageSnapshot pickedSnapshot = null;
		try {
			// The TreeMap orders snapshots by ascending creation time. Two snapshots with the same
			// time collapse to the one that comes later in the array.
			Map<Date, StorageSnapshot> snapshotMap = new TreeMap<Date, StorageSnapshot>();
			Arrays.asList(volume.getSnapshots()).forEach(p -> {
				StorageSnapshot snapshot1 = snapshotMap.put(p.getCreationTime(), p);
			});
			// Each later match overwrites the earlier one, so the newest prefixed snapshot wins.
			// For example, "spp_log_a" at 10:00, "x" at 11:00 and "spp_log_b" at 12:00 yield
			// "spp_log_b".
			for(Map.Entry<Date, StorageSnapshot> snapshotEntry : snapshotMap.entrySet()) {
				StorageSnapshot snapshot = snapshotEntry.getValue();
				if (snapshot.getName().startsWith("spp_log")) {
					pickedSnapshot = snapshot;
				}
			}
			if (pickedSnapshot != null) {
				stepLogger.getMessage(LogMessages.WARNING_DATABASE_LOG_TEMP_SNAPSHOT_TIME, pickedSnapshot.getCreationTime()).warning().toLog();
				// If checkStatus throws, the snapshot has already been picked and is still
				// returned. If getSnapshots throws, the result is null.
				pickedSnapshot.checkStatus();
			}
		} catch (StorageConnectionException | StorageSnapshotGetException e) {
			logger.info(e.getMessage(), e);
		}
		return pickedSnapshot;
	}
	
	@Override
	protected boolean getStorage(RecoveryPoint.Snapshot.Target target, RecoveryPoint.Snapshot.Type snapshotType) {
		// The hjc, sc and authService used here are not declared in this class, so they come from
		// the superclass.
		Collection<AppHost> hosts = hjc.getOtherHosts(AppHost.class).values();
		StorageSession storageSession = sc.getStorageSession();
		String storageId = target.getStorageId();
		Storage storage = storageSession.getStorage(storageId);
		String storageHref = null;
		String storageSshHref = null;
		// With no other app hosts, the URLs are built without an appliance address. Any failure
		// while building the SSH URL leaves it null.
		if (hosts.isEmpty()) {
			storageHref = Util.getStorageIdentityUrl(hjc, authService, storageId);
			try {
				storageSshHref = Util.getStorageSshIdentityUrlForCifs(hjc, authService, storageId);
			} catch (Exception e) { //NOSONAR
			}
		} else {
			// Only the first host in the collection's iteration order decides the appliance
			// address used for both URLs.
			String applianceIPAddress = applicationHelperUtils.getLocalIpAddress(hosts.iterator().next().getAppServer());
			storageHref = Util.getStorageIdentityUrl(hjc, authService, storageId, applianceIPAddress);
			try {
				storageSshHref = Util.getStorageSshIdentityUrlForCifs(hjc, authService, storageId, applianceIPAddress);
			} catch (Exception e) { //NOSONAR
			}
		}
		// URLs already registered for this storage key are kept, so repeated calls for the same
		// storage do not overwrite them.
		if (sc.getStorageIdentityUrl(storage.getKey()) == null) {
			sc.addStorageIdentityUrl(storage.getKey(), storageHref);
		}
		if (sc.getStorageSshIdentityUrl(storage.getKey()) == null) {
			sc.addStorageSshIdentityUrl(storage.getKey(), storageSshHref);
		}
		return super.getStorage(target, snapshotType);
	}
}
