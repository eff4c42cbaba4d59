/*
 * Adapts one volume reported by a REST storage plugin to the StorageVolume interface, so callers
 * can snapshot, clone, mount, split, condense and delete it through a SessionedPlugin. Identity
 * and metadata come from the owning RestPluginStorageServer and the wrapped PluginVolume.
 * Operations call the plugin's volume(), snapshot(), host() and hostGroup() APIs, and user-facing
 * names pass through its nameTranslator() first. Plugin failures are converted:
 * PluginConnectionException becomes StorageConnectionException, and most other failures become the
 * checked exception of that operation. Asynchronous snapshots keep state in one field and need
 * prepareAsyncSnapshot before startAsyncSnapshot, getAsyncSnapshot or destroyAsyncSnapshot.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCloneTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeUpdateParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFolder;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.SafeguardParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFileRestoreStatus;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCondenseResults;
import com.seldevel.ecx.serviceprovider.common.storage.StorageParams;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplication;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicationVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSplitTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeRestore;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFileRestoreException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageIncSnapshotSyncException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunUnmapException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPrepareException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotStartException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeCloneException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeMountException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeResizeException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeSplitException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeUnmountException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.condense.SnapshotCondenser;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.domain.restore.RestPluginStorageVolumeRestore;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHost;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHostGroup;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginMountResult;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginVolume;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginCloneVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginMountVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginSnapshotCreationRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginUnmapLunFromHostGroupRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginUnmapLunFromHostRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.validator.PluginVolumeValidator;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.EntityNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.PluginConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.naming.PluginNameTranslator;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.naming.RestPluginIdTranslator;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.task.TaskProgressTracker;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.SessionedPlugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.util.Booleans;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.util.Time;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageObjectImpl;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance wraps one PluginVolume and its server. Every field except asyncSnapshot is fixed
 * at construction, so an instance holds at most one prepared asynchronous snapshot, and a later
 * prepare replaces the earlier one.
 */
public class RestPluginStorageVolume extends StorageObjectImpl implements StorageVolume {
	private static final Logger logger = LoggerFactory.getLogger(RestPluginStorageVolume.class);
	
	private final RestPluginStorageServer server;
	private final PluginVolume volume;
	private final SessionedPlugin plugin;
	private final SnapshotCondenser condenser;
	/**
	 * Pause in destroy between unmapping this volume's LUNs and the first delete request. The
	 * short constructor sets it to 30_000 ms, which is 30 seconds.
	 */
	private final long removeClientAccessWaitInMs;
	/**
	 * Pause in destroy before its single delete retry after a PluginConnectionException. The short
	 * constructor sets it to 180_000 ms, which is the 3 minutes the warning message states.
	 */
	private final long deleteRetryInMs;
	/**
	 * Null until prepareAsyncSnapshot runs. The start, get and destroy methods each check for null
	 * and throw a descriptive exception instead of dereferencing it.
	 */
	private RestPluginAsyncSnapshot asyncSnapshot;
	
	/**
	 * Uses the default waits of 30 seconds before delete and 3 minutes before the delete retry.
	 */
	public RestPluginStorageVolume(RestPluginStorageServer server, PluginVolume volume, SessionedPlugin plugin, SnapshotCondenser condenser) {
		this(server, volume, plugin, condenser, 30_000, 180_000);
	}
	
	public RestPluginStorageVolume(RestPluginStorageServer server, PluginVolume volume, SessionedPlugin plugin, SnapshotCondenser condenser,
			long removeClientAccessWaitInMs, long deleteRetryInMs) {
		// The object key is the server key, a colon, then the volume pk. For example, server key
		// "srv1" and pk "42" give "srv1:42". The pk is also the id and the volume name is the
		// display name. Because server and volume are dereferenced here, a null for either fails
		// before the checks below run.
		super(server.getKey() + ":" + volume.getPk(), volume.getPk(), volume.getName(), "nimblestorage");
		// These checks mainly guard plugin and condenser, which the super call does not touch.
		this.server = Objects.requireNonNull(server);
		this.volume = Objects.requireNonNull(volume);
		this.plugin = Objects.requireNonNull(plugin);
		this.condenser = Objects.requireNonNull(condenser);
		this.removeClientAccessWaitInMs = removeClientAccessWaitInMs;
		this.deleteRetryInMs = deleteRetryInMs;
	}

	@Override
	public String getName() {
		return volume.getName();
	}
	
