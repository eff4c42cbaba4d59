/*
 * Runs a volume restore from a snapshot on a background thread and reports its progress through
 * the restore-task methods. Callers first set the relationship type, the snapshot (which also
 * fixes the source volume) and the destination volume. Then start or getVolumeRestoreTask builds
 * the ordered steps: a snapshot restore alone for a primary relationship, or failover, restore and
 * failback for a mirror. The worker thread and callers share the progress value and two exception
 * fields through synchronized accessors. Callers poll update, which turns a finished thread into
 * 100 percent or rethrows the stored failure.
 */
package com.seldevel.ecx.serviceprovider.common.storage.emcvnx;

import com.seldevel.ecx.emcvnxprovider.EMCVNXProvider;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplication;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplicationFailoverbackParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeRestore;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeRestoreTask;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;

import java.util.ArrayList;
import java.util.List;

public class EmcVnxStorageVolumeRestore extends EmcVnxStorageObject
		implements StorageVolumeRestore, StorageVolumeRestoreTask {
	private EmcVnxStorageVolume volume;
	private EmcVnxStorageVolume srcVolume;
	private EmcVnxStorageVolume dstVolume;
	private RelationshipType rt;
	private EmcVnxStorageSnapshot snapshot;
	/**
	 * Ranges from 0 to 100. The worker thread sets it after each step, and update sets it once the
	 * thread has ended.
	 */
	private int progress = 0;
	private final int COMPLETE = 100;
	/**
	 * Stays null until _start runs; update treats a null thread the same as a finished one.
	 */
	private Thread thread = null;

	private com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException connectionException;
	private com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException updateException;

	public EmcVnxStorageVolumeRestore(EmcVnxStorageVolume volume) {
		// The key is the volume's key with ":restore" appended, while the id and name are the
		// volume's own.
		super(volume.getKey()+":restore", volume.getId(), volume.getName());
		this.volume = volume;
	}

	@Override
	EmcVnxStorageObject getParent() {
		// Returns null until setDestinationVolume has been given an EmcVnxStorageVolume.
		return dstVolume;
	}

	/* StorageVolumeRestore interface */

	@Override
	public void setRelationshipType(RelationshipType rt) {
		this.rt = rt;
	}
	
	@Override
	public void setSnapshot(StorageSnapshot snapshot) {
		// A snapshot of any other type is ignored, leaving snapshot and srcVolume unchanged. All
		// three steps later read these fields.
		if (snapshot instanceof EmcVnxStorageSnapshot) {
			this.snapshot = (EmcVnxStorageSnapshot) snapshot;
			srcVolume = this.snapshot.getVolume();
		}
	}

	@Override
	public void setDestinationVolume(StorageVolume dstVolume) {
		// A volume of any other type is ignored and dstVolume keeps its earlier value.
		if (dstVolume instanceof EmcVnxStorageVolume) {
			this.dstVolume = (EmcVnxStorageVolume) dstVolume;
		}
	}

	/**
	 * The server, pool, session and skip-wait settings are accepted and discarded; none of them
	 * affects the restore.
	 */
	@Override
	public void setNewStorageServer(StorageServer newStorageServer) {
		return;
	}

	@Override
	public void setNewName(String newVolumeName) {
		// The name is never applied to any volume.
	}

	@Override
	public void setStoragePoolIds(String[] poolIds) {
		return;
	}

	@Override
	public void setStorageSession(StorageSession storageSession) {
		return;
	}

	public void setVolumeRestoreSkipWait(boolean volumeRestoreSkipWait) {
		return;
	}

	@Override
	public StorageVolumeRestoreTask start()
			throws com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException,
			com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeRestoreException,
			com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCreateException,
			com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException,
			com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException {
		// Returns straight away once the worker thread has started. Failures from the steps come
		// back later through update rather than from this call.
		return _start();
	}

	/**
	 * One unit of work run in list order by VolumeRestoreRunnable; an exception from a step stops
	 * the steps that follow.
	 */
	private interface Step {
		public void run() throws com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException,
				com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException;
	}

	/**
	 * Each call builds a fresh step list and starts a new thread, replacing the stored thread
	 * reference.
	 */
	private StorageVolumeRestoreTask _start() {
		List<Step> steps = new ArrayList<Step>();
		// If rt is neither PRIMARY nor MIRROR, including null, the list stays empty. The thread
		// then ends at once, and progress stays 0 until update sets it to 100.
		if (isPrimary()) {
			steps.add(new SnapshotRestore());
		} else if (isMirror()) {
			// The restore sits between failover and failback, so this order must be kept.
			steps.add(new Failover());
			steps.add(new SnapshotRestore());
			steps.add(new Failback());
		}
		thread = new Thread(new VolumeRestoreRunnable(steps));
		thread.start();

		return this;
	}

	@Override
	public StorageVolumeRestoreTask getVolumeRestoreTask()
			throws com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException,
			com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeRestoreException {
		return _start();
	}

	/* StorageVolumeRestoreTask interface */

	@Override
	public void update()
			throws com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException,
			com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException {
		// Acts only once the worker has ended; while it runs, progress comes from the worker's
		// per-step updates. A stored connection failure is thrown in preference to an update
		// failure.
		if (thread == null || !thread.isAlive()) {
			if (getConnectionException() != null) {
				throw getConnectionException();
			} else if (getUpdateException() != null) {
				throw getUpdateException();
			} else {
				setProgress(COMPLETE);
			}
		}
	}

	@Override
	public void postOperation()
			throws com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException,
			com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTaskUpdateException {
		return;
	}

	@Override
	public boolean isRunning() {
		// Returns true until progress reaches 100 or a failure is stored; after two of three steps
		// it reports 66 and still running.
		return !isError() && getProgress() != COMPLETE;
	}

	@Override
	public boolean isError() {
		return getConnectionException() != null || getUpdateException() != null;
	}

	/**
	 * These accessors are synchronized because the worker thread writes the exception and progress
	 * fields while callers read them.
	 */
	private synchronized StorageConnectionException getConnectionException() {
		return connectionException;
	}

	private synchronized void setConnectionException(StorageConnectionException connectionException) {
		this.connectionException = connectionException;
	}

	private synchronized StorageTaskUpdateException getUpdateException() {
		return updateException;
	}

	private synchronized void setUpdateException(StorageTaskUpdateException updateException) {
		this.updateException = updateException;
	}

	@Override
	public Integer getPercentageComplete() {
		return getProgress();
	}

	private synchronized int getProgress() {
		return progress;
	}

	private synchronized void setProgress(int progress) {
		this.progress = progress;
	}

	/* getters */

	public boolean isRestoreToDifferentVolume() {
		return false;
	}

	public boolean isRestoreToNewVolume() {
		return false;
	}
	
	/**
	 * Both isPrimary and isMirror return false while rt is null.
	 */
	public boolean isPrimary() {
		return (rt == RelationshipType.PRIMARY);
	}
	
	public boolean isMirror() {
		return (rt == RelationshipType.MIRROR);
	}

	public boolean isVault() {
		return false;
	}

	public StorageSnapshot getSnapshot() {
		return snapshot;
	}

	public StorageVolume getVolume() {
		return volume;
	}
	
	public StorageVolume getSourceVolume() {
		return srcVolume;
	}
	
	public StorageVolume getDestinationVolume() {
		return dstVolume;
	}

	private class VolumeRestoreRunnable implements Runnable {
		private List<Step> steps;
		
		public VolumeRestoreRunnable(List<Step> steps) {
			this.steps = steps;
		}
		
		public void run() {
			// Storage and server are looked up once, so an XSBException from any step can be
			// wrapped into a StorageTaskUpdateException.
			EmcVnxStorage storage = getStorage();
			EmcVnxStorageServer server = getServer();
			for (int i=0; i<steps.size(); i++) {
				try {
					steps.get(i).run();
				} catch (StorageConnectionException e) {
					// Only the first failure is stored, because the loop breaks straight away and
					// progress keeps the value from the last completed step.
					setConnectionException(e);
					break;
				} catch (StorageTaskUpdateException e) {
					setUpdateException(e);
					break;
				} catch (com.syncsort.dp.xsb.commons.XSBException e) {
					setUpdateException(new StorageTaskUpdateException(storage, server, e.getMessage(), e));
					break;
				}
				// Integer division gives per-step percentages. With three steps progress goes
				// 100/3=33, 200/3=66 and then 300/3=100; with one step it goes straight to 100.
				setProgress((i+1)*100/steps.size());
			}
		}
	}
	
	private class SnapshotRestore implements Step {
		@Override
		public void run() throws StorageConnectionException {
			// Needs setSnapshot to have stored an EmcVnxStorageSnapshot first.
			snapshot.restore();
		}
	}
	
	/* Failover:
	 * 1) Verify that a replication relationship exists and the volume is the destination
	 * 2) If not failed over, failover replication relationship
	 */
	private class Failover implements Step {

		@Override
		public void run() throws StorageConnectionException, StorageTaskUpdateException {
			// Works on the replication of the snapshot's volume (srcVolume), not on the
			// destination volume.
			EmcVnxStorage storage = srcVolume.getStorage();
			EmcVnxStorageServer server = srcVolume.getServer();
			EMCVNXClient client = storage.getClient();
			EMCVNXProvider provider = storage.getProvider();
			EMCVNXStorageResourceReplication rep = srcVolume.getReplication();
			if (rep == null) {
				throw new StorageTaskUpdateException(storage, server, "No replication relationship", null);
			}
			EMCVNXGlobalEnum.ReplicationSessionReplicationRoleEnum localRole = rep.getLocalRole();
			if (!(localRole == EMCVNXGlobalEnum.ReplicationSessionReplicationRoleEnum.Destination ||
					localRole == EMCVNXGlobalEnum.ReplicationSessionReplicationRoleEnum.Loopback)) {
				throw new StorageTaskUpdateException(storage, server, "Invalid replication configuration", null);
			}
			// An already failed-over session is left as it is, so a repeated restore does not
			// issue a second failover.
			if (rep.getDstStatus() == EMCVNXGlobalEnum.ReplicationSessionStatusEnum.Failed_Over) {
				return;
			}
			EMCVNXStorageResourceReplicationFailoverbackParam sync = new EMCVNXStorageResourceReplicationFailoverbackParam();
			// The failover request is sent with sync set to false and keyed by the replication's
			// primary key.
			sync.setSync(Boolean.FALSE);
			provider.failoverStorageResourceReplication(client, rep.getPrimaryKey(), sync);
		}
	}

	/* Failback:
	 * 1) Verify that a replication relationship exists and the volume is the destination
	 * 2) If not in OK state, fail back, else nothing to do
	 */
	private class Failback implements Step {

		@Override
		public void run() throws StorageConnectionException, StorageTaskUpdateException {
			EmcVnxStorage storage = srcVolume.getStorage();
			EmcVnxStorageServer server = srcVolume.getServer();
			EMCVNXClient client = storage.getClient();
			EMCVNXProvider provider = storage.getProvider();
			EMCVNXStorageResourceReplication rep = srcVolume.getReplication();
			if (rep == null) {
				throw new StorageTaskUpdateException(storage, server, "No replication relationship", null);
			}
			EMCVNXGlobalEnum.ReplicationSessionReplicationRoleEnum localRole = rep.getLocalRole();
			if (!(localRole == EMCVNXGlobalEnum.ReplicationSessionReplicationRoleEnum.Destination ||
					localRole == EMCVNXGlobalEnum.ReplicationSessionReplicationRoleEnum.Loopback)) {
				throw new StorageTaskUpdateException(storage, server, "Invalid replication configuration", null);
			}
			// When the session status is already OK, the step returns without sending a failback
			// request.
			if (rep.getDstStatus() == EMCVNXGlobalEnum.ReplicationSessionStatusEnum.OK) {
				return;
			}
			EMCVNXStorageResourceReplicationFailoverbackParam forceFullCopy = new EMCVNXStorageResourceReplicationFailoverbackParam();
			// Failback is requested with forceFullCopy set to false.
			forceFullCopy.setForceFullCopy(Boolean.FALSE);
			provider.failbackStorageResourceReplication(client, rep.getPrimaryKey(), forceFullCopy);
		}
	}

	/**
	 * Download, version and stretch options are fixed. Getters return false or null, and setters
	 * discard what they are given.
	 */
	public boolean isDownloadRequired() {
		return false;
	}

	public void setDownloadRequired(boolean b) {
		// no-op
	}

	public String getVersionUUID() {
		return null;
	}

	public void setVersionUUID(String versionUUID) {
		// no-op
	}

	public void setDownloadVolumeSnapshotFromCloud(boolean fromCloud) {
		// no-op
	}

	public boolean isDownloadVolumeSnapshotFromCloud() {
		return false;
	}

	public void setStretchVolume(boolean stretchVolume) {
		// no-op
	}
}
