/*
 * Tracks the replication of one snapshot from a source consistency group on one Pure array to a
 * target group on another. A start call, either startSnapshotReplication or the prepare/start
 * async pair, creates the source snapshot and records the name its replica will have on the
 * target. The progress, getStatus and getLastSyncTime methods look up that snapshot's replication
 * stats through the provider, and delete removes the snapshot and optionally its replica. State is
 * held in sourceSnap and destSnapName, so a start must come before any call that needs them.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure;

import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupSnapshotWithRepStat;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationDoneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PureStorageReplicationGroup extends PureStorageObject implements StorageReplicationGroup {
	private static final Logger logger = LoggerFactory.getLogger(PureStorageReplicationGroup.class);
	/**
	 * Shared by every instance and read as UTC. parseTime locks on it because a SimpleDateFormat
	 * keeps mutable state while parsing.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	static {
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	private static SimpleDateFormat suffixFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");

	/**
	 * Converts a provider timestamp, such as a started or completed field, into epoch
	 * milliseconds. Each caller turns a ParseException into 0.
	 */
	private static long parseTime(String text) throws ParseException {
		synchronized (dateFormat) {
			return dateFormat.parse(text).getTime();
		}
	}

	private String replicationSourceServer;
	private String replicationTargetServer;

	private PureStorageConsistencyGroup source;
	private PureStorageConsistencyGroup target;

	/**
	 * Set by startSnapshotReplication or by the async start. While it is null, getStatus reports
	 * IDLE and getLastSyncTime returns 0.
	 */
	private PureStorageConsistencyGroupSnapshot sourceSnap = null;
	private PureStorageAsyncConsistencyGroupSnapshot asyncSnapshot = null;
	/**
	 * Name of the replica on the target array, derived from sourceSnap when replication starts.
	 * progress(String) and delete depend on it.
	 */
	private String destSnapName = null;
	private String srcPod = null;

	/**
	 * The key is the source key followed by the target key, and the id and name come from source.
	 * A non-empty source pod switches getDstSnapName to pod naming. If an array-name lookup throws
	 * StorageConnectionException, the exception is swallowed and any server name not yet read
	 * stays null.
	 */
	public PureStorageReplicationGroup(PureStorageConsistencyGroup source, PureStorageConsistencyGroup target) {
		super(source.getKey() + target.getKey(), source.getId(), source.getName());
		this.source = source;
		String pod = source.getPod();
		if (pod != null && !pod.isEmpty()) {
			this.srcPod = pod;
		}
		this.target = target;
		try {
			this.replicationSourceServer = source.getStorage().getArrayName();
			this.replicationTargetServer = target.getStorage().getArrayName();
		} catch (StorageConnectionException e) {

		}
	}

	public void abort() {
	}

	/**
	 * Destroys the source snapshot first. When deleteReplica is set and a replica name is known,
	 * it then deletes that replica on the target array using the target's client. Any failure is
	 * rethrown as StorageReplicationDeleteException with the original message and that exception's
	 * cause.
	 */
	@Override
	public void delete(boolean deleteReplica) throws StorageConnectionException, StorageReplicationDeleteException {
		PureStorage storage = getStorage();
		try {

			if (sourceSnap != null) {
				sourceSnap.destroy();
			}

			if (deleteReplica && destSnapName != null) {
				storage.getProvider().deleteProtectionGroup(target.getStorage().getClient(), destSnapName);
			}
		} catch (Exception e) {
			throw new StorageReplicationDeleteException(storage, getServer(), e.getMessage(), e.getCause());
		}
	}

	@Override
	public void update(StorageReplication.ReplicationParams options) throws StorageConnectionException, StorageReplicationUpdateException {
	}

	/**
	 * In pod mode the source group name prefix is swapped for the target group name: source "pgA",
	 * target "pgB" and snapshot "pgA.s1" give "pgB.s1", so the snapshot name must begin with the
	 * source name. Otherwise the source array name is put in front: "arr1" and "pgA.s1" give
	 * "arr1:pgA.s1".
	 */
	private String getDstSnapName(String srcSnapName) {
		if (srcPod != null) {
			String baseName = srcSnapName.substring(source.getName().length());
			return target.getName() + baseName;
		}
		return replicationSourceServer + ':' + srcSnapName;
	}

	/**
	 * Computed on first use. If no name has been recorded yet, sourceSnap must already exist.
	 */
	public String getDestSnapshotName() {
		if (this.destSnapName == null) {
			this.destSnapName = getDstSnapName(sourceSnap.getName());
		}
		return this.destSnapName;
	}

	/**
	 * Derives the replica name from the given snapshot and fetches its replication record from the
	 * target array once per call. The returned Progress reads that fetched record, and only the
	 * elapsed-time figures change between reads. A failed lookup is wrapped in
	 * StorageReplicationGetException.
	 */
	@Override
	public StorageReplication.Progress progress(StorageConsistencyGroupSnapshot snapshot)
			throws StorageConnectionException, StorageReplicationGetException {
		PureStorage storage = getStorage();
		PureClient dstClient = target.getStorage().getClient();
		PureStorageProvider provider = storage.getProvider();

		PureStorageConsistencyGroupSnapshot sourceSnapshot = (PureStorageConsistencyGroupSnapshot) snapshot;

		String srcSnapName = sourceSnapshot.getName();
		String dstSnapName = getDstSnapName(srcSnapName);

		try {
			PureProtectionGroupSnapshotWithRepStat snap = provider.getPGroupSnapWithStat(dstClient, dstSnapName);
			return new StorageReplication.Progress() {

				@Override
				public boolean isInProgress() {
					// A missing completion timestamp means the transfer is still running.
					return (snap.getCompleted() == null);
				}

				@Override
				public long getStartTime() {
					try {
						return parseTime(snap.getStarted());
					} catch (ParseException e) {
						return 0;
					}
				}

				@Override
				public long getEndTime() {
					if (snap.getCompleted() == null) {
						return 0L;
					}
					try {
						return parseTime(snap.getCompleted());
					} catch (ParseException e) {
						return 0L;
					}
				}

				@Override
				public int getPercent() {
					try {
						// The progress fraction is scaled to a percent and truncated, so 0.375
						// gives 37. Any exception here yields 0.
						return (int) (snap.getProgress() * 100);
					} catch (Exception e) {
						return 0;
					}
				}

				@Override
				public long getTransferRate() {
					long transferred = snap.getData_transferred();
					if (transferred == 0) {
						return 0;
					}

					try {
						// The rate is the amount transferred divided by whole seconds since the
						// start, so 600 over 120 s gives 5. If less than a second has passed, time
						// is 0 and the division throws, which is caught and returned as 0.
						long time = (System.currentTimeMillis() - parseTime(snap.getStarted())) / 1000;
						return transferred / time;
					} catch (Exception e) {
						return 0;
					}
				}

				@Override
				public long getTransfered() {
					return snap.getData_transferred();
				}

				@Override
				public long getTotalSizeToBeSynchronized() {
					// The total comes from the source snapshot's size, not from the replica
					// record.
					return sourceSnapshot.getSize();
				}

				@Override
				public long getEstimatedSyncTime() {
					try {
						long time = (System.currentTimeMillis() - parseTime(snap.getStarted())) / 1000;

						// The remaining amount is scaled by the time taken so far. For example,
						// with size 1000, 250 transferred and 60 s elapsed, (750 * 60) / 250 gives
						// 180 s. Zero transferred throws, so
						// the result is 0.
						return ((sourceSnapshot.getSize() - snap.getData_transferred()) * time)
								/ snap.getData_transferred();
					} catch (Exception e) {
						return 0L;
					}
				}

			};
		} catch (Exception e) {
			throw new StorageReplicationGetException(storage, getServer(), e.getMessage(), e);
		}
	}

	/**
	 * snapshotId is ignored. The lookup uses destSnapName, so a start must already have run on
	 * this instance. Sizes are read from sourceSnap.
	 */
	public StorageReplication.Progress progress(String snapshotId) throws StorageConnectionException, StorageReplicationGetException {
		PureStorage storage = getStorage();
		PureClient dstClient = target.getStorage().getClient();
		PureStorageProvider provider = storage.getProvider();

		try {
			PureProtectionGroupSnapshotWithRepStat snap = provider.getPGroupSnapWithStat(dstClient, this.destSnapName);
			return new StorageReplication.Progress() {

				@Override
				public boolean isInProgress() {
					return (snap.getCompleted() == null);
				}

				@Override
				public long getStartTime() {
					try {
						return parseTime(snap.getStarted());
					} catch (ParseException e) {
						return 0;
					}
				}

				@Override
				public long getEndTime() {
					if (snap.getCompleted() == null) {
						return 0L;
					}
					try {
						return parseTime(snap.getCompleted());
					} catch (ParseException e) {
						return 0L;
					}
				}

				@Override
				public int getPercent() {
					try {
						// Unlike the other overload, a failure here reports 100 instead of 0.
						return (int) (snap.getProgress() * 100);
					} catch (Exception e) {
						return 100;
					}
				}

				@Override
				public long getTransferRate() {
					long transferred = snap.getData_transferred();
					if (transferred == 0) {
						return 0;
					}

					try {
						long time = (System.currentTimeMillis() - parseTime(snap.getStarted())) / 1000;
						return transferred / time;
					} catch (Exception e) {
						return 0;
					}
				}

				@Override
				public long getTransfered() {
					return snap.getData_transferred();
				}

				@Override
				public long getTotalSizeToBeSynchronized() {
					return sourceSnap.getSize();
				}

				@Override
				public long getEstimatedSyncTime() {
					try {
						// Uses the same estimate as the other overload. If nothing has been
						// transferred or the start time cannot be parsed, the result is 0.
						long time = (System.currentTimeMillis() - parseTime(snap.getStarted())) / 1000;

						return ((sourceSnap.getSize() - snap.getData_transferred()) * time)
								/ snap.getData_transferred();
					} catch (Exception e) {
						return 0;
					}
				}

			};
		} catch (Exception e) {
			throw new StorageReplicationGetException(storage, getServer(), e.getMessage(), e);
		}
	}

	@Override
	public PluginStorageCatalogReplication getCatalogObject() {
		// The catalog entry is built from the source group's protection group.
		return StorageCatalogUtil.getReplicationCatalogObject(this, source.getProtectionGroup(), getStorage(),
				getServer());
	}

	/**
	 * Creates a snapshot of the source group with the given suffix and records its replica name,
	 * so later progress and delete calls can find it. Any failure is rethrown as
	 * StorageReplicationStartException.
	 */
	@Override
	public StorageConsistencyGroupSnapshot startSnapshotReplication(StorageReplication.ReplicationParams options, String suffix)
			throws StorageReplicationStartException {
		try {
			sourceSnap = (PureStorageConsistencyGroupSnapshot) source.createSnapshot(suffix, true, null, null);

			destSnapName = getDstSnapName(sourceSnap.getName());
		} catch (Exception e) {
			throw new StorageReplicationStartException(getStorage(), getServer(), e.getMessage(), e);
		}
		return sourceSnap;
	}

	@Override
	public void startVolumeReplication(String name) throws StorageReplicationStartException {
		throw new StorageReplicationStartException(getStorage(), getServer(), "Not supported", null);
	}

	@Override
	public StorageConsistencyGroup getSource() {
		return source;
	}

	@Override
	public StorageConsistencyGroup getTarget() {
		return target;
	}

	@Override
	PureStorageObject getParent() {
		return source;
	}

	@Override
	public StorageReplication.Status getStatus() {
		// Queries the source array, using the source client and source snapshot name. No start
		// time gives IDLE, a start without completion gives TRANSFERING, and both give
		// SYNCHRONIZED. Any exception is reported as ERROR instead of being thrown.
		if (sourceSnap == null) {
			return StorageReplication.Status.IDLE;
		}

		PureStorage storage = getStorage();
		try {
			PureClient client = storage.getClient();
			PureStorageProvider provider = storage.getProvider();
			PureProtectionGroupSnapshotWithRepStat stat = provider.getPGroupSnapWithStat(client,
					sourceSnap.getName());
			if (stat.getStarted() == null) {
				return StorageReplication.Status.IDLE;
			}

			if (stat.getCompleted() == null) {
				return StorageReplication.Status.TRANSFERING;
			}

			return StorageReplication.Status.SYNCHRONIZED;
		} catch (Exception e) {
			return StorageReplication.Status.ERROR;
		}
	}

	@Override
	public boolean isProgressSupported() {
		return true;
	}

	public PureStorageConsistencyGroupSnapshot getSourceSnap() {
		return sourceSnap;
	}

	public String getReplicationSourceServer() {
		return replicationSourceServer;
	}

	public String getReplicationTargetServer() {
		return replicationTargetServer;
	}

	/**
	 * Takes the text after the last ':' in volumeId, or after the last '.' if there is no ':'. It
	 * puts the pod in front when one is set, then adds the source primary key up to and including
	 * its first '.'. For example, "arr1:vol7" with pod "p1" and key "k1.pg" gives
	 * "k1.volume.p1::vol7".
	 */
	@Override
	public String getSourceVolumeId(String volumeId) throws StorageConnectionException, StorageVolumeGetException {
		if (volumeId == null) {
			return null;
		}

		String name = "";
		int i = volumeId.lastIndexOf(':');
		if (i != -1) {
			name = volumeId.substring(i + 1);
		} else {
			i = volumeId.lastIndexOf('.');
			if (i != -1) {
				name = volumeId.substring(i + 1);
			}
		}
		if (srcPod != null) {
			name = srcPod + "::" + name;
		}
		String key = "";
		String pk = source.getPg().getPrimaryKey();
		i = pk.indexOf('.');
		if (i != -1) {
			key = pk.substring(0, i + 1);
		}

		return key + "volume." + name;
	}

	public void done() throws StorageConnectionException, StorageReplicationDoneException {
	}

	/**
	 * Holds the suffix between prepare and start. Starting writes the outer sourceSnap and
	 * destSnapName exactly as startSnapshotReplication does.
	 */
	private class PureStorageAsyncConsistencyGroupSnapshot {
		String suffix;

		PureStorageAsyncConsistencyGroupSnapshot(String suffix) {
			this.suffix = suffix;
		}

		void startSnapshot() throws StorageReplicationStartException {
			try {
				sourceSnap = (PureStorageConsistencyGroupSnapshot) source.createSnapshot(suffix, true, null, null);

				destSnapName = getDstSnapName(sourceSnap.getName());
			} catch (Exception e) {
				throw new StorageReplicationStartException(getStorage(), getServer(), e.getMessage(), e);
			}
		}

		StorageConsistencyGroupSnapshot getAsyncSnapshot() {
			return sourceSnap;
		}
	}

	@Override
	public void prepareAsyncSnapshotReplication(StorageReplication.ReplicationParams options, String snapshotSuffix, StorageParams storageParams)
			throws StorageConnectionException, StorageReplicationPrepareException {
		// Only records the suffix, and options and storageParams are not used. This must run
		// before startAsyncSnapshotReplication or getAsyncReplicationSnapshot, since both
		// dereference asyncSnapshot.
		asyncSnapshot = new PureStorageAsyncConsistencyGroupSnapshot(snapshotSuffix);

	}

	@Override
	public void startAsyncSnapshotReplication() throws StorageConnectionException, StorageReplicationStartException {
		asyncSnapshot.startSnapshot();
	}

	@Override
	public StorageConsistencyGroupSnapshot getAsyncReplicationSnapshot()
			throws StorageConnectionException, StorageReplicationGetException {
		// Returns null until the async start has created the snapshot.
		return asyncSnapshot.getAsyncSnapshot();
	}

	/**
	 * Returns the replica's completion time on the target array in epoch milliseconds. It returns
	 * 0 when nothing has started, the transfer is still running, or the time cannot be parsed.
	 * Exceptions from the stats lookup itself are not caught.
	 */
	public long getLastSyncTime() throws StorageConnectionException, StorageReplicationGetException {
		PureStorage storage = getStorage();
		PureClient dstClient = target.getStorage().getClient();
		PureStorageProvider provider = storage.getProvider();
		if (this.sourceSnap != null) {

			String dstSnapName = getDstSnapName(sourceSnap.getName());

			PureProtectionGroupSnapshotWithRepStat snap = provider.getPGroupSnapWithStat(dstClient, dstSnapName);
			if (snap.getCompleted() == null) {
				return 0;
			}
			try {
				return parseTime(snap.getCompleted());
			} catch (ParseException e) {
				return 0;
			}
		}
		return 0;
	}

	public StorageReplication.Progress progress(StorageReplication.ReplicationParams params, boolean isInitialSyncInProgress) {
		// Always throws StorageNotSupportedException naming the calling method.
		throw new StorageNotSupportedException(getStorageType(), "StorageReplication",
				StorageNotSupportedException.getCallerMethodName());
	}

	/**
	 * Runs the empty done() and always returns null.
	 */
	public StorageReplicationVolume done(StorageReplication.ReplicationParams params) throws StorageConnectionException, StorageReplicationDoneException {
		done();
		return null;
	}

	public void abort(String message) {
		abort();
	}

	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.REPLICATION_GROUP;
	}
}