	/**
	 * Reports the server's storage type, the same value getStorageVolumeType returns.
	 */
	public String getStorageType() {
		return server.getStorageType();
	}
	
	@Override
	public String getStorageId() {
		return server.getStorageId();
	}

	@Override
	public String getStorageServerId() {
		return server.getStorageServerId();
	}

	public String getSiteId() {
		return server.getSiteId();
	}
	/**
	 * Uses the server's storage type, so the volume type always equals getStorageType.
	 */
	@Override
	public String getStorageVolumeType() {
		return server.getStorageType();
	}

	@Override
	public String getStorageServerKey() {
		return server.getKey();
	}

	@Override
	public String getStorageName() {
		return server.getStorageName();
	}

	@Override
	public String getStorageVendor() {
		return server.getStorageVendor();
	}

	@Override
	public String[] getStorageDiskIds() {
		return volume.getDiskIdsAsArray();
	}

	@Override
	public int getMaxNameLength() {
		// The limit comes from the plugin's volume API as a whole, not from this particular
		// volume.
		return plugin.volume().getMaxNameLength();
	}

	@Override
	public long getSize() {
		// Both size values are read through volume.stats() on each call.
		return this.volume.stats().getSize();
	}

	@Override
	public long getUsedSize() {
		return this.volume.stats().getUsedSize();
	}

	@Override
	public long resize(long newSize) throws StorageConnectionException, StorageVolumeResizeException {
		return 0;
	}

	@Override
	public boolean isThinProvisioned() {
		return this.volume.config().thinProvisioned();				
	}

	@Override
	public String getServerGroupKey() {
		return this.volume.getServerGroupKey();
	}

	@Override
	public String getStoragePoolId() {
		return this.volume.getPoolId();
	}

	@Override
	public Date getCreationTime() {
		// Date(long) takes milliseconds, so the plugin's creation time is read as epoch
		// milliseconds.
		return new Date(this.volume.getCreationTime());
	}

	@Override
	public PluginStorageCatalogVolume getCatalogObject() {
		// Builds the catalog entry from this volume plus the server and its storage, passing null
		// as the second argument.
		return StorageCatalogUtil.getVolumeCatalogObject(this, null, this.server.getStorage(), this.server);
	}

	@Override
	public StorageSnapshot getSnapshot(final String snapshotId) throws StorageConnectionException,
			StorageSnapshotGetException, StorageSnapshotNotFoundException {
		try {
			// The packed snapshot ID is unpacked before the lookup, and the lookup is scoped by
			// both the server ID and this volume's ID. The not-found exception is built before the
			// lookup runs because orElseThrow here takes an instance.
			return plugin.snapshot().findById(this.server.getId(), this.volume.getId(), RestPluginIdTranslator.getUnpackedId(snapshotId))
				.map(new Optional.Function<PluginSnapshot, StorageSnapshot>() {
					@Override
					public StorageSnapshot apply(PluginSnapshot snapshot) {
						return new RestPluginStorageSnapshot(RestPluginStorageVolume.this, snapshot, plugin);
					}
				}).orElseThrow(new StorageSnapshotNotFoundException(this.getStorage(), this.getServer(), "Failed to find snapshot with ID "
							+ snapshotId, null));
		} catch (StorageSnapshotNotFoundException e) {
			throw e;
		} catch (PluginConnectionException e) {
			throw new StorageConnectionException(this.getStorage(), this.getServer(), e.getMessage(), e);
		} catch (Exception e) {
			throw new StorageSnapshotGetException(this.getStorage(), this.getServer(), "Failed to find snapshot with ID " + snapshotId, null);
		}
	}

	public StorageSnapshot getSnapshotByName(final String snapshotName) throws StorageConnectionException, 
			StorageSnapshotGetException, StorageSnapshotNotFoundException {
		try {
			// Callers pass the untranslated name, and snapshots are stored under the translated
			// one, so the comparison below uses the translated form.
			String translatedName = plugin.nameTranslator().translateSnapshotName(snapshotName);
			if (translatedName != null) {
				// Fetches the full snapshot list on every call and matches names exactly and
				// case-sensitively. The first match wins.
				for (StorageSnapshot snapshot : getSnapshots()) {
					if (translatedName.equals(snapshot.getName())) {
						return snapshot;
					}
				}
			}
			
			// Reached both when the translator returns null and when no snapshot name matches.
			throw new StorageSnapshotNotFoundException(this.server.getStorage(), this.server, "Failed to find snapshot with name "
					+ snapshotName, null);			
		} catch (StorageSnapshotNotFoundException e) {
			throw e;
		} catch (PluginConnectionException e) {
			throw new StorageConnectionException(this.server.getStorage(), this.server, e.getMessage(), e);
		} catch (Exception e) {
			throw new StorageSnapshotGetException(this.server.getStorage(), this.server, e.getMessage(), e);
		}
	}

