/*
 * Wraps one volume on a Pure array behind the generic StorageVolume interface and turns each
 * supported operation into calls on the provider and client obtained from the owning storage.
 * Provider failures that arrive as XSBException are rethrown as the matching storage exception,
 * which carries the storage and the server. The wrapped PureVolume is the shared state: resize
 * replaces it with the array's reply, and most array calls address the volume by its name. A clone
 * records the snapshot it came from, so getParentSnapshot can answer without asking the array. The
 * asynchronous snapshot path keeps a PureAsyncSnapshot from prepareAsyncSnapshot through
 * startAsyncSnapshot to the get and destroy calls, and many interface operations this array does
 * not offer throw or return a fixed value.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure;

import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeCloneTask;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeUpdateParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFolder;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotSupportedException;
import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.seldevel.ecx.purestorageprovider.exception.PureObjectNotFoundException;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupSnapshot;
import com.seldevel.ecx.purestorageprovider.type.PureSnapshot;
import com.seldevel.ecx.purestorageprovider.type.PureVolume;
import com.seldevel.ecx.purestorageprovider.type.PureVolumeCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureVolumeModifyParam;
import com.seldevel.ecx.purestorageprovider.type.VolumeHost;
import com.seldevel.ecx.purestorageprovider.type.VolumeHostGroup;
import com.seldevel.ecx.serviceprovider.common.storage.SafeguardParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCondenseResults;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFileRestoreStatus;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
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
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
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
import com.seldevel.ecx.serviceprovider.common.storage.pure.util.PureStorageUtils;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageVolumeType;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageVolumeUtil;
import com.syncsort.dp.xsb.commons.XSBException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PureStorageVolume extends PureStorageObject implements StorageVolume {
	private static final Logger logger = LoggerFactory.getLogger(PureStorageVolume.class);
	/**
	 * SimpleDateFormat is not thread-safe, so getCreationTime parses inside a block synchronized
	 * on this one shared instance; the pattern reads the trailing Z only as a literal, which is
	 * why the static block pins the zone to UTC instead of taking it from the text.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	static {
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Limit that getMaxNameLength returns when SRM volume restrictions are off.
	 */
	private final static int MAX_NAME_LENGTH = 63;		// Pure max name length
	/**
	 * Vendor string returned by getStorageVendor.
	 */
	private static String VENDOR = "PURE";

	/**
	 * Owning server; every wrapped exception reports it, getParent returns it, and clone hands it
	 * to the volume it creates.
	 */
	private PureStorageServer server;

	/**
	 * Set only through setSourceSnapshot, which clone calls on the volume it returns; when it is
	 * present, getParentSnapshot returns it without querying the array.
	 */
	private StorageSnapshot sourceSnapshot = null;
	/**
	 * Created by prepareAsyncSnapshot and null until then; startAsyncSnapshot, getAsyncSnapshot
	 * and destroyAsyncSnapshot all dereference it.
	 */
	private PureAsyncSnapshot asyncSnapshot = null;

	/**
	 * Array state for this volume, assigned in the constructor and replaced by resize with the
	 * array's reply; its name is the key most provider calls use.
	 */
	PureVolume volume;
	private String pod;					// may be null
	/**
	 * Set together with pod from the part after the separator, so both are null or both are set;
	 * clone rebuilds pod-qualified names from the two.
	 */
	private String baseName;
	/**
	 * Shorter cap returned instead of MAX_NAME_LENGTH while SRM volume restrictions are active.
	 */
	private final static int MAX_SRMNAME_LENGTH = 42;

	public PureStorageVolume(PureStorageServer server, PureVolume volume) {
		// The object id is the server key, a colon and the volume primary key; the plain primary
		// key and the volume name are passed as the other two identifiers.
		super(server.getKey() + ":" + volume.getPrimaryKey(), volume.getPrimaryKey(), volume.getName());
		this.server = server;
		this.volume = volume;

		String volName = volume.getName();
		// A name such as podA::vol1 splits into pod podA and baseName vol1; because idx must be
		// above 0, a name with no separator, or one that starts with it, leaves both fields null.
		int idx = volName.indexOf("::");
		if (idx > 0) {
			pod = volName.substring(0,idx);
			baseName = volName.substring(idx + 2);
		}
	}

	public int getMaxNameLength() {
		logger.info("KJMDBG: [Pure.Common] getMaxNameLength(): ");
		// Returns 42 while SRM volume restrictions are on and 63 otherwise, logging the lower cap
		// each time it applies.
		if (PureStorageUtils.isSRMVolumeRestrictions()) {
			logger.info("SRMVolumeRestrictions are set for PureStorageVolume.getMaxNameLength(). Volume names capped at " + MAX_SRMNAME_LENGTH + " characters.");
			return MAX_SRMNAME_LENGTH;
		}
		else {
			return MAX_NAME_LENGTH;
		}
	}

	public String getPod() {  
		return pod;                                  
	}

	public String getBaseName() {         
		return baseName;                                               
	} 

	public StorageSnapshot getSourceSnapshot() {
		return sourceSnapshot;
	}

	public void setSourceSnapshot(StorageSnapshot sourceSnapshot) {
		this.sourceSnapshot = sourceSnapshot;
	}

	public StorageSnapshot getParentSnapshot() throws StorageConnectionException, StorageSnapshotGetException {
		logger.info("KJMDBG: [Pure.Common] getParentSnapshot(): ");
		// A volume produced by clone already knows its snapshot, so no array lookup is made.
		if (sourceSnapshot != null) {
			return sourceSnapshot;
		}
		PureStorage storage = getStorage();
		PureStorageProvider provider =  storage.getProvider();
		PureClient client = storage.getClient();
		String message = "Volume is not cloned from snapshot or snaphost has been destroyed";
		Exception exp = null;
		try {
			// A volume without a source was not cloned from a snapshot and falls through to the
			// exception with the default message.
			if (volume.getSource() != null) {
				List<PureSnapshot> snaps = provider.getSnaps(client, volume.getSource());
				for (PureSnapshot snap: snaps) {
					// The parent is matched by creation timestamp: clone copies the snapshot's
					// created value onto the new volume, so the snapshot of the source whose
					// created string equals this volume's is taken as the parent, and the first
					// match wins.
					if (volume.getCreated().equals(snap.getCreated())) {
						return new PureStorageSnapshot(this, snap);
					}
				}
			}
		} 	catch (Exception e) {
				// Any failure is kept so that its message replaces the default one and it becomes
				// the cause of the thrown exception.
				message = e.getMessage();
				exp = e;
		}
		// Reached when no source is set, no timestamp matched, or the lookup failed, so this
		// method never returns null.
		throw new StorageSnapshotGetException(storage, server, message, exp);
	}

	/**
	 * Disconnects the volume with the given id from every host and host group the array reports
	 * for it; both the instance removeClientAcess and destroy use it. Null lists are skipped, and
	 * exceptions from the provider calls propagate to the caller.
	 */
	public static void removeClientAcess(PureStorageProvider provider, PureClient client, String id) {
		List<VolumeHost> volumeHosts = provider.getVolumeHosts(client, id);
		if (volumeHosts != null) {
			for(VolumeHost volumeHost : volumeHosts) {
				provider.deleteHostVolume(client, volumeHost.getHostId(), id);
			}
		}
		List<VolumeHostGroup> volumeHostGroups = provider.getVolumeHostGroups(client, id);
		if (volumeHostGroups != null) {
			// Host group ids go into a set first, so a group listed more than once is disconnected
			// only once.
			Set<String> hostGroupIds = new HashSet<String>();
			for (VolumeHostGroup volumeHostGroup : volumeHostGroups) {
				hostGroupIds.add(volumeHostGroup.getHgroupId());
			}
			for (String hostGroupId : hostGroupIds) {
				provider.deleteHostGroupVolume(client, hostGroupId, id);
			}
		}

	}

	@Override
	public void removeClientAcess() throws StorageConnectionException, StorageLunUnmapException, StorageVolumeUnmountException {
		logger.info("KJMDBG: [Pure.Common] removeClentAccess(): ");
		PureStorage storage = getStorage();
		PureClient client = storage.getClient();
		PureStorageProvider provider =  storage.getProvider();
		try {
			// Provider failures arrive as XSBException and are reported as an unmount failure.
			PureStorageVolume.removeClientAcess(provider, client, this.getId());
		} catch (XSBException e) {
			throw new StorageVolumeUnmountException(storage, server, e.getMessage(), e);
		}
	}

	public PluginStorageCatalogVolume getCatalogObject() {
		logger.info("KJMDBG: [Pure.Common] getCatalogObject(): ");
		// The catalog entry is built from this wrapper, the raw PureVolume, and the owning storage
		// and server.
		return StorageCatalogUtil.getVolumeCatalogObject(this,getPureVolume(), getStorage(), getServer());
	}

	public String getStorageVolumeType() {
		logger.info("KJMDBG: [Pure.Common] getStorageVolumeType(): ");
		return StorageVolumeType.PURE;
	}

	public String getStorageServerKey() {
		logger.info("KJMDBG: [Pure.Common] getStorageServerKey(): ");
		// Key and name come from the owning server, not from the array volume.
		return server.getKey();
	}

	public String getStorageName() {
		logger.info("KJMDBG: [Pure.Common] getStorageName(): ");
		return server.getName();
	}

	@Override
	public long getSize() {
		logger.info("KJMDBG: [Pure.Common] getSize(): ");
		// A missing volume is reported as an XSBException with a message instead of a bare
		// NullPointerException.
		if (volume == null) {
			throw new XSBException("volume is null in pureStorageVolume object");
		}
		return volume.getSize();
	}

	public long getUsedSize() {
		logger.info("KJMDBG: [Pure.Common] getUsedSize(): ");
		if (volume == null) {
			throw new XSBException("volume is null in pureStorageVolume object");			
		}
		// A volume the array reports without usage data counts as 0 bytes used instead of failing.
		if (volume.getUsage() == null) {
			return 0L;
		}
		return volume.getUsage().getTotal();
	}

	public long resize(long newSize) throws StorageConnectionException, StorageVolumeResizeException {
		logger.info("KJMDBG: [Pure.Common] resize(): ");
		PureStorage storage = getStorage();
		PureClient client = storage.getClient();
		PureStorageProvider provider =  storage.getProvider();

		try { 
			PureVolumeModifyParam param = new PureVolumeModifyParam();
			param.setSize(newSize);
			// Only a shrink sets the truncate flag: resizing 100 to 50 sets it, while 100 to 200,
			// or 100 to 100, leaves it unset.
			if (newSize < volume.getSize()) {
				param.setTruncate(true);
			}
			// The array's reply replaces the cached volume, so the returned size and later calls
			// reflect what the array applied, not newSize.
			volume = provider.modifyVolume(client, volume.getName(), param);

		} catch (XSBException e) {
			throw new StorageVolumeResizeException(storage, server, e.getMessage(), e);
		}
		return(volume.getSize());
	}

	@Override
	public boolean isThinProvisioned() {
		logger.info("KJMDBG: [Pure.Common] isThinProvisioned(): ");
		// Returned as true for every volume without querying the array.
		return true;
	}

	@Override
	public String getServerGroupKey() {
		logger.info("KJMDBG: [Pure.Common] getServerGroupKey(): ");
		// An empty string is returned for every volume; no server group is looked up.
		return "";
	}

	/**
	 * Looks for the protection group snapshot behind a volume snapshot on the offload target and,
	 * when one is found, returns a local snapshot object that holds only the id as its name and
	 * the target. It returns null when offloadTarget is null, the ids cannot be split as expected,
	 * the lookup throws, or nothing matches.
	 */
	public com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot getOffloadedSnapshot(String offloadTarget, String snapshotId) {
		if (offloadTarget == null) {
			return null;
		}
		logger.info("PMBDBG: [Pure.Common] getOffloadedSnapshot(): ");

		boolean foundOffloadedPgSnapshot = false;
		String pgSnapshotName = "";

		try {
			// snapshot id is the volume snapshot id, we need to convert it to protection group snapshot
			String parts[] = snapshotId.split("\\.");
			// snapshotId is split on dots and its third and fourth pieces form the group snapshot
			// name, so a.b.c.d gives c.d; fewer than four pieces throws, and the catch turns that
			// into null.
			pgSnapshotName = parts[2] + "." + parts[3];

			// offloadTarget is split on colons: piece 1 prefixes the name and piece 0 is passed as
			// the target, so x:y with c.d searches target x for y:c.d.
			parts = offloadTarget.split(":");
			pgSnapshotName = parts[1] + ":" + pgSnapshotName;

			PureStorage storage = getStorage();
			PureClient client = storage.getClient();
			PureStorageProvider provider =  storage.getProvider();

			List<PureProtectionGroupSnapshot> cloudSnapshots = provider.getPGroupCloudSnaps(client, pgSnapshotName, parts[0]);

			// Although the provider is queried by this name, only an entry whose name is exactly
			// equal counts as found.
			for (PureProtectionGroupSnapshot cloudSnapshot: cloudSnapshots) {
				if (cloudSnapshot.getName().equals(pgSnapshotName)) {
					foundOffloadedPgSnapshot = true;
					logger.info("Detected cloud snapshot=" + cloudSnapshot.getName());
					break;
				}
			}
		} catch (Exception e) {
			logger.warn("Failed to find cloud-based snapshot=" + snapshotId + " on target=" + offloadTarget + " because of exception=" + e.getMessage());
			return null;
		}

		if (!foundOffloadedPgSnapshot) {
			logger.info(pgSnapshotName + " does not belong to any protection group cloud snapshot");
			return null;
		}

		// The snapshot is built locally, not read from the array, so only its name and offload
		// target are set.
		PureSnapshot snapshot = new PureSnapshot();
		snapshot.setName(snapshotId);
		snapshot.setOffloadTarget(offloadTarget);
		PureStorageSnapshot pss = new PureStorageSnapshot(this, snapshot);
		return pss;
	}

	/**
	 * Gathers every snapshot that provider.getCloudVolume returns for the offload target, without
	 * filtering by snapshotName, rewrites each key and name to its part after the first colon, and
	 * wraps each one for this volume. It returns null for a null target or any failure, and an
	 * empty list when the target holds none.
	 */
	public List<com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot> isCloudSnapshot(String snapshotName, String offloadTarget) {
		if (offloadTarget == null) {
			return null;
		}
		logger.info("PMBDBG: [Pure.Common] isCloudSnapshot(): ");

		String pgSnapshotName = "";
		List<com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot> snapshots = new ArrayList<StorageSnapshot>();

		try {
			String parts[] = snapshotName.split("\\.");
			// Only the text before the first dot of snapshotName is kept and joined to the array
			// name; the result appears in the warning below.
			pgSnapshotName = parts[0];

			PureStorage storage = getStorage();
			String arrayName = storage.getArrayName();
			pgSnapshotName = arrayName + ":" + pgSnapshotName;
			PureClient client = storage.getClient();
			PureStorageProvider provider =  storage.getProvider();

			List<PureSnapshot> effThese = provider.getCloudVolume(client, offloadTarget);

			for (PureSnapshot effThis: effThese) {
				String volSnapshotName = null;
				// A key like arr:vol.snap becomes vol.snap, and a key with no colon is kept whole;
				// only the second colon-separated piece survives, so anything after a second colon
				// is dropped.
				if (effThis.getPrimaryKey().contains(":")) {
					volSnapshotName = effThis.getPrimaryKey().split(":")[1];
				} else {
					volSnapshotName = effThis.getPrimaryKey();
				}
				effThis.setPrimaryKey(volSnapshotName);
				effThis.setName(volSnapshotName);

				snapshots.add(new PureStorageSnapshot(this, effThis));
			}
		} catch (Exception e) {
			logger.warn("Failed to find cloud-based snapshot=" + pgSnapshotName + " on target=" + offloadTarget + " because of exception=" + e.getMessage());
			return null;
		}
		
		return snapshots;
	}

	/**
	 * A not-found from the array maps to StorageSnapshotNotFoundException. Any other array error
	 * maps to StorageSnapshotGetException.
	 */
	public StorageSnapshot getSnapshot(String snapshotId) throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
		logger.info("KJMDBG: [Pure.Common] getSnapshot(): ");
		PureStorage storage = getStorage();
		PureClient client = storage.getClient();
		PureStorageProvider provider =  storage.getProvider();
		try { 
			PureSnapshot snapshot = provider.getSnap(client, snapshotId);	
			return new PureStorageSnapshot (this, snapshot);
		}  catch (PureObjectNotFoundException e) {
			throw new StorageSnapshotNotFoundException(storage, server, e.getMessage(), e);
		} catch (XSBException e) {
			throw new StorageSnapshotGetException(storage, server, e.getMessage(), e);
		}
	}

	/**
	 * Creates a new volume on the array from the snapshot and returns it wrapped, with the
	 * snapshot recorded as its source. The snapshot must be a PureStorageSnapshot because its
	 * creation time is read through a cast, and serverGroupKeys, isPermanent, isInstantSplit and
	 * stretchVolume are not read here.
	 */
	public StorageVolume clone(StorageSnapshot snapshot, String name, String[] serverGroupKeys, boolean isPermanent, boolean isInstantSplit, boolean stretchVolume)
			throws StorageConnectionException, StorageVolumeCloneException, StorageVolumeExistsException, StorageVolumeGetException, StorageVolumeNotFoundException,
			StorageSnapshotGetException, StorageSnapshotNotFoundException {

		logger.info("KJMDBG: [Pure.Common] clone(): ");

		PureStorage storage = getStorage();
		PureClient client = storage.getClient();
		PureStorageProvider provider = storage.getProvider();
		try {
			PureVolumeCreateParam param = new PureVolumeCreateParam();
			param.setSource(snapshot.getId());
			String volName = volume.getName();
			String formattedName;
			// For a pod volume, a requested name ending in this volume's full name is rebuilt
			// inside the same pod: with volume podA::vol1 and name clone_podA::vol1 the prefix is
			// clone_, and the result is podA:: followed by the formatted clone_vol1. Any other
			// name is formatted whole.
			if (pod != null && !pod.isEmpty() && name.endsWith(volName)) {
				String prefix = name.substring(0, name.length()-volName.length());
				formattedName=  pod + "::" + PureStorageUtils.formatVolumeName(prefix + baseName);
			} else {
				formattedName = PureStorageUtils.formatVolumeName(name);
			}
			PureVolume clone = provider.createVolume(client, formattedName, param);
			// Copying the snapshot's creation time onto the returned clone object lets
			// getParentSnapshot later match the clone to its snapshot by timestamp.
			clone.setCreated(((PureStorageSnapshot)snapshot).getSnapshot().getCreated());
			PureStorageVolume sv =  new PureStorageVolume(server, clone);
			sv.setSourceSnapshot(snapshot);
			return sv;
		} catch (PureObjectNotFoundException e) {
			throw new StorageSnapshotNotFoundException(storage, server, e.getMessage(), e);
		} catch (XSBException e) {
			throw new StorageVolumeCloneException(storage, server, e.getMessage(), e);
		}
	}

	public StorageVolume[] cloneSnapshot(StorageSnapshot snapshot, String name, String[] serverGroupKeys, boolean isPermanent, boolean isInstantSplit, boolean stretchVolume)
			throws StorageConnectionException, StorageVolumeCloneException, StorageVolumeExistsException, StorageVolumeGetException, StorageVolumeNotFoundException,
			StorageSnapshotGetException, StorageSnapshotNotFoundException {
		// Always throws; cloning a snapshot into several volumes is not offered for this array.
		throw new StorageVolumeMountException(getStorage(), server, "Not supported", null);
	}

	public void destroy() throws StorageConnectionException, StorageVolumeDestroyException {
		logger.info("KJMDBG: [Pure.Common] destroy(): ");
		PureStorage storage = getStorage();
		PureClient client = storage.getClient();
		PureStorageProvider provider =  storage.getProvider();

		try { 
			// Host and host-group connections are removed before the delete; if that step or the
			// first delete fails, the method throws and the eradicate call is never made.
			PureStorageVolume.removeClientAcess(provider, client, this.getId());
			// The first delete passes false; the second call below passes true to eradicate the
			// volume.
			provider.deleteVolume(client, volume.getName(), false); 
			// Best effort to eradicate the volume
			try {
		            provider.deleteVolume(client, volume.getName(), true); 
			} catch (Exception e) {
				// An eradication failure is only logged, so destroy still succeeds once the first
				// delete has gone through.
				logger.info("Failed to eradicate volume {}.", volume.getName(), e);
			}
		} catch (XSBException e) {
			throw new StorageVolumeDestroyException(storage, server, e.getMessage(), e);
		}
	}

	@Override
	public String mount(String path) throws StorageConnectionException, StorageVolumeMountException {
		logger.info("KJMDBG: [Pure.Common] mount(): ");
		// Mounting is not offered; mount and both forms of getVolumeMounter throw.
		throw new StorageVolumeMountException(getStorage(), server, "Not supported", null);
	}

	public StorageVolumeMounter getVolumeMounter() throws StorageConnectionException, StorageVolumeMountException {
		logger.info("KJMDBG: [Pure.Common] getVolumeMounter(): ");
		throw new StorageVolumeMountException(getStorage(), server, "Not supported", null);
	}

	public StorageLun[] getLuns() throws StorageConnectionException, StorageLunGetException {
		// The volume is presented as exactly one LUN that wraps this object.
		StorageLun lun = new PureStorageLun(this);
		logger.info("KJMDBG: [Pure.Common] getLuns(): ");
		return new StorageLun[]{lun};
	}

	public boolean isRevertSupported() {
		logger.info("[Pure.Common] isRevertSupported(): true ");
		// Returned as true for every volume without querying the array.
		return true;
	}

	@Override
	public StorageVolume.SplitSupport getSplitSupported() {
		logger.info("KJMDBG: [Pure.Common] getSplitSupported(): ");
		// NOT_NEEDED is returned, while split() below always throws.
		return StorageVolume.SplitSupport.NOT_NEEDED;
	}

	@Override
	public StorageSplitTask split() throws StorageConnectionException, StorageVolumeSplitException {
		logger.info("KJMDBG: [Pure.Common] split(): ");
		throw new StorageVolumeSplitException(getStorage(), server, "Not supported", null);
	}

	@Override
	public StorageSnapshot[] getSnapshots() throws StorageConnectionException, StorageSnapshotGetException {
		logger.info("KJMDBG: [Pure.Common] getSnapshots(): ");
		PureStorage storage = getStorage();
		PureClient client = storage.getClient();
		PureStorageProvider provider =  storage.getProvider();
		try {
			// Snapshots are listed by volume name and wrapped in the order the provider returns
			// them, with no filtering.
			List<PureSnapshot> snaps = provider.getSnaps(client, volume.getName());
			StorageSnapshot[] snapshots = new StorageSnapshot[snaps.size()];
			int ii = 0;
			for (PureSnapshot snap: snaps) {
				snapshots[ii] = new PureStorageSnapshot (this, snap);
				ii++;
			}
			return snapshots;
		} catch (XSBException e) {
			throw new StorageSnapshotGetException(getStorage(), server, e.getMessage(), e);
		}
	}

	public StorageSnapshot createSnapshot(String snapshotName, String storagePoolId, Boolean replicate, Boolean isAutoDelete, Boolean stretchVolume, SafeguardParams safeguardParams) throws StorageConnectionException, StorageSnapshotCreateException {
		logger.info("KJMDBG: [Pure.Common] createSnapshot(): ");
		PureStorage storage = getStorage();
		PureClient client = storage.getClient();
		PureStorageProvider provider =  storage.getProvider();

		//
		// Here we will replace the fixed snapshot prefixes with the configured ones.
		//
		if (snapshotName != null && snapshotName.length() >= 5 &&  snapshotName.substring(0,5).equals("cecx_")) {
			snapshotName = snapshotName.replaceFirst("cecx_", ConfigurationProperty.mirrorLabelPrefix);
		} else if (snapshotName != null && snapshotName.length() >= 4 && snapshotName.substring(0,4).equals("ECX_")) {
			snapshotName = snapshotName.replaceFirst("ECX_", ConfigurationProperty.FlexClonePrefix);
		} else if (snapshotName != null && snapshotName.length() >= 5 &&  snapshotName.substring(0,5).equals("CECX_")) {
			snapshotName = snapshotName.replaceFirst("CECX_", ConfigurationProperty.GfcPre);
		}

		try { 
			// Only this volume's name is passed, so the first element of the reply is the snapshot
			// that is returned.
			List<String> volIds = new ArrayList<>();
			volIds.add(volume.getName());
			String suffix = PureStorageUtils.formatSnapshotSuffix(snapshotName);
			List<PureSnapshot> snaps = provider.createSnaps(client, volIds, suffix);
			// A null or empty reply is treated as a failure even though the provider threw
			// nothing, and the exception carries an empty message.
			if (snaps == null || snaps.isEmpty()) {
				throw new StorageSnapshotCreateException(getStorage(), server, "", null);
			}
			return new PureStorageSnapshot(this, snaps.get(0));
		} catch (XSBException e) {
			throw new StorageSnapshotCreateException(getStorage(), server, e.getMessage(), e);
		}		    
	}

	@Override
	public StorageSnapshot updateSnapshot(String snapshotId, Map<String, Object> updateParams) throws StorageConnectionException, StorageSnapshotUpdateException {
		logger.info("KJMDBG: [Pure.Common] updateSnapshot(): ");
		// Always throws; no snapshot attribute can be updated through this wrapper.
		throw new StorageSnapshotUpdateException(getStorage(), getServer(), "Not implemented", null);
	}

	/**
	 * Rewrites each entry of snapshotPrefixes in place to its formatted suffix form before passing
	 * the list to the provider, so the caller's list must be mutable and is changed after the
	 * call. The returned StorageCondenseResults is freshly created and carries nothing from the
	 * array.
	 */
	public StorageCondenseResults condenseSnapshots(int ageInDays, int numInstances, List<String> snapshotPrefixes) throws StorageConnectionException, StorageSnapshotCondenseException {
		logger.info("KJMDBG: [Pure.Common] condenseSnapshots(): ");
		PureStorage storage = getStorage();
		PureClient client = storage.getClient();
		PureStorageProvider provider =  storage.getProvider();
		try {		
			for (int ii = 0; ii < snapshotPrefixes.size(); ii++) {
				String prefix = PureStorageUtils.formatSnapshotSuffix(snapshotPrefixes.get(ii));
				snapshotPrefixes.set(ii, prefix);
			}
			provider.condenseSnapshots(client, volume.getName(), ageInDays, numInstances, snapshotPrefixes);
			return new StorageCondenseResults();
		} catch (XSBException e) {
			throw new StorageSnapshotCondenseException(getStorage(), server, e.getMessage(), e);
		}
	}

	/**
	 * Applies the same in-place prefix rewrite as the overload above, but condensing is driven by
	 * condenseTime instead of age and instance count, and nothing is returned.
	 */
	public void condenseSnapshots(List<String> snapshotPrefixes, long condenseTime) throws StorageConnectionException, StorageSnapshotCondenseException {
		logger.info("KJMDBG: [Pure.Common] condenseSnapshots(): ");
		PureStorage storage = getStorage();
		PureClient client = storage.getClient();
		PureStorageProvider provider =  storage.getProvider();
		try {
			for (int ii = 0; ii < snapshotPrefixes.size(); ii++) {
				String prefix = PureStorageUtils.formatSnapshotSuffix(snapshotPrefixes.get(ii));
				snapshotPrefixes.set(ii, prefix);
			}
			provider.condenseSnapshots(client, volume.getName(), snapshotPrefixes, condenseTime);
		} catch (XSBException e) {
			throw new StorageSnapshotCondenseException(getStorage(), server, e.getMessage(), e);
		}		
	}

	@Override
	public void unmountCifs(String shareName) throws StorageConnectionException, StorageVolumeUnmountException {
		logger.info("KJMDBG: [Pure.Common] unmountCifs(): ");
		// CIFS and NFS unmounting are not offered; both methods always throw.
		throw new StorageVolumeUnmountException(getStorage(), server, "Not implemented", null);
	}

	@Override
	public void unmountNfs(String path) throws StorageConnectionException, StorageVolumeUnmountException {
		logger.info("KJMDBG: [Pure.Common] unmountNfs(): ");
		throw new StorageVolumeUnmountException(getStorage(), server, "Not implemented", null);
	}

	@Override
	public StorageFileRestoreStatus[] restoreFile(String name, String[] sourcePaths, String[] destinationPaths, StorageVolume targetVolume) throws StorageConnectionException, StorageFileRestoreException {
		logger.info("KJMDBG: [Pure.Common] restoreFile(): ");
		// Always throws; file-level restore is not offered.
		throw new StorageFileRestoreException(getStorage(), server, "Not supported", null);
	}

	@Override
	public StorageVolumeRestore getStorageVolumeRestore() {
		logger.info("KJMDBG: [Pure.Common] getStorageVolumeRestore(): ");
		// Each call creates a new restore helper bound to this volume.
		return new PureStorageVolumeRestore(this);
	}

	@Override
	PureStorageObject getParent() {
		// In the object hierarchy the parent of a volume is its server.
		return server;
	}

	@Override
	public PureStorageServer getServer() {
		return server;
	}

	@Override
	public StorageIncVolumeInfo createIncSnapshot(String snapshotName, String storageIncPoolId, String incSnapPrefix) throws StorageConnectionException, StorageSnapshotCreateException {
		logger.info("KJMDBG: [Pure.Common] createIncSnapshot(): ");
		// Always throws; incremental snapshots are not offered for this array.
		throw new StorageSnapshotCreateException(getStorage(), server, "Not supported", null);
	}

	/**
	 * Package-level access to the raw array volume; getCatalogObject uses it.
	 */
	PureVolume getPureVolume() {
		return volume;
	}

	public String getStoragePoolId() {
		logger.info("KJMDBG: [Pure.Common] getStoragePoolId(): ");
		return "";
	}

	public StorageReplicationVolume[] getReplications() throws StorageConnectionException, StorageReplicationGetException {
		// Replication listing, with or without a session, always throws, as does
		// createReplication.
		throw new StorageReplicationGetException(getStorage(), server, "Not supported", null);
	}

	public StorageReplicationVolume createReplication(String name, String prefix, StoragePool pool, StorageVolume targetVolume, StorageReplication.ReplicationParams options) throws StorageConnectionException, StorageReplicationCreateException {
		logger.info("KJMDBG: [Pure.Common] createReplication(): ");
		throw new StorageReplicationCreateException(getStorage(), server, "Not supported", null);
	}

	public String getStorageVendor() {
		logger.info("KJMDBG: [Pure.Common] getStorageVendor(): ");
		return VENDOR;
	}

	public String[] getStorageDiskIds() {
		logger.info("KJMDBG: [Pure.Common] getStorageDiskIds(): ");
		// Disk ids are derived by the shared utility from this volume.
		return StorageVolumeUtil.getStorageDiskIds(this);
	}

	@Override
	public StorageReplicationVolume[] getReplications(StorageSession session) throws StorageConnectionException, StorageReplicationGetException {
		logger.info("KJMDBG: [Pure.Common] getReplications(): ");
		throw new StorageReplicationGetException(getStorage(), server, "Not supported", null);
	}

	/**
	 * Linear scan over a fresh getSnapshots listing that compares names exactly; it returns null
	 * when nothing matches, and listing failures surface as StorageSnapshotGetException.
	 */
	public StorageSnapshot getSnapshotByName(String snapshotName) throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
		logger.info("KJMDBG: [Pure.Common] getSnapshotByName(): ");
		StorageSnapshot[] snapshots = getSnapshots();
		for (StorageSnapshot snapshot : snapshots) {
			if (snapshot.getName().equals(snapshotName)) {
				return snapshot;
			}
		}
		return null;
	}

	@Override
	public Date getCreationTime() {
		logger.info("KJMDBG: [Pure.Common] getCreationTime(): ");
		try {
			// The shared formatter is not thread-safe, so parsing happens while its lock is held.
			synchronized (dateFormat) {
				return dateFormat.parse(volume.getCreated());
			}
		} catch (ParseException e) {
			// An unparsable timestamp is printed and the current time is returned in its place.
			e.printStackTrace();
			return new Date();
		}
	}

	@Override
	public boolean isAutoGrowVadpRepSupported(StorageSession session) throws StorageConnectionException, StorageReplicationGetException {
		logger.info("KJMDBG: [Pure.Common] isAutoGrowVadpRepSupported(): ");
		// Returned as true for every session without querying the array.
		return true;
	}

	@Override
	public StorageIncVolumeInfo createIncSnapshotToMimicCg(String snapshotName, String incStoragePoolId, String incSnapPrefix) throws StorageConnectionException, StorageSnapshotCreateException {
		logger.info("KJMDBG: [Pure.Common] createIncSnapshotToMimicCg(): ");
		// Incremental snapshot and sync operations are not offered; each of the methods below
		// throws.
		throw new StorageSnapshotCreateException(getStorage(), server, "Not supported", null);
	}

	@Override
	public void StorageIncSnapshotSync(String incSnapshotId, String storagePoolId, String incSnapPrefix) throws StorageConnectionException, StorageIncSnapshotSyncException {
		logger.info("KJMDBG: [Pure.Common] StorageIncSnapshotSync(): ");
		throw new StorageIncSnapshotSyncException(getStorage(), server, "Not supported", null);
	}

	@Override
	public boolean isAlreadyExistingIncFlashcopyMapping(String incSnapPrefix) throws StorageConnectionException {
		logger.info("KJMDBG: [Pure.Common] isAlreadyExistingIncFlashcopyMapping(): ");
		// Throws a connection exception instead of answering with a boolean.
		throw new StorageConnectionException(getStorage(), server, "Not supported", null);
	}

	@Override
	public void startSyncDataToIncrementalVolume(String fcMappingId, boolean isalreadyExists, String incSnapPrefix) throws StorageConnectionException, StorageIncSnapshotSyncException {
		logger.info("KJMDBG: [Pure.Common] startSyncDataToIncrementalVolume(): ");
		throw new StorageIncSnapshotSyncException(getStorage(), server, "Not supported", null);
	}

	@Override
	public void waitForSyncToComplete(String fcMappingId, boolean isalreadyExists, String incSnapPrefix) throws StorageConnectionException, StorageIncSnapshotSyncException {
		logger.info("KJMDBG: [Pure.Common] waitForSyncToComplete(): ");
		throw new StorageIncSnapshotSyncException(getStorage(), server, "Not supported", null);

	}

	/**
	 * Builds the PureAsyncSnapshot that holds the provider, client, formatted suffix and volume
	 * name; no snapshot exists until startAsyncSnapshot runs. A second call replaces any earlier
	 * pending state, and snapshotName is the only argument read.
	 */
	public void prepareAsyncSnapshot(String snapshotName, String storagePoolId, Boolean replicate, Boolean isAutoDelete, Boolean stretchVolume, StorageParams params, SafeguardParams safeguardParams) throws StorageConnectionException, StorageSnapshotPrepareException {
		logger.info("KJMDBG: [Pure.Common] prepareAsyncSnapshot(): ");
		try {		
			asyncSnapshot = new PureAsyncSnapshot(this, getStorage(), PureStorageUtils.formatSnapshotSuffix(snapshotName), volume.getName());
		} catch (XSBException e) {
			throw new StorageSnapshotPrepareException(getStorage(), server, e.getMessage(), e);
		}
	}

	@Override
	public void startAsyncSnapshot() throws StorageConnectionException, StorageSnapshotStartException {
		logger.info("KJMDBG: [Pure.Common] startAsyncSnapshot(): ");
		// prepareAsyncSnapshot must run first, because asyncSnapshot is null until then.
		asyncSnapshot.startSnapshot();
	}

	public StorageSnapshot getAsyncSnapshot() throws StorageConnectionException, StorageSnapshotGetException {
		logger.info("KJMDBG: [Pure.Common] getAsyncSnapshot(): ");
		try {
			// Returns null until startAsyncSnapshot succeeds, since the inner snapshot is set only
			// on success.
			return asyncSnapshot.getSnapshot();
		} catch (XSBException e) {
			throw new StorageSnapshotGetException(getStorage(), server, e.getMessage(), e);
		}
	}

	// This class is used to store information related to asynchronous API for creating snapshots
	class PureAsyncSnapshot {
		private PureStorage storage;
		private PureClient client;
		private PureStorageProvider provider;
		/**
		 * Holds the single volume name from the constructor; addVolId can append more, and one
		 * createSnaps call snapshots them all together.
		 */
		private List<String> volIds = new ArrayList<>();
		private String suffix;
		private PureStorageVolume volume;
		private PureStorageSnapshot snapshot;

		/**
		 * The provider and client are fetched once here and reused by startSnapshot, so a later
		 * change on the storage is seen only if the setters are called.
		 */
		PureAsyncSnapshot(PureStorageVolume volume, PureStorage storage, String suffix, String volumeId) throws StorageConnectionException {
			this.volume = volume;	
			this.storage = storage;
			provider =  storage.getProvider();
			client = storage.getClient();
			volIds.add(volumeId);
			this.suffix = suffix;
		}

		public PureStorage getStorage() {
			return storage;
		}

		public void setStorage(PureStorage storage) {
			this.storage = storage;
		}

		public PureClient getClient() {
			return client;
		}

		public void setClient(PureClient client) {
			this.client = client;
		}

		public PureStorageProvider getProvider() {
			return provider;
		}

		public void setProvider(PureStorageProvider provider) {
			this.provider = provider;
		}

		public List<String> getVolIds() {
			return volIds;
		}

		public void setVolIds(List<String> volIds) {
			this.volIds = volIds;
		}
		public String getSuffix() {
			return suffix;
		}
		public void setSuffix(String suffix) {
			this.suffix = suffix;
		}
		public void addVolId(String volId) {
			volIds.add(volId);
		}
		public void startSnapshot() throws StorageSnapshotStartException {
			try {
				// Every volume in volIds gets a snapshot with the same suffix in one call, but
				// only the first returned snapshot is kept, wrapped against the owning volume.
				List<PureSnapshot> snaps = provider.createSnaps(client, volIds, suffix);
				if (snaps == null || snaps.isEmpty()) {
					// Here getStorage() resolves to this inner object's storage and server to the
					// enclosing volume's field.
					throw new StorageSnapshotStartException(getStorage(), server, "", null);
				}
				snapshot = new PureStorageSnapshot(volume, snaps.get(0));
			} catch (XSBException e) {
				throw new StorageSnapshotStartException(getStorage(), server, e.getMessage(), e);
			}
		}

		public PureStorageVolume getVolume() {
			return volume;
		}

		public void setVolume(PureStorageVolume volume) {
			this.volume = volume;
		}

		public PureStorageSnapshot getSnapshot() {
			return snapshot;
		}
	}

	@Override
	public void destroyAsyncSnapshot(StorageParams params) throws StorageConnectionException, StorageSnapshotDestroyException {
		logger.info("KJMDBG: [Pure.Common] destroyAsyncSnapshot(): ");
		// Needs a successful startAsyncSnapshot; before that getSnapshot() returns null.
		asyncSnapshot.getSnapshot().destroy();
	}
	
	public String getVVolId() {
		// No vVol id, volume group or host id list is tracked for this array, so these getters
		// return null.
		return null;
	}

	public String getVolumeGroupId() {
		return null;
	}

	public String getVolumeGroupName() {
		return null;
	}

	public StorageReplication getStorageReplicationToTargetServer(StorageServer targetServer, StorageReplication.ReplicationParams replicationParams) {
		// Each unsupported operation like this one throws StorageNotSupportedException with the
		// storage type, the StorageVolume object name and the calling method's name.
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
		// Returned as false for every volume.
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
		// params is ignored; the single pending asynchronous snapshot is returned.
		return getAsyncSnapshot();
	}

	public void prepareAsyncSnapshot(String snapshotId, String snapshotName, Boolean isPrimary, Boolean readonly, StorageParams params) throws StorageConnectionException, StorageSnapshotPrepareException {
		// Arguments are forwarded by position: snapshotId becomes the name formatted into the
		// suffix, and the rest fill parameters the seven-argument form does not read, so
		// snapshotName, isPrimary and readonly have no effect.
		prepareAsyncSnapshot(snapshotId, snapshotName, isPrimary, readonly, null, params, null);
	}

	public StorageSnapshot createSnapshot(String name, String description, Boolean isPrimary, Boolean readonly, StorageParams params) throws StorageConnectionException, StorageSnapshotCreateException {
		// Arguments are forwarded by position, so name becomes the snapshot name and prefix-mapped
		// as usual, while description, isPrimary, readonly and params land in, or are dropped
		// from, parameters that createSnapshot does not read.
		return createSnapshot(name, description, isPrimary, readonly, null, null);
	}

	public StorageLun getLun(String id) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageVolumeMounter getVolumeMounter(StorageVolume volume, String format) throws StorageConnectionException, StorageVolumeMountException {
		// Both arguments are ignored and the call delegates, so it throws the same not-supported
		// exception.
		return getVolumeMounter();
	}

	public void destroy(boolean force, boolean destroyAllSnaps) throws StorageConnectionException, StorageVolumeDestroyException {
		// force and destroyAllSnaps are ignored; the plain destroy runs with its host detach and
		// best-effort eradicate.
		destroy();
	}

	public StorageVolumeCloneTask cloneAsync(StorageSnapshot snapshot, String name, String[] serverGroupKeys, boolean isInstantSplit) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageVolume clone(StorageSnapshot snapshot, String name, String[] serverGroupKeys, boolean isInstantSplit) throws StorageConnectionException, StorageVolumeCloneException, StorageVolumeExistsException, StorageVolumeGetException,
			StorageVolumeNotFoundException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
		// Delegates with isPermanent and stretchVolume set to false; the six-argument clone reads
		// neither.
		return clone(snapshot, name, serverGroupKeys, false, isInstantSplit, false);
	}

	public String formatToSnapshotName(String unique) {
		throw new StorageNotSupportedException(getStorageType(), "StorageVolume",
				StorageNotSupportedException.getCallerMethodName());
	}

	public StorageSnapshot getSnapshotByName(String name, String prefix) throws StorageConnectionException, StorageSnapshotGetException, StorageSnapshotNotFoundException {
		// prefix is ignored; the lookup is by exact name only.
		return getSnapshotByName(name);
	}

	public String getOffloadPartnerType() {
		// No offload partner or provider is recorded on this wrapper, so all three getters return
		// null.
		return null;
	}

	public String getOffloadProviderId() {
		return null;
	}

	public String getOffloadPartnerId() {
		return null;
	}

	public StorageObjectType getStorageObjectType() {
		// Identifies this object as a volume in the generic storage model.
		return StorageObjectType.VOLUME;
	}
}
