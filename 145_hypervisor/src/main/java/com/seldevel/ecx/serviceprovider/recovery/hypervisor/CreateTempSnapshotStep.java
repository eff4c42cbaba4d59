/*
 * Creates the temporary storage snapshots for every recovery point marked temporary. run loads one
 * PrePostSnapshotter per recovery point URI from the job context into ppsMap, then handles each
 * temporary point in turn. For each point it calls pre, creates a snapshot on each target's
 * volume, and then calls post. New snapshots are registered in the shared StorageContext and
 * written back onto their targets. A failure marks only that snapshot as dependency-failed, so the
 * remaining snapshots still go ahead.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.recovery.common.BeanPluginFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext.PrePostSnapshotter;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint.Snapshot;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint.Snapshot.Target;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.StorageMessage;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * <p>
 * Create all temporary snapshots for selected recovery options that specify a temporary target.
 * </p>
 * <p>Steps:</p>
 * <ul>
 * 	<li>Load and initialize the pre and post snapshotter beans.</li>
 * 	<li>Call plugin bean pre-snapshot method.</li>
 * 	<li>Create using plugin bean for each source snapshot.</li>
 * 	<li>Call plugin bean post-snapshot method.</li>
 * </ul>
 *
 */
@Component("RECOVERY_HYPERVISOR_CreateTempSnapshotStep")
@Scope("prototype")
public class CreateTempSnapshotStep extends HypervisorJobStep implements ApplicationContextAware {
	
	private static final Logger logger = LoggerFactory.getLogger(CreateTempSnapshotStep.class);
	
	/**
	 * Set by Spring through setApplicationContext; used to look up snapshotter beans only when no
	 * plugin factory was injected.
	 */
	private ApplicationContext ac;
	
	/**
	 * These four fields are assigned at the start of run, and every private helper reads them, so
	 * the helpers are only valid after run has begun.
	 */
	private JobsessionContext jc;
	private HypervisorJobContext hjc;
	private StorageContext sc;
	private StepLogger stepLogger;
	
	/**
	 * Keyed by recovery point URI; a recovery point with no entry gets no pre/post calls and an
	 * empty id in its snapshot names.
	 */
	private Map<String, PrePostSnapshotter> ppsMap = new HashMap<String, PrePostSnapshotter>();

	/**
	 * Optional injection; when it is null, getPrePostSnapshotter falls back to the application
	 * context.
	 */
	@Autowired(required=false)
	private BeanPluginFactory beanPluginFactory;
	
	/**
	 * Get plugin bean factory property.
	 */
	public BeanPluginFactory getBeanPluginFactory() {
		return beanPluginFactory;
	}