	@Override
	public StorageSnapshot getParentSnapshot() throws StorageConnectionException, StorageSnapshotGetException {
		return null;
	}

	/**
	 * The request carries the snapshot's unpacked ID, the translated snapshot and clone names, the
	 * server group keys and the instant-split flag. isPermanent and stretchVolume are not sent. A
	 * null serverGroupKeys makes Arrays.asList throw, which ends in StorageVolumeCloneException.
	 */
	public StorageVolume clone(StorageSnapshot snapshot, String name, String[] serverGroupKeys, boolean isPermanent, boolean isInstantSplit, boolean stretchVolume)
			throws StorageConnectionException, StorageVolumeCloneException, StorageVolumeExistsException,
			StorageVolumeGetException, StorageVolumeNotFoundException, StorageSnapshotGetException,
			StorageSnapshotNotFoundException {
		try {
			PluginNameTranslator translator = plugin.nameTranslator();
			
			PluginCloneVolumeRequest request = new PluginCloneVolumeRequest();
			request.setSnapshotId(snapshot.getUnpackedId());
			request.setSnapshotName(translator.translateSnapshotName(snapshot.getName()));
			request.setName(translator.translateVolumeName(name));
			request.setServerGroupKeys(Arrays.asList(serverGroupKeys));
			request.setInstantSplit(isInstantSplit);
			
			PluginVolume clonedVolume = plugin.volume().clone(this.server.getId(), this.volume.getId(), request);
			// The plugin's answer is validated before it is wrapped, so a malformed result becomes
			// a clone exception through the generic catch.
			PluginVolumeValidator.validate("clone()", clonedVolume);
			// The new wrapper is built with the short constructor, so it gets the default waits
			// rather than this instance's values.
			return new RestPluginStorageVolume(this.getServer(), clonedVolume, plugin, condenser);
		} catch (EntityNotFoundException e) {
			throw new StorageVolumeNotFoundException(this.getStorage(), this.getServer(), e.getMessage(), e);
		} catch (PluginConnectionException e) {
			throw new StorageConnectionException(this.getStorage(), this.getServer(), e.getMessage(), e);
		} catch (Exception e) {
			throw new StorageVolumeCloneException(this.getStorage(), this.getServer(), "Failed to clone volume", null);			
		}
	}

	public StorageVolume[] cloneSnapshot(StorageSnapshot snapshot, String name, String[] serverGroupKeys,
			boolean isPermanent, boolean isInstantSplit, boolean stretchVolume) throws StorageConnectionException, StorageVolumeCloneException, StorageVolumeExistsException,
			StorageVolumeGetException, StorageVolumeNotFoundException, StorageSnapshotGetException,
			StorageSnapshotNotFoundException {
		return null;
	}

	/**
	 * Runs three steps in order: unmap every LUN of this volume from all hosts and host groups,
	 * wait, then delete. The wait gives hosts time to drop access before the delete request.
	 */
	public void destroy() throws StorageConnectionException, StorageVolumeDestroyException {
		try {
			// removeClientAcess turns its own plugin connection errors into
			// StorageConnectionException. Such an error skips the retry branch and reaches the
			// last catch as StorageVolumeDestroyException.
			this.removeClientAcess();
			Time.sleepForMs(removeClientAccessWaitInMs);
			plugin.volume().delete(this.getStorageServerId(), volume.getId());
		} catch (PluginConnectionException e) {
			String warnMsg = String.format("Delete Volume (%s) timed out. Wait 3 minutes to allow volume to be disconnected from any host and retry.", 
					(null != this.volume.getName() ? this.volume.getName() : "null"));
			logger.warn(warnMsg);
			try {
				Time.sleepForMs(deleteRetryInMs);
				plugin.volume().delete(this.getStorageServerId(), volume.getId());
			} catch (PluginConnectionException ex) {
				// Retry failures keep the first failure's message and attach the retry's exception
				// as the cause.
				throw new StorageConnectionException(this.server.getStorage(), this.server, e.getMessage(), ex);
			}catch (Exception ex) {
				throw new StorageVolumeDestroyException(this.server.getStorage(), this.server, e.getMessage(), ex);
			}
		} catch (Exception e) {
			throw new StorageVolumeDestroyException(this.server.getStorage(), this.server, e.getMessage(), e);
		}
	}

