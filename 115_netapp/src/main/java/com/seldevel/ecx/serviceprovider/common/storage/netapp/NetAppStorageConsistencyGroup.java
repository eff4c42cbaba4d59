package com.seldevel.ecx.serviceprovider.common.storage.netapp;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorageConsistencyGroup;

import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageConsistencyGroupSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationGroup;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogConsistencyGroup;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupAddVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupDeleteException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupDestroySnapshotException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupGetSnapshotException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConsistencyGroupRemoveVolumeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnaspshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.syncsort.dp.xsb.netappprovider.NetappProvider;
import com.syncsort.dp.xsb.netappprovider.type.NetappConsistencyGroup;
import com.syncsort.dp.xsb.netappprovider.type.NetappConsistencyGroupSnapshot;
import com.syncsort.dp.xsb.netappprovider.type.NetappProvCtx;
import com.syncsort.dp.xsb.netappprovider.type.NetappVolume;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppVolume;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.impl.NetAppImpl;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.impl.NetAppVolumeImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class wraps a NetappConsistencyGroup object into a
 * {@link StorageConsistencyGroup}.
 */
public class NetAppStorageConsistencyGroup extends BaseStorageConsistencyGroup
		implements
			StorageConsistencyGroup {
	private static final Logger logger = LoggerFactory
			.getLogger(NetAppStorageConsistencyGroup.class);
	private static final String VENDOR = "NETAPP";
	private NetAppStorageServer server;
	private NetappConsistencyGroup naConsistencyGroup;
	private boolean asyncPrepareSnapshot;
	private boolean asyncStartSnapshot;
	private String prefix;
	private Boolean replicate;
	private Boolean isAutoDelete;
	private StorageParams params;
	private StorageConsistencyGroupSnapshot snapshot;

	public NetAppStorageConsistencyGroup(NetAppStorageServer server,
			NetappConsistencyGroup group) {
		// The key joins the server key and the group name with ":". The id is the provider's
		// group id.
		super(server.getKey() + ":" + group.getName(), String.valueOf(group
				.getId()), group.getName(), "netapp");
		this.server = server;
		this.naConsistencyGroup = group;
	}

	public NetappConsistencyGroup getProviderObjectForTesting() {
		return naConsistencyGroup;
	}

	/**
	 * Every call builds a new provider context for the given svm and attaches this storage's
	 * consistency group DAO. The early-session path in createSnapshot attaches the same DAO, so
	 * contexts from either source carry it.
	 */
	private NetappProvCtx getProviderContext(final String svm)
			throws NetAppCreateSessionException {
		NetAppStorage storage = server.getStorage();
		NetAppImpl adapterBridge = (NetAppImpl) storage.getNetApp();
		NetappProvCtx ctx = adapterBridge.createNetappProvCtx(svm);
		ctx.setNetappConsistencyGroupDAO(storage.getNetappConsistencyGroupDAO());
		return ctx;
	}

	private NetappProvider getProvider() {
		NetAppStorage storage = server.getStorage();
		NetAppImpl adapterBridge = (NetAppImpl) storage.getNetApp();
		return adapterBridge.getProvider();
	}

	@Override
	public String getStorageId() {
		return server.getStorageId();
	}

	@Override
	public String getStorageServerId() {
		return server.getStorageServerId();
	}

	@Override
	public String getSiteId() {
		return server.getSiteId();
	}

	@Override
	public PluginStorageCatalogConsistencyGroup getCatalogObject() {
		logger.info("KJMDBG: [Netapp.Common] getCatalogObject(): ");
		NetAppStorage storage = server.getNetAppStorage();
		return StorageCatalogUtil.getConsistencyGroupCatalogObject(this,
				naConsistencyGroup, storage, server);
	}

	/**
	 * get Consistency Group's snapshot. Not applicable for netapp
	 * 
	 * @param volume
	 *            consistency group's volume
	 * @throws StorageConnectionException
	 *             when there is a connection issue
	 * @throws StorageSnaspshotGetException
	 *             when getting the snapshot fails
	 */
	@Override
	public StorageSnapshot getSnapshot(StorageVolume volume)
			throws StorageConnectionException, StorageSnaspshotGetException {
		logger.info("KJMDBG: [Netapp.Common] getSnapshot(): ");
		return null;
	}

	/**
	 * Condense snapshots for this consistency group.
	 * 
	 * @param ageInDays
	 *            snapshots older than this number of days are deleted
	 * @param numInstances
	 *            number of newest snapshots to keep
	 * @throws StorageConnectionException
	 * @throws StorageSnapshotCondenseException
	 */
	@Override
	public void condense(int ageInDays, int numInstances,
			List<String> snapshotPrefixes, StorageParams params)
			throws StorageConnectionException,
			StorageSnapshotCondenseException {
		logger.info("KJMDBG: [Netapp.Common] condense(): ");
		// snapshotPrefixes is read only to count it for the log line below; the condense rules
		// that follow use count and age alone.
		int pfxCount = snapshotPrefixes == null ? 0 : snapshotPrefixes.size();
		logger.info(
				"KJMDBG: CG Condense parameters: age({} days), count({}), pfxCount({})",
				ageInDays, numInstances, pfxCount);
		try {
			List<StorageConsistencyGroupSnapshot> xList = getSnapshots();
			int n = xList == null ? 0 : xList.size();
			if (n == 0) {
				logger.info("No ConsistencyGroup snapshots to condense");
				return;
			}
			List<NetAppStorageConsistencyGroupSnapshot> zList = new ArrayList<NetAppStorageConsistencyGroupSnapshot>(
					n);
			for (final StorageConsistencyGroupSnapshot x : xList) {
				NetAppStorageConsistencyGroupSnapshot z = (NetAppStorageConsistencyGroupSnapshot) x;
				logger.info(
						"KJMDBG: CGsnapshot: name({}), vServer({}), creationUTC({})",
						z.getName(), z.getStorageServerId(),
						z.getCreationTime());
				zList.add(z);
			}
			// Both branches below assume this sort puts the oldest snapshot first. The count
			// branch deletes from the front of the list, and the age branch stops at the first
			// snapshot that is newer than the cutoff.
			Collections.sort(zList);
			// A positive count takes precedence, and age is considered only when numInstances is
			// zero or negative. With 7 snapshots and numInstances 5, delCount is 2 and the two
			// first-sorted snapshots are destroyed.
			if (numInstances > 0) {
				int delCount = zList.size() - numInstances;
				if (delCount <= 0) {
					logger.info(
							"ConsistencyGroup snapshot count({}) within set limit",
							n);
					return;
				} else {
					for (final NetAppStorageConsistencyGroupSnapshot z : zList) {
						if (delCount == 0) {
							break;
						}
						// A snapshot that fails to destroy is logged and skipped without
						// decrementing delCount, so the next snapshot in the list is tried in its
						// place. A destroy failure never aborts the condense.
						try {
							z.destroy();
							logger.info(
									"KJMDBG: Deleted CGsnapshot: name({}), vServer({}), creationUTC({})",
									z.getName(), z.getStorageServerId(),
									z.getCreationTime());
							delCount--;
						} catch (StorageSnapshotDestroyException e) {
							logger.error(
									"Failed to delete ConsistencyGroup snapshot({})",
									z.getName());
						}
					}
				}
			} else if (ageInDays > 0) {
				// Both values are in epoch seconds, and getCreationTime is compared in the same
				// unit, which is why it is multiplied by 1000 for Date. For ageInDays 7, 604800
				// seconds are subtracted from now. The product is int arithmetic, so it stays in
				// range only while ageInDays is at most 24855.
				long expirationTime = System.currentTimeMillis() / 1000
						- (ageInDays * 24 * 60 * 60);
				logger.info(
						"KJMDBG: Deleting CG snapshots older than time({})",
						new Date(expirationTime * 1000));
				for (final NetAppStorageConsistencyGroupSnapshot z : zList) {
					long creationTime = z.getCreationTime();
					// The comparison is strict, so a snapshot created exactly at the cutoff is
					// still deleted.
					if (creationTime > expirationTime) {
						break;
					}
					try {
						z.destroy();
						logger.info(
								"KJMDBG: Deleted CGsnapshot: name({}), vServer({}), creationUTC({})",
								z.getName(), z.getStorageServerId(), new Date(
										creationTime * 1000));
					} catch (StorageSnapshotDestroyException e) {
						logger.error(
								"Failed to delete ConsistencyGroup snapshot({})",
								z.getName());
					}
				}
			} else {
				logger.warn("Condense for ConsistencyGroup snapshots has neither count nor age specification. Skipping condense");
			}
		} catch (StorageSnaspshotGetException e) {
			logger.error(
					"Failed to enumerate CG snapshots. Exception({})", e.toString());
			throw new StorageSnapshotCondenseException(
					server.getStorage(), server, e.getMessage(), e);
		}
	}

	/**
	 * This method will delete this consistency group.
	 * 
	 * @throws StorageConnectionException
	 *             when connectivity issue is encountered.
	 * @throws StorageConsistencyGroupDeleteException
	 *             when consistency group delete fails.
	 */
	@Override
	public void delete() throws StorageConnectionException,
			StorageConsistencyGroupDeleteException {
		logger.info("KJMDBG: [Netapp.Common] delete(): ");
		try {
			NetappProvider provider = getProvider();
			NetappProvCtx ctx = getProviderContext(server.getStorageServerId());
			// The group is addressed by its id, not by name. Only session
			// creation failures are wrapped.
			provider.deleteConsistencyGroup(ctx, naConsistencyGroup.getId()
					.toString());
		} catch (NetAppCreateSessionException e) {
			throw new StorageConnectionException(server.getStorage(), server,
					e.getMessage(), e);
		}
	}

	/**
	 * This method is retrieving member volumes of this consistency group.
	 * 
	 * @return list of the volumes that are member of the consistency group.
	 * @throws StorageConnectionException
	 *             when connectivity issue is encountered.
	 * @throws StorageVolumeGetException
	 *             when volume listing fails.
	 */
	@Override
	public List<StorageVolume> getVolumes() throws StorageConnectionException,
			StorageVolumeGetException {
		logger.info("KJMDBG: [Netapp.Common] getVolumes(): ");
		// Because this catches every Exception, session creation failures also surface as
		// StorageVolumeGetException rather than StorageConnectionException.
		try {
			NetappProvider provider = getProvider();
			NetappProvCtx ctx = getProviderContext(server.getStorageServerId());
			List<StorageVolume> volumeList = new ArrayList<StorageVolume>();
			// The provider is queried once per member volume name. One failed lookup fails the
			// whole call, and no partial list is returned.
			for (String volumeName : naConsistencyGroup.getVolumes()) {
				NetappVolume xV = provider.getVolume(ctx, volumeName);
				NetAppVolume pV = new NetAppVolumeImpl(
						(NetAppImpl) server.getStorage().getNetApp(),
						xV.getOwningVfiler(), xV);
				volumeList.add(new NetAppStorageVolume(server, pV));
			}
			return volumeList;
		} catch (Exception e) {
			throw new StorageVolumeGetException(server.getStorage(), server,
					e.getMessage(), e);
		}
	}

	/**
	 * This method adds the provided volume to this consistency group if it
	 * belongs to the same vServer.
	 * 
	 * @param volume
	 *            reference to storage volume that is to be added to
	 *            consistency group.
	 * @param name
	 *            unused.
	 * @param pool
	 *            unused.
	 * @throws StorageConnectionException
	 *             when connectivity issue is encountered.
	 * @throws StorageConsistencyGroupAddVolumeException
	 *             when adding volume to consistency group fails.
	 */
	@Override
	public void addVolume(final StorageVolume volume, final String name,
			final StoragePool pool, final StorageParams params)
			throws StorageConnectionException,
			StorageConsistencyGroupAddVolumeException {
		logger.info("KJMDBG: [Netapp.Common] addVolume(): ");
		try {
			NetappProvider provider = getProvider();
			NetappProvCtx ctx = getProviderContext(server.getStorageServerId());
			List<String> volumeNames = new ArrayList<String>();
			// The vServer match is case-insensitive. A volume on another vServer is logged and
			// skipped, and in that case the provider is not called at all.
			if (volume.getStorageServerId().equalsIgnoreCase(
					this.getStorageServerId())) {
				volumeNames.add(volume.getName());
				logger.info(
						"KJMDBG: Added volume({}) to CG addition list",
						volume.getName());
			} else {
				logger.warn("Cannot add volume({}) on vServer({}) to CG for vServer({})",
						volume.getName(), volume.getStorageServerId(),
						this.getStorageServerId());
			}
			if (volumeNames.size() > 0) {
				NetappConsistencyGroup x = provider
						.addVolumeToConsistencyGroup(ctx, naConsistencyGroup
								.getId().toString(), volumeNames);
				logger.debug("Updated CG volume list size: {}", x.getVolumes()
						.size());
			} else {
				logger.warn("No volumes added to CG");
			}
		} catch (Exception e) {
			throw new StorageConsistencyGroupAddVolumeException(
					server.getStorage(), server, e.getMessage(), e);
		}
	}

	@Override
	public void removeVolumes(List<String> volumeIds)
			throws StorageConnectionException,
			StorageConsistencyGroupRemoveVolumeException {
		logger.info("KJMDBG: [Netapp.Common] removeVolumes(): ");
		try {
			NetappProvider provider = getProvider();
			NetappProvCtx ctx = getProviderContext(server.getStorageServerId());
			StorageVolume storageVolume = null;
			List<String> volumeNames = new ArrayList<String>();
			// Each id is resolved through the server. Volumes on another vServer are dropped
			// silently, and the provider is still called even if the resulting name list is empty.
			// A null list or an unresolved id ends up as the remove exception through the catch
			// below.
			for (String volumeId : volumeIds) {
				storageVolume = server.getVolume(volumeId);
				if (storageVolume.getStorageServerId().equalsIgnoreCase(
						this.getStorageServerId())) {
					volumeNames.add(storageVolume.getName());
				}
			}
			provider.removeVolumeFromConsistencyGroup(ctx, naConsistencyGroup
					.getId().toString(), volumeNames);
		} catch (Exception e) {
			throw new StorageConsistencyGroupRemoveVolumeException(
					server.getStorage(), server, e.getMessage(), e);
		}
	}

	/**
	 * Create Snapshot for this consistency group, reusing an early vServer
	 * session when one is available for this server.
	 * 
	 * @param prefix
	 * @param replicate
	 * @param isAutoDelete
	 * @param params
	 * @return
	 * @throws StorageConnectionException
	 * @throws StorageSnaspshotCreateException
	 */
	public StorageConsistencyGroupSnapshot createSnapshot(final String prefix,
			final Boolean replicate, final Boolean isAutoDelete,
			final StorageParams params, final Object o)
			throws StorageConnectionException,
			StorageSnaspshotCreateException {
		logger.info("KJMDBG: [Netapp.Common] createSnapshot(): ");
		NetappProvCtx ctx = null;
		// o must be a Map from StorageServer to NetappProvCtx. A null or differently typed o fails
		// here or in the loop, and because this is outside the try it is not converted to a
		// StorageConnectionException.
		@SuppressWarnings("unchecked")
		Map<StorageServer, NetappProvCtx> evs = (Map<StorageServer, NetappProvCtx>) o;
		for (StorageServer ss : evs.keySet()) {
			// The match uses StorageServer.equals. The early context is reused as is and only has
			// the DAO set on it. If no entry matches, a new context is created below.
			if (ss.equals(server)) {
				ctx = evs.get(ss);
				NetAppStorage storage = server.getStorage();
				ctx.setNetappConsistencyGroupDAO(storage.getNetappConsistencyGroupDAO());
				break;
			}
		}
		try {
			NetappProvider provider = getProvider();
			if (ctx == null) {
				ctx = getProviderContext(server.getStorageServerId());
			} else {
				logger.info("Using 'early' session for vServer="
						+ server.getStorageServerId());
			}
			Map<String, String> xOpts = new HashMap<String, String>();
			// The snapshot label is passed only when params is given. Otherwise the provider
			// receives an empty option map.
			if (params != null) {
				xOpts.put(NetappConsistencyGroup.PROP_SNAPSHOT_LABEL, params.getSnapshotLabel());
			}
			NetappConsistencyGroupSnapshot naCGSnapshot = provider
					.createConsistencyGroupSnapshot(ctx, naConsistencyGroup
							.getId().toString(), prefix, xOpts);
			// Here and in the overload below, only session creation failures are mapped to
			// StorageConnectionException. Other provider failures propagate as thrown.
			return new NetAppStorageConsistencyGroupSnapshot(this.server, this,
					naCGSnapshot);
		} catch (NetAppCreateSessionException e) {
			throw new StorageConnectionException(this.server.getStorage(),
					this.server, e.getMessage(), e);
		}
	}

	/**
	 * Create Snapshot for this consistency group
	 * 
	 * @param prefix
	 * @param replicate
	 * @param isAutoDelete
	 * @param params
	 * @return
	 * @throws StorageConnectionException
	 * @throws StorageSnaspshotCreateException
	 */
	@Override
	public StorageConsistencyGroupSnapshot createSnapshot(String prefix,
			Boolean replicate, Boolean isAutoDelete, StorageParams params)
			throws StorageConnectionException,
			StorageSnaspshotCreateException {
		logger.info("KJMDBG: [Netapp.Common] createSnapshot(): ");
		try {
			NetappProvider provider = getProvider();
			NetappProvCtx ctx = getProviderContext(server.getStorageServerId());
			Map<String, String> xOpts = new HashMap<String, String>();
			if (params != null) {
				xOpts.put(NetappConsistencyGroup.PROP_SNAPSHOT_LABEL, params.getSnapshotLabel());
			}
			NetappConsistencyGroupSnapshot naCGSnapshot = provider
					.createConsistencyGroupSnapshot(ctx, naConsistencyGroup
							.getId().toString(), prefix, xOpts);
			return new NetAppStorageConsistencyGroupSnapshot(this.server, this,
					naCGSnapshot);
		} catch (NetAppCreateSessionException e) {
			throw new StorageConnectionException(this.server.getStorage(),
					this.server, e.getMessage(), e);
		}
	}

	/**
	 * Get all snapshots for this consistency group.
	 * 
	 * @return all snapshots of consistency group.
	 * @throws StorageConnectionException
	 *             when connectivity issue is encountered.
	 * @throws StorageSnaspshotGetException
	 *             when retrieving snapshots for consistency groups fails.
	 */
	@Override
	public List<StorageConsistencyGroupSnapshot> getSnapshots()
			throws StorageConnectionException, StorageSnaspshotGetException {
		logger.info("KJMDBG: [Netapp.Common] getSnapshots(): ");
		try {
			NetappProvider provider = getProvider();
			NetappProvCtx ctx = getProviderContext(server.getStorageServerId());
			// Every failure, including session creation, is wrapped as
			// StorageSnaspshotGetException. condense relies on this to convert listing failures.
			List<StorageConsistencyGroupSnapshot> snapshotList = new ArrayList<StorageConsistencyGroupSnapshot>();
			List<NetappConsistencyGroupSnapshot> xList = provider
					.getConsistencyGroupSnapshot(ctx, naConsistencyGroup
							.getId().toString());
			for (NetappConsistencyGroupSnapshot x : xList) {
				snapshotList.add(new NetAppStorageConsistencyGroupSnapshot(
						this.server, this, x));
			}
			return snapshotList;
		} catch (Exception e) {
			throw new StorageSnaspshotGetException(server.getStorage(), server,
					e.getMessage(), e);
		}
	}

	/**
	 * Get Consistency Group's replications. Not supported for netapp.
	 * 
	 * @param session
	 *            storage session
	 * @throws StorageConnectionException
	 *             when there is connectivity Issue
	 * @throws StorageReplicationCreateException
	 *             always, as the operation is not supported.
	 */
	@Override
	public StorageReplicationGroup[] getReplications(StorageSession session)
			throws StorageConnectionException,
			StorageReplicationCreateException {
		logger.info("KJMDBG: [Netapp.Common] getReplications(): ");
		throw new StorageReplicationCreateException(server.getStorage(),
				server, "Not Supported", null);
	}

	/**
	 * Create replication for consistency group. Not supported for netapp.
	 * 
	 * @param name
	 *            replication name
	 * @param prefix
	 *            prefix information
	 * @param pool
	 *            destination pool
	 * @param options
	 *            is other creation options
	 * @throws StorageConnectionException
	 *             connectivity issue
	 * @throws StorageReplicationCreateException
	 *             always, as the operation is not supported.
	 */
	@Override
	public StorageReplicationGroup createReplication(String name,
			String prefix, StoragePool pool,
			StorageReplication.ReplicationParams options)
			throws StorageConnectionException,
			StorageReplicationCreateException {
		logger.info("KJMDBG: [Netapp.Common] createReplication(): ");
		throw new StorageReplicationCreateException(server.getStorage(),
				server, "Not Supported", null);
	}

	/**
	 * get the information that a consistency group is replication target.
	 * 
	 * @return false
	 */
	@Override
	public boolean isReplicationTarget() {
		logger.info("KJMDBG: [Netapp.Common] isReplicationTarget(): ");
		return false;
	}
	/**
	 * Initiate operations to prepare for snapshot. This is the Preparation
	 * phase for snapshot. To be called first followed by start snapshot
	 * operation
	 * 
	 * @param prefix
	 * @param replicate
	 * @param isAutoDelete
	 * @param params
	 * @throws StorageConnectionException
	 * @throws StorageSnapshotPrepareException
	 */
	@Override
	public void prepareAsyncSnapshot(String prefix, Boolean replicate,
			Boolean isAutoDelete, StorageParams params)
			throws StorageConnectionException, StorageSnapshotPrepareException {
		// This is the first step of the sequence prepare, then start, then getAsyncSnapshot. No
		// provider call is made here. Calling prepare again overwrites the stored arguments.
		logger.info("KJMDBG: [Netapp.Common] prepareAsyncSnapshot(): ");
		this.prefix = prefix;
		this.replicate = replicate;
		this.isAutoDelete = isAutoDelete;
		this.params = params;
		asyncPrepareSnapshot = true;
	}

	/**
	 * Initiate snapshot operation.
	 * 
	 * @param params
	 * @throws StorageConnectionException
	 * @throws StorageSnapshotStartException
	 */
	public void startAsyncSnapshot(StorageParams params)
			throws StorageConnectionException, StorageSnapshotStartException {
		logger.info("KJMDBG: [Netapp.Common] startAsyncSnapshot(): ");
		try {
			if (asyncPrepareSnapshot == false) {
				logger.error("Cannot start async consistency group snapshot "
						+ "operation without previous prepare");
				throw new Exception(
						"Illegal async consistency group snapshot operation sequence");
			}
			// The prepare flag is cleared before the snapshot is created, so a failed create needs
			// a new prepare before start can be called again. This overload uses the params passed
			// here, not the ones stored at prepare time.
			asyncPrepareSnapshot = false;
			asyncStartSnapshot = true;
			// snapshot is reset before this call, so after a failed create it holds no result
			// from an earlier start.
			snapshot = null;
			snapshot = this.createSnapshot(this.prefix, this.replicate,
					this.isAutoDelete, params);
		} catch (Exception e) {
			throw new StorageSnapshotStartException(server.getStorage(),
					server, e.getMessage(), e);
		}
	}

	/**
	 * Initiate start snapshot operation using early vServer sessions
	 * @param earlyVserverSessions
	 * @throws StorageConnectionException
	 * @throws StorageSnapshotStartException
	 */
	public void startAsyncSnapshot(Object earlyVserverSessions)
			throws StorageConnectionException, StorageSnapshotStartException {
		logger.info("KJMDBG: [Netapp.Common] startAsyncSnapshot(): ");
		try {
			if (asyncPrepareSnapshot == false) {
				logger.error("Cannot start async consistency group snapshot "
						+ "operation without previous prepare");
				throw new Exception(
						"Illegal async consistency group snapshot operation sequence");
			}
			// Unlike the other start overload, this one uses the params stored by
			// prepareAsyncSnapshot. earlyVserverSessions is passed to createSnapshot and must be a
			// Map from StorageServer to NetappProvCtx.
			asyncPrepareSnapshot = false;
			asyncStartSnapshot = true;
			snapshot = null;
			@SuppressWarnings("unchecked")
			Map<StorageServer, NetappProvCtx> evs = (Map<StorageServer, NetappProvCtx>) earlyVserverSessions;
			snapshot = this.createSnapshot(this.prefix, this.replicate,
					this.isAutoDelete, this.params, evs);
		} catch (Exception e) {
			throw new StorageSnapshotStartException(server.getStorage(),
					server, e.getMessage(), e);
		}
	}

	@Override
	public StorageConsistencyGroupSnapshot getAsyncSnapshot()
			throws StorageConnectionException,
			StorageConsistencyGroupGetSnapshotException {
		logger.info("KJMDBG: [Netapp.Common] getAsyncSnapshot(): ");
		try {
			// asyncStartSnapshot is never cleared, so once a start has run, this method can be
			// called repeatedly and returns the latest snapshot.
			if (asyncStartSnapshot == false) {
				logger.error("Attempt to retrieve async consistency group snapshot "
						+ "without previous start");
				throw new Exception(
						"Illegal async consistency group snapshot operation sequence");
			}
			if (snapshot == null) {
				logger.error("No async consistency group snapshot is available. "
						+ "Check operation status");
				throw new Exception(
						"Async consistency group snapshot not available");
			}
		} catch (Exception e) {
			throw new StorageConsistencyGroupGetSnapshotException(
					server.getStorage(), server, e.getMessage(), e);
		}
		return snapshot;
	}

	/**
	 * Does nothing for netapp.
	 */
	@Override
	public void destroyAsyncSnapshot(StorageParams params)
			throws StorageConnectionException,
			StorageConsistencyGroupDestroySnapshotException {
		// No provider call is made, and nothing is thrown.
		logger.info("KJMDBG: [Netapp.Common] destroyAsyncSnapshot(): ");
	}

	/**
	 * is ConsistencyGroup Incremental.
	 * 
	 * @return false
	 */
	@Override
	public boolean isIncremental() {
		return false;
	}

	/**
	 * time consistency group has been created.
	 * 
	 * @return 0
	 */
	public long getTimeCreated() {
		logger.info("KJMDBG: [Netapp.Common] getTimeCreated(): ");
		// This always returns 0 for NetApp consistency groups.
		return 0;
	}

	public Object getConfiguredOffloadTargets() {
		return null;
	}

	public void setOffloadTarget(String offloadTargetName) {
	}

	public StorageConsistencyGroupSnapshot findSnapWithReplicationStatus(
			String snapshotName, String destinationSnapshotId,
			String destinationServerId) throws StorageConnectionException,
			StorageConsistencyGroupGetSnapshotException {
		return null;
	}

	@Override
	public StoragePathObject getPathParent() {
		return server;
	}
}