	/**
	 * Set plugin bean factory property.
	 */
	public void setBeanPluginFactory(BeanPluginFactory factory) {
		this.beanPluginFactory = factory;
	}

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_CREATESTEMPSNAPSHOT;
	}
	
	/**
	 * Builds "Temp_<policy>_<session>_<index>_<id>" and keeps the result within the volume's
	 * maximum name length, trimming from the front part first.
	 */
	private String getSnapshotName(StorageVolume volume, String id, int index) {
		String suffix = "_" + String.format("%02d", index) + "_" + id;
		String name = "Temp_" + hjc.getPolicyId()
				+ "_" + hjc.getSessionId();
		// The name is cut to the volume's limit by shortening the policy and session part, so the
		// index and id at the end are kept.
		int max = volume.getMaxNameLength();
		// Example: policy "P1", session "42", index 3 and id "abc" give the name "Temp_P1_42" (10
		// chars) and the suffix "_03_abc" (7 chars). With max 12, 17 > 12, so the name is cut to
		// 12-7=5 chars ("Temp_"), giving "Temp__03_abc".
		if (name.length() + suffix.length() > max)
			name = name.substring(0, Math.max(0, max - suffix.length()));
		name += suffix;
		// Covers a suffix that is longer than the limit by itself: with max 5 the prefix becomes
		// empty and "_03_abc" is cut to "_03_a".
		if (name.length() > max)
			name = name.substring(0, max);
		return name;
	}
	
	/**
	 * Returns true when the target already has a snapshot or one was created; returns false when
	 * the target or volume is missing or creation throws.
	 */
	private boolean createSnapshot(Snapshot snapshot, RecoveryPoint rp, int index) {
		Target target = snapshot.getTarget();
		if (target == null) return false;
		
		StorageVolume volume = target.getStorageVolume(sc);
		if (volume == null) return false;
		
		PrePostSnapshotter pps = ppsMap.get(rp.getUri());
		// The index keeps names distinct among snapshots of the same recovery point; without a
		// snapshotter the id part is empty, e.g. "_03_".
		String newSnapshotName = getSnapshotName(volume, (pps != null ? pps.getId() : ""), index);
		
		try {
			// A target that already holds a snapshot key (for example from an earlier attempt) is
			// counted as a success without creating another.
			if (target.getStorageSnapshotKey() != null) {
				stepLogger.getMessage(
						StorageMessage.get(LogMessages.INFO_STORAGE_TEMP_SNAPSHOT_ALREADY_EXISTS, volume),
						target.getName(), volume.getName())
						.toLog();
				return true;
			}
			stepLogger.getMessage(
					StorageMessage.get(LogMessages.INFO_STORAGE_CREATING_TEMP_SNAPSHOT, volume),
					newSnapshotName, volume.getName())
					.toLog().toStatus();
			StorageSnapshot storageSnapshot = volume.createSnapshot(newSnapshotName, null, null, null, null);
			// Registering the snapshot in the storage context makes it visible to other users of
			// that context.
			sc.addStorageSnapshot(storageSnapshot);
			
			// set target info
			target.setName(storageSnapshot.getName());
			target.setStorageSnapshot(storageSnapshot);
			target.setVersionId(storageSnapshot.getId());
			
			return true;
		} catch (StorageConnectionException e) {
			stepLogger.getMessage(
					StorageMessage.get(LogMessages.ERROR_STORAGE_CREATETEMPSNAPSHOT, volume),
					newSnapshotName, volume.getName(), e.getClass().getSimpleName())
					.error().toLog()
					.toStatusSeeLogForDetails();
			stepLogger.getMessage(LogMessages.ERROR_NETAPP_CREATESESSSION, e.getStorageName())
					.error().exception(e).toLog();
			// Marking the snapshot failed makes the loop in createSnapshot(RecoveryPoint), and any
			// other isDependencyFailed check, skip it.
			hjc.setDependencyFailed(stepLogger, snapshot, new HypervisorJobException(e));
		} catch (StorageSnapshotCreateException e) {
			stepLogger.getMessage(
					StorageMessage.get(LogMessages.ERROR_STORAGE_CREATETEMPSNAPSHOT, volume),
					newSnapshotName, volume.getName(), e.getClass().getSimpleName())
					.error().toLog()
					.toStatusSeeLogForDetails();
			stepLogger.getMessage(
					StorageMessage.get(LogMessages.ERROR_STORAGE_CREATE_TEMP_SNAPSHOT, volume),
					newSnapshotName, volume.getName())
					.error().exception(e).toLog();
			hjc.setDependencyFailed(stepLogger, snapshot, new HypervisorJobException(e));
		}
		
		// Reached only after one of the catch blocks has logged the failure.
		return false;
	}

	private boolean preSnapshot(RecoveryPoint rp) {
		PrePostSnapshotter pps = ppsMap.get(rp.getUri());
		if (pps != null)
			return pps.pre();
		return true;
	}

	private void postSnapshot(RecoveryPoint rp) {
		PrePostSnapshotter pps = ppsMap.get(rp.getUri());
		if (pps != null)
			pps.post();
	}

	/**
	 * True if at least one snapshot has a target that still lacks a storage snapshot key;
	 * snapshots without a target are ignored.
	 */
	private boolean isUncreateSnapshot(RecoveryPoint rp) {
		for (Snapshot snapshot : rp.getSnapshots()) {
			Target target = snapshot.getTarget();
			if (target == null) continue;
			if (target.getStorageSnapshotKey() == null)
				return true;
		}
		return false;
	}

	/**
	 * Create all the snapshots for a given restore point. 
	 * This method ensures that pre and post snapshot methods are called for those restore points.
	 * 
	 * @param rp		restore point.
	 * @return			number of snapshot successfully created.
	 */
	private int createSnapshot(RecoveryPoint rp) {
		// When nothing is left to create, returning here also skips the pre and post snapshotter
		// calls.
		if (!isUncreateSnapshot(rp))
			return 0;
		
		int snapshotCount = 0;
		// A failed pre call ends this recovery point: no snapshots are created and post is not
		// called.
		if (!preSnapshot(rp))
			return snapshotCount;

		for (int i = 0; i < rp.getSnapshots().size(); i++) {
			Snapshot snapshot = rp.getSnapshots().get(i);
			if (hjc.isDependencyFailed(snapshot))
				continue;
			if (createSnapshot(snapshot, rp, i))
				snapshotCount++;
		}

		// Post is called even when some or all of the creations failed, as long as pre succeeded.
		postSnapshot(rp);
		return snapshotCount;
	}

	/**
	 * Load and initialize all pre and post snapshotter beans.
	 */
	private void getPrePostSnapshotters() {
		// Each entry maps a recovery point URI to a bean name; the bean is initialised with that
		// URI before it is stored.
		for (Map.Entry<String, String> entry : hjc.getPrePostSnapshotters().entrySet()) {
			PrePostSnapshotter pps = getPrePostSnapshotter(entry.getValue());
			pps.init(jc, hjc, entry.getKey(), stepLogger);
			ppsMap.put(entry.getKey(), pps);
		}
	}

	/**
	 * The plugin factory, when present, takes priority over the Spring application context.
	 */
	private PrePostSnapshotter getPrePostSnapshotter(String name) {
		if (beanPluginFactory != null)
			return beanPluginFactory.getBean(
					null,
					name,
					PrePostSnapshotter.class);
		return ac.getBean(name, PrePostSnapshotter.class);
	}

	/**
	 * Does the job require any temporary snapshots?
	 */
	private boolean isTemporarySnapshot() {
		for (RecoveryPoint rp : hjc.getRecoveryPoints()) {
			if (rp.isTemporary())
				return true;
		}
		return false;
	}

	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
		this.jc = jc;
		this.hjc = hjc;
		// The storage context is taken from the job session, so snapshots added here are shared
		// with later steps of the same session.
		this.sc = StorageContext.get(jc);
		
		stepLogger = slf.createStepLogger(logger, getStepID());
		int snapshotCount = 0;
		try {
			// When no recovery point is temporary, begin/end are skipped and only exit runs, with
			// a count of 0.
			if (isTemporarySnapshot()) {
				stepLogger.begin();
				getPrePostSnapshotters();
				for (RecoveryPoint rp : hjc.getRecoveryPoints()) {
					if (rp.isTemporary())
						snapshotCount += createSnapshot(rp);
				}
				stepLogger.end(snapshotCount);
			}
		} finally {
			// Runs even when an exception escapes, reporting however many snapshots were counted
			// up to that point.
			stepLogger.exit(snapshotCount);
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.ac = applicationContext;
	}

}