	@Override
	public String mount(String path) throws StorageConnectionException, StorageVolumeMountException {
		try {
			PluginMountVolumeRequest request = new PluginMountVolumeRequest();
			request.setPath(path);
			// The plugin may choose a different mount point, so the returned path comes from its
			// result, not from the requested path.
			PluginMountResult result = this.plugin.volume().mount(this.getStorageServerId(), this.getUnpackedId(), request);
			return result.getPath();
		} catch (PluginConnectionException e) {
			throw new StorageConnectionException(this.server.getStorage(), this.server, e.getMessage(), e);
		} catch (Exception e) {
			throw new StorageVolumeMountException(this.server.getStorage(), this.server, e.getMessage(), e);
		}
	}

	public StorageVolumeMounter getVolumeMounter() throws StorageConnectionException, StorageVolumeMountException {
		return null;
	}

	@Override
	public StorageLun[] getLuns() throws StorageConnectionException, StorageLunGetException {
		List<StorageLun> luns = new ArrayList<StorageLun>();
		// Scans every LUN on the server and keeps those whose volume ID matches this volume's
		// unpacked ID, ignoring case. For example, "ABC" matches "abc". LUNs with a null volume ID
		// are skipped.
		for (StorageLun lun : server.getLuns()) {
			if (lun.getVolumeId() != null && lun.getVolumeId().equalsIgnoreCase(this.getUnpackedId())) {
				luns.add(lun);
			}
		}
		return luns.toArray(new StorageLun[0]);
	}

	public boolean isRevertSupported() {
		return this.volume.supports().revert();
	}

	@Override
	public SplitSupport getSplitSupported() {
		// A null value means the plugin states no split support.
		if (volume.supports().split() == null) {
			return SplitSupport.NONE;
		}
		try {
			// valueOf needs the exact enum constant name. Any other string is logged and treated
			// as NONE instead of failing the caller.
			return SplitSupport.valueOf(volume.supports().split());
		} catch (IllegalArgumentException e) {
			logger.error("Invalid split support value (must be one of " + Arrays.toString(SplitSupport.values()) + "): " + volume.supports().split());
			return SplitSupport.NONE;
		}
	}

	@Override
	public StorageSplitTask split() throws StorageConnectionException, StorageVolumeSplitException {
		try {
			// Starts the split as a plugin task registered with the session's task manager. The
			// returned task follows its progress through the tracker.
			TaskProgressTracker progressTracker = this.plugin.volume().split(this.server.getId(), this.volume.getId(), this.plugin.taskManager());
			return new RestPluginStorageSplitTask(this, progressTracker);
		} catch (StorageConnectionException e) {
			throw e;
		} catch (PluginConnectionException e) {
			throw new StorageConnectionException(this.server.getStorage(), this.server, e.getMessage(), e);
		} catch (Exception e) {
			throw new StorageVolumeSplitException(this.server.getStorage(), this.server, e.getMessage(), e);
		}
	}

	@Override
	public StorageSnapshot[] getSnapshots() throws StorageConnectionException, StorageSnapshotGetException {
		List<StorageSnapshot> snapshots = new ArrayList<StorageSnapshot>();
		// Queries the plugin on every call and wraps each result. Errors from findAll are not
		// translated here. getSnapshotByName and the condense methods wrap them.
		for (PluginSnapshot snapshot : this.plugin.snapshot().findAll(this.server.getId(), this.volume.getId())) {
			snapshots.add(new RestPluginStorageSnapshot(this, snapshot, plugin)); 
		}
		return snapshots.toArray(new StorageSnapshot[0]);
	}

	public StorageSnapshot createSnapshot(String snapshotName, String storagePoolId, Boolean replicate, Boolean isAutoDelete, Boolean stretchVolume,
			SafeguardParams safeguardParams) throws StorageConnectionException, StorageSnapshotCreateException {
		try {
			PluginNameTranslator translator = plugin.nameTranslator();
			
			PluginSnapshotCreationRequest request = new PluginSnapshotCreationRequest();
			// The snapshot name is translated before it is sent, so getSnapshotByName can find it
			// again by the untranslated name.
			request.setName(translator.translateSnapshotName(snapshotName));
			request.setPoolId(storagePoolId);
			// A null Boolean counts as false for both replicate and auto-delete. stretchVolume and
			// safeguardParams are not sent.
			request.setReplicate(replicate == null ? false : replicate.booleanValue());
			request.setAutoDelete(isAutoDelete == null ? false : isAutoDelete.booleanValue());
			// Scoped by the server's ID and this volume's unpacked ID.
			PluginSnapshot snapshot = this.plugin.snapshot().create(this.getServer().getId(), this.getUnpackedId(), request);
			
			return new RestPluginStorageSnapshot(this, snapshot, plugin);
		} catch (PluginConnectionException e) {
			throw new StorageConnectionException(this.getStorage(), this.getServer(), e.getMessage(), e);
		} catch (Exception e) {
			throw new StorageSnapshotCreateException(this.getStorage(), this.getServer(), "Failed to create snapshot", null);
		}
	}

	@Override
	public StorageSnapshot updateSnapshot(String snapshotId, Map<String, Object> updateParams)
			throws StorageConnectionException, StorageSnapshotUpdateException {
		return null;
	}

	@Override
	public StorageVolume.StorageIncVolumeInfo createIncSnapshot(String snapshotName, String storageIncPoolId, String incSnapPrefix)
			throws StorageConnectionException, StorageSnapshotCreateException {
		return null;
	}

	public StorageCondenseResults condenseSnapshots(int maximumAgeInDays, int maximumInstanceCount,
			List<String> snapshotPrefixes) throws StorageConnectionException, StorageSnapshotCondenseException {
		try {
			// Prefixes are translated the same way as snapshot names, so they match the stored
			// names. A null prefix list throws inside the try and surfaces as
			// StorageSnapshotCondenseException.
			List<String> translatedPrefixes = new ArrayList<String>();
			PluginNameTranslator translator = plugin.nameTranslator();
			for (String prefix : snapshotPrefixes) {
				translatedPrefixes.add(translator.translateSnapshotName(prefix));
			}
			
			// The condenser receives every snapshot of this volume with the age and count limits,
			// and it does its own filtering.
			condenser.condense(convert(getSnapshots()), maximumAgeInDays, maximumInstanceCount,
					translatedPrefixes, new StorageParams());
			// The result is a freshly constructed StorageCondenseResults and is not filled from
			// the condenser's work.
			return new StorageCondenseResults();
		} catch (Exception e) {
			throw new StorageSnapshotCondenseException(this.getStorage(), this.getServer(), e.getMessage(), e);
		}
	}

	/**
	 * getSnapshots builds only RestPluginStorageSnapshot elements, so the cast holds for its
	 * output. Other StorageSnapshot types would raise ClassCastException.
	 */
	private static List<RestPluginStorageSnapshot> convert(StorageSnapshot[] snapshots) {
		List<RestPluginStorageSnapshot> converted = new ArrayList<RestPluginStorageSnapshot>();
		for (StorageSnapshot snapshot : snapshots) {
			converted.add((RestPluginStorageSnapshot) snapshot);
		}
		return converted;
	}

	public void condenseSnapshots(List<String> snapshotPrefixes, long condenseTime) throws StorageConnectionException, StorageSnapshotCondenseException {
		try {
			// Condenses by the given time alone. The prefix list is not passed to the condenser.
			condenser.condenseByTime(convert(getSnapshots()), condenseTime);
		} catch (Exception e) {
			throw new StorageSnapshotCondenseException(this.getStorage(), this.getServer(), e.getMessage(), e);
		}
	}

	@Override
	public void unmountCifs(String shareName) throws StorageConnectionException, StorageVolumeUnmountException {
	}

	@Override
	public void unmountNfs(String path) throws StorageConnectionException, StorageVolumeUnmountException {

	}

	@Override
	public StorageFileRestoreStatus[] restoreFile(String name, String[] sourcePaths, String[] destinationPaths,
			StorageVolume targetVolume) throws StorageConnectionException, StorageFileRestoreException {
		return null;
	}

	public void prepareAsyncSnapshot(String snapshotName, String storagePoolId, Boolean replicate, Boolean isAutoDelete,
            Boolean stretchVolume, StorageParams params, SafeguardParams safeguardParams) throws StorageConnectionException,
			StorageSnapshotPrepareException {
		// Nothing is sent to the plugin yet. The parameters are stored for startAsyncSnapshot, and
		// the name is kept as given, without the translation that createSnapshot applies.
		this.asyncSnapshot = new RestPluginAsyncSnapshot(this, plugin, Booleans.toPrimitive(replicate),
				Booleans.toPrimitive(isAutoDelete), snapshotName, storagePoolId);
	}
	
	/**
	 * Holds the parameters of one prepared snapshot and, after startSnapshot, the plugin's result.
	 * getSnapshot throws until that result exists.
	 */
	private static class RestPluginAsyncSnapshot {
		private final RestPluginStorageVolume volume;
		private final SessionedPlugin plugin;
		private final boolean replicate;
		private final boolean isAutoDelete;
		private final String name;
		private final String poolId;
		private PluginSnapshot snapshot;
		
		public RestPluginAsyncSnapshot(RestPluginStorageVolume volume, SessionedPlugin plugin, boolean replicate, boolean isAutoDelete,
				String name, String poolId) {
			this.volume= volume;
			this.plugin = plugin;
			this.replicate = replicate;
			this.isAutoDelete = isAutoDelete;
			this.name = name;
			this.poolId = poolId;
		}
		
		public void startSnapshot() {
			PluginSnapshotCreationRequest request = new PluginSnapshotCreationRequest();
			request.setAutoDelete(this.isAutoDelete);
			request.setName(this.name);
			request.setReplicate(this.replicate);
			request.setPoolId(this.poolId);
			// The volume ID is unpacked from the wrapper's packed ID. Each call creates a new
			// snapshot and overwrites the stored result.
			this.snapshot = this.plugin.snapshot().create(volume.getStorageServerId(), RestPluginIdTranslator.getUnpackedId(this.volume.getId()), request);
		}
		
		public RestPluginStorageSnapshot getSnapshot() throws StorageSnapshotGetException {
			if (this.snapshot == null) {
				// Thrown when the snapshot was prepared but not yet started.
				throw new StorageSnapshotGetException(this.volume.getStorage(), this.volume.getServer(), "", null);
			}
			return new RestPluginStorageSnapshot(volume, this.snapshot, plugin);
		}
	}

	@Override
	public void startAsyncSnapshot() throws StorageConnectionException, StorageSnapshotStartException {
		try {
			if (this.asyncSnapshot == null) {
				throw new StorageSnapshotStartException(this.getStorage(), this.server, "Cannot start asynchornous snapshot before preparing snapshot",
						null);
			}
			this.asyncSnapshot.startSnapshot();
		} catch (StorageSnapshotStartException e) {
			throw e;
		} catch (PluginConnectionException e) {
			throw new StorageConnectionException(this.getStorage(), this.server, e.getMessage(), e);
		} catch (Exception e) {
			throw new StorageSnapshotStartException(this.getStorage(), this.server, e.getMessage(), e);
		}
	}

	/**
	 * Fails in two different ways: when nothing was prepared, and inside the holder when the
	 * snapshot was prepared but never started.
	 */
	public StorageSnapshot getAsyncSnapshot() throws StorageConnectionException, StorageSnapshotGetException {
		if (this.asyncSnapshot == null) {
			throw new StorageSnapshotGetException(this.getStorage(), this.server, "Cannot get asynchornous snapshot before preparing snapshot", null);
		}
		return this.asyncSnapshot.getSnapshot();
	}

	@Override
	public void destroyAsyncSnapshot(StorageParams params) throws StorageConnectionException, StorageSnapshotDestroyException {
		try {
			if (this.asyncSnapshot == null) {
				throw new StorageSnapshotDestroyException(this.getStorage(), this.server, "Cannot destroy asynchronous snapshot before preparing snapshot",
						null);
			}
			this.asyncSnapshot.getSnapshot().destroy();
		} catch (StorageSnapshotDestroyException | StorageConnectionException e) {
			throw e;
		} catch (Exception e) {
			throw new StorageSnapshotDestroyException(this.getStorage(), this.server, e.getMessage(), e);
		}
	}

	@Override
	public StorageVolumeRestore getStorageVolumeRestore() {
		// A new restore helper is built on each call, tied to this volume and session.
		return new RestPluginStorageVolumeRestore(this, plugin);
	}

	/**
	 * Unmaps each of this volume's LUNs in turn. A failure on one LUN stops the loop, and the
	 * remaining LUNs stay mapped.
	 */
	public void removeClientAcess() throws StorageConnectionException, StorageLunUnmapException, StorageVolumeUnmountException {

		try {
			for (StorageLun lun : getLuns()) {
				unmapLun(lun);
			}		
		} catch (PluginConnectionException e) {
			throw new StorageConnectionException(this.server.getStorage(), this.server, e.getMessage(), e);
		} catch (Exception e) {
			throw new StorageVolumeUnmountException(this.server.getStorage(), this.server, e.getMessage(), e);
		}

	}

	/**
	 * Lists the server's hosts and host groups again for every LUN, then asks each one to unmap
	 * the LUN, whether or not it was mapped there.
	 */
	private void unmapLun(StorageLun lun) {		
		List<PluginHost> hosts = plugin.host().findAll(this.server.getId());
		List<PluginHostGroup> hostGroups = plugin.hostGroup().findAll(this.server.getId());
		unmapFromAllHosts(lun, hosts);
		unmapFromAllHostGroups(lun, hostGroups);
	}

	private void unmapFromAllHosts(StorageLun lun, List<PluginHost> hosts) {
		try {
			for (PluginHost host : hosts) {
				PluginUnmapLunFromHostRequest request = new PluginUnmapLunFromHostRequest();
				request.setLunId(lun.getId());
				this.plugin.host().unmapLun(this.server.getId(), host.getId(), request);
			}
		} catch (UnsupportedOperationException e) {
			logger.info("Unmapping LUN from hosts not supported...skipping.");
		}
		
	}

	private void unmapFromAllHostGroups(StorageLun lun, List<PluginHostGroup> hostGroups) {
		try {
			for (PluginHostGroup hostGroup : hostGroups) {
				PluginUnmapLunFromHostGroupRequest request = new PluginUnmapLunFromHostGroupRequest();
				request.setLunId(lun.getId());
				this.plugin.hostGroup().unmapLun(this.server.getId(), hostGroup.getId(), request);
			}
		} catch (UnsupportedOperationException e) {
			logger.info("Unmapping LUN from host groups not supported...skipping.");
		}
		
	}

	@Override
	public StorageReplicationVolume[] getReplications(StorageSession session) throws StorageConnectionException,
			StorageReplicationGetException {
		return null;
	}
	
	@Override
	public StorageReplicationVolume createReplication(String name, String prefix, StoragePool pool,
			StorageVolume targetVolume, StorageReplication.ReplicationParams options) throws StorageConnectionException,
			StorageReplicationCreateException {
		return null;
	}

	@Override
	public boolean isAutoGrowVadpRepSupported(StorageSession session) throws StorageConnectionException,
			StorageReplicationGetException {
		// Read from the volume's support flags. The session argument is not used.
		return volume.supports().autoGrowVadpRep();
	}

	@Override
	public StorageIncVolumeInfo createIncSnapshotToMimicCg(String snapshotName, String incStoragePoolId,
			String incSnapPrefix) throws StorageConnectionException, StorageSnapshotCreateException {
		return null;
	}

	@Override
	public void StorageIncSnapshotSync(String incSnapshotId, String storagePoolId, String incSnapPrefix)
			throws StorageConnectionException, StorageIncSnapshotSyncException {
		
	}

	@Override
	public boolean isAlreadyExistingIncFlashcopyMapping(String incSnapPrefix) throws StorageConnectionException {
		return false;
	}

	@Override
	public void startSyncDataToIncrementalVolume(String fcMappingId, boolean isalreadyExists, String incSnapPrefix)
			throws StorageConnectionException, StorageIncSnapshotSyncException {
		
	}

	@Override
	public void waitForSyncToComplete(String fcMappingId, boolean isalreadyExists, String incSnapPrefix)
			throws StorageConnectionException, StorageIncSnapshotSyncException {
		
	}

	public RestPluginStorage getStorage() {
		return this.server.getStorage();
	}

	/**
	 * Returns the server this volume was built with. destroy, mount and other operations use it
	 * for IDs and exception context.
	 */
	public RestPluginStorageServer getServer() {
		return this.server;
	}

	public StorageSnapshot getOffloadedSnapshot(String offloadTarget, String snapshotId) {
		return null;
	}

	public List<StorageSnapshot> isCloudSnapshot(String snapshotName, String offloadTarget) {
		return null;
	}

	/**
	 * Returns the wrapped plugin object held by this instance.
	 */
	public PluginVolume getPluginVolume() {
		return this.volume;
	}

	public SessionedPlugin getPlugin() {
		return this.plugin;
	}
	
	public String getVVolId() {
		return this.volume.getvVolId();
	}

	public String getVolumeGroupId() {
		return null;
	}

	public String getVolumeGroupName() {
		return null;
	}
	

	public StorageReplication getStorageReplicationToTargetServer(StorageServer targetServer, StorageReplication.ReplicationParams replicationParams) {
		// Every method written this way throws StorageNotSupportedException, naming the storage
		// type, "StorageVolume" and the calling method.
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume",
				StorageNotSupportedException.getCallerMethodName());
	}

	public List<String> getHostIds() {
		return null;
	}

	public StorageFolder getStorageFolder(String name) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume",
				StorageNotSupportedException.getCallerMethodName());
	}

	public Boolean isSyncWrite() {
		return false;
	}

	public StorageVolume updateVolume(StorageVolumeUpdateParam updateParam) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume",
				StorageNotSupportedException.getCallerMethodName());
	}

	public boolean hasReplicationRelationshipOnVolume(String replationId) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume",
				StorageNotSupportedException.getCallerMethodName());
	}

	public void destroyAllReplicationOnVolume(String relnType) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume",
				StorageNotSupportedException.getCallerMethodName());
	}

	public void destroyStorageReplicationOnVolume(String replicationId, String relnType) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageReplicationVolume getReplication(StorageReplication.ReplicationParams rparams) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageReplicationVolume createReplication(StorageReplication.ReplicationParams rparams) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageReplicationVolume prepareVolumeReplicationAsync(StoragePool pool, StorageVolume targetVolume, StorageReplication.ReplicationParams rparams) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume",
				StorageNotSupportedException.getCallerMethodName());
	}

	public void cleanupAsyncSnap(StorageParams params) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageSnapshot getAsyncSnapshot(StorageParams params) throws StorageConnectionException, StorageSnapshotGetException {
		// The params argument is ignored. This has the same rules as the no-argument form.
		return getAsyncSnapshot();
	}

	public void prepareAsyncSnapshot(String snapshotId, String snapshotName, Boolean isPrimary, Boolean readonly, StorageParams params) throws StorageConnectionException, StorageSnapshotPrepareException {
		prepareAsyncSnapshot(snapshotId, snapshotName, isPrimary, readonly, null, params, null);
	}

	public StorageSnapshot createSnapshot(String name, String description, Boolean isPrimary, Boolean readonly, StorageParams params) throws StorageConnectionException, StorageSnapshotCreateException {
		return createSnapshot(name, description, isPrimary, readonly, null, null);
	}

	public StorageLun getLun(String id) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageVolumeMounter getVolumeMounter(StorageVolume volume, String format) throws StorageConnectionException, StorageVolumeMountException {
		// Both arguments are ignored in favour of the no-argument form.
		return getVolumeMounter();
	}

	public void destroy(boolean force, boolean destroyAllSnaps) throws StorageConnectionException, StorageVolumeDestroyException {
		// force and destroyAllSnaps are ignored. The same unmap, wait, delete and single retry
		// sequence runs.
		destroy();
	}

	public StorageVolumeCloneTask cloneAsync(StorageSnapshot snapshot, String name, String[] serverGroupKeys, boolean isInstantSplit) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageVolume clone(StorageSnapshot snapshot, String name, String[] serverGroupKeys, boolean isInstantSplit) throws StorageConnectionException, StorageVolumeCloneException, StorageVolumeExistsException, StorageVolumeGetException, StorageVolumeNotFoundException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
		// Delegates with isPermanent and stretchVolume set to false. The full form does not send
		// either flag to the plugin.
		return clone(snapshot, name, serverGroupKeys, false, isInstantSplit, false);
	}

	public String formatToSnapshotName(String unique) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageSnapshot getSnapshotByName(String name, String prefix) throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
		// The prefix is ignored, and the lookup matches the translated full name only.
		return getSnapshotByName(name);
	}

	public String getOffloadPartnerType() {
		return null;
	}

	public String getOffloadProviderId() {
		return null;
	}

	public String getOffloadPartnerId() {
		return null;
	}

	public StorageObjectType getStorageObjectType() {
		return StorageObjectType.VOLUME;
	}

	public StoragePathObject getPathParent() {
		// The owning server is the path parent. getParentKey returns its key, which is also the
		// prefix of this object's key built in the constructor.
		return server;
	}

	public boolean isInPath() {
		return true;
	}

	public String getParentKey() {
		return server.getKey();
	}
}
